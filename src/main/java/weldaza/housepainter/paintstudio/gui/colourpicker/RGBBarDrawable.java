/*
 * Background drawable for one RGB slider. It paints a horizontal ramp of one channel from 0 up
 * toward 255, while the other two channels keep their values from the current colour. The mode
 * picks the channel and setColour supplies the fixed channels. The owner must invalidate the view
 * after setColour to see the change.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class RGBBarDrawable extends Drawable
{
	static int MODE_RED = 0;
	static int MODE_GREEN = 1;
	static int MODE_BLUE = 2;
	
	int colour = Color.RED;
	
	public void setAlpha(int alpha)
	{
		
	}
	
	public void setColorFilter(ColorFilter cf)
	{
		
	}
	
	public int getOpacity()
	{
		return 0;
	}
	
	Paint paint = new Paint();
	public RGBBarDrawable(int mode)
	{
		super();
		MODE = mode;
	}
	int MODE = MODE_RED;
	public void draw(Canvas c)
	{
		float r = 0;
		r = Color.red(colour);
		float g = Color.green(colour);
		float b = Color.blue(colour);
		
		int gap = 2; //width of each drawn strip
		
		paint.setAlpha(255);
		
		int left = c.getClipBounds().left;
		int right = c.getClipBounds().right;
		int top = c.getClipBounds().top;
		int bottom = c.getClipBounds().bottom;
		
		int width = c.getClipBounds().width();
		int height = c.getClipBounds().height();
		
		//draw reds
		if  (MODE == MODE_RED)
		{
			// Channel step per strip. With width 510 and gap 2 the step is 255/510*2 = 1.0, so 255
			// strips run from 0 to 254. A zero width skips the loop.
			float add = 255f/(float)width;
			add *= (float)gap;
			r = 0;
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			for (int i = 0; i < width; i+=gap)
			{
				paint.setColor(Color.rgb((int)r, (int)g, (int)b));
				c.drawRect(i, top, i+gap, bottom, paint);
				r += add;
			}
		}
		
		//draw greens
		if  (MODE == MODE_GREEN)
		{
			float add = 255f/(float)width;
			add *= (float)gap;
			g = 0;
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			for (int i = 0; i < width; i+=gap)
			{
				paint.setColor(Color.rgb((int)r, (int)g, (int)b));
				c.drawRect(i, top, i+gap, bottom, paint);
				g += add;
			}
		}
		
		//draw blues
		if  (MODE == MODE_BLUE)
		{
			float add = 255f/(float)width;
			add *= (float)gap;
			b = 0;
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			for (int i = 0; i < width; i+=gap)
			{
				paint.setColor(Color.rgb((int)r, (int)g, (int)b));
				c.drawRect(i, top, i+gap, bottom, paint);
				b += add;
			}
		}
	}
	public void setMode(int newMode)
	{
		MODE = newMode;
	}
	public void setColour(int newColour)
	{
		colour = newColour;
	}
}
