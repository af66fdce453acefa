/*
 * Supplies the browser's list with one view per room of a single house, read from that house's
 * rooms directory on disk. loadRoomsFromDisk fills allRooms newest-first, and getView builds or
 * rebinds a RoomEntryView for each entry, marking the one at the enclosing MultiBrowser's selected
 * position and wiring its delete button back to that browser.
 */
package weldaza.housepainter.browsesystem;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;

import weldaza.housepainter.R;

public class RoomListingAdapter extends BaseAdapter
{
	/**
	 * House whose rooms directory loadRoomsFromDisk reads; fixed at construction.
	 */
	int houseID;
	static String tag = "RoomListingAdapter";
	public RoomListingAdapter(int hid)
	{
		houseID = hid;
		Log.d("roomlistingadapter", "created!! " + this.toString());
		allRooms = new ArrayList<RoomEntry>();
	}
	
	public void clear()
	{
		allRooms.clear();
		notifyDataSetChanged();
	}
	
	ArrayList<RoomEntry> allRooms;
	@Override
	public int getCount()
	{
		return allRooms.size();
	}

	@Override
	public Object getItem(int position)
	{
		return allRooms.get(position);

	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RoomEntryView rev;
		// A recycled RoomEntryView is rebound in place after releasing its old cached image; any
		// other view is replaced by a fresh one from the entry.
		if (convertView != null && (convertView instanceof RoomEntryView))
		{
			rev = (RoomEntryView) convertView;
			try
			{
				rev.iv.getDrawingCache().recycle();
			}
			catch (Exception e)
			{
			}

			rev.iv.setImageBitmap(allRooms.get(position).showThumbnail());
			rev.areaEntity = allRooms.get(position);
			rev.tv.setText(allRooms.get(position).getName());
		}
		else
		{
			rev = allRooms.get(position).getView(parent.getContext(), -1, -1, null);
		}

		rev.areaEntity = (RoomEntry) getItem(position);

		if (MultiBrowser.find(parent) != null)
		{
			if (position == MultiBrowser.find(parent).srl.selectedPosition)
				rev.select(true);
			else
				rev.select(false);
			
			if (MultiBrowser.find(parent).smallScreen())
				rev.tv.setTextAppearance(parent.getContext(), R.style.smallText);

			// The listener reads rev2.areaEntity at click time, so a recycled view deletes
			// whichever room it shows now, not the one it first held.
			final RoomEntryView rev2 = rev;
			rev.deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MultiBrowser.find(v).deleteSelectedRoom(rev2.areaEntity);
				}
			});
		}
		return rev;
	}

	public void loadRoomsFromDisk()
	{
		Log.d(tag, "given house ID:" + houseID + ", which resolves to path:" + Path.House(houseID));

		try
		{
			allRooms.clear();
		}
		catch (Exception e)
		{
		}

		allRooms = new ArrayList<RoomEntry>();
		File f = new File(Path.House(houseID));
		if (f.exists() && f.isDirectory())
		{
			File f1 = new File(Path.AllRooms(houseID));
			if (f1.exists() && f1.isDirectory())
			{
				if (f1.list() != null)
				{
					// Directory names are used directly as array indexes, so room directories must
					// be named 0 to count-1 with no gaps.
					int totalRoomsFound = f1.list().length;
					RoomEntry[] AllRoomsArray = new RoomEntry[totalRoomsFound];

					for (int i = 0; i < totalRoomsFound; i++)
					{
						int roomIDfound = Integer.parseInt(f1.list()[i]);
						AllRoomsArray[roomIDfound] = new RoomEntry(houseID, roomIDfound);
					}

					//rooms are listed newest (highest id) first
					for (int i = AllRoomsArray.length - 1; i >= 0; i--)
					{
						// For rooms 0, 1, 2 on disk, allRooms ends up as 2, 1, 0.
						RoomEntry r = AllRoomsArray[i];
						allRooms.add(r);
					}
				}
			}
			else
			{
				Log.d(tag, "found no rooms directory for for house " + houseID + " found");
			}
		}
	}
}
