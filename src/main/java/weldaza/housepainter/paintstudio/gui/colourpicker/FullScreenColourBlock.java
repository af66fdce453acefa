/*
 * A solid colour panel that fills a RelativeLayout and removes itself when tapped.
 * setColourAndAppear adds it, remove takes it out again, and visible records which of the two ran
 * last.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import weldaza.housepainter.colourchart.ChartColour;

public class FullScreenColourBlock extends LinearLayout{
	
	public FullScreenColourBlock(Context context) {
		super(context);
		construct(context);
	}

	public FullScreenColourBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}

	@SuppressLint("NewApi")
	public FullScreenColourBlock(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}
		
	void construct(Context context){
		
	}
	
	boolean visible = false;
	
	/**
	 * Recolours the block in place without adding it to any layout; cc must not be null.
	 */
	void setColourAndDisplay(ChartColour cc){
		setBackgroundColor(cc.getColour());
		invalidate();
	}
	
	/**
	 * Expects the block to sit in a RelativeLayout, as setColourAndAppear places it; a block with
	 * no parent cannot be removed this way.
	 */
	public void remove(){
		visible = false;
		RelativeLayout l = (RelativeLayout)getParent();
		l.removeView(this);
	}
	
	/**
	 * Sizes to match rl, clears any children and adds itself to rl; a view can have only one
	 * parent, so call remove before appearing again.
	 */
	void setColourAndAppear(int colour, String name, RelativeLayout rl){
		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(colour);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				remove();
			}
		});
		removeAllViews();
		rl.addView(this);
		visible = true;
	}
}
