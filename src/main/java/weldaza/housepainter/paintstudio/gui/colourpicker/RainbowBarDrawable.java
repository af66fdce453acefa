/*
 * Background drawable for hue, saturation or lightness sliders. It splits the current colour into
 * HSV and paints a ramp of one component across the clip width, keeping the other two fixed. Hue
 * runs from 0 toward 360 in 2-pixel strips; saturation and value run from 0 toward 1 in 3- and
 * 4-pixel strips.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class RainbowBarDrawable extends Drawable
{
	static int MODE_HUE = 0;
	static int MODE_SATURATION = 1;
	static int MODE_LIGHTNESS = 2;
	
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
	public RainbowBarDrawable(int mode)
	{
		super();
		MODE = mode;
	}
	
	float lightness = 1f;
	float saturation = 1f;
	float hue = 0;
	
	int MODE = MODE_HUE;
	public void draw(Canvas c)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(colour, hsv);
		
		int gap = 2; //width of each drawn strip
		
		paint.setAlpha(255);
		
		int left = c.getClipBounds().left;
		int right = c.getClipBounds().right;
		int top = c.getClipBounds().top;
		int bottom = c.getClipBounds().bottom;
		
		int width = c.getClipBounds().width();
		int height = c.getClipBounds().height();
		
		//draw hue
		if  (MODE == MODE_HUE)
		{
			// With width 360 and gap 2 the step is 2 degrees per strip, giving 180 strips from 0
			// to 358.
			float add = 360f/(float)width;
			add *= (float)gap;
			hsv[0] = 0;
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			for (int i = 0; i < width; i+=gap)
			{
				paint.setColor(Color.HSVToColor(hsv));
				c.drawRect(i, top, i+gap, bottom, paint);
				hsv[0] += add;
			}
		}
		
		//draw saturation
		if  (MODE == MODE_SATURATION)
		{
			gap = 3;
			// With width 300 and gap 3 the step is 0.01 per strip, giving 100 strips that end at a
			// saturation of 0.99.
			float add = 1f/(float)width;
			add *= (float)gap;
			hsv[1] = 0;
			for (int i = 0; i < width; i+=gap)
			{
				paint.setColor(Color.HSVToColor(hsv));
				c.drawRect(i, top, i+gap, bottom, paint);
				hsv[1] += add;
			}
		}
		
		//draw lightness
		if  (MODE == MODE_LIGHTNESS)
		{
			gap = 4;
			float add = 1f/(float)width;
			add *= (float)gap;
			hsv[2] = 0;
			for (int i = 0; i < width; i+=gap)
			{
				paint.setColor(Color.HSVToColor(hsv));
				c.drawRect(i, top, i+gap, bottom, paint);
				hsv[2] += add;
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
