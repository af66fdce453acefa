package weldaza.housepainter.browsesystem;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * A house as an AreaEntity, identified only by hid, with pid and rid always -1. The name is read
 * once, in the constructor, from the first line of the house's details.txt. Each getView call
 * wraps that name in a new HouseView, and the view is kept in hv or hv_d depending on which kind
 * was requested.
 */
public class HouseEntry implements AreaEntity
{
	int hid;
	String name;
	HouseView hv_d, hv;
	
	int totalRooms;
	
	public HouseEntry(int houseID)
	{
		this.hid = houseID;
		loadName();
	}

	public void loadName()
	{
		// Stays "Unnamed" when the file cannot be opened or read; an empty file or the literal
		// text null gives a placeholder message instead.
		name = "Unnamed";
		File detailsFile = new File(Path.House(hid)+"/details.txt");
		try
		{
			BufferedReader bf = new BufferedReader(new FileReader(detailsFile));
			name = bf.readLine();
			if (name == null || "null".equals(name))
			{
				name = "Could not read name from disk";
			}
			Log.d("new houseentry", "name:" + name);
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}
	
	public View getRegularView(Context c)
	{
		hv = new HouseView(c, null);
		hv.tv.setText("" + name);
		return hv;
	}
	
	public View getDropdownView(Context c)
	{
		hv_d = new HouseView(c, null);
		hv_d.tv.setText("" + name);
		return hv_d;
	}
	
	public View getView(Context c, boolean dropdown)
	{
		return (dropdown ? getDropdownView(c) : 
						   getRegularView(c));
	}
	
	@Override
	public int hid() 
	{
		return hid;
	}

	@Override
	public int pid() 
	{
		return -1;
	}

	@Override
	public int rid() 
	{
		return -1;
	}

}
