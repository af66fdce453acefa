/*
 * Composes the original bitmap and the painted overlay into one image, stamps a text watermark
 * when Util.ProVersion() is false, and passes the result to RoomMaker.CreatePainting with all
 * layers. AsyncSafeSave runs MemoryAwareSave on a new thread and then calls postSucessfullSave.
 * MemoryAwareSave first tries highQualitySaveAttempt, which allocates a separate full-size bitmap.
 * On OutOfMemoryError it clears hiDetailLuma and falls back to inPlaceSaveAttempt, which recycles
 * overlayBitmap and draws mixingPixels straight onto originalBitmap. An IOException from either
 * path is rethrown wrapped in a RuntimeException.
 */
package weldaza.housepainter.paintstudio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.IOException;

import weldaza.housepainter.Rimmer;
import weldaza.housepainter.Util;
import weldaza.housepainter.browsesystem.RoomEntry;
import weldaza.housepainter.browsesystem.RoomMaker;

/** All work related to serializing and writing images to disk is done here.<br>
 * We attempt to produce the best painting possible, and then revert to lower quality paintings when we run out of memory */
public class PaintingSaver {

	static public String tag = "PaintingSaver";


	static public void highQualitySaveAttempt( PaintStudio ps ) throws OutOfMemoryError, IOException {

		
		// The room must already exist on disk before anything is allocated. A missing room throws
		// a RuntimeException, which MemoryAwareSave does not catch.
		RoomEntry re = new RoomEntry(ps.houseID,ps.roomID);
		if ( !re.existsOnDisk() )
			throw new RuntimeException("Room doesnt exist. roomentry:"+re);

		// Separate ARGB_8888 target at full image size, 4 bytes per pixel, so 1000x800 needs about
		// 3.2 MB. This allocation can throw the OutOfMemoryError that triggers the in-place
		// fallback.
		Bitmap saveMe = Bitmap.createBitmap(ps.IMAGE_WIDTH,ps.IMAGE_HEIGHT,Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(saveMe);
		// DENSITY_NONE keeps the bitmaps drawn pixel for pixel, without density scaling.
		c.setDensity(Bitmap.DENSITY_NONE);
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		// The random background colour shows only where the original bitmap has transparent or
		// partly transparent pixels.
		c.drawColor(Rimmer.randomRGB());
		c.drawBitmap(ps.originalBitmap, 0,0, p);
		
		// Four copies of the overlay at alpha 50, each shifted one pixel diagonally, soften its
		// edges before the opaque copy is drawn at 0,0 on top.
		p.setAlpha(50);
		c.drawBitmap( ps.overlayBitmap,	-1,1	,p);
		c.drawBitmap( ps.overlayBitmap,	-1,-1	,p);
		c.drawBitmap( ps.overlayBitmap,1,1	,p);
		c.drawBitmap( ps.overlayBitmap,	1,-1	,p);
		p.setAlpha(255);
		c.drawBitmap( ps.overlayBitmap,0,0, p );

		putWaterMarkOnCanvas(c);

		RoomMaker.CreatePainting(ps,re,ps.paintIDSaveTo,ps.paintingName,ps.getAllLayers(),saveMe);

	}

	

	/**
	 * Low-memory path: the studio's own originalBitmap becomes the output. Afterwards it holds the
	 * composed painting, and overlayBitmap is recycled.
	 */
	static public void inPlaceSaveAttempt( PaintStudio ps ) throws OutOfMemoryError, IOException {
		Log.d(tag,"Attempting low-quality save using in-place resources");
        RoomEntry re = new RoomEntry(ps.houseID,ps.roomID);
        if ( !re.existsOnDisk() )
			throw new RuntimeException("Room Doesn't exist on disk:"+re);
        
        
        ps.entireDrawingPipeline();
        
        // free display data structures so the save can reuse the memory
        ps.originalBitmapPixels = null;
        // A recycled bitmap cannot be drawn again, so the overlay is not used past this point. The
        // composite is built from mixingPixels instead.
        ps.overlayBitmap.recycle();
        
        System.gc();	// just in case before allocation
        
        // originalBitmapPixels is refilled from originalBitmap before the canvas below draws over
        // that bitmap.
        ps.originalBitmapPixels	= Rimmer.pullPixelsFrom(ps.originalBitmap);
        
        
        System.gc();	// just in case before allocation
        
        Paint exportPaint = new Paint();
        
        exportPaint.setAntiAlias(true);
        exportPaint.setDither(true);
        exportPaint.setFilterBitmap(true);
        exportPaint.setAlpha(255);
        
        Canvas c = new Canvas(ps.originalBitmap);
        c.setDensity(Bitmap.DENSITY_NONE);
        
        int w = ps.IMAGE_WIDTH;
        int h = ps.IMAGE_HEIGHT;
        
        exportPaint.setAlpha(100);
        
        // Draws mixingPixels as an int array with offset 0, row stride w and hasAlpha true. Two
        // alpha-100 copies at (-1,-1) and (1,1) blur the edges, then the opaque copy is drawn at
        // the origin.
        c.drawBitmap(ps.mixingPixels,0,w,-1,-1,w,h,true,exportPaint);
        c.drawBitmap(ps.mixingPixels,0,w,1,1,w,h,true,exportPaint);
        
        
        exportPaint.setAlpha(255);
        c.drawBitmap(ps.mixingPixels,0,w,0,0,w,h,true,exportPaint);

        putWaterMarkOnCanvas(c);
        
        RoomMaker.CreatePainting(ps,re,ps.paintIDSaveTo,ps.paintingName,ps.getAllLayers(),ps.originalBitmap);

        
	}

	

	/** Blocks while saving; run it on a background thread. */
	static void MemoryAwareSave( final PaintStudio parent ) {

		// The outer try only converts IOException into an unchecked exception. An OutOfMemoryError
		// thrown by the fallback itself propagates to the caller.
		try  {

			try {
				Log.d(tag,"Attempting high-quality out of place save");
				highQualitySaveAttempt(parent);
				Log.d(tag,"High quality save successfull");
			} catch( OutOfMemoryError e ) {
				Log.d(tag,"Out of memory error saving high quality. Attempting to save low-quality and in-place by rejiggering display-resources");

				// Drops the studio's reference to hiDetailLuma before the retry, so its memory can
				// be reclaimed if nothing else holds it.
				parent.hiDetailLuma = null;

				inPlaceSaveAttempt(parent);
				Log.d(tag,"Low quality in-place save successful.");
			}

		} catch (IOException ioe ) {
			throw new RuntimeException(ioe);
		}
	}

	

	/**
	 * Returns at once, and the save runs on its own thread. postSucessfullSave runs only if
	 * MemoryAwareSave returns without throwing, and exitAfterSave is passed straight through to
	 * it.
	 */
	static void AsyncSafeSave( final PaintStudio parent, final boolean exitAfterSave) {
    	Runnable r = new Runnable() { public void run() {
    		PaintingSaver.MemoryAwareSave(parent);
    		parent.postSucessfullSave(exitAfterSave);
    	}};
    	Thread external = new Thread(r);
    	external.start();
    }
    

	

	/**
	 * Nothing is drawn when Util.ProVersion() is true. Both text lines are drawn five times with
	 * shadow radius 1 to 5, so the stacked black shadows build a dark halo that keeps the green
	 * text readable on any background.
	 */
	static void putWaterMarkOnCanvas( Canvas c ) {
		if ( !Util.ProVersion() ){

			String taga = "Painted in realtime using the free version of House Painter by Brightfield Labs";
			String tagb = "https://play.google.com/store/apps/details?id=com.example.housepainterfree";

			Paint textPaint = new Paint();
			textPaint.setColor( Color.GREEN );
			textPaint.setAntiAlias(true);
			// This shadow is replaced on the loop's first pass.
			textPaint.setShadowLayer(2.0f, 0, 0, Color.BLACK);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(13);
			for ( int i = 1; i < 6; i++ ) {
				textPaint.setShadowLayer(i, 0, 0, Color.BLACK);
				c.drawText( taga, 0, taga.length(), 10.0f,15.0f, textPaint );
				c.drawText( tagb, 0, tagb.length(), 10.0f,30.0f, textPaint );
			}
		}
	}



	
	
	
}
