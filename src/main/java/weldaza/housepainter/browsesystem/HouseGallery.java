package weldaza.housepainter.browsesystem;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import weldaza.housepainter.StreetDrawable;

/**
 * Horizontal Gallery of houses backed by its own HouseAdapter and drawn over a street scene. draw
 * paints the street background and foreground before the children. drawChild passes each child's
 * window x position to the StreetDrawable as an offset, so the street moves with the houses.
 */
public class HouseGallery extends Gallery
{
	int locationFromScreenLeft = 0;
	StreetDrawable sd;
	HouseAdapter ha;
	
	public HouseGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// initialize the street drawer
		sd = new StreetDrawable();
		sd.createBitmaps(context);
		
		ha = new HouseAdapter(getContext());
		super.setAdapter(ha);
		ha.notifyDataSetChanged();
		super.invalidate();
	}
	
	@Override
	public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{	
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void draw(Canvas c)
	{
		sd.drawBackground(c);
		sd.drawForeground(c);
		super.draw(c);
	}	
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) 
	{
		// The cast requires every child to be a HouseView.
		HouseView child_view = (HouseView) child;
		int[] location = new int[]{0,0};
		child.getLocationOnScreen(location);
		// The window coordinate overwrites the screen one, and invalidate asks for another frame,
		// so the offset keeps following the children while they scroll.
		child.getLocationInWindow(location);
		locationFromScreenLeft = location[0];
		sd.setOffset(locationFromScreenLeft);
		invalidate();
		return super.drawChild(canvas, child, drawingTime);
	}
}
