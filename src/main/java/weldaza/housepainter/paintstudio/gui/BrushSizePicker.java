/*
 * Shows a seek bar that sets the brush size, with a label showing the size and a close button that
 * hides the picker. Moving the bar converts its position into a brush size, stores it in realSize
 * for callers of realBrushSize, and updates the label.
 */
package weldaza.housepainter.paintstudio.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import weldaza.housepainter.R;

public class BrushSizePicker extends LinearLayout {

	LinearLayout inflatedLayout;
	SeekBar seekBar;
	TextView textBox;
	Button closeButton;

	/**
	 * Holds 0 until the seek bar listener first runs; after that it always holds the size computed
	 * from the latest bar position.
	 */
	int realSize;
	public int realBrushSize() {
		return realSize;
	}
	
	public BrushSizePicker(Context context){
		super(context);
		construct(context);
	}
	
	public BrushSizePicker(Context context, AttributeSet attrs){
		super(context, attrs);
		construct(context);
	}    
	
	@TargetApi(11)
	public BrushSizePicker(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		construct(context);
	}	
	
	/**
	 * The inflated layout must contain the seek bar, label and close button ids, or the lookups
	 * return null and the calls that follow fail.
	 */
	void construct(Context context){
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflatedLayout = (LinearLayout) mInflater.inflate(R.layout.brushsizelayout, this); //so we can just add stuff to 'this'

		seekBar = (SeekBar) inflatedLayout.findViewById(R.id.brushSizeSeekBar);
		textBox = (TextView) inflatedLayout.findViewById(R.id.brushSizeTextBox);
		closeButton = (Button) inflatedLayout.findViewById(R.id.brushSizeCloseButton);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Only progress changes update realSize, so the setProgress(60) call made during
				// construction is what first fills it (60 gives 49).
				realSize = barSizeToBrushSize(progress);
				textBox.setText(getResources().getString(R.string.sizeofbrush) + ": " + realSize);
			}
		});

		//1-3-5-7-9-11-13-15  10=5 all the way up
		//1-4-9-16-25-36-49-64
		seekBar.setProgress(60);
		
		// Hides the picker with GONE, so it takes no layout space; GUI hides it the same way in
		// both of its modes.
		closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);				
			}			
		});

	}

	/**
	 * Groups progress into steps of ten and squares the step index plus one: progress 0 to 9 gives
	 * 1, 35 gives 16, and 60 gives 49. Step 4 would give 25, but it is swapped for 28.
	 */
	private int barSizeToBrushSize(int progress) {
		int n = (progress/10);
		int returnSize = (int) Math.pow(n+1,2);
		if (returnSize==25) returnSize = 28;
		return returnSize;
	}


}
