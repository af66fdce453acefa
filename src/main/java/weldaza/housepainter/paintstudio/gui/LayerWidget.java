/*
 * Shows one layer as a row with a colour box, a name and a selection marker, and opens the dialogs
 * for that layer. A tap selects the layer, a long press opens an options dialog (delete, pinch
 * colour, reset colour), and a tap on the name opens a rename dialog. None of these act while the
 * GUI is busy. The widget keeps no layer reference of its own: each call looks up its layer
 * through the paint studio, and requests go to the GUI's LayerManagerWidget.
 */
package weldaza.housepainter.paintstudio.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import weldaza.housepainter.R;
import weldaza.housepainter.Rimmer;
import weldaza.housepainter.Util;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.layers.LayerStatsBox;
import weldaza.housepainter.paintstudio.PaintStudio;

public class LayerWidget extends LinearLayout {
	
	LinearLayout colourBox;
	
	TextView nameTextView;
	
	ImageView selectedPicture;
	
	static String tag = "LayerWidget";
	
	public LayerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context,attrs);
	}
	
	/**
	 * The long press and click listeners are set on the whole row, while the name view has its own
	 * click listener for rename. The layout must contain the three ids looked up here.
	 */
	private void construct(Context context,AttributeSet attrs){
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layerwidgetlayout,this);
		
		colourBox = (LinearLayout) findViewById(R.id.linearLayout1);
		nameTextView = (TextView) findViewById(R.id.layerWidgetTitle);
		
		selectedPicture = (ImageView) findViewById(R.id.selectedPicture);
		
		//what do we do when we: long-click on this colour..
		this.setOnLongClickListener(new OnLongClickListener() {			
			@Override
			public boolean onLongClick(View view) {
				// Returns true even when busy, so the long press counts as handled and no plain
				// click follows.
				if (!Util.getPaintStudio(view).gui.BUSYMODE)
					displayLayerStatsBoxWithCallbacks(false);
				return true;
			}
		});
		
		//ALSO: lets also do this when you //short// click on it..
		this.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				if (!Util.getPaintStudio(view).gui.BUSYMODE){
					Log.d("layerwidget","the colour box linked to layer with name" 
							+ parentLayer().name+" was clicked. telling parent layermanager");
					parentLayerManagerWidget().widgetWantsLayerSelected(LayerWidget.this);
				}
			}
		});
		
		
		//this way am sure we never accidentelly rename layer.
		nameTextView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!Util.getPaintStudio(v).gui.BUSYMODE)
					displayRenameLayerDialog();
			}
		});
		
		
	}

	/**
	 * A rename can be committed in two ways: by the OK button or by an editor action such as
	 * Enter. Each path sets the name, updates the label and sets nametag to true. Cancel closes
	 * the dialog without changes.
	 */
	public void displayRenameLayerDialog() {
		
		EditText editText = new EditText (getContext());
		
		editText.setLines(1);
		editText.setSingleLine();
		
		editText.append(parentLayer().name);
		
		class LayerNamer implements DialogInterface.OnClickListener{		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				parentLayer().name = editText.getText().toString();
				nameTextView.setText(""+parentLayer().name);
				parentLayer().nametag = true;
			}
		}
		
		AlertDialog dlgAlert = (new AlertDialog.Builder(getContext()))
			.setPositiveButton(R.string.ok,new LayerNamer())
			.setNegativeButton(R.string.cancel,null)
			.setView(editText)
			.create();
		
		dlgAlert.setView(editText);
		
		//pick up hardware 'enter' keypresses
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
				
				parentLayer().name = editText.getText().toString();
				nameTextView.setText(""+parentLayer().name);
				parentLayer().nametag = true;
				// The OK path closes the dialog by itself, but this path must dismiss it by hand.
				dlgAlert.dismiss();
				
				return true;
			}
		});
		
		dlgAlert.setTitle(R.string.rename);
		//don't need to place onClickListeners; they're taken care of on construction with a 
		//null argument. (auto-cancel dialog)
		dlgAlert.show();
		
	}

	/**
	 * The name background is the layer colour at 0.4 brightness with alpha 70, so it is darker and
	 * see-through next to the full-colour box. When onlyChangeColour is true, the name text stays
	 * as it was.
	 */
	public void updateToReflectLayer(boolean onlyChangeColour){
		Layer l = parentLayer();
		int color = l.layerColor; 
		
		//lets make the name backgrounds differentiated from the colored boxes
		//darker and semi-transparent for display..
		int finalColor = Rimmer.setAlpha(Rimmer.setBrightness(color,.4),70);
		
		if (!onlyChangeColour)
			nameTextView.setText(l.name);
		
		nameTextView.setBackgroundColor(finalColor);
		
		colourBox.setBackgroundColor(color);
		
		if (layerSelected()){
			selectedPicture.setVisibility(View.VISIBLE);
		}else{
			selectedPicture.setVisibility(View.INVISIBLE);
		}

	}
	
	/**
	 * Compares references, so it is true only for the exact object the studio holds as selected.
	 */
	private boolean layerSelected() {
		return PaintStudio().getSelectedLayer() == parentLayer();
	}
	
	//gets the actual parent layer of this widget from the paint studio
	public Layer parentLayer(){
		// Looks the layer up on every call and throws if the studio maps no layer to this widget.
		// So the widget must be stored in its layer before any method here runs.
		Layer l = Util.getPaintStudio(this).widgetToLayer(this);
		if (l==null) throw new RuntimeException("Widget without layer. how sad :( widget:"+this);
		return l;
	}
	
	/**
	 * When layerIsOriginalColour is true, the reset button is disabled; the reset handler passes
	 * true when it reopens the dialog.
	 */
	public void displayLayerStatsBoxWithCallbacks(boolean layerIsOriginalColour) {
		
		Dialog layerDialog = new Dialog(getContext());
		
		layerDialog.setContentView(R.layout.layeroptions);
		
		final LayerStatsBox lsb = (LayerStatsBox) layerDialog.findViewById(R.id.layeroptionsstatsbox);
		layerDialog.setTitle(parentLayer().name);
		// Sets both the stats box and its inner view l to colour 0, which makes their backgrounds
		// transparent.
		lsb.setBackgroundColor(0);
		lsb.l.setBackgroundColor(0);
		
		lsb.hideName();
		lsb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		lsb.populateFromLayer(parentLayer());
		
		layerDialog.findViewById(R.id.layeroptiondelete).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v2) {
				parentLayerManagerWidget().widgetWantsDeleteLayer(LayerWidget.this, true);
				layerDialog.dismiss();
			}
		});
		
		
		layerDialog.findViewById(R.id.layeroptionpinch).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v2) {
				//goto pinch mode with this layer
				parentLayerManagerWidget().widgetWantsPinchLayer(LayerWidget.this);
				layerDialog.dismiss();
			}
		});
		if (layerSelected())
			lsb.removeView(lsb.findViewById(R.id.layeroptionpinch));
		
		
		//reset to original color button..
		Log.d(tag,"parent layer count: " + parentLayer().pixelCount);
		// The reset button needs at least 5 painted pixels: a count of 4 disables it, as does an
		// already original colour. The listener below is still attached either way.
		if (parentLayer().pixelCount < 5 || layerIsOriginalColour){
			//gots to paint something first y'know..
			Log.d(tag,"too few pixels or is already original colour. cant enable reset-original-colour button.");
			layerDialog.findViewById(R.id.layeroptionreset).setEnabled(false);
		}
		
		// Takes the layer before the reset and refreshes the stats box from it. It then closes
		// this dialog and opens a new one through that layer's stored widget, with reset disabled.
		layerDialog.findViewById(R.id.layeroptionreset).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v2) {
				final Layer l = parentLayer();
				parentLayerManagerWidget().widgetWantsResetLayerToOriginalColour(LayerWidget.this);				
				
				lsb.populateFromLayer(l);
				lsb.invalidate();
				lsb.refreshDrawableState();
				
				layerDialog.dismiss();
				
				l.widget.displayLayerStatsBoxWithCallbacks(true);
			}
		});
		
		
		if (PaintStudio().getSelectedLayer() == parentLayer()){
			layerDialog.findViewById(R.id.layeroptionpinch).setEnabled(false);
		}
		
		layerDialog.findViewById(R.id.layeroptioncancel).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				layerDialog.dismiss();				
			}
		});
		
		layerDialog.show();

	}	
	
	/**
	 * Goes through the studio's GUI, so it works only after GUI.construct has set
	 * layerManagerWidget.
	 */
	LayerManagerWidget parentLayerManagerWidget() {	
		return PaintStudio().gui.layerManagerWidget;
	}
	
	PaintStudio PaintStudio(){
		return Util.getPaintStudio(this);
	}
	
	
}
