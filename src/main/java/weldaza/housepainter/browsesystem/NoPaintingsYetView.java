/*
 * Placeholder that BackForwardPaintGallery shows when the selected room has no paintings. Its
 * paint button calls newPaintingButton on the MultiBrowser found from the view, the same action as
 * the gallery's own new-painting button, so both routes start a painting the same way.
 */
package weldaza.housepainter.browsesystem;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import weldaza.housepainter.R;

public class NoPaintingsYetView extends LinearLayout 
{
	
	LinearLayout layout;
	Button paintButton;
	
	/**
	 * Every constructor calls this, so the button listener is set however the view is created.
	 */
	private void construct(Context context)
	{
		LayoutInflater linflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) linflate.inflate(R.layout.nopaintingslayout, this);
		paintButton = (Button) layout.findViewById(R.id.nopaintingspaintbutton);
		paintButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				MultiBrowser.find(v).newPaintingButton();
			}
			
		});

	}
	
	public NoPaintingsYetView(Context context)
	{
		super(context);
		construct(context);

	}

	public NoPaintingsYetView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		construct(context);
	}

	@TargetApi(11)
	public NoPaintingsYetView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		construct(context);
	}
}
