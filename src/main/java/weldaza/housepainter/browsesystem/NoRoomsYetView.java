package weldaza.housepainter.browsesystem;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import weldaza.housepainter.R;

/**
 * Placeholder that BackForwardPaintGallery shows when no room is selected; it inflates
 * noroomsingallerylayout into itself.
 */
public class NoRoomsYetView extends LinearLayout
{
	LinearLayout layout;
	/**
	 * Set through setGallery by the gallery right after it creates this view; null until then.
	 */
	private BackForwardPaintGallery pg;
	
	public void setGallery(BackForwardPaintGallery gallery)
	{
		pg = gallery;
	}
	
	private void construct(Context context)
	{
		LayoutInflater linflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) linflate.inflate(R.layout.noroomsingallerylayout, this);
	}
	
	public NoRoomsYetView(Context context)
	{
		super(context);
		construct(context);
	}

	public NoRoomsYetView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		construct(context);
	}
	
	@TargetApi(11)
	public NoRoomsYetView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		construct(context);
	}
	
}
