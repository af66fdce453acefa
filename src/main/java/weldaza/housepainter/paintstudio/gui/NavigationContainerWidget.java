/*
 * Inflates the navigation layout and stores its zoom and arrow widgets, which GUI.construct reads
 * from these package-private fields. Because inflating into 'this' returns this widget, the layout
 * params set in the constructor apply to this container, forcing it to fill its parent in both
 * directions.
 */
package weldaza.housepainter.paintstudio.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import weldaza.housepainter.R;

public class NavigationContainerWidget extends LinearLayout {

	LinearLayout inflatedLayout;
	ZoomButtonsWidget zoomButtonsWidget;
	DirectionArrowButton directionalArrowButton;	
	
	public NavigationContainerWidget(Context context, AttributeSet attrs){
		super(context, attrs);
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflatedLayout = (LinearLayout) mInflater.inflate(R.layout.navigationcontainerwidgetlayout, this); //so we can just add stuff to 'this'
		
		// Built from the same XML attributes, then overridden to MATCH_PARENT for both width and
		// height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(context,attrs);
		lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height=LinearLayout.LayoutParams.MATCH_PARENT;
		inflatedLayout.setLayoutParams(lp);

		
		zoomButtonsWidget = (ZoomButtonsWidget) inflatedLayout.findViewById( R.id.zoomButtonsWidget1);
		directionalArrowButton = (DirectionArrowButton) inflatedLayout.findViewById(R.id.directionArrowButton1);
	}
	
}
