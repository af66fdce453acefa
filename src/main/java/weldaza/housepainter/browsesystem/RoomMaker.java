package weldaza.housepainter.browsesystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import weldaza.housepainter.layers.Layer;

/**
 * Creates, names and deletes house, room and painting directories and the small files in them;
 * callers pass ids, names and bitmaps and never build paths themselves.
 */
public class RoomMaker
{
	static String tag = "RoomMaker";

	/*

	the methods to Create/Kill individual houses/rooms/paintings are
	here. You don't think about paths and files in these methods, you simply pass in
	your names, bitmaps, whatever.

	*/

	/*
	counting functions are here for paintings. they let you know how many things there are in a room.
	*/
	public static int totalPaintings(int hid, int rid)
	{
		Log.d(tag, "asked to count files in directory:" + Path.AllPaintings(hid, rid));
		return Path.totalFilesInDir(Path.AllPaintings(hid, rid));
	}

	public static int totalLayers(int hid, int rid, int pid)
	{
		return Path.totalFilesInDir(Path.Painting(hid, rid, pid) + "/layers/");
	}

	/*
	takes a bitmap and returns it scaled to a height of 250, keeping its aspect ratio
	*/
	public static Bitmap Thumbnail(Bitmap image)
	{
		// The width keeps the aspect ratio at a height of 250, e.g. a 1000x500 image gives
		// 500x250.
		int width = ((int) (250.0 / image.getHeight() * image.getWidth()));
		Bitmap out = Bitmap.createScaledBitmap(image, width, 250, true);
		return out;
	}

	//small utility method for dropping names into text files
	public static void NameToTextFile(String path, String name)
	{
		try
		{
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(path)));
			bw.write(name);
			bw.newLine();
			bw.flush();
			bw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static String nameInTextFile(String path)
	{
		// Returned when the file is missing or unreadable; an empty file yields null from readLine
		// instead.
		String name = "could not load name";
		File f = new File(path);

		try
		{

			FileReader fr = new FileReader(f);
			BufferedReader bf = new BufferedReader(fr);
			name = bf.readLine();

			bf.close();
			fr.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return name;
	}

	public static HouseEntry CreateHouse(int hid)
	{
		CreateDirectory(Path.House(hid));
		try
		{
			File namef = new File(Path.House(hid) + "/details.txt");
			FileWriter fw = new FileWriter(namef);
			String newname = "My Unnamed House";
			fw.write(newname, 0, newname.length());
			fw.flush();
			fw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		HouseEntry he = new HouseEntry(hid);
		return he;
	}

	/*
	 * takes a dir in the file storage format recommended in {@link Path}.
	 * ensures it is created if it does not exist.
	 */
	public static void CreateDirectory(String path)
	{
		File f = new File(path);
		f.mkdirs();
	}

	/*
	 * saves painting: its name, the rendered bitmap as png and jpg, a thumbnail and an ultrathumbnail, and its layers.
	 * 
	 * @param pid - paintingID, a number for its directory
	 * 
	 * @param AllLayers - the layers that get drawn together; null entries are skipped
	 * 
	 * @param renderedBitmap  - bitmap, a sample render of the graphics drawn by those layers
	 */
	public static PaintingEntry CreatePainting(Context c, RoomEntry re, int pid, String newname,
			Layer[] AllLayers, Bitmap renderedBitmap) throws IOException
	{

		int rid = re.id;
		int hid = re.hid;

		Log.d("CreatePainting", "Trying to create painting with paintID " + pid);

		// Layers from an earlier save under the same pid are removed first, so a save with fewer
		// layers leaves no stale higher-numbered layer behind.
		deleteRecursive(new File(Path.Painting(hid, rid, pid) + "/layers"));

		CreateDirectory(Path.Painting(hid, rid, pid) + "/layers");

		// A failure writing the name or images is only logged; the layers are still saved below
		// and the entry is returned.
		try
		{
			File namef = new File(Path.Painting(hid, rid, pid) + "/details.txt");
			FileWriter fw = new FileWriter(namef);

			fw.write(newname, 0, newname.length());
			fw.flush();
			fw.close();

			FileOutputStream pngFos = new FileOutputStream(Path.Painting(hid, rid, pid) + "/rendered.png");
			renderedBitmap.compress(Bitmap.CompressFormat.PNG, 100, pngFos);
			pngFos.flush();

			FileOutputStream jpgFos = new FileOutputStream(Path.Painting(hid, rid, pid) + "/rendered.jpg");
			renderedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpgFos);
			jpgFos.flush();

			// Thumbnail is 160 high and ultrathumbnail 50 high, both keeping aspect ratio, e.g. an
			// 800x400 render gives 320x160 and 100x50.
			int width = ((int) (160.0F / renderedBitmap.getHeight() * renderedBitmap
					.getWidth()));
			Bitmap thumbnail = Bitmap.createScaledBitmap(renderedBitmap, width,
					160, true);
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 90,
					new FileOutputStream(Path.Painting(hid, rid, pid) + "/thumbnail.jpg"));

			int smallWidth = ((int) (50.0F / renderedBitmap.getHeight() * renderedBitmap
					.getWidth()));
			Bitmap ultrathumbnail = Bitmap.createScaledBitmap(renderedBitmap, smallWidth,
					50, true);
			ultrathumbnail.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(Path.Painting(
					hid, rid, pid) + "/ultrathumbnail.png"));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		PaintingEntry pe = new PaintingEntry(hid, rid, pid);

		//null layers are skipped, so the saved layer ids stay contiguous
		int lid = 0;
		for (Layer l : AllLayers)
		{
			if (l != null)
			{
				l.saveAsPaintingLayer(pe, lid + "");
				lid++;
			}
		}

		return pe;
	}

	/**
	 * Reads back the three characters written by RGBToFile as red, green and blue, in that order;
	 * returns 0 if the file cannot be read.
	 */
	public static int RGBFromFile(String path)
	{
		int c = 0;
		try
		{
			FileReader fr = new FileReader(new File(path));

			int r = fr.read();
			int g = fr.read();
			int b = fr.read();
			c = Color.rgb(r, g, b);
			fr.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Each channel is written as a single character of value 0-255, so RGBFromFile can read them
	 * back in order. Failures are rethrown unchecked, unlike the other writers here.
	 */
	public static void RGBToFile(int c, String path)
	{
		try
		{
			File f = new File(path);
			FileWriter fw = new FileWriter(f);
			fw.write(Color.red(c));
			fw.write(Color.green(c));
			fw.write(Color.blue(c));
			fw.flush();
			fw.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void setRoomName(int hid, int rid, String s)
	{
		try
		{
			File namef = new File(Path.Room(hid, rid) + "/original/details.txt");
			FileWriter fw = new FileWriter(namef);
			// The stored name is cut to at most 30 characters, e.g. a 42-character name keeps its
			// first 30. Room names live under original/details.txt.
			fw.write(s, 0, Math.min(s.length(), 30));
			fw.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void setPaintingName(int hid, int rid, int pid, String s)
	{
		try
		{
			File namef = new File(Path.Painting(hid, rid, pid) + "/details.txt");
			FileWriter fw = new FileWriter(namef);
			fw.write(s, 0, Math.min(s.length(), 30));
			fw.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void NonBlockFlush(FileOutputStream o)
	{
		try
		{
			o.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void createRoom(int hid, Bitmap source)
	{
		int rid = Path.totalRooms(hid);
	}

	/**
	 * Each int becomes 4 big-endian bytes, so the result is 4 * values.length bytes long.
	 */
	static byte[] integersToBytes(int[] values)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		for (int i = 0; i < values.length; ++i)
		{
			try
			{
				dos.writeInt(values[i]);
			}
			catch (IOException e)
			{
			}
		}

		return baos.toByteArray();
	}

	/**
	* returns true if specified room exists already
	* */
	public static boolean RoomExists(int hid, int rid)
	{
		return new File(Path.Room(hid, rid)).isDirectory();
	}

	/**
	* returns true if specified painting exists already
	* */
	public static boolean PaintingExists(int hid, int rid, int pid)
	{
		return new File(Path.Painting(hid, rid, pid)).isDirectory();
	}

	/**
	* deletes the directory numbered id and gives every following numbered
	* directory a number one integer lower, 
	* filling in the gap where there is a missing 
	* number
	* */
	public static void DeleteAndFillInGap(int id, String subpath)
	{
		Log.d("fillingap", "working in: " + Path.storagepath + Path.installpath + subpath
				+ "| wanting to rename " + (id + 1) + " to " + id);

		// Any directory still at id is removed first so the rename of id+1 has a free target.
		File f = new File(subpath + "/" + id);
		if (f.exists())
		{
			Log.d("fillingap", "folder " + id + "exists. deleting it to make room (wise? :P)");
			deleteRecursive(f);
		}

		try
		{
			Log.d("fillingap", "proceeding to rename " + (id + 1) + " to " + id);
			File f1 = new File(subpath + "/" + (id + 1));
			if (f1.exists())
			{
				File f2 = new File(f1.getParent(), id + "");
				Log.d("fillingap", f1.toString() + " renaming to " + f2.toString());
				Log.d("fillingap", "result of operation:" + f1.renameTo(f2));
				// Recursion moves one id down at a time until no id+1 exists; e.g. deleting 2 of
				// 0..4 renames 3 to 2, then 4 to 3, leaving 0..3 contiguous.
				DeleteAndFillInGap(id + 1, subpath);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("fillingap", "error trying to rename " + (id + 1) + " to " + id);
		}
	}

	public static void deleteRecursive(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
		{
			// Children go first because File.delete removes only empty directories.
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);
		}
		if (fileOrDirectory.exists())
			fileOrDirectory.delete();
	}

	public static void KillDirectory(int id, String path)
	{
		File f = new File(path + "/" + id);
		Log.d("RoomMaker", "DELETING:" + path + "/" + f.toString());
		// Only an existing directory is deleted; renumbering then closes the gap so ids stay
		// contiguous for the listing adapters.
		if (f.isDirectory())
		{
			deleteRecursive(f);
			DeleteAndFillInGap(id, path);
		}
		else
		{
			Log.e("RoomMaker", " failed to delete " + path + "/" + id + " - it never existed to start with");
		}
	}

	public static void RenameRoom(String newname, RoomEntry re)
	{
		
	}
	
	public static void KillHouse(int hid)
	{
		KillDirectory(hid, Path.AllHouses());
	}

	public static void KillRoom(int hid, int rid)
	{
		KillDirectory(rid, Path.AllRooms(hid));
	}

	public static void KillPainting(int hid, int rid, int pid)
	{
		KillDirectory(pid, Path.AllPaintings(hid, rid));
	}

	/*
		most likely you want to pair this method with RemoveLayerBackup after a global step that modifies them and might want reverting
	 */

	public static void BackupAllLayers(int hid, int rid, int pid)
	{
		Log.d("RoomMaker ", " backing up layers for pid" + pid);
		// Any earlier backup is removed first so the layers directory can be renamed to oldlayers
		// in the same painting directory.
		RemoveLayerBackup(hid, rid, pid);
		File layersDir = new File(Path.Painting(hid, rid, pid) + "/layers/");
		if (layersDir.exists() && layersDir.isDirectory())
			layersDir.renameTo(new File(Path.Painting(hid, rid, pid) + "/oldlayers"));
		else
			Log.d("RoomMaker", "(backuplayers) layersdir dont exist:" + layersDir.getAbsolutePath());
	}

	/*
		most likely you want to pair this method with BackupAllLayers after a global step that modifies them and might want reverting
	 */
	public static void RemoveLayerBackup(int hid, int rid, int pid)
	{
		deleteRecursive(new File(Path.Painting(hid, rid, pid) + "/oldlayers/"));
	}
}
