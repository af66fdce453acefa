/*
 * Vertical panel that shows one painting's layers as coloured, named rows and sends the colour of
 * a tapped row to the studio's OtherRoomsPicker. populate clears the panel and probes the
 * painting's layer files. The click listener on each row captures that layer's colour, chart
 * colour and chart name.
 */
package weldaza.housepainter.browsesystem;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.paintstudio.gui.colourpicker.OtherRoomsPicker;

public class PaintingPalette extends LinearLayout{

	public PaintingPalette(Context context) {
		super(context);
	}
	public PaintingPalette(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public PaintingPalette(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * None of the constructors shown call this; populate sets the vertical orientation itself.
	 */
	void construct(Context context) {
		setOrientation(LinearLayout.VERTICAL);
	}

	public void populate(PaintingEntry p) {

		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		ImageView iv = new ImageView(getContext());
		
		// The thumbnail is requested at about 100x80 and the view is sized to 230x150 dp with a
		// centre crop.
		iv.setImageBitmap(p.loadThumbnail(100, 80));
		int wantedWidth = (int) Util.ConvertDpToPixel(230, getContext());
		int wantedHeight = (int) Util.ConvertDpToPixel(150, getContext());
		 
		iv.setLayoutParams(new AbsListView.LayoutParams(wantedWidth, wantedHeight));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setPadding(0,0,0,0);
		
		loadLayersFromDisk(p);
	}
	
	void loadLayersFromDisk(PaintingEntry p) {
		// check disk for up to 20 layer entries of this painting
		for (int i=0; i<20;i++) {
			
			// Each index is probed on its own, so gaps are allowed, and layers at index 20 or
			// higher are not shown.
			File f = new File(Path.Layer(p.hid(), p.rid(),p.paintID, i));
			
		if (f.exists()) {
				 Layer layer = new Layer();
				 layer.loadColorFromDisk(f);
				 // Copied into final locals so the click listener below keeps this layer's values
				 // after the loop moves on.
				 final int colour = layer.layerColor;
				 final ChartColour chartColour =	 layer.chartColour;
				 final String colourChartName = layer.colourChartName;
				int wantedHeight =(int) Util.ConvertDpToPixel(30, getContext());
				int wantedWidth = (int) Util.ConvertDpToPixel(160, getContext());
				 
				 TextView tv = new TextView(getContext());
				 tv.setText(layer.loadNameFromDisk(f));
				 tv.setBackgroundColor(colour);
				 tv.setLayoutParams(new LinearLayout.LayoutParams(wantedWidth, wantedHeight));
				 addView(tv);
				 
				 tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// All three local fields of the picker are set before pushColourToCPC, so
						// the push carries this layer's colour.
						masterPicker().localColour=colour;
						masterPicker().localChartColour=chartColour;
						masterPicker().localColourChart=colourChartName;
						
						masterPicker().pushColourToCPC();
						
					}
				});
			}
		}
	}
	/**
	 * Looked up on each call through the PaintStudio that Util.getPaintStudio returns for this
	 * view.
	 */
	public OtherRoomsPicker masterPicker()
	{
		return  (OtherRoomsPicker) Util.getPaintStudio(this).findViewById(R.id.otherRoomsPicker1);
	
	}
}
