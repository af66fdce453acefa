/*
 * Picks a colour at the studio's last touch point (GX, GY): the colour of the first layer covering
 * that pixel, or else the average of the original image around it. The sample is pushed to
 * ColourPickerChooser, which recolours the selected layer and updates the other pickers, and the
 * chooser then leaves dropper mode. It has no UI of its own beyond a toast and is constructed in
 * code by the chooser rather than inflated.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.paintstudio.PaintStudio;

public class DropperColourPicker extends LinearLayout implements ColourPicker{
	
	static String tag = "DropperColourPicker";

	public DropperColourPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}

	@TargetApi(11)
	public DropperColourPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}

	public DropperColourPicker(Context context) {
		super(context);
		construct(context);
	}
	
	void construct(Context context){
		
	}
	
	/**
	 * Looked up through the studio on every call rather than stored.
	 */
	@Override
	public ColourPickerChooser parent() {
		return Util.getPaintStudio(this).cpc;
	}

	/**
	 * Colour and chart details taken from the chooser or from the last sample.
	 */
	int localColour;
	ChartColour localChartColour;
	String localChartName;

	@Override
	public void absorbColourFromCPC() {
		this.localColour = parent().colour;
		this.localChartColour = parent().chartColour;
		if (parent().chartUsed==null) localChartName=null;
		else
			localChartName = parent().chartUsed.getName();
	}
	
	/**
	 * Only logs when the touch point is outside the picture.
	 */
	public void toolAt(){
		PaintStudio ps = Util.getPaintStudio(this);
		Log.d(tag,"Dropper executing");
		int gx = (int)ps.GX;
		int gy = (int)ps.GY;
		if (ps.withinRangeOfPicture(gx, gy)){
			// keep the sampled square inside the picture
			if (gx<6) gx = 6;
			if (gy<6) gy = 6;
			if (gy>=ps.IMAGE_HEIGHT-7) gy = ps.IMAGE_HEIGHT-7;
			if (gx>=ps.IMAGE_WIDTH-7) gx = ps.IMAGE_WIDTH-7;
			// Row-major index into the full-size picture, used for both layer masks and original
			// pixels.
			final int globalIndex = gy*ps.IMAGE_WIDTH+gx;
			int layerAtLocation = -1;
			Layer[] allLayers = ps.getAllLayers();
			// First non-null layer in array order whose pixel mask is set at that index; -1 means
			// no layer covers it.
			for(int i = 0; i < allLayers.length; i++){
				if (allLayers[i]==null) continue;
				if (allLayers[i].allPixels.get(globalIndex)){
					layerAtLocation=i;
					break;
				}
			}
			
			if (layerAtLocation!=-1){
				//if there's a hit, don't bother with the avg.
				Log.d(tag,"found layer at location in picture");
				localColour = allLayers[layerAtLocation].layerColor;
				// Chart details are copied only when the layer names a chart; otherwise they are
				// cleared so no earlier chart lingers.
				if (allLayers[layerAtLocation].colourChartName!=null){
					localChartColour = ColourChartManager.clone(allLayers[layerAtLocation].chartColour);
					localChartName = new String(allLayers[layerAtLocation].colourChartName);
				}else {
					localChartName = null;
					localChartColour = null;
				}
			}else {
				Log.d(tag,"didn't find a layer at location in picture. sniffing out RGB");
				//average colour here
				int r=0;
				int g=0;
				int b=0;
				int totalPixels=0;
				// Sums 144 pixels of the original bitmap; integer division truncates each channel
				// mean, and Color.rgb makes the result opaque.
				for(int v = gy-6;v<gy+6;v++){
					for(int h = gx-6;h<gx+6;h++){
						int c = Util.getPaintStudio(this).originalBitmapPixels[v*ps.IMAGE_WIDTH+h];
						totalPixels++;
						r+=Color.red(c);
						g+=Color.green(c);
						b+=Color.blue(c);
					}
				}
				r = r/totalPixels;
				g = g/totalPixels;
				b = b/totalPixels;
				int c = Color.rgb(r,g,b);
				localColour = c;
				localChartColour = null;
				localChartName = null;
			}
			// Pushes the sample, then hands back to the chooser to leave dropper mode.
			pushColourToCPC();
			parent().setMode("");
		}
		else {
			Log.d(tag, "location not on picture");
		}
	}
	
	@Override
	public void pushColourToCPC() {
		Util.getPaintStudio(this).saveUndoState(true);
		parent().absorbColourFromPicker(this);
		parent().informAllOtherPickersOfColour(this);
	}

	@Override
	public void postRotate() {
	}

	@Override
	public int getInternalColour() {
		return localColour;
	}
	
	boolean active;
	
	@Override
	public void activatedByGui() {
		Log.d("Dropper", "hello! :)");
		showInstructions();
		active = true;
		Util.getPaintStudio(this).gui.directionalArrowButton.autoButton.setChecked(false);
	}

	@Override
	public void deactivatedByGui() {
		active = false;
		setVisibility(GONE);
	}

	@Override
	public boolean active() {
		return active;
	}

	@Override
	public String getName() {
		return "dropper";
	}
	
	void showInstructions(){
		Toast.makeText(getContext(),
				R.string.touchthepicturetoselectcolours, Toast.LENGTH_SHORT).show();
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
