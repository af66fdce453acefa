/*
 * Feeds a paint studio's room palette with a cropped thumbnail image for each room of one house.
 * loadRoomsAsync schedules loadRoomsFromDisk on the main thread, which rebuilds allRooms from the
 * house's numbered room directories, highest id first. getView then turns each entry into an
 * ImageView, so the list only shows rooms once that load has run.
 */
package weldaza.housepainter.browsesystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import weldaza.housepainter.Util;
import weldaza.housepainter.paintstudio.PaintStudio;

public class RoomPaletteAdapter extends BaseAdapter
{
	int houseID;
	Context context;

	public RoomPaletteAdapter(Context c, int hid)
	{
		houseID = hid;
		Log.d("roompalletteadapter", "created!! " + this.toString());
		context = c;
		allRooms = new ArrayList<RoomEntry>();
	}

	PaintStudio parent;

	public void setParentPaintStudio(PaintStudio p)
	{
		parent = p;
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
		// New cells are 160 by 100 dp, converted to pixels for this context; the 80 by 50
		// thumbnail is then center-cropped to fill them.
		int wantedWidth = (int) Util.ConvertDpToPixel(160, context);
		int wantedHeight = (int) Util.ConvertDpToPixel(100, context);

		ImageView iv;
		if (convertView != null)
		{
			// Reused views are taken to be ImageViews made below, so only the bitmap is swapped;
			// size, scale type and padding carry over.
			iv = (ImageView) convertView;
			iv.setDrawingCacheEnabled(false);
			Bitmap b = allRooms.get(position).showThumbnail(80, 50);
			iv.setImageBitmap(b);
		}
		else
		{
			iv = new ImageView(context);
			iv.setImageBitmap(allRooms.get(position).showThumbnail(80, 50));
			iv.setLayoutParams(new AbsListView.LayoutParams(wantedWidth, wantedHeight));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setPadding(0, 0, 0, 0);
		}

		return iv;
	}

	/**
	 * Waits one second on a new thread, then loads and announces the rooms on the UI thread,
	 * where the list reads them; onFinish runs there after the load.
	 */
	public void loadRoomsAsync(final Runnable onFinish)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only the pause runs off the UI thread; the disk read runs in the posted Runnable
				// on the main thread, and onFinish is called there with no null check.
				Util.sleep(1000);
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						loadRoomsFromDisk();
						notifyDataSetChanged();
						onFinish.run();
					}
				});
			}
		});
		t.start();
	}

	public void loadRoomsFromDisk()
	{
		try
		{
			allRooms.clear();
		}
		catch (Exception e)
		{
		}

		allRooms = new ArrayList<RoomEntry>();
		// A missing house or rooms directory leaves allRooms as an empty list.
		File f = new File(Path.House(houseID));
		if (f.exists() && f.isDirectory())
		{
			File f1 = new File(Path.AllRooms(houseID));
			if (f1.exists() && f1.isDirectory())
			{
				if (f1.list() != null)
				{
					// Each directory name must be an integer from 0 to count-1, since it indexes
					// the array directly.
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
						RoomEntry r = AllRoomsArray[i];
						allRooms.add(r);
					}
				}
			}
			else
			{
				Log.d("roomlistingadapter", "found no rooms directory for for house " + houseID
						+ " found");
			}
		}
		else
		{
			Log.d("roompaletteadaptor", "house" + houseID + " does not exist");
		}
	}
}
