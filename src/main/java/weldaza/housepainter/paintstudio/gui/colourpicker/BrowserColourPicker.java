/*
 * Shows the colours of the chart chosen in a spinner as a grid, with the chosen colour's name and
 * swatch and rows of similar and complementary swatches. The state is the spinner's chart plus
 * selectedIndex, a position in that chart's linear colour list, and getInternalChartColour
 * combines the two. Picking a chart, a grid cell or a secondary swatch sets selectedIndex, and
 * then updateGuiToMatchLocalColour redraws the name, the swatch and the rows. absorbColourFromCPC
 * pulls the chooser's colour in. Tapping the main swatch sends it back through pushColourToCPC,
 * and a long press shows it full screen.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import weldaza.housepainter.R;
import weldaza.housepainter.Rimmer;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartAdapter;
import weldaza.housepainter.colourchart.ColourChartListAdapter;
import weldaza.housepainter.colourchart.ColourChartManager;

/* 
 * Handles the chart grid, the chart selector and the secondary colour suggestions.
 */

public class BrowserColourPicker extends LinearLayout implements ColourPicker{
	static String tag = "browsercolourpicker";

	public GridView grid; 
	Spinner chartSelectorSpinner; 
	TextView colourNameView; 
	TextView mainColourBlock; 
	
	/**
	 * Meaningful only against the chart selected now. Every path that changes the chart recomputes
	 * this index for the new chart.
	 */
	public int selectedIndex=0;
	/**
	 * Field initialisers run after the superclass constructor returns, so getContext() is already
	 * set here.
	 */
	FullScreenColourBlock fullScreenBlock = new FullScreenColourBlock(getContext());


	
	public BrowserColourPicker(Context context) {
		super(context);
		construct(context);
	}

	public BrowserColourPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BrowserColourPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		construct(context);
    }

    @Override
    public ColourPickerChooser parent(){
    	return Util.getPaintStudio(this).cpc;
    }
    
    @Override
    public void absorbColourFromCPC(){
    	Log.d(tag, "aborb colour from CPC: stack:");
    	// Only prints the current call stack to the log; nothing is thrown.
    	new RuntimeException().printStackTrace();
    	
    	ColourChart parentsChart = parent().chartUsed;
    	ChartColour parentsChartColour = parent().chartColour;
    	int parentsRawColour = parent().colour;
    	
    	if(parentsChart == null || parentsChart.equals("") || parentsChartColour == null){ //This means that the colourpicker has set the colour by NON-Chart colours
    		                                                                                //Most likely to occur when controlling with hsl/rgb sliders within the CPC
    		chartSelectorSpinner.setSelection(0); //Set the chart to first
    		// Picks the entry of the now-selected chart whose colour is nearest the chooser's raw
    		// colour.
    		selectedIndex = ColourChartManager.intToNearestDatabaseIndex(parentsRawColour, getInternalChart());
    	}else{
    		setChartSpinnerToChart(parentsChart);
    		selectedIndex = parentsChartColour.getIndex(); //This will become broken if at any time ANOTHER method of adjusting the internal chart colour finds its way in here.
    	}
    	
    	updateGuiToMatchLocalColour(true);
    }

    void construct(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.browsercolourpickerlayout, this);
        // In the layout editor only the inflation happens, so every view field below stays null
        // there.
        if(!isInEditMode()){
	        colourNameView = (TextView)findViewById(R.id.colourNameView); 
	        chartSelectorSpinner = (Spinner)findViewById(R.id.chartSelector); 
	        chartSelectorSpinner.setAdapter(new ColourChartListAdapter()); 
	        chartSelectorSpinner.setSelection(0);
	        // A chart change rebuilds the grid and selects the new chart's entry nearest the
	        // chooser's colour, so the index is always read against the chart it came from.
	        chartSelectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//update everything to match the new chart.
					rebuildAdapter();
					selectedIndex = ColourChartManager.intToNearestDatabaseIndex(parent().colour, getInternalChart());
					updateGuiToMatchLocalColour(true);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
	        });
	        grid = (GridView)findViewById(R.id.gridView1); 
	        grid.setSelector(R.drawable.arrow1pressed);
	        
	        grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        	@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// The grid position is used directly as the linear index into the chart that
					// the adapter was built from.
					selectedIndex = pos;
					Log.d("grid", "onclick: colour selected. index:" + selectedIndex);
					// Passes false so the grid is not scrolled, because the tapped cell is already
					// on screen.
					updateGuiToMatchLocalColour(false);
				}
	        });
	        rebuildAdapter();
	        
			mainColourBlock = (TextView)findViewById(R.id.mainColourSwap);
			mainColourBlock.setOnLongClickListener(new OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					// Shows the current chart colour with its name in a full-screen block laid
					// over the paint studio's main layout.
					addFullScreenBlock(getInternalColour(), getInternalChartColour().getName());
					return true;
				}
			});
	        mainColourBlock.setOnClickListener(new OnClickListener(){
	        	@Override
				public void onClick(View v) {
					// The selected-layer check only adds a log line; pushColourToCPC runs whether
					// or not a layer is selected.
					if(Util.getPaintStudio(BrowserColourPicker.this).getSelectedLayer() != null){
						Log.d(tag, "main colour block clicked.");
					}
					pushColourToCPC();
				}
	        	
	        });
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void scrollGridToSelectedIndex() {
    	Log.d(tag, "they see me scrollin, they hatin. software bugs tryin get me scrollin dirty.");
    	// Resets the scroll to the top before setSelection moves the grid to the row holding
    	// selectedIndex.
    	grid.scrollTo(0, 0);
    	grid.setSelection(selectedIndex);
    }

	/**
	 * Redraws the name, main swatch and secondary rows from the current chart and selectedIndex.
	 * Callers pass movegrid true when the selection came from outside the grid, so the grid
	 * scrolls to show it.
	 */
	void updateGuiToMatchLocalColour(boolean movegrid){
		
		try{
			// Probes the selected chart. If reading it throws IndexOutOfBoundsException, the grid
			// adapter is rebuilt before the fields below are read.
			getInternalChart();
			Log.d(tag, "Could not access our selected chart. attempting to recreate adapter.");
		}catch(IndexOutOfBoundsException e){
			rebuildAdapter();
		}
		
		Log.d(tag, "updategui to match local colour. local selected index:"+ selectedIndex);
		Log.d(tag, "updategui. selected chart:" + getInternalChart());
		Log.d(tag, "updategui. getinernalchart colour:"+getInternalChartColour());
		colourNameView.setText(getInternalChartColour().getName());
		mainColourBlock.setBackgroundColor(getInternalChartColour().getColour());
		populateSecondaryColours();
		if(movegrid){
			scrollGridToSelectedIndex();
		}
	}
    
    void setChartSpinnerToChart(ColourChart chart){
    	Log.d(tag, "been told to set spinner to chart:" + chart);
    	if(chart == null){
    		// A null chart stops here with an exception instead of reaching the adapter lookup.
    		throw new RuntimeException("Told to select a null chart");
    	}
    	ColourChartListAdapter adapter = ((ColourChartListAdapter)chartSelectorSpinner.getAdapter());
    	int i = adapter.getIndex(chart);
    	chartSelectorSpinner.setSelection(i);
    }
    
    /**
     * Five similar colours are requested at the variance and five complementary ones at twice it,
     * and each is snapped to its nearest chart code. For example, an 800-colour chart gives
     * variance 20 and complementary 40, and a 1500-colour chart gives 10 and 20.
     */
    void populateSecondaryColours(){
    	//populate the complementary colours and the similar colours layouts.
    	int totalColoursInChart = getInternalChart().totalColours();
    	int howMany=5;
    	int variance = 10;
    	if(totalColoursInChart < 1000){
    		variance = 20; //smaller charts get a wider variance.
    	}
    	Log.d("browsercolourpicker", "total colours in chart:" + totalColoursInChart + ". variance selected:" + variance);
    	int[] similarColours = Rimmer.SimilarColours(getInternalColour(), howMany, variance);
    	int[] complementaryColours = Rimmer.ComplementaryColours(getInternalColour(), howMany, variance * 2);
    	
    	ChartColour[] complementaryChartColours = new ChartColour[howMany];
    	ChartColour[] similarChartColours = new ChartColour[howMany];
    	
    	for(int i=0;i<howMany;i++){
        	String code;
    		int colour1 = complementaryColours[i];
    		// Only the first code returned for the nearest match is used.
    		code = getInternalChart().IntToNearestCode(colour1)[0];
    		complementaryChartColours[i] = getInternalChart().CodeToColour(code);
    		
    		int colour2 = similarColours[i];
    		code = getInternalChart().IntToNearestCode(colour2)[0];
    		similarChartColours[i] = getInternalChart().CodeToColour(code);
    	}
    	
    	populateColoursIntoLayout(complementaryChartColours, (LinearLayout)findViewById(R.id.complementaryColoursContainer));
    	populateColoursIntoLayout(similarChartColours, (LinearLayout)findViewById(R.id.similarColoursContainer));
    }
    /**
     * Clears the layout first, so each call replaces the earlier swatches rather than adding more.
     */
    void populateColoursIntoLayout(ChartColour[] colours, LinearLayout layoutToPopulate){
    	//One layout params instance is shared by all the swatches.
    	layoutToPopulate.removeAllViews();
    	// Converts 40 dp to pixels for this device, so the swatches are the same physical size at
    	// any screen density.
    	int pixelSize = (int)Util.ConvertDpToPixel(40.0F, getContext());
    	LayoutParams layparams = new LayoutParams(pixelSize, pixelSize);
    	for(int i=0;i<colours.length;i++){
    		final int ii=i;
    		ImageView iv = new ImageView(getContext());
			iv.setLayoutParams(layparams);
			iv.setImageDrawable(new ColorDrawable(colours[i].getColour()));
			iv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Snaps the tapped swatch to its nearest index in the current chart, then
					// redraws and scrolls the grid to it.
					selectedIndex = ColourChartManager.intToNearestDatabaseIndex(colours[ii].getColour(), getInternalChart());
					updateGuiToMatchLocalColour(true);
				}
			});
			layoutToPopulate.addView(iv);
    	}
    }
    /**
     * Binds a new adapter to the spinner's current chart. It must run after every chart change, or
     * the grid would show the old chart's cells while selectedIndex refers to the new one.
     */
    void rebuildAdapter(){
    	ColourChartAdapter adapter = new ColourChartAdapter();
    	adapter.setChart(getInternalChart()); 
    	grid.setAdapter(adapter);
    	adapter.notifyDataSetChanged();
    	Log.d(tag, "setting chart: " + getInternalChart().getName());
    }
    

	@Override
	public void pushColourToCPC() {
    	// The undo state is saved before the colour changes, so the step can be undone. Then the
    	// chooser takes this picker's colour, applies it to the selected layer, and the whole
    	// drawing is redrawn.
    	Util.getPaintStudio(this).saveUndoState(true); 
		parent().absorbColourFromPicker(this);
		parent().setSelectedLayerColour();
		Util.getPaintStudio(this).entireDrawingPipeline();
		Toast.makeText(getContext(), R.string.colourapplied, Toast.LENGTH_SHORT).show();
	}


	@Override
	public void postRotate() {}


	@Override
	public int getInternalColour() {
		return getInternalChartColour().getColour();
	}


	@Override
	public void activatedByGui() {
		
		//The list of charts to use may have changed since it was last equipped. 
		if(!ColourChartManager.loaded || ColourChartManager.allChartsWithFiniteLists.size() == 0){
			Log.d(tag, "either no linear-list charts loaded or colour chart not loaded");
			Toast.makeText(getContext(), R.string.nochartsloaded, Toast.LENGTH_LONG).show();
			parent().setMode("hsl");
		}else{
			setVisibility(VISIBLE);
			Log.d(tag, "activated by gui");
		}
		// Runs in both branches, so the gui is refreshed even after the fallback to hsl.
		this.updateGuiToMatchLocalColour(true);
	}
	@Override
	public void deactivatedByGui() {
		setVisibility(GONE);
	}

	@Override
	public boolean active() {
		// Being active is the same as being visible; no separate flag is kept.
		return getVisibility() == VISIBLE;
	}


	@Override
	public String getName() {
		return "browser";
	}


	@Override
	public ColourChart getInternalChart() {
		// The chart is whatever item the spinner has selected, so the chart in use is changed only
		// through the spinner.
		return (ColourChart) chartSelectorSpinner.getSelectedItem();
	}

	@Override
	public ChartColour getInternalChartColour() {
		return getInternalChart().getLinearColour(selectedIndex);
	}
	
	public boolean fullScreenColourEnabled(){
		return fullScreenBlock.visible;
	}
	public void removeFullColourBlock(){
		fullScreenBlock.remove();
	}
	void addFullScreenBlock(int colour, String name){
		fullScreenBlock.setColourAndAppear(colour, name, ((RelativeLayout)Util.getPaintStudio(this).findViewById(R.id.entirelayout)) );
	}
}
