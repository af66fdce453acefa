/*
 * Shows a row of action buttons and a stats box for one painting. The layout is inflated into this
 * LinearLayout, and the toolbar itself is the click listener for every button. The caller stores
 * the selected entry with setAreaEntity, and the toolbar either hands it to a MultiBrowser action
 * (share, export, edit, copy-then-edit, delete) or fills the stats box from it. The toolbar and
 * its stats box both start invisible, so whoever owns the toolbar has to make it visible.
 */
package weldaza.housepainter.browsesystem;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ColourChartManager;

public class PaintingToolbar extends LinearLayout implements View.OnClickListener{
	LinearLayout paintingLayout, toolbarLayout;
	Button sharePaintingButton, copyEditButton, editPaintingButton, deletePaintingButton, paintingDetailsButton, exportPaintingButton;
	public PaintingStatsBox paintingStatsBox;
	/**
	 * The entry every button acts on. It stays null until setAreaEntity is called, and each action
	 * reads it when the button is clicked, not when the toolbar is built.
	 */
	public AreaEntity areaEntity;

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}


	public PaintingToolbar(Context context) {
		super(context);
		construct(context, null);
	}
	/**
	 * Shared by all three constructors. Inflating with this as the root attaches the layout's
	 * children to the toolbar and returns the toolbar itself, so the findViewById lookups below
	 * search those new children.
	 */
	private void construct(Context context, AttributeSet attrs) {
		paintingLayout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.paintingtoolbarlayout, this);
		sharePaintingButton = (Button) paintingLayout.findViewById(R.id.sharePaintingButton2);
		sharePaintingButton.setOnClickListener(this);
		paintingStatsBox = (PaintingStatsBox)paintingLayout.findViewById(R.id.paintingStatsBox1);
		editPaintingButton = (Button) paintingLayout.findViewById(R.id.editPaintingB);
		editPaintingButton.setOnClickListener(this);
		copyEditButton = (Button) paintingLayout.findViewById(R.id.copyThenEditButton);
		copyEditButton.setOnClickListener(this);
		paintingDetailsButton = (Button)paintingLayout.findViewById(R.id.paintingDetailsButton);
		paintingDetailsButton.setOnClickListener(this);
		deletePaintingButton = (Button) paintingLayout.findViewById(R.id.deletePaintingB);
		deletePaintingButton.setOnClickListener(this);
		exportPaintingButton = (Button) paintingLayout.findViewById(R.id.exportPaintingButton);
		exportPaintingButton.setOnClickListener(this);

		// On small screens the six buttons get the smallText style, and Util resizes their left
		// drawables. MultiBrowser.find(this) is passed as the Context for the text style.
		if(MultiBrowser.find(this).smallScreen()){
			editPaintingButton.setTextAppearance(MultiBrowser.find(this), R.style.smallText);
			copyEditButton.setTextAppearance(MultiBrowser.find(this), R.style.smallText);
			paintingDetailsButton.setTextAppearance(MultiBrowser.find(this), R.style.smallText);
			deletePaintingButton.setTextAppearance(MultiBrowser.find(this), R.style.smallText);
			sharePaintingButton.setTextAppearance(MultiBrowser.find(this), R.style.smallText);
			exportPaintingButton.setTextAppearance(MultiBrowser.find(this), R.style.smallText);
			Util.AsyncSetLeftDrawableSize(sharePaintingButton,copyEditButton, paintingDetailsButton, editPaintingButton, deletePaintingButton, exportPaintingButton);
		}


		// The toolbar starts hidden, with its stats box hidden too.
		setClickable(false);
		paintingStatsBox.setVisibility(INVISIBLE);
		setVisibility(INVISIBLE); //default.
	}
	@TargetApi(11)
	public PaintingToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context, attrs);
	}

	public PaintingToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context, attrs);

	}

	@Override
	public void onClick(View v) {
		// A chart load that did not finish is done again here, as MultiBrowser does at its start.
		if(!ColourChartManager.loaded){
			ColourChartManager.load(getContext(), false);
		}
		// Any exception thrown by an action is caught below, shown to the user as a long toast and
		// printed, so a failed action does not escape the click handler.
		try{
			// Each branch compares the clicked view's id with one button's id.
			if(v.getId()==sharePaintingButton.getId()){
				MultiBrowser.find(this).promptForShareType(areaEntity,paintingStatsBox);
			}
			if(v.getId()==exportPaintingButton.getId()){
				MultiBrowser.find(this).promptForExportType(areaEntity,paintingStatsBox);
			}
			if(v.getId()==editPaintingButton.getId()){
				MultiBrowser.find(this).editPaintingButton(areaEntity);
			}
			if(v.getId()==copyEditButton.getId()){
				MultiBrowser.find(this).copyEditButton(areaEntity);
				Log.d("paintingtoolbar","copy edit button button"); 	
			}
			// Details toggles the stats box: a visible box is hidden, and a hidden one is filled
			// from the current entry and shown. Because of the cast, this only works when the
			// entry is a PaintingEntry; any other kind throws and ends up in the toast below.
			if(v.getId()==paintingDetailsButton.getId()){
				if(paintingStatsBox.getVisibility()==View.VISIBLE){
					paintingStatsBox.setVisibility(View.INVISIBLE);
				}else{
					Log.d("paintingtoolbar","populating stats box with area entity:"+Util.AreaEntity(areaEntity));
					paintingStatsBox.populateFromPaintingEntry((PaintingEntry)areaEntity);
					paintingStatsBox.setVisibility(View.VISIBLE);
				}
			}
			if(v.getId()==deletePaintingButton.getId()){
				MultiBrowser.find(this).deletePaintingButton(areaEntity);
				Log.d("paintingtoolbar","delete button");
			} 
		}catch(Exception e){
			Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		
	}
	/**
	 * Must be called before a click so the actions have an entry; the toolbar keeps only this
	 * reference.
	 */
	public void setAreaEntity(AreaEntity ae){
		areaEntity=ae;
	}

}
