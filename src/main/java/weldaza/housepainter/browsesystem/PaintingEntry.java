/*
 * Represents one painting stored on disk under a house, room and painting id, and reads or writes
 * the files in its folder under Path.Painting. The name comes from details.txt and a nametag
 * marker file, and the pixel size comes from the bounds of rendered.png. Bitmaps come from
 * rendered.jpg, with thumbnail.jpg and Path.errorBitmap as fallbacks. A PaintingStatsBox is drawn
 * into a bitmap to write chart.png, or is stacked under a down-scaled copy of the rendered image
 * to write combo.jpg.
 */
package weldaza.housepainter.browsesystem;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import weldaza.housepainter.Rimmer;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartTooBigException;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.paintstudio.PaintStudio;

@SuppressLint("NewApi")
public class PaintingEntry implements AreaEntity{

	@Override
	public int hid() {
		return houseID;
	}

	@Override
	public int pid() {
		return paintID;
	}

	@Override
	public int rid() {
		return roomID;
	}

	static public String tag = "PaintingEntry";

	/**
	 * The three ids locate the painting folder through Path.Painting and are returned by hid, rid
	 * and pid for the AreaEntity interface.
	 */
	public int houseID ;
	public int roomID;
	public int paintID;
	/**
	 * -1 means the size has not been read yet; getWidth and getHeight read it from disk while
	 * either one is still -1.
	 */
	public int width= -1;
	public int height= -1;
	/**
	 * Cached after the first getName or loadName call; while it is null, getName reads it from
	 * details.txt.
	 */
	public String name = null;
	/**
	 * Set by getName when it decides whether the stored name or a room-based label is returned.
	 */
	boolean uniquename=false;
	boolean ASYNC_ALLOWED = false;
	
	public PaintingEntry(int hid, int rid, int pid) {
		houseID = hid;
		roomID = rid;
		paintID = pid;
	}

	/**
	 * Returns the cached name if one is set. Otherwise it reads the first line of details.txt and
	 * defaults the result to the room's name plus " painting". It switches to the stored name when
	 * a nametag file exists or details.txt is older than the cutoff. A missing details.txt has
	 * lastModified 0, which is below the cutoff, so "error getting name" is returned as a unique
	 * name.
	 */
	public String getName() {
		String s = null;
		if (name == null) {
			File namef = new File(Path.Painting(houseID, roomID, paintID)
					+ "/details.txt");
			try { 
				FileReader fr = new FileReader(namef);
				BufferedReader br = new BufferedReader(fr);
				name = br.readLine();
			} catch (IOException e) {
				name = "error getting name";
			}
			s =new RoomEntry(houseID, roomID).getName() + " painting";
			
			// a nametag file marks the stored name as unique
			File nametag = new File(Path.Painting(houseID, roomID, paintID)
					+ "/nametag");
			// lastModified is in milliseconds; dividing by 1000 puts it on the same seconds scale
			// as the cutoff below.
			long dateOfNameFileLastModified = namef.lastModified()/1000;
			 long dateOfUniqueTagsIntroduced=1372751477;	
			// name files older than the nametag scheme are treated as unique
			if (dateOfNameFileLastModified >= dateOfUniqueTagsIntroduced) {
					if (nametag.exists()) {
						uniquename = true;
						s = name;
					} else {
						uniquename = false;
					}
			
			} else {
				uniquename = true;
				s=name;
			}
		} else {
			return name;
		}
		return s;
	}

	/**
	 * A painting counts as present if any one of details.txt, layer 0's rawdata or rendered.jpg
	 * exists.
	 */
	public boolean existsOnDisk() {
		if (new File(Path.Painting(houseID, roomID, paintID) + "/details.txt")
				.exists()) {
			return true;
		} else if (new File(Path.Layer(houseID, roomID, paintID, 0)
				+ "/rawdata").exists()) {
			return true;
		} else if (new File(Path.Painting(houseID, roomID, paintID)
				+ "/rendered.jpg").exists()) {
			return true;
		} else
			return false;
	}

	public File getPaintingAsFile() {
		return new File(Path.Painting(houseID, roomID, paintID)
				+ "/rendered.jpg");
	}

	/**
	 * The default is set first so it stays when details.txt cannot be opened; unlike getName, this
	 * always rereads the file and leaves uniquename alone.
	 */
	public void loadName() {
		name = "Unnamed";
		File f = new File(Path.Painting(houseID, roomID, paintID)
				+ "/details.txt");

		try {
			BufferedReader bf = new BufferedReader(new FileReader(f));
			name = bf.readLine();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getName only checks that this file exists; the content written is a single character with
	 * code 100.
	 */
	public void setNameAsUnique() {
		try {
			File nametag = new File(Path.Painting(houseID, roomID, paintID)
					+ "/nametag");
			FileWriter fw = new FileWriter(nametag);
			fw.write(100);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts every entry in the layers folder, whether file or folder.
	 */
	public int totalLayers() {
		String[] allEntries = new File(Path.Painting(houseID, roomID, paintID)
				+ "/layers/").list();
		return allEntries.length;
	}

	/**
	 * Builds one Layer per entry name in the layers folder and passes the studio to each; no Layer
	 * is kept here. The extra PaintingEntry only feeds the existsOnDisk log line.
	 */
	public void loadLayers(PaintStudio parent) {
		PaintingEntry pe = new PaintingEntry(houseID, roomID, paintID);

		Log.d("paintingentry", "paint entry to load with id " + paintID
				+ " exists on disk?" + pe.existsOnDisk());

		String[] allEntries = new File(Path.Painting(houseID, roomID, paintID)
				+ "/layers/").list();

		for (int i = 0; i < allEntries.length; i++) {
			Log.d(tag, "loading layer:" + allEntries[i]);
			new Layer(parent, allEntries[i]);
		}
		Log.d("paintingentry", "load layers finished");
	}

	public int getWidth() {
		if (width == -1 || height == -1) {
			calculateSizeFromDisk();
		}
		return width;
	}

	private void calculateSizeFromDisk() {
		File f = new File(Path.Painting(houseID, roomID, paintID)
				+ "/rendered.png");
		BitmapFactory.Options bo = new BitmapFactory.Options();
		// read only the image bounds, not the pixels
		bo.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(f.getPath(), bo);
		// BitmapFactory sets outWidth and outHeight to -1 when decoding fails, so the fields stay
		// unset and the next getter call tries again.
		width = bo.outWidth;
		height = bo.outHeight;
	}

	public int getHeight() {
		if (width == -1 || height == -1) {
			calculateSizeFromDisk();
		}
		return height;
	}

	/**
	 * Loads rendered.jpg subsampled towards the requested size, truncating the doubles to ints
	 * (199.9 becomes 199). An OutOfMemoryError falls back to the full thumbnail, any other
	 * exception gives null, and a missing file gives the error bitmap.
	 */
	public Bitmap rendered(double wantedXsize, double wantedYsize) {

		Bitmap bitmap;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inDither = false;
		opt.inScaled = true;

		File f = new File(Path.Painting(houseID, roomID, paintID)
				+ "/rendered.jpg");
		
		if (f.exists() && f.isFile()) {
			int xSize = (int) wantedXsize;
			int ySize = (int) wantedYsize;

			try {
				bitmap = Rimmer.LoadSubSampledBitmapFromFile(f, xSize, ySize);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
			 catch(OutOfMemoryError e) {
				 bitmap = loadThumbnail();
			 }
		} else {
			Log.d("paintingentry " + paintID, "main image does not exist))");
			bitmap = Path.errorBitmap();

		}

		return bitmap;

	}
	/**
	 * Decodes rendered.jpg at full size as ARGB_8888, preferring quality over speed on API 10 and
	 * later. A failure gives the thumbnail on OutOfMemoryError and null on other exceptions; a
	 * missing file gives the error bitmap.
	 */
	public Bitmap rendered() {
		Bitmap bitmap;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inDither = false;
		opt.inScaled = true;

		if (Util.API() >=10) {
			opt.inPreferQualityOverSpeed=true;
		}

		File f = new File(Path.Painting(houseID, roomID, paintID)
				+ "/rendered.jpg");
		if (f.exists() && f.isFile()) {
			try {
				bitmap = BitmapFactory.decodeFile(f.getPath(), opt);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			} catch (OutOfMemoryError e) {
				bitmap = loadThumbnail();
			}
		} else {
			Log.d("paintingentry " + paintID, "image does not exist))");
			bitmap = Path.errorBitmap();

		}

		return bitmap;
	}

	/**
	 * Tries a subsampled load of thumbnail.jpg first. If that throws, a plain full decode is
	 * tried, and the error bitmap is returned only if that also throws.
	 */
	public Bitmap loadThumbnail(int wantedXsize, int wantedYsize) {
		Bitmap thumbnail;
		try {
			thumbnail = Rimmer.LoadSubSampledBitmapFromFile(new File(
					Path.Painting(houseID, roomID, paintID) + "/thumbnail.jpg"),
					wantedXsize, wantedYsize);


		} catch (Exception e) {
			// subsampled load failed, try a plain decode
			try {
				File f = new File(Path.Painting(houseID, roomID, paintID)
						+ "/thumbnail.jpg");
				thumbnail = BitmapFactory.decodeFile(f.getPath());
			} catch (Exception e1) {
				e.printStackTrace();
				thumbnail = Path.errorBitmap();
			}
		}
		return thumbnail;
	}

	/**
	 * Starts from a 1x1 placeholder, which is kept if decoding throws an Exception; an
	 * OutOfMemoryError or a missing thumbnail.jpg gives the error bitmap instead.
	 */
	public Bitmap loadThumbnail() {

		Bitmap thumbnail = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

		File f = new File(Path.Painting(houseID, roomID, paintID)
				+ "/thumbnail.jpg");
		if (f.exists() && f.isFile()) {
			try {
				thumbnail = BitmapFactory.decodeFile(f.getPath());
				Log.d("paintingentry " + paintID,
						"loaded image thumbnail:" + thumbnail.toString());
			} catch (Exception e) {
				e.printStackTrace();

			} catch (OutOfMemoryError e) {
				thumbnail = Path.errorBitmap();
			}
		} else {
			Log.d("paintingentry " + paintID, "thumbnail does not exist))");
			thumbnail = Path.errorBitmap();

		}
		return thumbnail;

	}

	/**
	 * The order of steps matters. The orientation comes before measuring, because
	 * measureForDrawing picks its specs from it. Measuring comes before the bitmap is created at
	 * the measured size. Layout comes before draw, because the box is drawn off-screen with no
	 * parent to lay it out.
	 */
	public Bitmap colourChartAsBitmap(PaintingStatsBox psb, boolean vertical) throws ChartTooBigException
	{
		psb.setVerticalOrHorizontalChart(vertical);

		psb.measureForDrawing();
		Bitmap b = Bitmap.createBitmap(psb.getMeasuredWidth(),
				psb.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		if (b == null)
		{
			throw new ChartTooBigException();
		}
		Canvas canvas = new Canvas(b);
		psb.layout(0, 0, psb.getMeasuredWidth(), psb.getMeasuredHeight());
		psb.draw(canvas);
		return b;
	}
	/**
	 * Renders the painting with its vertical colour chart below it on a black background and saves
	 * the result as combo.jpg.
	 */
	@SuppressLint("NewApi")
	public void buildComboChart(PaintingStatsBox psb) throws ChartTooBigException {
			
		Bitmap painting = rendered();
		
		if (painting == null)
		{
			throw new ChartTooBigException();
		}
		
		int paintingWidth;
		int paintingHeight;
		
		boolean verticalChart;
		
		paintingWidth = painting.getWidth();
		paintingHeight = painting.getHeight();
		
		if (painting.getWidth() > (painting.getHeight() * 1.7)) {
			// wide paintings also get a vertical chart
		}
		verticalChart = true;
		
		if (verticalChart) {
			// Caps the painting width at 450 and keeps the aspect ratio: 900x600 gives divisor 2.0
			// and becomes 450x300, while widths up to 450 are left as they are.
			if (paintingWidth > 450) {
				float divisor = paintingWidth/450f;
				paintingWidth = (int) (paintingWidth/divisor);
				paintingHeight = (int) (paintingHeight / divisor);
			}
		}
			
		Bitmap chart = colourChartAsBitmap(psb, verticalChart);
		
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setDither(true);
		
		int chartWidth;
		int chartHeight;
		
		chartWidth = chart.getWidth();
		chartHeight = chart.getHeight();
		
		// scale the chart down if it is wider than the painting
		if (verticalChart) {
			if (chartWidth > paintingWidth) {
				// Keeps the aspect ratio: a 600x800 chart against a painting width of 450 gives f
				// = 1.333 and becomes 450x600.
				float f = chartWidth/(float) paintingWidth;
				chartWidth = (int) (chartWidth/f);
				chartHeight = (int) (chartHeight / f);
			}
		}

		Bitmap b = null;
		
		if (verticalChart) {
			// The width covers the wider of the two and the height stacks them: a 450x300 painting
			// with a 450x600 chart gives 450x900.
			b = Bitmap.createBitmap(Math.max(chartWidth, paintingWidth), chartHeight+paintingHeight, Bitmap.Config.ARGB_8888);
		}	
		
		if (b==null)
		{
			throw new ChartTooBigException();
		}
		
		if (Util.API()> 12)
		{
			b.setHasAlpha(false);
		}
		
		Rect paintingPosition = new Rect(0,0,paintingWidth, paintingHeight);
		Rect chartPosition = new Rect(0,paintingHeight,chartWidth, paintingHeight + chartHeight);
		
		Canvas canvas = new Canvas(b);
       // DENSITY_NONE keeps drawBitmap from rescaling for screen density, so only the destination
       // rects decide the size.
       canvas.setDensity(Bitmap.DENSITY_NONE);
		canvas.drawRGB(0, 0, 0);

		Paint scalePainter = new Paint();
		scalePainter.setAntiAlias(true);
		
		if (Util.API() >=14) {
			try {
			scalePainter.setHinting(Paint.HINTING_ON);
			} catch (Exception e) {
				
			}
		}
		
		scalePainter.setFilterBitmap(true);
 
		// A null source rect draws the whole bitmap, scaled with filtering into the destination
		// rect.
		canvas.drawBitmap(painting, null,
				paintingPosition, scalePainter);

		canvas.drawBitmap(chart, null,
				chartPosition,scalePainter);

		b.prepareToDraw();

		FileOutputStream jpgFos;
		try {

			jpgFos = new FileOutputStream(Path.Painting(hid(), rid(), pid())
					+ "/combo.jpg");
			// JPEG at quality 100; write failures are only logged, and the method returns
			// normally.
			b.compress(Bitmap.CompressFormat.JPEG, 100, jpgFos);			
			jpgFos.flush();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves only the chart, always vertical, as a lossless chart.png; write errors are logged, not
	 * thrown.
	 */
	public void buildColourChart(PaintingStatsBox psb) throws ChartTooBigException {
		Bitmap b = colourChartAsBitmap(psb, true);

			FileOutputStream pngFos;
			try {
				pngFos = new FileOutputStream(Path.Painting(hid(), rid(), pid())
						+ "/chart.png");
				b.compress(Bitmap.CompressFormat.PNG, 100, pngFos);
				pngFos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

	}
}
