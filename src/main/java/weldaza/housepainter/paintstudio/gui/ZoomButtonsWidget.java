/*
 * Inflates a zoom-in and a zoom-out image button, and routes both clicks to this view's single
 * onClick. That handler compares the clicked view's id with each button's id and calls the paint
 * studio's zoomIn or zoomOut.
 */
package weldaza.housepainter.paintstudio.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;

public class ZoomButtonsWidget extends LinearLayout implements View.OnClickListener{
	LinearLayout inflatedLayout;
	ImageButton zoomIn;
	ImageButton zoomOut;
	public ZoomButtonsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to this widget and returns the root,
        // so inflatedLayout is this widget and the lookups search its children.
        inflatedLayout = (LinearLayout)inflater.inflate(R.layout.zoombuttonslayout, this);
        zoomIn=(ImageButton)inflatedLayout.findViewById(R.id.zoomInButton);
        zoomOut=(ImageButton)inflatedLayout.findViewById(R.id.zoomOutButton);
        zoomIn.setOnClickListener(this);
        zoomOut.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == zoomIn.getId()){
			Util.getPaintStudio(this).zoomIn();
		}
		if(v.getId() == zoomOut.getId()){
			Util.getPaintStudio(this).zoomOut();
		}
	}
}
