/*
 * Colour picker panel that lets the user browse rooms, then a room's paintings, then a painting
 * palette, and passes the chosen colour to the shared colour picker chooser reached through the
 * paint studio. construct inflates the layout and shows only the room stripe at first. It loads
 * the rooms in the background and wires an up button that steps back one level at a time.
 * pushColourToCPC hands this picker to the chooser, which can then read localColour and the chart
 * named by localColourChart. Without the pro version both stripes are hidden and a purchase
 * message is shown instead.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.browsesystem.PaintingPalette;
import weldaza.housepainter.browsesystem.PaintingPaletteAdapter;
import weldaza.housepainter.browsesystem.RoomEntry;
import weldaza.housepainter.browsesystem.RoomPaletteAdapter;
import weldaza.housepainter.browsesystem.StripePaintingPalette;
import weldaza.housepainter.browsesystem.StripeRoomPalette;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;

public class OtherRoomsPicker extends LinearLayout implements ColourPicker {
	static String tag = "OtherRoomsPicker";
	
	LinearLayout inflatedLayout;
	LinearLayout container;
	
	/**
	 * Top level of the browse; construct links it to spp through paintingLister.
	 */
	StripeRoomPalette srp;
	StripePaintingPalette spp;
	public PaintingPalette paintingPalette;
	
	public ImageButton upButton;
	
	/**
	 * Colour reported to the chooser by getInternalColour; nothing in this class assigns it.
	 */
	public int localColour;
	public String localColourChart;
	public ChartColour localChartColour;
	
	boolean active = false;
	
	public OtherRoomsPicker(Context context) {
		super(context);
		construct(context);
	}
	public ColourPickerChooser parent()
	{
		return Util.getPaintStudio(this).cpc;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public OtherRoomsPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}
	public OtherRoomsPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}
	
	/**
	 * Refreshes the room adapter and redraws after a rotation; rpa exists only if construct ran
	 * outside edit mode.
	 */
	public void postRotate()
	{
		rpa.notifyDataSetChanged();
		invalidate();
	}
	
	private void construct(Context context)
	{
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflatedLayout = (LinearLayout)li.inflate(R.layout.otherroomsbrowserlayout, this);
		// In the layout editor only the layout is inflated; no palettes, adapters or listeners are
		// set up.
		if (!isInEditMode())
		{
			upButton = (ImageButton)findViewById(R.id.otherRoomsUpButton);
			srp = (StripeRoomPalette)inflatedLayout.findViewById(R.id.stripeRoomPalette1);
			spp = (StripePaintingPalette)inflatedLayout.findViewById(R.id.stripePaintingPalette1);
			spp.setVisibility(View.GONE);
			paintingPalette = (PaintingPalette)inflatedLayout.findViewById(R.id.paintingPalette1);
			paintingPalette.setVisibility(View.GONE);
			
			rpa = new RoomPaletteAdapter(context, 0);
			srp.setAdapter(rpa);
			
			// The refresh is posted to this view's UI thread instead of being run inside the load
			// callback itself.
			rpa.loadRoomsAsync(new Runnable()
			{
				public void run()
				{
					post(new Runnable()
					{
						public void run()
						{
							rpa.notifyDataSetChanged();
						}
					});
				}
			});
			
			ppa = new PaintingPaletteAdapter();
			spp.setAdapter(ppa);
			srp.paintingLister = spp;
			// Up steps back one level. From the painting stripe it returns to the rooms and hides
			// itself, because the rooms are the top level. From the painting palette it returns to
			// the painting stripe and stays shown. If neither is visible the click does nothing.
			upButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					if (spp.getVisibility() == View.VISIBLE)
					{
						upButton.setVisibility(View.INVISIBLE);
						spp.setVisibility(View.GONE);
						srp.setVisibility(View.VISIBLE);
						return;
					}
					if (paintingPalette.getVisibility() == View.VISIBLE)
					{
						upButton.setVisibility(View.VISIBLE);  //make the upbutton visible
						paintingPalette.setVisibility(View.GONE);
						spp.setVisibility(View.VISIBLE);
					}
						
				}
			});
			// Hidden at start because only the room stripe is showing.
			upButton.setVisibility(View.INVISIBLE);
			
			srp.setOtherRoomsPicker(this);
			spp.setOtherRoomsPicker(this);
			
			if (!Util.ProVersion())
			{
				spp.setVisibility(GONE);
				srp.setVisibility(GONE);
				((TextView)findViewById(R.id.otherRoomsTextBox)).setText(R.string.pleasepurchasefullversion);
			}
		}
	}
	
	/**
	 * Left empty, so in this class colour flows only from the picker to the chooser, never back.
	 */
	public void absorbColourFromCPC()
	{
		
	}
	
	/**
	 * Saves an undo state first, then lets the parent chooser read this picker's colour.
	 */
	public void pushColourToCPC()
	{
		Util.getPaintStudio(this).saveUndoState(true);
		Log.d("otheroomspicker", "being told to inform parent colourpickerchooser of my colour");
		parent().absorbColourFromPicker(this);
	}
	
	/**
	 * Looks the chart up by the name in localColourChart, which this class never assigns.
	 */
	public ColourChart getInternalChart()
	{
		return ColourChartManager.getByName(localColourChart, getContext());
	}
	public ChartColour getInternalChartColour()
	{
		return null;
	}
	
	public int getInternalColour()
	{
		return localColour;
	}
	
	public void activatedByGui() 
	{
		active = true;
		setVisibility(VISIBLE);
		Log.d(tag, "I should be visible now");
	}
	public void deactivatedByGui()
	{
		active = false;
		setVisibility(GONE);
		Log.d("otherroomspicker", "I SHOULD BE INIVISBILE NAO");
	}
	public boolean active()
	{
		return active;
	}
	public String getName()
	{
		return "otherrooms";
	}
	
	//data
	ArrayList<RoomEntry> allRooms;
	
	//adapters
	PaintingPaletteAdapter ppa;
	RoomPaletteAdapter rpa;
}
