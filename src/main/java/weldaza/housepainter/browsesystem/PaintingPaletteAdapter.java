/*
 * Adapter that lists the paintings of one room as cropped thumbnails for a palette.
 * loadPaintingsFromDisk fills the list from RoomMaker's painting count once the house, room, edits
 * and paintings folders are found. getView then loads each entry's thumbnail.jpg.
 */
package weldaza.housepainter.browsesystem;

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

public class PaintingPaletteAdapter extends BaseAdapter {
	
	/**
	 * Stays null until a load finds paintings in the room; getCount treats null as empty, so no
	 * item is requested before then.
	 */
	ArrayList<PaintingEntry> allPaintings;
	PaintStudio parentPaintStudio;
	@Override
	public int getCount() {
		if (allPaintings==null)
			
			return 0;
		else
			return allPaintings.size();
	}
	
	
	public PaintingPaletteAdapter() {
		super();
		new ArrayList<PaintingEntry>();
	}

	/**
	 * A zero count from RoomMaker empties the current list and returns. Otherwise a new list
	 * replaces the old one before any folder is checked, so a missing house, room or edits folder
	 * leaves the list empty.
	 */
	public void loadPaintingsFromDisk(RoomEntry r) {
		Log.d("paintingpaletteAdapter", "checking room number " + r.rid() + " for paintings");
		// skip rooms without paintings
		if (RoomMaker.totalPaintings(r.hid(), r.rid())==0)
		{
			if (allPaintings!=null)
				allPaintings.clear();
			return;
		}
		
		if (allPaintings!=null)
			allPaintings.clear();
		allPaintings = new ArrayList<PaintingEntry>();
		

		File houseDirectory = new File(Path.House(r.hid()));
		if (houseDirectory.exists() && houseDirectory.isDirectory()) {
				File roomDirectory = new File(Path.Room(r.hid(),r.rid()));
				

				if (roomDirectory.exists() && roomDirectory.isDirectory()){			
					File editsDirectory = new File(Path.Room(r.hid(),r.rid()) + "/edits/");
					if (editsDirectory.exists() && editsDirectory.isDirectory()) {
						
					
						// The ids come from this count, not from the folder names, so ids 0 to
						// total-1 are assumed to exist.
						int totalPaintings = RoomMaker.totalPaintings(r.hid(), r.rid());
						 File paintingsDirectory = new File(Path.AllPaintings(r.hid(),r.rid()));
						 Log.d("paintingpaletteAdapter", "toal paintings to load is " + totalPaintings);
						if (paintingsDirectory.list()!=null && paintingsDirectory.list().length>0) {
							// newest first
							for (int i=0; i<totalPaintings; i++)
							{
							 PaintingEntry p = new PaintingEntry(r.hid(),r.rid(), i); 
	
							// Inserting each entry at the front reverses the order: a total of 3
							// gives ids 2, 1, 0.
							allPaintings.add(0, p);
						}
						Log.d("paintingpaletteAdapter", "safely finished loading paintings into the allPaintings array. its size is:" + allPaintings.size());
	

					}
						return;
					}
					else
					{
						Log.d("paintingpaletteAdapter", "no paintings directory for room " + r.rid() + " found");
	
						
					}

				}
				else
				{
					Log.d("paintingpaletteAdapter", "loading paintings from disk. error: room directory " + r.rid() + " doesnt exist");

				}

				}
		else
		{
			Log.d("paintingpaletteAdapter", "loading paintings from disk. error: house" + r.hid() + " does not exist");
		}

		}
		
	
	@Override
	public Object getItem(int position) {
		return allPaintings.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each thumbnail is requested at about 80x50 and shown in a 160x100 dp cell with a centre
		// crop, so it is scaled and cropped to fill the cell.
		int wantedWidth = (int) Util.ConvertDpToPixel(160, parent.getContext());
		int wantedHeight = (int) Util.ConvertDpToPixel(100, parent.getContext());
		
		ImageView iv;
		if (convertView!=null)
		{	
			
			// A recycled view keeps its ImageView but gets a newly loaded thumbnail and, below,
			// new layout params.
			iv = (ImageView) convertView;
			PaintingEntry p =allPaintings.get(position);
			iv.setImageBitmap(p.loadThumbnail(80,50));
			
		}
		else
		{
			iv = new ImageView(parent.getContext());
			PaintingEntry p =allPaintings.get(position);
			iv.setImageBitmap(p.loadThumbnail(80,50));
		}
		iv.setLayoutParams(new AbsListView.LayoutParams(wantedWidth, wantedHeight));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setPadding(0,0,0,0);
		
		
		return iv;
		
	}
}
