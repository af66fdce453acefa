/*
 * Lists the studio's layers as a column of LayerWidgets and turns their requests into paint studio
 * calls: create, select, delete, pinch and reset colour. Each select rebuilds the list so the
 * selection marker moves. Any touch on it while the camera colour picker runs first commits the
 * camera colour and turns the camera off.
 */
package weldaza.housepainter.paintstudio.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.paintstudio.PaintStudio;
import weldaza.housepainter.paintstudio.gui.colourpicker.CameraColourPicker;

//a lil strange, i actually quite like this.
public class LayerManagerWidget extends LinearLayout {
	ScrollView scrollView;
	HorizontalScrollView scrollViewH;	
	LinearLayout allLayersLayout;
	static String tag = "LayerManagerWidget";
	public LayerManagerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}
	
	@TargetApi(11)
	public LayerManagerWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}
	public LayerManagerWidget(Context context) {	
		super(context);
		construct(context);
	}
	
	/**
	 * The inflated layout must contain the new-layer button and the allLayersLayout container; the
	 * two scroll views are only stored.
	 */
	void construct(Context context){	
		//so i can just addView(~) to me
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.layermanagerwidgetlayout,this);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		scrollViewH = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		View newLayerButton = findViewById(R.id.newLayerButton);
		// Asks the paint studio to create a layer; the list is not rebuilt here.
		newLayerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				parent().CreateNewLayer();	
			}
		});

		allLayersLayout = (LinearLayout) findViewById(R.id.allLayersLayout);

		//fix up layout in editor
		if (isInEditMode()){
			try {
				allLayersLayout.addView(layoutInflater.inflate(R.layout.layerwidgetlayout, null));
			} catch (Exception e) {/*kill the exception*/}
		}
		
		
	}

	
	
	PaintStudio parent(){
		return Util.getPaintStudio(this);
	}
	
	/**
	 * Passes the layer behind the widget, found through LayerWidget.parentLayer, to the studio
	 * along with the undo flag.
	 */
	public void widgetWantsDeleteLayer(LayerWidget deleteMe, boolean saveForUndo) {
		Layer l = deleteMe.parentLayer();
		parent().deleteLayer(l,saveForUndo);	
	}

	/**
	 * Removes every row and adds each non-null layer at index 0, so the last layer of getAllLayers
	 * ends up at the top. Each widget is stored in l.widget before updateToReflectLayer runs,
	 * because the widget finds its layer through that link.
	 */
	public void repopulateLayerWidgets() {

		allLayersLayout.removeAllViews();
		for (Layer l : parent().getAllLayers()){
			if (l!=null){
				//initialise if needed
				if (l.widget == null || l.widget.getParent()!=allLayersLayout){
					l.widget = new LayerWidget(getContext(),null);
				}
				//add!	
				allLayersLayout.addView(l.widget,0);
				//update
				l.widget.updateToReflectLayer(false);
			
			}
		}
	}

	/**
	 * Adds and removes nothing; it needs every non-null layer to already have a widget from
	 * repopulateLayerWidgets, and it leaves names unchanged.
	 */
	public void repopulateLayerWidgets_coloursOnly() {
		for (Layer l : parent().getAllLayers()){
			if (l!=null){
					//update
					l.widget.updateToReflectLayer(true);
			}
		}
	}	

	/**
	 * Both branches pass the event on normally; the camera branch only adds the commit-and-disable
	 * step before it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if (parent().cpc.cameraActive()){
			//hack!
			CameraColourPicker ccp = (CameraColourPicker) parent().cpc.getByName("camera");
			ccp.setLayerColourFinally();
			parent().cpc.disableCamera();
			return super.dispatchTouchEvent(ev);
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}
	
	
	/**
	 * Sets the selection first, so that the rebuild shows the marker on the new layer.
	 */
	public void widgetWantsLayerSelected(LayerWidget me) {

		parent().setSelectedLayer(me.parentLayer());
		Log.d("layermanagerwidget"," asked to select layer with name: "+me.parentLayer().name);
		repopulateLayerWidgets();
	}

	public void widgetWantsPinchLayer(LayerWidget layerWidgetlayerWidget) {
		parent().pinchColourFromLayer(layerWidgetlayerWidget.parentLayer());
		
	}

	public void widgetWantsResetLayerToOriginalColour(LayerWidget layerWidget) {
		parent().resetLayerToOriginalColour(layerWidget.parentLayer());		
	}	
	
}
