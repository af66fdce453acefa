/*
 * Loads a room photo and a painting's saved layers into a PaintStudio. loadRoomEntry builds the
 * opaque base bitmap, its pixel array, the optional high-detail luma, and empty overlay and mixing
 * buffers. loadLayers then restores up to 20 layers, or makes one blank layer for a new painting.
 * The public entry point retries once without high quality after running out of memory, and it
 * wraps I/O failures and a second failure in RuntimeException.
 */
package weldaza.housepainter.paintstudio;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import weldaza.housepainter.Rimmer;
import weldaza.housepainter.Util;
import weldaza.housepainter.browsesystem.PaintingEntry;
import weldaza.housepainter.browsesystem.Path;
import weldaza.housepainter.browsesystem.RoomEntry;
import weldaza.housepainter.layers.Layer;

public class PaintingLoader {
	
	public static String tag = "PaintingLoader";
	
	/**
	 * Reads the image size through a RoomEntry for the studio's house and room and logs the time
	 * the read took.
	 */
	public static int[] obtainDimensions(PaintStudio ps){
		long started = System.currentTimeMillis();
		RoomEntry roomEntry = new RoomEntry(ps.houseID, ps.roomID);
		int[] dimensions = roomEntry.imageDimensions();
		long taken = System.currentTimeMillis() - started;
		Log.d(tag, "Time taken to decode image dimensions:" + taken);
		return dimensions;
	}
	
	
	static void loadLayers(PaintStudio ps) throws IOException, OutOfMemoryError {
		
		// A painting missing from disk gets a single new layer with a generated colour in slot 0,
		// selected.
		PaintingEntry paintingEntry = new PaintingEntry(ps.houseID, ps.roomID, ps.paintIDLoadFrom);
		if(!paintingEntry.existsOnDisk()){
			Log.d(tag, "\t     painting does not exist on disk. Only creating 1 new blank layer.");
			Layer l = new Layer(ps, ps.generateNewLayerName());
			l.setColor(Rimmer.GenerateNiceDefaultLayerColour(), null, null);
			ps.getAllLayers()[0] = l;
			ps.selectedIndex = 0;
			
		} else {
			ps.paintingName = paintingEntry.getName(); // set the painting name here
			
			Log.d(tag, "\t     painting exists on disk. Loading into PaintStudio... ");
			
			Layer[] allLayers = new Layer[20];
			ArrayList<Layer> players = new ArrayList<Layer>();
			int i;
			// Probes layer files 0 to 19, the same count as the slots in allLayers, and loads
			// colour, name and contents for each file that exists.
			for(i=0;i<20;i++){
				allLayers[i] = null;
				File f = new File(Path.Layer(paintingEntry.hid(), paintingEntry.rid(), paintingEntry.paintID, i));
				if(f.exists()){
					Layer la = new Layer();
					la.loadColorFromDisk(f);
					la.loadNameFromDisk(f);
					la.loadFromDisk(paintingEntry, ""+i);
					players.add(la);
				}
			}
			// place the loaded layers in order, without gaps
			i = 0;
			// Packs the loaded layers into the lowest slots, so files 0, 3 and 7 end up in slots
			// 0, 1 and 2.
			for(@SuppressWarnings("unused") Layer layer : players){
				allLayers[i] = players.get(i);
			i++;}
			
			if(players.size() == 0){
				// the painting has no saved layers
				Log.d(tag,"Uh oh. image has no saved layers. Setting selected to -1");
				// With no saved layers the studio's layer array is left as it was, and
				// selectedIndex is set to -1.
				ps.selectedIndex = -1;
			} else {
				ps.replaceAllLayers(allLayers);
				// The last loaded layer becomes the selected one.
				ps.selectedIndex = players.size()-1;
			}
			
			Log.d(tag,"\t     layer loading complete. total loaded:" + players.size());
		}
	}
	
	
	
	@SuppressLint("NewApi")
	static void loadRoomEntry(PaintStudio ps) throws IOException, OutOfMemoryError {
		Log.d(tag, "LOADING PAINTING!!");
		Log.d(tag, "\t     Loading base ROOM entry. Original bitmap/pixels...");
		RoomEntry roomEntry = new RoomEntry(ps.houseID,ps.roomID);
		// The decoded main image is converted to a mutable bitmap; the pixel ints come from the
		// cleaned image, and the studio's existing pixel array is passed in.
		ps.originalBitmap = Rimmer.convertToMutable(roomEntry.MainImage());
		ps.originalBitmapPixels = roomEntry.generateColorIntsFromCleanedImage(ps.originalBitmapPixels, ps.originalBitmap);
		// set alpha-less
		if(Util.API() > 12){ ps.originalBitmap.setHasAlpha(false); }
		if(ps.HIGH_QUALITY){
			ps.hiDetailLuma = Rimmer.constructHiDetailLumaFromPixels(Rimmer.pullPixelsFrom(ps.originalBitmap));
		}
		
		Log.d(tag, "\t     Loading base ROOM entry. Overlay & mixingPixels...");
		// The overlay matches the image size in ARGB_8888 with density 240, and every mixingPixels
		// entry starts as fully transparent zero.
		ps.overlayBitmap = Bitmap.createBitmap(
			ps.IMAGE_WIDTH, ps.IMAGE_HEIGHT,
			Bitmap.Config.ARGB_8888);
		ps.overlayBitmap.setDensity(240);
		// set Alpha
		if(Util.API() > 12){ ps.overlayBitmap.setHasAlpha(true); }
		ps.mixingPixels = new int[ps.IMAGE_LENGTH()];
		for(int i=0;i<ps.mixingPixels.length;i++){
			ps.mixingPixels[i] = Color.argb(0, 0, 0, 0);
		}
		
		Log.d(tag, "\t     Room entry (orig bitmap, orig pixels, mixingpixels) loaded. Image dimensions: " + Util.coord(ps.originalBitmap));
	}
	
	
	public static void loadPaintingAndLayersIntoMemory(PaintStudio paintStudio){
		try {
			loadPaintingAndLayersIntoMemory_internal(paintStudio);
			
		} catch (InterruptedException e){
			Log.d(tag, "Interrupted");
			return;
		} catch (IOException ioe){
			throw new RuntimeException(ioe);
		} catch (OutOfMemoryError e){
			// Turning high quality off skips the luma build on the retry, which repeats the whole
			// load from the room entry onward; an out-of-memory error from loadLayers also
			// triggers this retry.
			paintStudio.HIGH_QUALITY = false;
			try {
				loadPaintingAndLayersIntoMemory_internal(paintStudio);
			} catch(Exception e2) {
				throw new RuntimeException("Did not have enough memory to load image, even when trying low-quality", e2);
			}
		}
	}
	
	private static void loadPaintingAndLayersIntoMemory_internal(PaintStudio paintStudio)
		throws InterruptedException, IOException, OutOfMemoryError {
		
		loadRoomEntry(paintStudio); // may throw OOM
		loadLayers(paintStudio);
	}
}
