/*
 * Holds the paint studio's on-screen controls and switches them between a tools view and a colours
 * view. It exposes the drawing options the toolbox and toggle hold, and a busy flag that layer
 * widgets read to ignore clicks. Each frame, drawBox draws a red outline of the brush area on the
 * studio's canvas. Child widgets are looked up once in construct, and every later method relies on
 * those fields.
 */
package weldaza.housepainter.paintstudio.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.paintstudio.PaintStudio;

public class GUI extends LinearLayout{

	public BrushSizePicker brushSizePicker;

	public ToolBoxWidget toolBoxWidget;

	public ZoomButtonsWidget zoomButtons;
	public DirectionArrowButton directionalArrowButton;	
	NavigationContainerWidget navigationComboWidget;

	public LayerManagerWidget layerManagerWidget;

	View throbby;

	/**
	 * While true, LayerWidget ignores clicks, long clicks and rename taps; it is set only through
	 * setBusyMode so the spinner matches it.
	 */
	public boolean BUSYMODE = false;
	
	public static int MODE_TOOLBOX = 0;
	public static int MODE_COLOUR = 2;
	/**
	 * Stays -1 until construct calls setToolsMode; afterwards it holds MODE_TOOLBOX or
	 * MODE_COLOUR.
	 */
	public int GUIMODE = -1;
	
	
	public GUI(Context context) {
		super(context);
		construct(context);
	}
	public GUI(Context context,AttributeSet attrs){
		super(context, attrs);
		construct(context);
	}	
	@TargetApi(11)
	public GUI(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		construct(context);
	}

	/**
	 * The guirelative layout must supply every id looked up here. The arrow and zoom widgets are
	 * taken from the navigation container's fields rather than found by id.
	 */
	public void construct(Context context){

		Log.d(tag,"gui being constructed. context:" + context);
		//this is pretty much the same as any other widget inflation..
		//lets do it the fast way another time..

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate(context,R.layout.guirelative,this);

		throbby = findViewById(R.id.throbby);
		// The spinner starts INVISIBLE; setBusyMode later switches it between VISIBLE and GONE.
		throbby.setVisibility(View.INVISIBLE);

		navigationComboWidget = (NavigationContainerWidget) findViewById(R.id.navcontrol);
		directionalArrowButton = navigationComboWidget.directionalArrowButton;
		zoomButtons = navigationComboWidget.zoomButtonsWidget;

		layerManagerWidget = (LayerManagerWidget) findViewById(R.id.layerManagerWidget1);

		toolBoxWidget = (ToolBoxWidget)findViewById(R.id.toolboxWidget);
		
		brushSizePicker = (BrushSizePicker)findViewById(R.id.brushSizePicker);
		brushSizePicker.setVisibility(View.GONE);
		
		setToolsMode();
	}
	
	
	static String tag = "GUI";
	/**
	 * Tools and colours modes show opposite sets of views; each mode hides the brush size picker,
	 * which is shown elsewhere.
	 */
	public void setColoursMode() {
		Log.d(tag,"SETTING COLOURS MODE");
		toolBoxWidget.setVisibility(View.GONE);
		brushSizePicker.setVisibility(View.GONE);
		findViewById(R.id.allColourPickers).setVisibility(View.VISIBLE);
		findViewById(R.id.colourPickerButtons).setVisibility(View.VISIBLE);
		GUIMODE = MODE_COLOUR;
	}
	
	public void setToolsMode(){
		toolBoxWidget.setVisibility(View.VISIBLE);
		brushSizePicker.setVisibility(View.GONE);
		findViewById(R.id.allColourPickers).setVisibility(View.GONE);
		findViewById(R.id.colourPickerButtons).setVisibility(View.GONE);
		GUIMODE = MODE_TOOLBOX;
	}

	public void setBusyMode(boolean bm){
		
		BUSYMODE = bm;
		
		if (!BUSYMODE){
			throbby.setVisibility(View.GONE);
		}else{
			throbby.setVisibility(View.VISIBLE);
		}
		Log.d(tag,"busymode is now:" + BUSYMODE+". set by :");
	}
	
	public boolean getDumbBrush(){
		return toolBoxWidget.getDumbBrush();
	}
	
	/**
	 * Both GONE and INVISIBLE count as hidden, so either one leads to show; hide always uses
	 * INVISIBLE.
	 */
	public void toggleVisibility(){
		if (this.getVisibility() != View.VISIBLE){
			Log.d("gui","should be showing now..");
			show();
			invalidate();
		}else{
			Log.d("gui","should be hiding now..");
			hide();
		}
	}
	public void hide() {
		setVisibility(View.INVISIBLE);
	}
	public void show() {
		setVisibility(View.VISIBLE);
	}

	public Layer getSelectedLayer() {
		return Util.getPaintStudio(this).getSelectedLayer();
	}	

	/**
	 * Reads the toolbox field at call time, so it always matches the toolbox's current state.
	 */
	public boolean getEraseMode() {
		return toolBoxWidget.eraseMode;
	}
	/**
	 * setChecked changes the toggle without running its click listener, so this path writes no log
	 * line.
	 */
	public void toggleDrawMode() {
		boolean currentMode = directionalArrowButton.autoButton.isChecked();
		if (currentMode){
			directionalArrowButton.autoButton.setChecked(false);
		}else{
			directionalArrowButton.autoButton.setChecked(true);
		}		
	}
	/**
	 * An unchecked toggle means draw mode and a checked one means move mode.
	 */
	public boolean getDrawMode(){
		//true means draw
		return (!directionalArrowButton.autoButton.isChecked());
	}

	/**
	 * These objects are reused on each drawBox call instead of being created every frame.
	 */
	Paint hudPaint = new Paint();
	Paint outlinePaint = new Paint();
	Rect boxCoords = new Rect();
	
	/**
	 * Normally uses the area selector's last rectangle, widened by one on the right and bottom
	 * edges. In wand mode it uses a 200-pixel square around GX, GY: with GX=150 and GY=300 the
	 * corners are (50,200) and (250,400). The box is drawn only while the finger is down and both
	 * the dumb brush and draw mode are on.
	 */
	public void drawBox(Canvas c) {
		
		if (!(toolBoxWidget.wandMode)){
			boxCoords.set(parent().areaSelector.getDimensionsOfLastSelect());
			boxCoords.right++;
			boxCoords.bottom++;
		}else{
			boxCoords.set((int)parent().GX-100, (int)parent().GY-100, (int)parent().GX + 100, (int)parent().GY + 100);
		}
	
		//check for drawing
		if (parent().FINGER_DOWN){
			if (getDumbBrush()){
				if (getDrawMode()){
					outlinePaint.setColor(Color.RED);
					outlinePaint.setStyle(Paint.Style.STROKE);
					c.drawRect(boxCoords, outlinePaint);
				}
			}	
		}
		
	}

	private PaintStudio parent(){
		return Util.getPaintStudio(this);
	}

}
