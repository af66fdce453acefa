/*
 * Adapter that shows the paintings of one house and room as full-size rendered images in
 * ImageViews. loadPaintingsFromDisk rebuilds the list from a directory listing, highest id first,
 * and the BaseAdapter methods serve that list. Of the methods here, only clear calls
 * notifyDataSetChanged.
 */
package weldaza.housepainter.browsesystem;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class PaintingListingAdapterTNG extends BaseAdapter{

	static String tag= "PaintingListingAdapter";
	ArrayList<PaintingEntry> allPaintings;
	int houseID;
	int roomID;
	
	public PaintingListingAdapterTNG(int hid, int rid) {
		houseID=hid;
		roomID=rid;
		Log.d("roomlistingadapter", "created!! " + this.toString());
		allPaintings = new ArrayList<PaintingEntry> ();
	}
	public void clear() {
		allPaintings.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return allPaintings.size();
	}

	@Override
	public Object getItem(int position) {
		return allPaintings.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	/**
	 * Reuses a recycled ImageView when one is given, recycling its drawing cache first, and
	 * decodes the full rendered image for every row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView thumb;
		
		if (convertView!=null)
		{
			thumb = (ImageView) convertView;
			if (thumb.getDrawingCache()!=null)			{
				thumb.getDrawingCache().recycle();
			}
		}
		else {
			thumb = new ImageView(parent.getContext());	
		}
		
		PaintingEntry entry = (PaintingEntry) getItem(position);
		
		thumb.setImageBitmap(entry.rendered());

		return thumb;
	}

	/**
	 * Folder names under Path.AllRooms must be the integers 0 to n-1, because each name is parsed
	 * and stored at the index equal to its id. A name that is not a number throws
	 * NumberFormatException, and an id of n or more falls outside the array. The array is then
	 * read backwards, so ids 0, 1, 2 come out as 2, 1, 0.
	 */
	public void loadPaintingsFromDisk() {

		Log.d(tag, "given house ID:" + houseID + ", which resolves to path:"
				+ Path.House(houseID));
		try {
			allPaintings.clear();
		} catch (Exception e)
		{
			
		}
		
		allPaintings = new ArrayList<PaintingEntry>();
		File houseDirectory = new File(Path.House(houseID));
		if (houseDirectory.exists() && houseDirectory.isDirectory()) {
				File roomsDirectory = new File(Path.AllRooms(houseID));

				if (roomsDirectory.exists() && roomsDirectory.isDirectory()){			
					
					if (roomsDirectory.list()!=null) {
						int totalPaintingsFound = roomsDirectory.list().length;
						// entries are placed by their numeric id
						PaintingEntry[] AllPaintingsArray = new PaintingEntry[totalPaintingsFound];
						for (int i=0; i<totalPaintingsFound; i++)
						{
							int paintingIDfound = Integer.parseInt(roomsDirectory.list()[i]);
							 AllPaintingsArray[paintingIDfound]=(new PaintingEntry( houseID,roomID,paintingIDfound));
						}
						
						// newest first
						for (int i=AllPaintingsArray.length-1; i>=0; i--)
						{
							PaintingEntry p = AllPaintingsArray[i];
	
							allPaintings.add(p);
						}
					}

				}
				else
				{
					Log.d(tag, "found no paintings directory for house/room " + houseID + "/" + roomID + " found");	
				}

		}

		} 

}
