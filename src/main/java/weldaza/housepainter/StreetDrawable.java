/*
 * Draws a side-scrolling street scene as a Drawable: sky, sun, a grass strip and a tiled rear
 * fence, with a front fence and lamp posts on top. setOffset supplies a horizontal scroll amount
 * that each layer multiplies by its own parallax factor, so nearer layers move faster.
 * createBitmaps has to run first, because loadDimensions reads the canvas clip and rescales the
 * bitmaps only once bitmapsloaded is set. The first draw then sizes the bitmaps as percentages of
 * the canvas height.
 */
package weldaza.housepainter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class StreetDrawable extends Drawable
{

	Bitmap house, fence, lamp;
	int width, midX, height, midY, top, left, right, bottom;
	int scaleFactor, outers;
	boolean scaled = false, bitmapsloaded = false;
	Paint grassPaint, normalPaint, sunPaint;
	float offset = 0;

	public StreetDrawable() {
		grassPaint = new Paint();
		normalPaint = new Paint();
		sunPaint = new Paint();

		grassPaint.setColor(Color.rgb(101, 154, 52));
		grassPaint.setStyle(Paint.Style.FILL);
		
		sunPaint.setColor(Color.rgb(255, 255, 100));
		sunPaint.setStyle(Paint.Style.FILL);
		
	}

	public void createBitmaps(Context c)
	{
		house = BitmapFactory.decodeResource(c.getResources(), R.drawable.house);
		fence = BitmapFactory.decodeResource(c.getResources(), R.drawable.fence);
		bitmapsloaded = true;
	}

	/**
	 * Needs width from an earlier draw, since taking % of a zero width throws ArithmeticException.
	 * Positive offsets wrap into 0..width-1, while Java's % keeps the sign of negative ones.
	 */
	public void setOffset (int o) {
		offset =  o%width;
	}
	
	
	/**
	 * Scales b to h percent of the clip bottom while keeping its aspect ratio; for example, a
	 * 200x100 fence at 20% of a 1000-pixel bottom gives smallerby 0.5 and a 400x200 result.
	 * Setting scaled makes loadDimensions do this only once.
	 */
	private Bitmap scaleBitmap(Bitmap b, int h)
	{
		float newheight = percentHeight(h);
		float smallerby = (float) b.getHeight() / newheight;
		int newwidth = (int) (b.getWidth() / smallerby);
		
		scaled = true;
		bitmapsloaded = true;
		return Bitmap.createScaledBitmap(b, newwidth, (int) newheight, true);
	}

	public void loadDimensions(Canvas canvas)
	{
		if (bitmapsloaded) {
			Rect clip = canvas.getClipBounds();
			midX = clip.centerX();
			midY = clip.centerY();
			height = clip.height();
			width = clip.width();
			top = clip.top;
			left = clip.left;
			right = clip.right;
			bottom = clip.bottom;
			if (!scaled) {
				fence = scaleBitmap(fence, 20);
				lamp = scaleBitmap(lamp, 80);
				house = scaleBitmap(house, 90);
			}
		}
	}
	
	public void draw(Canvas canvas)
	{
		drawBackground(canvas);
		drawForeground(canvas);
	}

	/**
	 * Measures from the clip's bottom edge rather than its height, so it matches height-based
	 * sizing only when the clip top is 0.
	 */
	private int percentHeight(float p)
	{
		return (int) (bottom * p / 100);
	}

	private int percentWidth(float p)
	{
		return (int) (width * p / 100);
	}

	/**
	 * Scales the offset by parallax, wraps it to one tile width, and draws tiles from two tiles
	 * left of the origin to two view widths past the left clip edge. For example, offset 300,
	 * parallax 0.5 and a 100-pixel tile give newoffset 50 and a start of -150.
	 */
	public void drawTilingGraphic(Canvas canvas, Bitmap bit, float parallax, float top, int deadZoneLeft, int deadZoneRight)
	{
		int newoffset = (int) (offset*parallax)%bit.getWidth();
		int startX = -bit.getWidth()*2+newoffset ;
		int endX = left+width*2;
		
		for (int x = startX; x < endX; x+= bit.getWidth()) {
			canvas.drawBitmap(bit, x, top, normalPaint);
		}
	}

	/**
	 * Draws four lamps standing on the bottom edge at -1, 0, 1 and 2 view widths from a base of
	 * twice the offset. canvasoffset adjusts for a clip whose width differs from the canvas width.
	 */
	public void drawLamp(Canvas canvas)
	{
		int lamphalf = lamp.getWidth()/2;
		int canvasoffset = canvas.getClipBounds().width()-canvas.getWidth();
		canvas.drawBitmap(lamp, offset*2f+width-lamphalf-lamphalf+canvasoffset, percentHeight(100) - lamp.getHeight(), normalPaint);
		canvas.drawBitmap(lamp, offset*2f-width+width-lamphalf-lamphalf+canvasoffset, percentHeight(100) - lamp.getHeight(), normalPaint);
		canvas.drawBitmap(lamp, offset*2f-width-width+width-lamphalf-lamphalf+canvasoffset, percentHeight(100) - lamp.getHeight(), normalPaint);
		canvas.drawBitmap(lamp, offset*2f+width+width-lamphalf-lamphalf+canvasoffset, percentHeight(100) - lamp.getHeight(), normalPaint);
	}

	
	private void drawHouse(Canvas canvas) {
		int halfWidth = house.getWidth()/2;
		int clipOffset = canvas.getClipBounds().width()-canvas.getWidth();
	}
	
	/**
	 * The sun is centred on the top edge at 90% of the width with a radius of an eighth of the
	 * height. The grass fills from 80% down, and the rear fence sits on the grass line, scrolling
	 * at half the offset.
	 */
	public void drawBackground(Canvas canvas)
	{
		loadDimensions(canvas);
		canvas.drawRGB(200, 200, 255); // fill the entire canvas with the sky colour
		canvas.drawCircle(width*.9f, 0, height/8, sunPaint);
		canvas.drawRect(0, percentHeight(80), right, bottom, grassPaint);
		drawTilingGraphic(canvas, fence, .5f, percentHeight(80) - fence.getHeight(),70,80);
		drawHouse(canvas);
	}

	/**
	 * The front fence rests on the bottom edge and scrolls at 1.5 times the offset, faster than
	 * the rear fence, before the lamps are drawn over it.
	 */
	public void drawForeground(Canvas canvas)
	{
		loadDimensions(canvas);
		
		drawTilingGraphic(canvas, fence, 1.5f, percentHeight(100) - fence.getHeight(),70,80);
		drawLamp(canvas);
		
	}

	@Override
	public int getOpacity()
	{
		return 255;
	}

	@Override
	public void setAlpha(int alpha)
	{ 

	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{

	}

}
