/*
 * Holds the selected colour (an ARGB int, a chart colour and a chart) and switches between the
 * pickers in allColourPickers, keeping at most one active. Colour flows two ways. A picker pushes
 * through absorbColourFromPicker, which recolours the selected layer, and then calls
 * informAllOtherPickersOfColour so the others reload. getColourFromLayer loads from a layer and
 * informs every picker. Button clicks first sync every picker with the current colour, then change
 * mode by picker name. The studio set in the constructor or alignToParent is needed by the layer
 * methods and is cleared by destroy.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.paintstudio.PaintStudio;

/*
 * Holds the currently selected colour and switches between the colour pickers.
 */

public class ColourPickerChooser implements View.OnClickListener {
	
	static String tag = "colourpickerchooser";
	
	ImageButton bookButton;

	ImageButton backButton;
	ImageButton rgbButton;
	ImageButton hslButton;
	ImageButton infoButton;
	
	ImageButton otherRoomsButton;
	ImageButton cameraButton;
	ImageButton dropperButton;
	
	PaintStudio parent;
	
	/**
	 * Applied to layers and read by pickers together with chartColour and chartUsed.
	 */
	int colour; //selected.
	ChartColour chartColour; //that I could determine
	ColourChart chartUsed; //user chose
	
	/**
	 * Filled once in the constructor; list order decides which picker getByName and getMode find
	 * first.
	 */
	ArrayList<ColourPicker> allColourPickers;
	
	/**
	 * Case-insensitive lookup of the first picker whose name matches; null entries are skipped,
	 * and null is logged and returned when nothing matches.
	 */
	public ColourPicker getByName(String name){
		for(ColourPicker i : allColourPickers)
			if (i==null) continue;
			else if (i.getName().equalsIgnoreCase(name)) return i;
		Log.d(tag, "colour picker not found:"+name);
		return null;
	}
	
	/**
	 * Sends a picture touch to the dropper, which samples at the studio's current GX and GY.
	 */
	public void passTouchToDropper() {
		((DropperColourPicker)getByName("dropper")).toolAt();
	}
	
	/**
	 * Rebinds the studio; after destroy, methods that reach parent need this called again.
	 */
	public void alignToParent(PaintStudio p){
		this.parent = p;
	}
	
	public void destroy(){
		parent = null;
	}
	
	/**
	 * Needs the studio's layout with all these ids in place. Pickers are deactivated before
	 * listeners are attached, then the picker named rgb is selected.
	 */
	public ColourPickerChooser(PaintStudio parent) {
		this.parent = parent;
		bookButton = (ImageButton)parent.findViewById(R.id.browserButton);
		backButton = (ImageButton)parent.findViewById(R.id.colourmenubackbutton);
		rgbButton = (ImageButton)parent.findViewById(R.id.rgbButton);
		hslButton = (ImageButton)parent.findViewById(R.id.hslButton);
		infoButton = (ImageButton)parent.findViewById(R.id.paintCodesButton);
		otherRoomsButton = (ImageButton)parent.findViewById(R.id.otherRoomsButton);
		cameraButton = (ImageButton)parent.findViewById(R.id.cameraButton);
		dropperButton = (ImageButton)parent.findViewById(R.id.dropperButton);
		allColourPickers = new ArrayList<ColourPicker>();
		allColourPickers.add((RGBColourPicker)parent.findViewById(R.id.rGBColourPicker1));
		allColourPickers.add((HSLPicker)parent.findViewById(R.id.hSLPicker1));
		allColourPickers.add((CodeColourPicker)parent.findViewById(R.id.codeColourPicker1));
		allColourPickers.add((OtherRoomsPicker)parent.findViewById(R.id.otherRoomsPicker1));
		allColourPickers.add((BrowserColourPicker)parent.findViewById(R.id.browserColourPicker1));
		// The dropper has no view in the layout, so it is built here from the studio instead of
		// looked up by id.
		allColourPickers.add(new DropperColourPicker(parent)); //this is the only one that's different.
		allColourPickers.add((CameraColourPicker)parent.findViewById(R.id.cameraColourPicker1));
		
		for(ColourPicker c : allColourPickers) c.deactivatedByGui();
		
		bookButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rgbButton.setOnClickListener(this);
		hslButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		otherRoomsButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		dropperButton.setOnClickListener(this);
		
		setMode(getByName("rgb"));
	}
	
	@Override
	public void onClick(View v) {
		// every picker must know of the current colour before switching.
		informAllPickersOfColour();
		// Back returns the GUI to tools mode and deselects every picker only when the camera or
		// dropper is the active one; any other picker stays active.
		if (v.getId()==backButton.getId()){
			Util.getPaintStudio(v).gui.setToolsMode();
			if (getMode() instanceof CameraColourPicker ||
					getMode() instanceof DropperColourPicker) {
				Log.d(tag, "camera or colourpicker was set. disabling");
				this.setMode("");
			}
		}
		// Each other button selects its picker by name through setMode(String).
		if (v.getId() == bookButton.getId()) setMode("browser");
		if (v.getId() == rgbButton.getId()) setMode("rgb");
		if (v.getId() == hslButton.getId()) setMode("hsl");
		if (v.getId() == infoButton.getId()) setMode("info");
		if (v.getId() == otherRoomsButton.getId()) setMode("otherrooms");
		if (v.getId() == dropperButton.getId()) setMode("dropper");
		if (v.getId() == cameraButton.getId()) setMode("camera");
	}
		
	/**
	 * First active picker in list order, or null when none is active.
	 */
	public ColourPicker getMode(){
		for(ColourPicker i : allColourPickers) if (i.active()) return i;
		return null;
	}

	/**
	 * Deactivates every picker except c, then activates c, so at most one stays active; null
	 * deactivates all. An already active c is activated again without first being deactivated.
	 */
	public void setMode(ColourPicker c){
		if (c!=null) Log.d(tag, "SHOULD BE SETTING PICKER WITH NAME:"+c.getName());
		else Log.d(tag, "Selecting NOTHING"); 
		for(ColourPicker i : allColourPickers){
			if (i==c) continue;
			i.deactivatedByGui();
		}
		if (c!=null) c.activatedByGui();
	}
	
	/**
	 * The dropper button shows a back arrow while the dropper is selected and the dropper icon for
	 * any other choice, including a name with no picker.
	 */
	public void setMode(String name){
		if (getByName(name)!=null && getByName(name).getName().equals("dropper"))
			dropperButton.setImageResource(R.drawable.backarrow);
		else dropperButton.setImageResource(R.drawable.dropper);
		this.setMode(getByName(name));
	}

	/**
	 * The picker that just pushed is skipped because it already holds the colour; comparison is by
	 * identity, so null skips no real picker.
	 */
	public void informAllOtherPickersOfColour(ColourPicker troubleMaker){
		for(ColourPicker cp : allColourPickers){
			if (cp==troubleMaker) continue;
			else cp.absorbColourFromCPC();
		}
	}
	private void informAllPickersOfColour() {
		informAllOtherPickersOfColour(null);
	}

	/**
	 * Copies the picker's colour and chart, storing a ColourChartManager clone of its chart colour
	 * rather than its own object, then recolours the selected layer. Pickers whose getters return
	 * null leave the chooser with no chart.
	 */
	public void absorbColourFromPicker(ColourPicker cp) {
		this.colour = cp.getInternalColour();
		this.chartUsed = cp.getInternalChart();
		this.chartColour = ColourChartManager.clone(cp.getInternalChartColour());
		setSelectedLayerColour();
	}
	
	public void setSelectedLayerColour(){
		this.setLayerColour(parent.getSelectedLayer());
	}
	
	/**
	 * With no layer given, a new one is created; the three colour fields are saved and put back
	 * around CreateNewLayer so, whatever that call does to them, the new layer still gets the
	 * colour being applied.
	 */
	public void setLayerColour(Layer askedLayer){
		if (askedLayer==null){
			int tempColor = this.colour;
			ChartColour tempCC = this.chartColour;
			ColourChart tempChart = this.chartUsed;
			askedLayer = parent.CreateNewLayer();
			this.colour = tempColor;
			this.chartColour = tempCC;
			this.chartUsed = tempChart;
		}
		
		final Layer l = askedLayer;
		// Marks the work unsaved, recolours the layer, refreshes its widget, then updates the
		// full-screen colour view.
		parent.UNSAVED_CHANGES = true;
		l.setColor(colour, chartColour, chartUsed);
		l.widget.updateToReflectLayer(true);
		parent.postFullScreenColourChange();
	}
	
	/**
	 * Loads the chooser from a layer without recolouring anything, then pushes the result to every
	 * picker. A null layer gives opaque black (0xff000000) and no chart; otherwise the chart is
	 * looked up by the layer's stored chart name and the layer's chart colour object is used as
	 * is, not cloned.
	 */
	public void getColourFromLayer(Layer l){
		Log.d(tag,"get colour from layer. pro flavour:"+Util.ProVersion());
		if (l==null){
			colour = 0xff000000;
			chartColour = null;
			chartUsed = null;
		} else {
			colour = l.layerColor;
			chartColour = l.chartColour;
			chartUsed = ColourChartManager.getByName(
					l.colourChartName, parent);
		}
		informAllPickersOfColour();
	}
	
	/**
	 * Errors, including a missing or differently typed camera picker, are printed and swallowed.
	 */
	public void disableCamera(){
		try
		{ ((CameraColourPicker)getByName("camera")).disableCamera(); } 
		catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Reports the camera toggle's checked state; any failure on the way yields false.
	 */
	public boolean cameraActive() {
		boolean x=false;
		try {x = ((CameraColourPicker)getByName("camera")).toggleButton.isChecked();} catch (Exception e) {}
		return x;
	}

	/**
	 * Cycles the active picker off and on so its activation runs again, which for HSLPicker
	 * reloads the chooser's colour.
	 */
	public void refreshActivePicker() {
		for (ColourPicker i : allColourPickers)
			if (i.active()) { i.deactivatedByGui(); i.activatedByGui();}
		
	}

	public boolean dropperActive() {
		return getMode() instanceof DropperColourPicker;
	}
}
