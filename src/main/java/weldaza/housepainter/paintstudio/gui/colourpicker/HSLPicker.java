/*
 * Three seek bars edit a colour in HSV terms: hue in degrees, and saturation and value on a 0–255
 * scale, each drawn over a RainbowBarDrawable tinted with the current colour. The colour is never
 * stored; getInternalColour rebuilds it from the bar positions each time. User drags push the
 * colour to ColourPickerChooser, while absorbing from the chooser moves the bars, which redraws
 * them but pushes nothing back.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;

public class HSLPicker extends LinearLayout implements ColourPicker, SeekBar.OnSeekBarChangeListener {
	
	public HSLPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}

	@TargetApi(11)
	public HSLPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}

	public HSLPicker(Context context) {
		super(context);
		construct(context);
	}
	
	LinearLayout inflatedLayout;
	
	SeekBar hueBar;
	SeekBar saturationBar;
	SeekBar lightnessBar;
	
	@SuppressLint("NewApi")
	public void construct(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflatedLayout = (LinearLayout)inflater.inflate(R.layout.hslpickerlayout, this);
		
		hueBar = (SeekBar)inflatedLayout.findViewById(R.id.hueBar);
		hueBar.setOnSeekBarChangeListener(this);
		
		saturationBar = (SeekBar)inflatedLayout.findViewById(R.id.saturationBar);
		saturationBar.setOnSeekBarChangeListener(this);
		
		lightnessBar = (SeekBar)inflatedLayout.findViewById(R.id.lightnessBar);
		lightnessBar.setOnSeekBarChangeListener(this);
		
		if (Util.API()<16){
			hueBar.setBackgroundDrawable(new RainbowBarDrawable(RainbowBarDrawable.MODE_HUE));
			saturationBar.setBackgroundDrawable(new RainbowBarDrawable(RainbowBarDrawable.MODE_SATURATION));
			lightnessBar.setBackgroundDrawable(new RainbowBarDrawable(RainbowBarDrawable.MODE_LIGHTNESS));
		}
		else {
			hueBar.setBackground(new RainbowBarDrawable(RainbowBarDrawable.MODE_HUE));
			saturationBar.setBackground(new RainbowBarDrawable(RainbowBarDrawable.MODE_SATURATION));
			lightnessBar.setBackground(new RainbowBarDrawable(RainbowBarDrawable.MODE_LIGHTNESS));
		}
		hueBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		saturationBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		lightnessBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Each background must be the RainbowBarDrawable set in construct; each is given the colour
	 * currently on the bars.
	 */
	void setSliderColours(){
		RainbowBarDrawable rbd = (RainbowBarDrawable)hueBar.getBackground();
		rbd.setColour(getInternalColour());
		hueBar.invalidate();
		
		RainbowBarDrawable rbd2 = (RainbowBarDrawable)saturationBar.getBackground();
		rbd2.setColour(getInternalColour());
		saturationBar.invalidate();
		
		RainbowBarDrawable rbd3 = (RainbowBarDrawable)lightnessBar.getBackground();
		rbd3.setColour(getInternalColour());
		lightnessBar.invalidate();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		setSliderColours();
		if (fromUser) pushColourToCPC();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Util.getPaintStudio(this).saveUndoState(true);
		onProgressChanged(seekBar, seekBar.getProgress(), true);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		setSliderColours();
		pushColourToCPC();
	}
	
	@Override
	public void absorbColourFromCPC() {
		setSlidersFromColour(parent().colour);
	}

	@Override
	public void pushColourToCPC() {
		parent().absorbColourFromPicker(this);
	}

	@Override
	public void postRotate() {
	}

	@Override
	public ColourPickerChooser parent() {
		return Util.getPaintStudio(this).cpc;
	}

	@Override
	public int getInternalColour() {
		return getColourFromSliders();
	}
	
	/**
	 * RGBToHSV gives hue 0–360 and saturation and value 0–1; the latter two are scaled to 0–255
	 * and truncated. Pure red 0xFFFF0000 gives hue 0, saturation 255, value 255. Alpha is ignored.
	 */
	public void setSlidersFromColour(int c){
		float[] hsv = new float[3];
		Color.RGBToHSV(Color.red(c), Color.green(c), Color.blue(c), hsv);
		hueBar.setProgress((int)hsv[0]);
		saturationBar.setProgress((int)(hsv[1]*255));
		lightnessBar.setProgress((int)(hsv[2]*255));
	}
	
	/**
	 * Inverse of setSlidersFromColour, returning an opaque colour.
	 */
	public int getColourFromSliders(){
		
		float[] hsv = new float[3];
		hsv[0] = hueBar.getProgress();
		hsv[1] = saturationBar.getProgress()/255f;
		hsv[2] = lightnessBar.getProgress()/255f;
		// Value is floored at 0.01, so a value bar at 0 gives 0 → 0.01 instead of pure black.
		if (hsv[2]<0.01f) hsv[2] = 0.01f;
		int c = Color.HSVToColor(hsv);
		return c;
	}
	
	boolean active;
	
	@Override
	public void activatedByGui() {
		setVisibility(VISIBLE);
		absorbColourFromCPC();
		active = true;
	}

	@Override
	public void deactivatedByGui() {
		setVisibility(GONE);
		active = false;
	}

	@Override
	public boolean active() {
		return active;
	}

	@Override
	public String getName() {
		return "hsl";
	}

	@Override
	public ColourChart getInternalChart() {
		return null;
	}

	@Override
	public ChartColour getInternalChartColour() {
		return null;
	}
}
