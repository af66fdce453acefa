/*
 * Holds one editing session's shared state in static fields that other classes read and write
 * directly: the source and overlay bitmaps, layers, undo stack, current tool, viewport matrix and
 * counters. A synchronized lock flag with a polling wait lets callers check for access. notNeeded
 * drops the large references and resets the counters and flags so that their memory can be
 * collected.
 */
package weldaza.housepainter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.paintstudio.PointStack;
import weldaza.housepainter.paintstudio.UndoStack;

public class Limbo {

	
	static String tag = "Limbo";
	private static boolean locked = false;
	private static boolean onDisk = false;

	public static Bitmap originalBitmap;
	public static Bitmap overlayBitmap;
	public static float middleX = 0;
	public static float middleY = 0;
	public static int[] mixingPixels;
	public static PointStack pointStack;  
	static SoundPool spool;
	public static boolean showColourPickerChooser;
	public static boolean UNSAVED_CHANGES;
	
	/**
	 * Tool ids stored in TOOL, which starts as WAND.
	 */
	public static final int WAND = 0, BRUSH = 1, ERASER = 2; 
	public static int TOOL = WAND;
	public static boolean TOOLSMART = false;
	public static boolean GUI_VISIBLE = false;
	public static Layer[] allLayers;
	public static UndoStack undoStack;
	public static int selectedIndex;
	public static Matrix viewportMatrix;
	public static byte[] hiDetailLuma;
	public static String ColourPickerShowing = null;
	public static int browserSelectedChart = 0;
	public static int rotateCount = 0;
	public static int totalUndosLayers= 0;
	public static int totalUndosColours= 0;
	public static int[] originalBitmapPixels;
	
	
	
	
	public synchronized static void Lock() {
		locked = true;
		new Thread(new Runnable() { @Override public void run() {onDisk = true;}}).start();
		onDisk = false;
		locked = false;
	}
	

	public synchronized static boolean AccessAvailable() {
		return !locked;
	}
	

	/**
	 * Checks the lock flag every 100 ms, logging on each pass, and returns once the flag is clear.
	 */
	public synchronized static void WaitForAccess() {
		while(!AccessAvailable()) {
			Log.d(tag, "Waiting for access to Limbo...");
			Util.sleep(100);
		}
	}
	
	
	
	

 	/**
 	 * Nulls the bitmaps, layers, undo stack, luma bytes, matrix and point stack, and sets
 	 * selectedIndex to -1. It also clears the lock, disk and unsaved flags and zeroes both undo
 	 * counters, then asks for a garbage collection.
 	 */
 	public synchronized static void notNeeded() {
 		undoStack = null;
 		allLayers = null;
 		selectedIndex = -1;
 		if (overlayBitmap !=null) overlayBitmap=null;
 		if (originalBitmap !=null) originalBitmap=null;
 		hiDetailLuma= null;
 		locked = false;
 		onDisk = false;
 		UNSAVED_CHANGES = false;
 		viewportMatrix= null;
 		pointStack = null;
 		totalUndosColours=0;
 		totalUndosLayers=0;
 		
 		System.gc();
 		
 	}
 	
	/**
	 * Does anything only once rotateCount is above 3. It creates the shared six-stream music
	 * SoundPool on first use and sets a listener that plays each sample that loads with status 0
	 * at a random rate.
	 */
	public static void RotateGameEvent() {
		Log.d(tag,"lol lol rotate count:"+rotateCount);
		if (rotateCount>3) {
			if (spool==null) {
				spool= new SoundPool(6,AudioManager.STREAM_MUSIC, 0);
			}
			spool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			  public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
			     if (status == 0) spool.play(sampleId, 1.0f, 1.0f, 1,0,rate());
			  }
			});
		}

	}
	/**
	 * Gives a random playback rate in [0.8, 1.2): 0.8 plus up to 0.4.
	 */
	private static float rate() {
		return (float) (0.8f+(Math.random()*0.4));
	}
 	

	
	

	
}
