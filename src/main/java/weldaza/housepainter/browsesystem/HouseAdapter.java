/*
 * Feeds one HouseEntry per house on disk to an adapter view. reloadFromDisk asks Path for the
 * house count and creates entries with IDs 0 to count-1, so positions and house IDs match. getView
 * and getDropDownView each ask the entry at that position for a fresh HouseView.
 */
package weldaza.housepainter.browsesystem;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class HouseAdapter extends BaseAdapter
{
	
	
	Context context;
	ArrayList<HouseEntry> houses;
	HouseEntry[] houseArray;
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		HouseView hv = (HouseView) houses.get(position).getView(context, true);
		return hv;
	}
	
	public HouseAdapter(Context c)
	{
		super();
		context = c;
		reloadFromDisk();
	}
	
	public void reloadFromDisk()
	{
		houses = new ArrayList<HouseEntry>();
	
		int totalHouses = Path.totalHouses();
		houseArray = new HouseEntry[totalHouses];
		
		for (int k = 0; k < totalHouses ; k++)
		{
			Log.d("houseadapter", "loading house " + k + " out of " + totalHouses + " houses. final index:" + (totalHouses-1));
			addHouseToArray(k);
		}
		for (int i = 0; i < totalHouses ; i++)
		{
			houses.add(houseArray[i]);
		}
		
		// Tells attached views that the house list was rebuilt.
		notifyDataSetChanged();
	}
	
	public void addHouseToArray(int hid)
	{
		HouseEntry he = new HouseEntry(hid);
		houseArray[hid] = he;
	}

	@Override
	public int getCount() 
	{
		return houses.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Builds a new HouseEntry for the position instead of returning the stored one, so each
		// call reads the name from disk again.
		HouseEntry he = new HouseEntry(position);
		return he;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// convertView is not reused; every call inflates a new view.
		HouseView hv = (HouseView) houses.get(position).getView(context, false);
		
		return hv;	
	}

}
