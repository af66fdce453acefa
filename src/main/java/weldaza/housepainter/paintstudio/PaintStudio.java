/*
 * Runs the painting screen: it loads a room photo and its paint layers, turns touches into brush,
 * eraser, flood-fill, dropper or pan actions, and redraws the coloured overlay on top of the
 * photo. Layers live in a fixed array of slots, and selectedIndex points into it; deleting,
 * undoing and creating layers all rewrite that array and then reselect, repopulate the layer
 * widgets and rerun the drawing pipeline. viewportMatrix holds the pan and zoom. The layout
 * callback, zoom, move and finger panning all change it. When the activity is recreated,
 * onSaveInstanceState parks the bitmaps, layers, undo stack and tool state in Limbo's static
 * fields, and onCreate reads them back. A flood fill that was running is cancelled and then
 * restarted at the coordinates saved in the Bundle.
 */
package weldaza.housepainter.paintstudio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import weldaza.housepainter.About;
import weldaza.housepainter.Limbo;
import weldaza.housepainter.R;
import weldaza.housepainter.Rimmer;
import weldaza.housepainter.SettingsActivity;
import weldaza.housepainter.Util;
import weldaza.housepainter.browsesystem.MultiBrowser;
import weldaza.housepainter.browsesystem.RoomEntry;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;
import weldaza.housepainter.help.Help;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.paintstudio.gui.GUI;
import weldaza.housepainter.paintstudio.gui.LayerWidget;
import weldaza.housepainter.paintstudio.gui.colourpicker.BrowserColourPicker;
import weldaza.housepainter.paintstudio.gui.colourpicker.ColourPickerChooser;

public class PaintStudio extends Activity implements View.OnTouchListener
{
	/**
	 * Handles the paintbrush: the circle, the interpolation between touch events and so on.
	 * Concurrent, initial and finger-up events are forwarded to it unless the dropper, wand or pan
	 * mode takes the touch.
	 */
	public Tool tool;//the object that handles the 'paintbrush' - the circle, event interpolation etc
	public AreaSelector areaSelector;
	public GUI gui;//contains ALL GUI elements, even the standard menu-buttons (except greyed-out stuff)
	public ColourPickerChooser cpc;//singleton class which handles all colour-picker widgets
	public SexyView sv;//the class implementation of SurfaceView that displays the image bitmap
	/**
	 * Fixed-size slot array, 20 slots on first load and in startOver. Empty slots are null, and
	 * reshuffleLayers packs the live layers to the front.
	 */
	public Layer[] allLayers;//layer array
	/**
	 * Index into allLayers of the layer being edited; -1 means no selection, and getSelectedLayer
	 * then returns null.
	 */
	public int selectedIndex;
	public UndoStack undoStack;
	/**
	 * Pixel buffer that the DisplayBuilder draws dirty rects into before pushing them to
	 * overlayBitmap.
	 */
	public int[] mixingPixels;
	public int[] originalBitmapPixels;
	public Bitmap originalBitmap;
	public Bitmap overlayBitmap;//created by mixing and layers - only includes drawings not the original image
	public DisplayBuilder displayBuilder;
	/**
	 * Rebuilt from originalBitmap on restore when high quality is on, and dropped when it is off,
	 * so it is non-null only in high-quality mode.
	 */
	public byte[] hiDetailLuma;//high quality luma: (0=white to 1 =black) used. (null when not in high-quality mode)
	public boolean UNSAVED_CHANGES;//if true, warn user before quitting
	
	/**
	 * Stay -1 until PaintingLoader.obtainDimensions fills them in onCreate.
	 */
	public int IMAGE_WIDTH = -1, IMAGE_HEIGHT = -1;
	
	/**
	 * Set only after the painting and layers are in memory; onSaveInstanceState waits on it, and
	 * onBackPressed ignores the key until it is set.
	 */
	public boolean IMAGE_LOADED=false;//if false, interception services denied
	/**
	 * Read by saveUndoState, which resizes undo storage only once this passes 20.
	 */
	public int toolCount=0;
	
	public boolean HIGH_QUALITY = false;
	public FloodFill floodFill;
	
	/**
	 * The pan and zoom transform. zoom, move, the layout callback and finger panning all post
	 * changes to it, and it is handed to Limbo across recreation.
	 */
	Matrix viewportMatrix = new Matrix();
	/**
	 * Snapshot taken at the start of zoom, so a zoom-out that leaves the whole image inside the
	 * screen can be reverted.
	 */
	Matrix preZoomMatrix = new Matrix();
	
	/**
	 * True while an asynchronous save runs. It guards saveAndClose against a second save and makes
	 * onSaveInstanceState wait; postSucessfullSave clears it.
	 */
	boolean saving=false;
	
	/**
	 * Image coordinates of the last finger position, used by the tools and as the anchor for
	 * panning.
	 */
	public float GX, GY;
	public boolean FINGER_DOWN=false;
	
	
	

	
	String paintingName="";
	static String tag = "paintstudio";
	TouchHandler touchHandler;
	/**
	 * Taken from the launching Intent's extras, each defaulting to 0 when absent.
	 */
	int houseID, roomID, paintIDLoadFrom, paintIDSaveTo;
	
	/**
	 * Request code that lets onActivityResult recognise the return from the settings screen.
	 */
	static int LAUNCH_SETTINGS_FROM_PAINTSTUDIO=66066;

	
	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(tag, "OnCreate started:" + this);
		touchHandler = new TouchHandler(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.paintstudio);
		overridePendingTransition(0, 0);
		
		//short title on small screens in portrait
		if(Util.Portrait(this) && Util.SmallScreen(this))
		{
			PaintStudio.this.setTitle(R.string.app_name_short);
		}
		else
		{
			PaintStudio.this.setTitle(R.string.app_name);
		}
		
		
		if(!Util.smallScreen(this) && Util.bigEnoughForAdvert(this))
		{
			AdView av = (AdView)findViewById(R.id.adView);
			Util.startAdvert(av);
		}
		else
		{
			findViewById(R.id.adView).setVisibility(View.GONE);
		}
		
		showTwoFingerHelp();
		
		gui = (GUI)findViewById(R.id.gui);
		
		gui.setBusyMode(true);//will be turned off in runnable in new thread.
		gui.toolBoxWidget.setBrushMode();
		gui.toolBoxWidget.setStupidMode(false);
		
		cpc = new ColourPickerChooser(this);
		cpc.setMode("browser");
		
		sv = (SexyView)findViewById(R.id.sv);
		sv.setWillNotDraw(false);
		displayBuilder = new DisplayBuilder(this);
		tool=new Tool();
		tool.setParent(this);
		
		Intent startedMe = getIntent();
		// A missing extra gives 0, and the RoomEntry check just below decides whether that room
		// exists on disk.
		houseID = startedMe.getIntExtra("houseid", 0);
		roomID = startedMe.getIntExtra("roomid", 0);
		paintIDLoadFrom = startedMe.getIntExtra("paintidloadfrom", 0);
		paintIDSaveTo = startedMe.getIntExtra("paintidsaveto", 0);
		

		// Without a stored room entry there is nothing to paint, so the result is set to cancelled
		// before the exception ends creation.
		if(!new RoomEntry(houseID, roomID).existsOnDisk())
		{
			setResult(RESULT_CANCELED);
			throw new RuntimeException("OnCreate aborted: no room entry :( rid/hid/pid from/pidto:" + houseID + "," + roomID + "," + paintIDLoadFrom + "," + paintIDSaveTo);
		}
		
		// The dimensions must be known before AreaSelector and FloodFill are built, and before the
		// layout callback zooms the image to fit.
		int[] dimensions = PaintingLoader.obtainDimensions(this);
		IMAGE_WIDTH=dimensions[0];
		IMAGE_HEIGHT=dimensions[1];
		areaSelector = new AreaSelector(this);
		floodFill = new FloodFill(this);
		
		// On restore the layout callback recentres on the saved middle point instead of refitting,
		// which keeps the user's zoom.
		setOnLayoutCallback(savedInstanceState==null);//initial layout (zoom to window) only when not restoring
		
		acceptPreferences();
		acceptHighQualityPreferences();
		Log.d(tag, "preferences accepted");
		
		if(savedInstanceState != null)
		{ 
			Log.d(tag, "Restoring. pulling stuff out of limbo");
			Limbo.WaitForAccess();
			UNSAVED_CHANGES = Limbo.UNSAVED_CHANGES;
			originalBitmap = Limbo.originalBitmap;
			originalBitmapPixels = Limbo.originalBitmapPixels;
			mixingPixels = Limbo.mixingPixels;
			hiDetailLuma = Limbo.hiDetailLuma;
			
			// The preference may have changed while the activity was away, so the luma table is
			// brought in line with the current HIGH_QUALITY value: it is built when missing and
			// dropped when not wanted.
			if(HIGH_QUALITY && hiDetailLuma == null)//high quality mode is on but luma is null - build it. 
			{
				hiDetailLuma = Rimmer.constructHiDetailLumaFromPixels(Rimmer.pullPixelsFrom(originalBitmap));
			}
			if(!HIGH_QUALITY && hiDetailLuma != null)//high quality off but detailLuma not null - unlink
			{
				hiDetailLuma = null;
			}

			overlayBitmap = Limbo.overlayBitmap;
			allLayers = Limbo.allLayers;
			areaSelector.stack = Limbo.pointStack;
			
			// Uses the same Limbo tool codes that onSaveInstanceState writes; brush mode, set
			// earlier, stays in effect if no code matches.
			switch(Limbo.TOOL)
			{
			case Limbo.WAND: gui.toolBoxWidget.setWandMode();
					break;
			case Limbo.BRUSH: gui.toolBoxWidget.setBrushMode();
					break;
			case Limbo.ERASER: gui.toolBoxWidget.setEraseMode();
					break;
			}
			
			
			gui.toolBoxWidget.setDumbMode(!Limbo.TOOLSMART);
			
			// Clears each layer's widget reference so that repopulateLayerWidgets builds fresh
			// widgets for this instance instead of keeping links to the old ones.
			for(Layer l: allLayers)
			{
				if(l != null)
				{
					l.widget = null;
				}
			}
			selectedIndex = Limbo.selectedIndex;
			viewportMatrix = Limbo.viewportMatrix;
			undoStack = Limbo.undoStack;
			Limbo.notNeeded();
			IMAGE_LOADED = true;
			
			//work out if flood fill should be restarted..
				PaintStudio.this.setSelectedLayer(selectedIndex);//needs to be called before another flood-fill (if one is in progres i.e. the layer will delete immediately)
				setSelectedLayer(selectedIndex);//needs to be called before fullscreencc to produce the transparency + luma tables..!!

				// The Bundle carries only the flood-fill flag and its working point. Copying that
				// point into floodFill and calling asyncTool resumes the fill that
				// onSaveInstanceState cancelled, with busy mode kept on until it ends.
				if(savedInstanceState.getBoolean("flooding"))
				{
					float gx = savedInstanceState.getFloat("floodx");
					float gy = savedInstanceState.getFloat("floody");
					floodFill.WORKING_X=gx; floodFill.WORKING_Y=gy;//signal the flood fill process to continue.
					Log.d(tag, "Continuuing flood fill at " + Util.coord(gx,gy));
					
					gui.setBusyMode(true);
					Limbo.rotateCount++;
					Limbo.RotateGameEvent();
					
					floodFill.asyncTool();
				}
				else
				{
					// A restore with no pending fill resets the rotation count that Limbo keeps
					// for restarted flood fills.
					Limbo.rotateCount=0;//reset it - this is an an actual restore/launch untouched
					Log.d(tag, "no floodfill to restart. populating widgets setting layer and fullscreencolourschange..");
					
					gui.setBusyMode(false);
					
					Log.d(tag, "fullscreencolourchange complete.");
				}
			
				gui.layerManagerWidget.repopulateLayerWidgets();
				PaintStudio.this.postFullScreenColourChange();
				
				if(Limbo.showColourPickerChooser == true)
				{
					gui.setColoursMode();
				}
				else
				{
					gui.setToolsMode();
				}
				
				// Restores the picker that was open; it is seeded from the selected layer only
				// after the layer widgets exist.
				if(Limbo.ColourPickerShowing != null)
				{
					cpc.setMode(Limbo.ColourPickerShowing);
					cpc.getColourFromLayer(getSelectedLayer());//init the colour-pickers. MUST be called after populating widgets obviously
					cpc.refreshActivePicker();
				}
				Log.d(tag, "limbo pulling complete. overlaybitmap:" + overlayBitmap);
				Limbo.notNeeded();
		}
		else//not restoring, first load
		{
			Log.d(tag, "Not restoring. Beginning of time loading.");
			acceptHighQualityPreferences();
			UNSAVED_CHANGES=false;
			allLayers = new Layer[20];
			selectedIndex = 0;
			undoStack = new UndoStack();
			// Loading the painting happens off the UI thread so onCreate returns at once, with
			// busy mode on until the posted runnable turns it off.
			new Thread(new Runnable(){public void run()
			{
				//TODO: alot of code is duped here from restore. check out the duped
				Log.d(tag, "Loading image:");
				PaintingLoader.loadPaintingAndLayersIntoMemory(PaintStudio.this);
				// The area selector's stack is allocated only after the painting has loaded.
				areaSelector.checkAndAlocateStack();
				IMAGE_LOADED=true;
				Log.d(tag, "image loaded. encquing runnable to turn off busymode");
				PaintStudio.this.postFullScreenColourChange();
				// Widget and busy-mode changes, and the selection that sets out the colour
				// pickers' views, are posted to the UI thread.
				PaintStudio.this.runOnUiThread(new Runnable() { public void run()
				{
					PaintStudio.this.setSelectedLayer(selectedIndex);//so colour-choosers are set out
					Log.d(tag, "gui thread, turning off busymode and repopulating wigets.");
					gui.layerManagerWidget.repopulateLayerWidgets();
					gui.setBusyMode(false);
					PaintStudio.this.postFullScreenColourChange();
					Log.d(tag, "gui thread busymodeoff runnable completed.");
				}});//busy mode
				
			}}).start();
		}
		Log.d(tag, "onCreate finished:" + this);
	}//on create
	
	@TargetApi(17)
	private void showTwoFingerHelp()
	{
		String val = Util.GetStringFromPrefs("seentwofingerhelp", this);
		// A null preference means the tip has never been acknowledged. OK, cancel and, on API 17
		// and later, dismiss all record "yes", so it shows only once.
		if(val == null)//show once
		{
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
			dlgAlert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which)
			{
				Util.SetStringToPrefs("seentwofingerhelp", "yes", PaintStudio.this);
			}});
			dlgAlert.setTitle(R.string.help);
			dlgAlert.setMessage(R.string.usetwofingerstozoom);
			dlgAlert.setOnCancelListener(new DialogInterface.OnCancelListener() { public void onCancel(DialogInterface d)
			{
				Util.SetStringToPrefs("seentwofingerhelp", "yes", PaintStudio.this);
			}});
			
			if(Util.API()>=17)
			{
				dlgAlert.setOnDismissListener(new DialogInterface.OnDismissListener() { public void onDismiss(DialogInterface d)
				{
					Util.SetStringToPrefs("seentwofingerhelp", "yes", PaintStudio.this);
				}});
			}
			dlgAlert.show();
		}
	}
	
	@TargetApi(11)
	private void setOnLayoutCallback(final boolean initial)
	{
		// Both branches remove the listener after its first call, so layoutEstablished runs once
		// per activity instance. The custom SexyView listener is used below API 11.
		if (Util.API()>=11)
		{

			sv.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){ public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				sv.removeOnLayoutChangeListener(this);
				layoutEstablished(left, top, right, bottom, initial);
			}});
		}
		else
		{
			
			sv.setOnSexyLayoutChangeListener(new SexyView.SexyLayoutChangeListener(){ public void onLayoutChange(View view, int left, int top, int right, int bottom)
			{
				layoutEstablished(left, top, right, bottom, initial);
				sv.setOnSexyLayoutChangeListener(null);
			}});
		}
	}
	
	private void layoutEstablished(int left, int top, int right, int bottom, boolean initial)
	{
		Log.d(tag, "layout established callback. initial:" + initial);
		if(initial)
		{
			zoomImageToWindow(left, top, right, bottom);
		}
		else
		{   
			// Limbo.middleX/Y hold the image point that was at the screen centre when state was
			// saved. The view is shifted by the gap between where that point now falls and the
			// centre. Example: if it maps to x=300 on an 800-wide view, mx=400 and the shift is
			// +100.
			float currentX = touchHandler.g2sx(Limbo.middleX);
			float currentY = touchHandler.g2sy(Limbo.middleY);
			int mx=sv.SCREEN_WIDTH/2;
			int my=sv.SCREEN_HEIGHT/2;
			float errorX = mx-currentX;
			float errorY = my-currentY;
			viewportMatrix.postTranslate(errorX, errorY);
		}
	}
	
	public void zoomImageToWindow(int left, int top, int right, int bottom)
	{
		Log.d(tag, "initial zoom to le window!! dfskljsdfkl");
		try
		{
		Log.d(tag, "Sv layout listener. Window coords: " + 
					Util.coord(left, top) +
					Util.coord(right, bottom) + ". Image:" + Util.coord(originalBitmap));
		float screenWidth = right - left;
		float screenHeight = bottom - top;
		float iw = IMAGE_WIDTH;
		float ih = IMAGE_HEIGHT;
		float screenAspect = screenWidth/screenHeight;
		float iAspect = iw/ih;
		// Scale factors in image pixels per screen pixel; the larger one decides the fit. Example:
		// a 2000x1000 image on an 800x1200 view has iAspect 2 > 0.67, so finalScaler = 2.5 and
		// scaling by 1/2.5 gives 800x400, fitting the width.
		float hRatio = iw/screenWidth;
		float vRatio = ih/screenHeight;
		float finalScaler;
		Log.d(tag, "Aspect ratio of window:" + screenAspect + ", spect ratio of image:" + iAspect);
		if(iAspect > screenAspect)
		{
			finalScaler=hRatio;
			Log.d(tag, "tall image! scaling so left/right walls match:" + finalScaler);
		}
		else
		{
			finalScaler=vRatio;
			Log.d(tag, "tall image! scaling so ceiling/roof match:" + finalScaler);
		}
		Log.d(tag, "H ratio:" + hRatio + ", V ratio:" + vRatio + ". Zooming by:" + finalScaler);
		viewportMatrix.postScale(1/finalScaler, 1/finalScaler);//do the scaling
		//now correct for x-error & y-error (image cannot be taller or wider than screen)
		float[] e = imageCenterError();
		Log.d(tag, "Correcting for X/Y position error:" + Util.coord(e));
		viewportMatrix.postTranslate(-e[0], -e[1]);
		}
		catch(Exception e){}
	}
	
	/**
	 * x = xerror; y = yerror
	 */
	public float[] imageCenterError()
	{
		// Maps the image's midpoint to screen coordinates and returns how far it sits from the
		// view centre, as {x, y}; zero means the image is centred.
		float midXOfImageScreenCoords = touchHandler.g2sx(IMAGE_WIDTH/2f);
		float midYOfImageScreenCoords = touchHandler.g2sy(IMAGE_HEIGHT/2f);
		float xerror = midXOfImageScreenCoords-(sv.SCREEN_WIDTH/2f);
		float yerror = midYOfImageScreenCoords-(sv.SCREEN_HEIGHT/2f);
		return new float[]{xerror, yerror};
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// These loops block the UI thread in 200 ms sleeps until loading, chart loading and any
		// save finish, so the objects handed to Limbo are complete.
		while(IMAGE_LOADED == false)
		{
			Util.sleep(200);
			Log.d(tag,"waiting for image to load...........");
		}
		
		while(ColourChartManager.loaded == false)
		{
			Log.d(tag, "waiting for colour-charts to load.......");
			Util.sleep(200);
		}
		
		if(saving)
		{
			while(saving)//wait until image is saved
			{
				Util.sleep(200);
				Log.d(tag, "Image is being saved. Doing sweet screw all until its finished, then continuuing");
			}
		}
		
		// A running fill is cancelled rather than carried across recreation. Its working point
		// goes into the Bundle, and onCreate restarts the fill there.
		if(FloodFill.LOCKED)
		{
			Log.d(tag, "A flood fill is in operation. Cancelling & saving its coords");
			//if this is the case, save working x/y and cancel it.
			//this avoids all the mess associated with it being fukked up
			outState.putBoolean("flooding", true);
			outState.putFloat("floodx", floodFill.WORKING_X);
			outState.putFloat("floody", floodFill.WORKING_Y);
			floodFill.cancel(true);//cancel the task
			Log.d(tag, "Waiting for floodfill to stop.");
			while(FloodFill.LOCKED)//wait for it to stop
			{
				Util.sleep(300);
				Log.d(tag, ".");
			}
			Log.d(tag, "Floodfill has stopped. Continuuing with saving instance state");
		}
		
		// The live objects themselves go into Limbo's static fields, not the Bundle. onCreate on
		// the new instance reads them back after WaitForAccess.
		Limbo.WaitForAccess();
		Limbo.undoStack = undoStack;
		Limbo.originalBitmap = originalBitmap;
		Limbo.originalBitmapPixels = originalBitmapPixels;
		Limbo.overlayBitmap = overlayBitmap;
		Limbo.mixingPixels = mixingPixels;
		Limbo.allLayers = allLayers;
		Limbo.selectedIndex = selectedIndex;
		Limbo.hiDetailLuma = hiDetailLuma; 
		Limbo.viewportMatrix = viewportMatrix;
		Limbo.UNSAVED_CHANGES = UNSAVED_CHANGES;
		Limbo.GUI_VISIBLE = gui.getVisibility() == View.VISIBLE;
		Limbo.pointStack = areaSelector.stack;
		// Stores the image point now at the screen centre, which layoutEstablished uses to
		// recentre after recreation.
		Limbo.middleX = touchHandler.s2gx(sv.SCREEN_WIDTH/2);
		Limbo.middleY = touchHandler.s2gy(sv.SCREEN_HEIGHT/2);
		if(cpc.getMode()!=null)
		{
			Limbo.ColourPickerShowing = cpc.getMode().getName();
		}
		else
		{
			Limbo.ColourPickerShowing = null;
		}
		
		Limbo.showColourPickerChooser = gui.GUIMODE==GUI.MODE_COLOUR;
		// The switch in onCreate reads the same Limbo tool codes back.
		if(gui.toolBoxWidget.wandMode)
		{
			Limbo.TOOL = Limbo.WAND;
		}
		else if(gui.getEraseMode())
		{
			Limbo.TOOL = Limbo.ERASER;
		}
		else
		{
			Limbo.TOOL = Limbo.BRUSH;
		}
		
		Limbo.TOOLSMART = !gui.getDumbBrush();
		
		Log.d(tag, "throwing stuff into limbo overlaybitmap:" + overlayBitmap);
		Limbo.Lock();
	}

	public void setSelectedLayer(Layer l)
	{
		// A layer not found in the array gives index -1, which clears the selection.
		int i = layerToIndex(l);
		
		setSelectedLayer(i);
		
	}
	
	public void setSelectedLayer(int which)
	{
		selectedIndex = which;
		// Both the area selector and the colour pickers follow the selected layer, and either may
		// receive null when the slot is empty or the index is -1.
		areaSelector.resetActiveLayer(getSelectedLayer());
		cpc.getColourFromLayer(getSelectedLayer());
	}
	
	public Layer getSelectedLayer()
	{
		// An index that points at an empty slot also yields null.
		return selectedIndex==-1? null : allLayers[selectedIndex]; 
	}
	
	public void deleteLayer(Layer deleteMe, boolean saveForUndo)
	{
		// The undo snapshot is taken before anything in the array changes, so undo can bring the
		// deleted layer back.
		if(saveForUndo)
		{
			saveUndoState(false);
			UNSAVED_CHANGES=true;
		}
		deleteMe.widget = null;
		boolean selectNewGuy = getSelectedLayer() == deleteMe;
		if(selectNewGuy)
		{
			//delete the guy, 
			int i = layerToIndex(deleteMe);
			// Counted before the slot is nulled, so a count of 1 means the layer being deleted is
			// the last one.
			boolean onlyLayerLeft = totalActiveLayers()==1;
			allLayers[i]=null;
			if(onlyLayerLeft)//deleting the last layer
			{
				// With no layers left, the pickers are cleared and the method returns early, after
				// doing its own repopulate and redraw.
				cpc.getColourFromLayer(null);
				gui.layerManagerWidget.repopulateLayerWidgets();
				entireDrawingPipeline();
				return;
			}
			else
			{
				reshuffleLayers();
				// After packing, a null at the old index means the deleted layer was the last one
				// in use, so the one before it is selected. Example: layers in slots 0–2, deleting
				// the selected slot 2 leaves slot 2 null and selects slot 1.
				if(allLayers[i] == null)//was on the end, gotta go up!
				{
					if(i>19)//if was last-layer, re-select to layer below ( before reshuffling, garnteed to be name i +1 not i+2 etc)
					{
						if(allLayers[i+1] != null)
						{
							setSelectedLayer(i+1);
						}
					}
					else//go down a layer, as cannot use the index 'as is' as it nulled
					{
						if(allLayers[i-1] != null)
						{
							setSelectedLayer(i-1);
						}
					}
					
				}
				else//a guy further up / down a layer was not selected - new boss is at this index after reshuffle
				{
					// Packing moved the next layer down into this slot. Example: deleting the
					// selected slot 1 of 0–2 moves old slot 2 into 1, and it becomes selected.
					setSelectedLayer(i);
				}
			}
		}
		else
		{
			// The selected layer may change index when the array is packed, so it is found again
			// by reference afterwards.
			Layer selectedGuy = getSelectedLayer();
			int i = layerToIndex(deleteMe);
			allLayers[i]=null;
			reshuffleLayers();
			if(selectedGuy != null)
			{
				int newSelected = layerToIndex(selectedGuy);
				setSelectedLayer(newSelected);
			}
		}
		//all the end cases other than deleting the final layer - repop & recalculate entire image..
		gui.layerManagerWidget.repopulateLayerWidgets();
		entireDrawingPipeline();
	}
	
	private void reshuffleLayers()
	{
		//create them pesky arr-lists 
		ArrayList<Layer> players = new ArrayList<Layer>();
		int i;
		for(i =0; i < 20; i++)
		{
			if(allLayers[i] != null)
			{
				players.add(allLayers[i]);
			}
			allLayers[i]=null;
		}
		
		for(i=0; i < players.size(); i++)
		{
			allLayers[i] = players.get(i);
		}
	}
	
	public void resetLayerToOriginalColour(Layer l)
	{
		// When the layer is selected, the pickers are reloaded from it and its colour pushed back
		// so the pickers and the layer agree; the whole image is then redrawn.
		l.adoptOriginalColour();
		if(getSelectedLayer()==l)
		{
			Log.d(tag, "later was selected layer");
			cpc.getColourFromLayer(l);
			cpc.setLayerColour(l);
		}
		entireDrawingPipeline();
		gui.layerManagerWidget.repopulateLayerWidgets();
		Log.d(tag, "reset to original colour completed");
	}
	
	public void pinchColourFromLayer(Layer l)
	{
		UNSAVED_CHANGES=true;
		cpc.getColourFromLayer(l);
		cpc.setSelectedLayerColour();
	}
	
	private int layerToIndex(Layer l)
	{
		int i;
		for(i=0; i< allLayers.length;i++)
		{
			// Matches by reference, so an equal but different Layer object is not found. A miss
			// returns -1.
			if(allLayers[i]==l)
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the layer whose widget is this exact LayerWidget object, or null when no layer owns
	 * it.
	 */
	public Layer widgetToLayer(LayerWidget lw)
	{
		for(int i=0;i<allLayers.length;i++)
		{
			if(allLayers[i] != null)
			{
				if(allLayers[i].widget != null)
				{
					if(allLayers[i].widget==lw)
					{
						return allLayers[i];
					}
				}
			}
		}
		return null;
	}

	
	public Layer[] getAllLayers()
	{
		return allLayers;
	}

	public void replaceAllLayers(Layer[] newGuys)
	{
		allLayers= newGuys;
	}
	
	public int totalActiveLayers()
	{
		int count=0;
		for(Layer l: allLayers)
		{
			if(l!=null)
			{
				count++;
			}
		}
		return count;
	}

	
	String generateNewLayerName()
	{
		String surface=getResources().getString(R.string.surface);
		// Returns the first "<surface> n" for n from 1 to 59 not already used by a layer, compared
		// without case. Example: with "surface 1" and "surface 3" present it returns "<surface>
		// 2". If all are taken, 60 is returned without a check.
		for(int number=1;number < 60 ;number++)
		{
			boolean taken=false;
			for(Layer l:allLayers)
			{
				if(l!=null)
				{
					if(l.name.equalsIgnoreCase(surface + " " + number))
					{
						taken=true;
					}
				}
			}
			if(taken==false)
			{
				 return surface + " " + number;
			}
		}
		return surface + " " + 60;
	}
	
	public Layer CreateNewLayer()
	{
		// At most 12 layers may be active; beyond that null is returned and nothing changes.
		if(totalActiveLayers() < 12)
		{
			Log.d(tag, "new layer before:");
			UNSAVED_CHANGES=true;
			Layer l = new Layer(this, generateNewLayerName());
			// The new layer goes into the first empty slot, gets a generated colour, and becomes
			// selected before the widgets are rebuilt, so its widget exists when focus is
			// requested.
			for(int i=0;i<allLayers.length;i++)
			{
				if(allLayers[i]==null)
				{
					allLayers[i]=l;
					l.setColor(Rimmer.GenerateNiceDefaultLayerColour(),null, null);
					setSelectedLayer(i);
					gui.layerManagerWidget.repopulateLayerWidgets();
					l.widget.requestFocus();
					Log.d(tag, "new layer after:");
					return l;
				}
			}
			Log.d(tag, "could not find a blank layer. derp. printlayers:");
			// If no slot is empty, the new layer is returned without being stored in the array.
			return l;
		}
		return null;
	}
	
	public void printLayers()
	{
		Log.d(tag, "Printlayers:  Total size: " + allLayers.length);
		for(int i=0; i<allLayers.length;i++)
		{
			Log.d(tag, "index " + i + ": " + allLayers[i]);
		}
	}

	protected void onPause()
	{
		super.onPause();
		// The camera used by the colour pickers is released whenever the activity leaves the
		// foreground.
		cpc.disableCamera();
	}

	protected void onStart()
	{
		super.onStart();
		// Runs on every start, so settings changed elsewhere take effect on return.
		acceptPreferences();//incase they've changed them whilst we werent looking
	}
	
	public void acceptHighQualityPreferences()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		HIGH_QUALITY = prefs.getBoolean("highqualityrendering", false);
	}
	
	public void acceptPreferences()
	{
		// A NullPointerException from a GUI part not yet available is printed, and any preference
		// not yet applied keeps its old view state.
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean directionArrows = prefs.getBoolean("directionarrows", false);
			if(directionArrows)
			{
				for(Button b:gui.directionalArrowButton.button)
				{
					if(b!=null)
					{
						b.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				for(Button b:gui.directionalArrowButton.button)
				{
					if(b!=null)
					{
						b.setVisibility(View.GONE);
					}
				}
			}
			
			if(prefs.getBoolean("zoombuttons", false))
			{
				gui.zoomButtons.setVisibility(View.VISIBLE);
			}
			else
			{
				gui.zoomButtons.setVisibility(View.GONE);
			}
			
			// Hiding the padlock also unchecks it, so a hidden auto button cannot stay on.
			if(prefs.getBoolean("showpadlock", true))
			{
				gui.directionalArrowButton.autoButton.setVisibility(View.VISIBLE);
			}
			else
			{
				gui.directionalArrowButton.autoButton.setChecked(false);
				gui.directionalArrowButton.autoButton.setVisibility(View.GONE);
			}

		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	
	void promptForSaveThenQuit()
	{
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
		// Save sets RESULT_OK and saves before closing, Discard sets RESULT_CANCELED and closes at
		// once, and Cancel just dismisses the dialog.
		dlgAlert.setPositiveButton("Save", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which)
		{
			setResult(RESULT_OK);
			saveAndClose();
		}});
		
		dlgAlert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which)
		{
			return;
		}});
		
		dlgAlert.setNegativeButton("Discard", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which)
		{
			PaintStudio.this.setResult(RESULT_CANCELED);
			closeDown();
		}});
		dlgAlert.setTitle(R.string.youhaveunsavedchanges);
		dlgAlert.show();
	}
	
	/**
	 * Each undo raises these counters and each saved undo state lowers them, down to 0. Outside
	 * the paid version an undo is refused once colours exceed 3 or layers exceed 1.
	 */
	private int totalUndosColours=0;//if #undos too much and this is bigger, prevent undo
	private int totalUndosLayers=0;
	public void undo()
	{
		gui.setBusyMode(true);
		// Posted to the UI thread, so busy mode is set before the undo and layer rebuild run.
		runOnUiThread(new Runnable()
		{
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void run()
			{
				UndoStack.UndoStackEntry u = undoStack.undo(PaintStudio.this);
				if(u==null)
				{
					gui.setBusyMode(false);
				}
				else
				{
					// The check runs before the counter is raised. Example: layer undos pass at
					// counts 0 and 1 and are refused at 2, so two run in a row; colour undos allow
					// four.
					if(!Util.ProVersion() && (totalUndosColours >3 || totalUndosLayers > 1))
					{
						Log.d(tag, "Cannot undo this many times in free version:" + Util.coord(totalUndosColours, totalUndosLayers));
						Toast.makeText(PaintStudio.this, "Cannot Undo. Purchase House Painter to use Undo as much as you like", Toast.LENGTH_SHORT).show();
						gui.setBusyMode(false);
					}
					else
					{
						if(u.coloursOnly)
						{
							totalUndosColours++;
							Log.d(tag, "undo colours-only. totalUndosColours:" + totalUndosColours);
							// Colour-only entries keep one colour, chart name and paint code per
							// layer index. Each layer still present is recoloured, with the chart
							// found by name (the last case-insensitive match) and the paint
							// resolved from its code.
							for(int layerIndex=0; layerIndex < u.colours.length; layerIndex++)
							{
								Layer l = allLayers[layerIndex];
								if(l != null)
								{
									Log.d(tag, "restoring colour on layer:" + l.name);
									ColourChart ch = null;
									ChartColour cc = null;
									for(ColourChart c: ColourChartManager.allCharts)
									{
										if(c.getName().equalsIgnoreCase(u.chartName[layerIndex]))
										{
											ch = c;
										}
									}
									if(ch!=null)
									{
										cc = ch.CodeToColour(u.paintCode[layerIndex]);
									}
									l.setColor(u.colours[layerIndex], cc, ch);
									// The colour table is rebuilt after setColor so the redraw at
									// the end uses the restored colour.
									l.buildFinalColourTable(PaintStudio.this);
								}
							}
							cpc.getColourFromLayer(getSelectedLayer());
						}
						else
						{
							totalUndosLayers++;
							Log.d(tag, "totalUndosLayers:" + totalUndosLayers);
							// Full entries replace the whole layer array and selection with the
							// stored ones.
							PaintStudio.this.reloadFromArray(u.entries, u.activeLayer);
						}
						Log.d(tag, "after undo:");
						undoStack.print();
						// Falls back to the activity's own method when the compat call reports
						// that it did not invalidate the menu.
						if(!ActivityCompat.invalidateOptionsMenu(PaintStudio.this))
						{
							PaintStudio.this.invalidateOptionsMenu();
						}
						PaintStudio.this.gui.layerManagerWidget.repopulateLayerWidgets();
						gui.setBusyMode(false);
						entireDrawingPipeline();
					}
				}
			}
		});
	}
	
	void launchHelp()
	{
		Intent i = new Intent(this, Help.class);
		startActivity(i);
	}
	
	//triggered only by keyboardless device with search key pressed
	@Override
	public boolean onSearchRequested()
	{
		// Returning false stops the search UI; the key is used only to switch draw mode.
		gui.toggleDrawMode();
		return false;
	}
		
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.studiomenu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		 // When the GUI is hidden, the menu key shows it again instead of opening the menu.
		 if(gui.getVisibility()==View.VISIBLE) 
		{
			return super.onCreateOptionsMenu(menu);
		}
		else
		{
			gui.setVisibility(View.VISIBLE);
			return true;
		}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Every item is ignored while busy. The method always returns true, so the selection
		// counts as handled even then.
		if(!gui.BUSYMODE)
		{
			if(item.getItemId()==R.id.studiosaveitem)
			{
				setResult(RESULT_OK);
				saveAndClose();
			}
			if(item.getItemId()==R.id.studiohelpitem)
			{
				launchHelp();
			}
			if(item.getItemId()==R.id.studiosettingsitem)
			{
				launchSettings();
			}
			
			
			if(item.getItemId()==R.id.studioquititem)
			{
				if(UNSAVED_CHANGES)
				{
					promptForSaveThenQuit();
				}
				else
				{
					setResult(RESULT_CANCELED);
					closeDown();
				}
			}
			if(item.getItemId()==R.id.studioaboutitem)
			{
				Intent i = new Intent(this, About.class);
				startActivity(i);
			}
			if(item.getItemId()==R.id.studioundoitem)
			{
				undo();
			}
			
			if(item.getItemId()==R.id.fullscreenitem)
			{
				gui.toggleVisibility();
			}
			
			if(item.getItemId()==R.id.startover)
			{
				this.startOver();
			}
		}
		return true;
	}
	
	public void onBackPressed()
	{
		Log.d(tag, "back key pressed!");
		// The back key does nothing until loading finishes.
		if(!IMAGE_LOADED)
		{
			Log.d(tag, "Back key pressed during loading. wait for it to be loaded. aborting.");
			return;
		}
		
		if(floodFill != null)
		{
			// A running flood fill is cancelled, and that press does nothing else.
			if(FloodFill.LOCKED)
			{
				try
				{
					floodFill.cancel(true);
				}
				catch(Exception e){}
				return;
			}
		}

		// Each press undoes only the first of these that applies: the full-screen colour, a hidden
		// GUI, colour mode, an active dropper. Only when none applies does the screen quit, with a
		// save prompt if there are unsaved changes.
		if(((BrowserColourPicker)cpc.getByName("browser")).fullScreenColourEnabled()==true)
		{
			((BrowserColourPicker)cpc.getByName("browser")).removeFullColourBlock();
			Log.d(tag, "removed full screen colour");
		}
		else if(gui.getVisibility() != View.VISIBLE)
		{
			gui.show();
			Log.d(tag, "gui was invisible, restoring");
		}
		else if(gui.GUIMODE == GUI.MODE_COLOUR)
		{
			if(cpc.getMode() instanceof BrowserColourPicker)
			{
				Log.d(tag, "browsercolour picker was enabled. go to previous selection: TODO");
			}
			gui.setToolsMode();//change mode so tool-box is restored
		}
		else if(cpc.dropperActive())
		{
			cpc.setMode("");
		}
		else
		{
			if(UNSAVED_CHANGES)
			{
				promptForSaveThenQuit();
			}
			else
			{
				setResult(RESULT_CANCELED);
				closeDown();
			}
			gui.invalidate();
		}
	}
	
	public void zoomOut()
	{
		zoom(1f/1.1f);
	}
	
	public void zoomIn()
	{
		// Each step changes the scale by a factor of 1.1, and zoomOut uses the reciprocal so the
		// two cancel out.
		zoom(1.1);
	}
	
	public void zoom(double scale)
	{
		preZoomMatrix.set(viewportMatrix);
		// Moves the screen centre to the origin, scales, and moves it back, so the zoom is centred
		// on the middle of the view rather than its corner.
		viewportMatrix.postTranslate(-sv.SCREEN_WIDTH/2, -sv.SCREEN_HEIGHT/2);
		viewportMatrix.postScale((float)scale, (float)scale);
		viewportMatrix.postTranslate(sv.SCREEN_WIDTH/2, sv.SCREEN_HEIGHT/2);
		
		//check we have not rewinded outside of larger dimension (prevent further x/y moving)
		if(scale < 1 && (touchHandler.g2sx(0) > -1) && (touchHandler.g2sy(0)> -1) && (touchHandler.g2sx(originalBitmap.getWidth()-1) < sv.SCREEN_WIDTH-1) && (touchHandler.g2sy(originalBitmap.getHeight()-1) < sv.SCREEN_HEIGHT-1))
		{
			viewportMatrix.set(preZoomMatrix);
		}
		sv.postMoveZoom();
	}

	void postRotateScale()
	{
	}
	
	public void move(float x, float y)
	{
		viewportMatrix.postTranslate(x, y);
		sv.postMoveZoom();
	}
	
	public void moveLeft()
	{
		// Each step pans by 10% of the view. A positive x translation moves the picture right,
		// which shows more of its left side.
		move(sv.SCREEN_WIDTH * 0.1f, 0);
	}
	
	public void moveRight()
	{
		move(-sv.SCREEN_WIDTH * 0.1f , 0);
	}
	
	public void moveUp()
	{
		move(0, sv.SCREEN_HEIGHT * 0.1f);
	}
	
	public void moveDown()
	{
		move(0, -sv.SCREEN_HEIGHT * 0.1f);
	}
	
	void reloadFromArray(Layer[] newLayers, int active)
	{
		Log.d(tag, "Loading Layers from array. total layers from undostack:" + newLayers.length);
		// Makes a new array of the same length, holding references to the same layers from the
		// undo entry, then reselects the stored active index.
		allLayers = new Layer[newLayers.length];
		for(int i=0; i< newLayers.length;i++)
		{
			if(newLayers[i]==null)
			{
				allLayers[i]=null;
			}
			else
			{
				Log.d(tag, "     layer at index " + i + "  in undostack entry is non-null. setting to memory");
				allLayers[i]=newLayers[i];
			}
		}
		setSelectedLayer(active);
	}
	
	public void postSucessfullSave(boolean needToExit)
	{
		saving=false;
		// When exiting, the activity finishes. Otherwise busy mode is cleared on the UI thread,
		// since this can be called from the saving thread.
		if(needToExit)
		{
			finish();
		}
		else
		{
			saving=false;
			runOnUiThread(new Runnable(){ public void run(){gui.setBusyMode(false);}});
		}
		saving=false;
	}
	
	
	public void saveOnly()
	{
		gui.setBusyMode(true);
		saving=true;
		PaintingSaver.AsyncSafeSave(this, false);
	}
	
	public void saveAndClose()
	{
		// Calls made while a save is in progress are ignored. The full pipeline runs first so the
		// overlay is current when written, and the area selector's memory is freed before the
		// asynchronous save.
		if(!saving)
		{
			saving=true;
			gui.setBusyMode(true);
			entireDrawingPipeline();
			
			areaSelector.clearMemory();
	
			PaintingSaver.AsyncSafeSave(this, true);
		}
	}
	
	protected void onResume()
	{
		Log.d(tag, "on resume!");
		super.onResume();
		
	}
	
	public void startOver()
	{
		// Replaces the layers with a fresh 20-slot array and reloads the painting and its layers
		// on the calling thread, then selects slot 0.
		allLayers = new Layer[20];
		PaintingLoader.loadPaintingAndLayersIntoMemory(this);
		setSelectedLayer(0);
		gui.layerManagerWidget.repopulateLayerWidgets();
		entireDrawingPipeline();
		postFullScreenColourChange();
	}
	
	/** 
	 * Generate rects from nested layer object, then draw them all into mixingPixels, then push mixingPixels into the overlay bitamp.
	 * it will be automatically displayed
	 *
	 */
	public void entireDrawingPipeline()
	{
		// Order matters: the whole image is queued as dirty, luma stats are built for the layers,
		// the rects are drawn into mixingPixels, and only then is mixingPixels copied to the
		// overlay.
		displayBuilder.encueEntireImageIntoDirtyRects();
		displayBuilder.generateLumaStatsForLayers();
		displayBuilder.drawDirtyRectsIntoMixingPixels(true, -1);//true:ditch entire dirty rect set when its done
		displayBuilder.pushMixingPixelsIntoOverlayBitmap();//overlay bitmap, by this point, is guarenteed non-null 
		Log.d(tag, "in-thread entireDrawingPipeline complete");
	}
	
	public void postFullScreenColourChange()
	{
		sv.postFullScreenColourChange();
	}
	
	void postToolRender(boolean putTransparencyFirst, int whichLayer)
	{
		sv.postTool(putTransparencyFirst, whichLayer);
	}
	
	void updateFingerStatus(float gx, float gy, boolean isDown)
	{
		GX=gx; GY=gy;
		FINGER_DOWN=isDown;
	}
	
	/**
	 * just send a 'moved' event
	 */
	public void concurrentFingerAt(float gx, float gy)
	{
		// Panning gets the move first. Tool moves are then ignored while busy, and dropper or
		// flood-fill mode only refreshes the view.
		if(!interceptFingerAsMove(gx, gy))
		{
	
			if(gui.BUSYMODE)
			{
				return;
			}
			updateFingerStatus(gx, gy, true);
			if(cpc.dropperActive())
			{
				sv.postMoveZoom();
			}
			else if(gui.toolBoxWidget.floodFillSelected())
			{
				sv.postMoveZoom();
			}
			else
			{
				tool.concurrentFinger();
			}
		
		}
	}
	
	public void initialFingerAt(float gx, float gy)
	{
		updateFingerStatus(gx, gy, true);
		if(gui.getDrawMode()==true)
		{
			if(gui.BUSYMODE)
			{
				return;
			}
			// Touching with no layer selected creates one so the brush has a target. When 12 are
			// already active, CreateNewLayer returns null and no layer is made.
			if(getSelectedLayer()==null)
			{
				CreateNewLayer();
			}
			if(cpc.dropperActive())
			{
				sv.postMoveZoom();
			}
			else if(gui.toolBoxWidget.wandMode)
			{
				sv.postMoveZoom();
			}
			else
			{
				tool.initialFinger();
			}
		}
	}
	
	public void abortFinger(float gx, float gy)
	{
		updateFingerStatus(gx, gy, false);
		sv.postMoveZoom();
		if(gui.getDrawMode())
		{

			// On lifting the finger, the dropper samples its point and then switches itself off.
			// The wand starts a new flood fill, with an undo snapshot first, unless a fill is
			// already running.
			if(cpc.dropperActive())
			{
				cpc.passTouchToDropper();
				cpc.setMode("");
			}
			else if(gui.toolBoxWidget.wandMode)
			{
				if(!FloodFill.LOCKED)
				{
					saveUndoState(false);
					UNSAVED_CHANGES=true;
					floodFill = new FloodFill(this);
					floodFill.asyncTool();
				}
			}
			else
			{
				tool.fingerUp();
			}
			
		}
	}
	
	public boolean interceptFingerAsMove(float gx, float gy)
	{
		if(gui.getDrawMode()==false)
		{
			// With draw mode off, the finger pans. The screen-space distance between the last and
			// current points is added to the matrix. Recomputing GX/GY after that move returns the
			// same image point, so the finger stays anchored to what it grabbed.
			float SX_new = touchHandler.g2sx(gx);
			float SY_new = touchHandler.g2sy(gy);
			float SX_old = touchHandler.g2sx(GX);
			float SY_old = touchHandler.g2sy(GY);
			
			float sx_delta = SX_new - SX_old;
			float sy_delta = SY_new - SY_old;
			viewportMatrix.postTranslate(sx_delta, sy_delta);
			sv.postMoveZoom();

			GX = touchHandler.s2gx(SX_new);
			GY = touchHandler.s2gy(SY_new);
			return true;
		}
		return false;
	}

	
	@TargetApi(11)
	public synchronized void saveUndoState(boolean coloursOnly)
	{
		//in case exception thrown, lets not prevent the edit from taking place
		try
		{
			// Memory is sized from slot count times pixel count divided by 8. Example: 20 slots of
			// a 1000x1000 image need 2,500,000. The undo stack is adjusted only once toolCount
			// passes 20, and then on every fifth count.
			int memoryNeeded = allLayers.length * IMAGE_LENGTH()/8;//carefull, this can && will change as layers change..
			if(toolCount>20)
			{
				if(toolCount%5 == 0)//every 5 - no need to check & allocate memory each time..
				{
					undoStack.adjustMemory(memoryNeeded, this);
				}
			}
		}
		catch(IOException e)
		{
			// Running out of disk space does not block the edit: all stored undos are dropped and
			// the snapshot below is still pushed.
			Toast t = Toast.makeText(getApplicationContext(), null, Toast.LENGTH_LONG);
			t.setText("In case there is no space left on disk, previous undos are being deleted");
			t.show();
			undoStack.deleteAllUndos();
		}
		
		// Saving a new state lowers the matching undo counter, down to 0, which restores some undo
		// allowance.
		if(coloursOnly)
		{
			totalUndosColours--;
			if(totalUndosColours < 0)
			{
				totalUndosColours = 0;
			}
		}
		else
		{
			totalUndosLayers--;
			if(totalUndosLayers < 0)
			{
				totalUndosLayers = 0;
			}
		}
		
		undoStack.pushQuick(coloursOnly, allLayers, selectedIndex);
	}
	
	public boolean withinRangeOfPicture(int gx, int gy)
	{
		if(gx >= 0 && gy >= 0 && gx < IMAGE_WIDTH && gy < IMAGE_HEIGHT)
		{
			return true;
		}
		return false;
	}
	
	public boolean withinRangeOfPicture(float gx, float gy)
	{
		// Negative values are rejected before the cast, since a cast of -0.5 would give 0.
		// Example: 99.9 on a 100-wide image casts to 99 and passes.
		if(gx >= 0 && gy >= 0 && ((int)gx) < IMAGE_WIDTH && ((int)gy) < IMAGE_HEIGHT)
		{
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==LAUNCH_SETTINGS_FROM_PAINTSTUDIO)
		{
			acceptPreferences();//accept button-show options etc
			gui.setBusyMode(true);
			// Busy mode stays on while the thread waits 10 ms and then posts the chart reload and
			// picker refresh to the UI thread, where busy mode is turned off.
			Thread t = new Thread(new Runnable(){public void run()
			{
				Util.sleep(10);
				PaintStudio.this.runOnUiThread(new Runnable() { public void run()
				{
					ColourChartManager.load(PaintStudio.this, false);
					cpc.getColourFromLayer(getSelectedLayer());
					cpc.refreshActivePicker();
					gui.setBusyMode(false);
				}});
			}});
			t.start();
		}
	}
	
	void launchSettings()
	{
		Intent i = new Intent(this, SettingsActivity.class);
		startActivityForResult(i, LAUNCH_SETTINGS_FROM_PAINTSTUDIO);
	}
	
	public void closeDown()
	{
		//cleeear all objecteeez
		Log.d(tag, "Calling safe closedown..");
		
		// Releases the camera and display builder, recycles both bitmaps and drops the pixel
		// arrays before finishing. The null checks and catches let this run even when loading
		// never finished.
		cpc.disableCamera();
		displayBuilder.destroy();
		
		try
		{
			if(originalBitmap != null)
			{
				originalBitmap.recycle();
			}
		}
		catch(NullPointerException e){}
		try
		{
			if(overlayBitmap != null)
			{
				overlayBitmap.recycle();
			}
		}
		catch(NullPointerException e){}
		
		mixingPixels=null;
		originalBitmapPixels=null;
		originalBitmap=null;
		overlayBitmap=null;
		finish();
	}
	
	void launchMultiBrowser()
	{
		// Launched from the application context, which needs FLAG_ACTIVITY_NEW_TASK, with zero
		// house, room and paint ids.
		Intent i = new Intent(this.getApplicationContext(), MultiBrowser.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("roomid", 0);
		i.putExtra("houseid", 0);
		i.putExtra("paintid", 0);
		startActivity(i);
	}
	
	@Override
	protected void onDestroy()
	{
		if(displayBuilder!=null)
		{
			displayBuilder.destroy();
		}
		super.onDestroy();
		// A running fill is cancelled, and references to the touch handler, area selector and tool
		// are dropped so they no longer point at this instance.
		if(floodFill != null)
		{
			if(FloodFill.LOCKED)
			{
				floodFill.cancel(true);
			}
		}
		
		touchHandler=null;
		if(areaSelector!=null)
		{
			areaSelector.parent = null;
			areaSelector.stack = null;
		}
		
		if(tool!=null)
		{
			tool.die();
			tool = null;
		}
		
		// The undo stack parked in Limbo is released only when the activity is really finishing.
		// On recreation the new instance still needs it.
		if(this.isFinishing())
		{
			if(Limbo.undoStack!=null)
			{
				Limbo.undoStack=null;
			}
		}
		System.gc();
		
		Log.d(tag, "on destroy called! this:" + this + ", finishing?" + isFinishing());
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		// After onDestroy nulls the handler, touches are reported as not handled.
		if(touchHandler != null)
		{
			return touchHandler.onTouch(view, motionEvent);
		}
		return false;
	}

	public int IMAGE_LENGTH()
	{
		// Pixel count of the painting, calculated in int arithmetic. Before obtainDimensions runs,
		// both fields are -1 and the result is 1.
		return IMAGE_WIDTH * IMAGE_HEIGHT;
	}
	
}
