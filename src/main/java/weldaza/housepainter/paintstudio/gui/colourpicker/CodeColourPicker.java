/*
 * Lets the user type a paint code, finds the single loaded chart that accepts it, and pushes that
 * chart's colour to the chooser. It keeps its own colour, chart and chart colour.
 * absorbColourFromCPC fills these from the parent, and populateTable shows them in a stats box.
 * The keyboard's editor action hides the keyboard and runs the search. Outside the pro version the
 * box is disabled, and tapping it opens the purchase page.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;
import weldaza.housepainter.layers.LayerStatsBox;

public class CodeColourPicker extends LinearLayout implements ColourPicker{
	EditText codeBox;
	LinearLayout inflatedLayout;
	LayerStatsBox statsBox;
	/**
	 * Starts as opaque red, ARGB 0xFFFF0000, until a colour is taken from the parent or found from
	 * a code.
	 */
	int localColour=0xFFFF0000;
	ColourChart localChart;
	ChartColour localChartColour;
	/**
	 * Set only by activatedByGui and deactivatedByGui; active() reads this flag, not the view's
	 * visibility.
	 */
	boolean active=false;
	

	public CodeColourPicker(Context context) {
		super(context);
		construct(context);
	}

	public CodeColourPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CodeColourPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}
    
    @Override
    public ColourPickerChooser parent(){
    	return Util.getPaintStudio(this).cpc;
    }

	private void construct(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.inflatedLayout = (LinearLayout)inflater.inflate(R.layout.codecolourpickerlayout, this);
        if(!isInEditMode()){
	        codeBox = (EditText)inflatedLayout.findViewById(R.id.enterCodeBox);
	        statsBox = (LayerStatsBox)inflatedLayout.findViewById(R.id.colourPickerStatsBox);
	        statsBox.hideName();
	        statsBox.hideColour();
	        if(isInEditMode()){
	        	populateWithCrap();
	        }
	    	
	    	codeBox.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					Log.d("code cicker", "code entered in was:" + v.getText() + " and action id was:" + actionId);
	            	InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	                // Hides the soft keyboard using the window token of the paint studio's focused
	                // view.
	                inputManager.hideSoftInputFromWindow(Util.getPaintStudio(CodeColourPicker.this).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            	findCodeInDatabaseAndSet(v.getText().toString());
					// Returning true consumes the editor action after the search has run.
					return true;
				}
	    	});
	    	
	        if(!Util.ProVersion()){
	        	codeBox.setEnabled(false);
	        	codeBox.setText(R.string.purchasetotypeinapaintcode);
	        	codeBox.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						Util.LaunchProMarketPage(Util.getPaintStudio(view));
					}
	        	});
	        }
        }
	}
	
	/**
	 * Length is checked before trimming, so a 15-character input is dropped silently even if
	 * trimming would shorten it.
	 */
	void findCodeInDatabaseAndSet(String newcode)
	
	{
		if(newcode.length() > 14) return;
		String query = newcode.trim().toLowerCase();
    	ArrayList<ColourChart> chartsThatMatch = new ArrayList<ColourChart>();
    	// Every loaded chart is asked whether it accepts the code, and all matches are collected.
    	for(ColourChart cc : ColourChartManager.allCharts){
    		if(cc.validCode(query)){
    			Log.d("code picker", "match with chart:"+cc);
    			chartsThatMatch.add(cc);
    		}
    	}
    	Log.d("code picker", "finished searching charts.");
    	// Exactly one match is needed. For example, a code valid in two charts only shows the
    	// "more than one match" toast, and no colour is set.
    	if(chartsThatMatch.size()==1){
    		if(chartsThatMatch.get(0).getName().equalsIgnoreCase("Resene")){
    			Toast.makeText(getContext(), "Resene not implemented yet.", Toast.LENGTH_SHORT).show();
    		}else{
    			Toast.makeText(getContext(), "Understood "+chartsThatMatch.get(0).getName()+" code.", Toast.LENGTH_SHORT).show();
    			Log.d("code picker", "one match exactly (chart:"+chartsThatMatch.get(0).getName()+") providing code to chart...");
    			localColour = chartsThatMatch.get(0).CodeToInt(query);
    			Log.d("code picker", "obtained colour from chart. colour is:" + Util.color(localColour));
    			
    			// The chart colour is built from the nearest code for the decoded colour, not from
    			// the typed string, so it is always an entry the chart holds.
    			String code = chartsThatMatch.get(0).IntToNearestCode(localColour)[0];
    			Log.d("codecolourpicker", "code entered:" + query + "| returned code:" + code);
    			localChart= chartsThatMatch.get(0);
    			localChartColour = localChart.CodeToColour(code);
    			pushColourToCPC();
    		}
    	}else{
    		Log.d("code picker", "total results:"+chartsThatMatch.size());
    		if(chartsThatMatch.size() == 0){
    			Toast.makeText(getContext(), "No matches found.", Toast.LENGTH_SHORT).show();
    		}else{
    			Toast.makeText(getContext(), "More than one match for this code!", Toast.LENGTH_SHORT).show();
    		}
    	}
	}

    void populateWithCrap(){
    	Log.d("codecolourpicker", "populating with crap");
    }

	@Override
	public void absorbColourFromCPC() {
		localColour = parent().colour;
		localChart = parent().chartUsed;
		localChartColour = ColourChartManager.clone(parent().chartColour);
	}
	
	void populateTable(){
		statsBox.INSIDE_COLOUR_PICKER = true;
		// A chart name and chart colour go to the stats box only when both are known; otherwise
		// only the raw colour is shown.
		if(localChart != null && localChartColour != null){
			statsBox.populateFromColour(localColour, localChart.getName(), localChartColour);
		}else{
			statsBox.populateFromColour(localColour, null, null);
		}
	}

	@Override
	public void postRotate() {}

	@Override
	public void pushColourToCPC() {
    	// The undo state is saved first. The parent then takes this picker's colour, and the local
    	// fields are read back so they match what the parent holds, and the table shows them.
    	Util.getPaintStudio(this).saveUndoState(true); 
		Log.d("code picker", "telling parent about our new colour:" + Util.color(localColour));
		parent().absorbColourFromPicker(this);
		absorbColourFromCPC();
		populateTable();
		this.invalidate();
	}

	@Override
	public void activatedByGui() {
		this.active = true;
		this.populateTable();
		this.setVisibility(VISIBLE);
	}

	@Override
	public void deactivatedByGui() {
		this.setVisibility(GONE);
		this.active = false;
	}

	@Override
	public boolean active() {
		return this.active;
	}

	@Override
	public String getName() {
		return "info";
	}

	@Override
	public ColourChart getInternalChart() {
		return localChart;
	}

	@Override
	public ChartColour getInternalChartColour() {
		return localChartColour;
	}

	@Override
	public int getInternalColour() {
		return localColour;
	}
}
