/*
 * Colour picker with three seek bars, one per RGB channel, each over a background that shows that
 * channel's ramp. When the user moves a bar, this picker is pushed to the parent chooser, which
 * can read getInternalColour. absorbColourFromCPC works the other way, setting the bars from the
 * chooser's colour. After either, setSliderColours retints the three ramps with localColour and
 * updates the percent labels.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;

public class RGBColourPicker extends LinearLayout implements SeekBar.OnSeekBarChangeListener, ColourPicker {
	
	LinearLayout redLayout;
	LinearLayout greenLayout;
	LinearLayout blueLayout;
	SeekBar redBar; 
	SeekBar greenBar;
	SeekBar blueBar;
	TextView redBox;
	TextView greenBox;
	TextView blueBox;
	
    public ChartColour getInternalChartColour()
    {
    	return null;
    }
	
	/**
	 * Last colour built from the bars or taken from the chooser; the slider ramps are tinted with
	 * it.
	 */
	int localColour = Color.BLACK;
	public ColourPickerChooser parent()
	{
		return Util.getPaintStudio(this).cpc;
	}
	public RGBColourPicker(Context context) {
		super(context);
		construct(context);
	}
	public RGBColourPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RGBColourPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}
	
	public void postRotate()
	{
		
	}
	
	@SuppressLint("NewApi") @TargetApi(16) void construct(Context context)
	{
		LayoutInflater li  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.rgbcolourpickerlayout, this);
		
		redLayout = (LinearLayout)findViewById(R.id.redLayout);
		greenLayout = (LinearLayout)findViewById(R.id.greenLayout);
		blueLayout = (LinearLayout)findViewById(R.id.blueLayout);
		// The red bar is the one with the brushSizeSeekBar id in this layout.
		redBar = (SeekBar)findViewById(R.id.brushSizeSeekBar);
		greenBar = (SeekBar)findViewById(R.id.seekBar2);
		blueBar = (SeekBar)findViewById(R.id.seekBar3);
		redBox = (TextView)findViewById(R.id.redTextBox);
		greenBox = (TextView)findViewById(R.id.greenTextBox);
		blueBox = (TextView)findViewById(R.id.blueTextBox);
		
		// A max of 255 maps progress one to one onto a colour channel value.
		redBar.setMax(255);
		greenBar.setMax(255);
		blueBar.setMax(255);
		
		redBar.setOnSeekBarChangeListener(this);
		greenBar.setOnSeekBarChangeListener(this);
		blueBar.setOnSeekBarChangeListener(this);
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		if (Util.API() < 16)
		{
			redBar.setBackgroundDrawable(new RGBBarDrawable(RGBBarDrawable.MODE_RED));
			greenBar.setBackgroundDrawable(new RGBBarDrawable(RGBBarDrawable.MODE_GREEN));
			blueBar.setBackgroundDrawable(new RGBBarDrawable(RGBBarDrawable.MODE_BLUE));
		}
		else
		{
			redBar.setBackground(new RGBBarDrawable(RGBBarDrawable.MODE_RED));
			greenBar.setBackground(new RGBBarDrawable(RGBBarDrawable.MODE_GREEN));
			blueBar.setBackground(new RGBBarDrawable(RGBBarDrawable.MODE_BLUE));
		}
				
		// A transparent progress drawable lets the channel ramp behind each bar show across its
		// full width.
		redBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		greenBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		blueBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Rebuilds the colour from the three progress values and stores it, so a later
	 * setSliderColours tints with it.
	 */
	public int getInternalColour()
	{
		localColour = Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
		
		return localColour;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user moves are pushed to the chooser. The setProgress calls in absorbColourFromCPC
		// report fromUser as false, so they do not send the colour straight back.
		if (fromUser)
		{
			pushColourToCPC();
		}
		
		setSliderColours();
	}
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		Log.d("bar", "start");
		// An undo state is saved when a drag starts, before this drag's first colour reaches the
		// chooser; onProgressChanged saves none.
		Util.getPaintStudio(this).saveUndoState(true);
		
		pushColourToCPC();
		setSliderColours();
	}
	
	public void onStopTrackingTouch(SeekBar seekbar)
	{
		//just in case:
		Log.d("bar", "stop");
		pushColourToCPC();
		setSliderColours();
	}
	
	public void absorbColourFromCPC()
	{
		localColour = parent().colour;
		redBar.setProgress(Color.red(localColour));
		greenBar.setProgress(Color.green(localColour));
		blueBar.setProgress(Color.blue(localColour));
		
		setSliderColours();
	}
	
	/**
	 * Each cast to RGBBarDrawable holds only because construct installed those backgrounds.
	 */
	private void setSliderColours()
	{
		RGBBarDrawable r = (RGBBarDrawable)redBar.getBackground();
		r.setColour(localColour);
		RGBBarDrawable g = (RGBBarDrawable)greenBar.getBackground();
		g.setColour(localColour);
		RGBBarDrawable b = (RGBBarDrawable)blueBar.getBackground();
		b.setColour(localColour);
		
		redBar.invalidate();
		greenBar.invalidate();
		blueBar.invalidate();
		
		redBox.setText(Util.RGBPercent(redBar.getProgress()) + "%");
		greenBox.setText(Util.RGBPercent(greenBar.getProgress()) + "%");
		blueBox.setText(Util.RGBPercent(blueBar.getProgress()) + "%");
	}
	
	public void pushColourToCPC()
	{
		parent().absorbColourFromPicker(this);
	}
	
	public ColourChart getInternalChart()
	{
		return null;
	}
	
	public void activatedByGui() {
		setSliderColours();
		active = true;
		setVisibility(VISIBLE);
		Log.d("rgbcolourpicker", "rgb picker calling in!");
	}
	public void deactivatedByGui()
	{
		active = false;
		setVisibility(GONE);
	}
	public boolean active()
	{
		return active;
	}
	public String getName()
	{
		return "rgb";
	}
	boolean active = false;
}
