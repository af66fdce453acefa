/*
 * Builds a grid of arrow buttons plus a toggle that pans the paint studio one step per click.
 * Diagonal arrows pan in two directions. The toggle is not read here: GUI reads its checked state
 * to tell drawing from moving.
 */
package weldaza.housepainter.paintstudio.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;

public class DirectionArrowButton extends LinearLayout implements View.OnClickListener {

	LinearLayout inflatedLayout;
	/**
	 * Indexed row by row: 0 to 2 is the top row, 3 and 5 the middle sides, and 6 to 8 the bottom
	 * row. Slot 4 stays null and the toggle is wired in its place, so nothing may call methods on
	 * button[4].
	 */
	public Button button[];
	public ToggleButton autoButton;

	public DirectionArrowButton(Context context,AttributeSet attrs){
		super(context, attrs);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With 'this' as the root, inflate returns this widget itself, so inflatedLayout and this
		// are the same view.
		inflatedLayout = (LinearLayout) mInflater.inflate(R.layout.directionbuttonslayout, this); //so we can just add stuff to 'this'

		//this is a 3x3 array of buttons (stored in single-d array)
		button = new Button[3*3+1];
		button[0] = (Button) inflatedLayout.findViewById(R.id.arrow0);
		button[1] = (Button) inflatedLayout.findViewById(R.id.arrow1);
		button[2] = (Button) inflatedLayout.findViewById(R.id.arrow2);
		button[3] = (Button) inflatedLayout.findViewById(R.id.arrow3);
		//button[4] == null!!!
		button[4] = null;
		button[5] = (Button) inflatedLayout.findViewById(R.id.arrow5);
		button[6] = (Button) inflatedLayout.findViewById(R.id.arrow6);
		button[7] = (Button) inflatedLayout.findViewById(R.id.arrow7);
		button[8] = (Button) inflatedLayout.findViewById(R.id.arrow8);

		autoButton = (ToggleButton) inflatedLayout.findViewById( R.id.navToggleButton );
		// GUI.getDrawMode and GUI.toggleDrawMode read and flip this same checked state.
		autoButton.setChecked(false); //false == draw mode. (dont move the screen around!)

		button[0].setOnClickListener(this);
		button[1].setOnClickListener(this);
		button[2].setOnClickListener(this);
		button[3].setOnClickListener(this);
		autoButton.setOnClickListener(this);
		button[5].setOnClickListener(this);
		button[6].setOnClickListener(this);
		button[7].setOnClickListener(this);
		button[8].setOnClickListener(this);

	}

	/**
	 * Every branch is a separate if rather than else-if, so a view is compared against all nine
	 * ids. The arrow ids are distinct, so only one branch acts. A click on the toggle only logs
	 * the new state; the change itself has already been made by the ToggleButton.
	 */
	@Override
	public void onClick(View v) {

		// Top-left arrow: calls moveUp and then moveLeft, so one click makes two separate pans.
		// Buttons 2, 6 and 8 combine their directions the same way.
		if (v.getId() == button[0].getId()){
			Util.getPaintStudio(this).moveUp();
			Util.getPaintStudio(this).moveLeft();

		}

		if (v.getId() == button[1].getId()){
			Util.getPaintStudio(this).moveUp();
			
		}

		if (v.getId() == button[2].getId()){
			Util.getPaintStudio(this).moveUp();
			Util.getPaintStudio(this).moveRight();

		}

		if (v.getId() == button[3].getId()){
			Util.getPaintStudio(this).moveLeft();
			
		}
		
		if (v.getId() == autoButton.getId()){
			if (autoButton.isChecked()){
				//move, dont paint
				Log.d("directionarrow","setting move mode");
			}else{
				//paint, dont move.
				Log.d("directionarrow","setting draw mode");
			}
		}

		if (v.getId() == button[5].getId()){
			Util.getPaintStudio(this).moveRight();
			
		}

		if (v.getId() == button[6].getId()){
			Util.getPaintStudio(this).moveDown();
			Util.getPaintStudio(this).moveLeft();
			
		}

		if (v.getId() == button[7].getId()){
			Util.getPaintStudio(this).moveDown();
			
		}
		
		if (v.getId() == button[8].getId()){
			Util.getPaintStudio(this).moveDown();
			Util.getPaintStudio(this).moveRight();		
			
		}

	}

}
