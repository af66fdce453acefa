/*
 * Row view for one house: it inflates houseviewlayout into itself and keeps the text view that
 * HouseEntry fills with the house name. Every constructor ends in construct, so the view is usable
 * whether it is created in code or from XML.
 */
package weldaza.housepainter.browsesystem;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import weldaza.housepainter.R;

public class HouseView extends LinearLayout
{
	
	LinearLayout layout;
	TextView tv;
	public boolean isFirstInLine = false;
	
	@TargetApi(11)
	public HouseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		construct(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	public HouseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		construct(context);
	}
	
	public HouseView(Context context)
	{
		super(context);
		construct(context);
	}
	
	public void construct(Context context)
	{
		LayoutInflater linflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) linflate.inflate(R.layout.houseviewlayout, this);
		// tv is package-visible so HouseEntry can set the name on it directly.
		tv = (TextView) layout.findViewById(R.id.textView);
	}

}
