/*
 * Builds the on-disk paths for the house, room, painting and layer tree, and copies stored images
 * out to locations where they can be shared. All state is static: setContext fills in the base
 * paths and the fallback icon, and the other methods read them, so setContext has to run first.
 * The path methods only join strings and never touch the disk. The share helpers copy one stored
 * file to a fixed name inside the external cache folder and return that copy, or null when reading
 * or writing fails.
 */
package weldaza.housepainter.browsesystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import weldaza.housepainter.R;

public class Path {
	
	public static Bitmap defaultIcon;
	public static String externalcachepath,sdcardpath,installpath,storagepath;

	/**
	 * Fills in the static base paths. The .nomedia name is passed to mkdirs, so it is created as a
	 * folder inside the external cache dir, and externalcachepath points at that folder. All temp
	 * and share copies go inside it.
	 */
	public static void setContext(Context c) {
		defaultIcon=BitmapFactory.decodeResource(c.getResources(),R.drawable.ic_launcher);

		sdcardpath = ""+Environment.getExternalStorageDirectory().getPath();
		storagepath = ""+c.getDir("", 0/*Context.MODE_PRIVATE*/).toString();
		installpath="";
		File f = new File(""+c.getExternalCacheDir(), ".nomedia");
		f.mkdirs();
		
		externalcachepath = ""+f.getPath();
		Log.d("path","set context. external cache path:"+externalcachepath);
	}

	//file path functions
	public static String Undo(int pid)
	{return storagepath+"/"+installpath+"/undo/"+pid;}
	public static String Undo()
	{return storagepath+"/"+installpath+"/undo/";}
	static String AllHouses()
	{return storagepath+"/"+installpath+"/houses/";}
	static String AllRooms(int houseid)
	{return storagepath+"/"+installpath+"/houses/"+houseid+"/rooms/";}
	static String AllPaintings(int houseid,int roomid)
	{return storagepath+"/"+installpath+"/houses/"+houseid+"/rooms/"+roomid+"/edits/";}
	public static String House(int id)
	{return storagepath+"/"+installpath+"houses/"+id;}
	/**
	 * Paths nest by joining strings: Layer(1, 2, 3, 4) is House(1) followed by
	 * /rooms/2/edits/3/layers/4.
	 */
	public static String Room(int hid, int rid)
	{return House(hid)+"/rooms/"+rid;}
	public static String Painting(int hid, int rid, int pid)
	{return Room(hid, rid)+"/edits/"+pid;}
	public static String Layer(int hid, int rid, int pid, int lid)
	{return Painting(hid, rid, pid)+"/layers/"+lid;}

	/**
	 * Copies the room's original photo in 4096-byte chunks until read returns -1. The target name
	 * is fixed, so each call overwrites the previous copy. RenderedPaintingForSharingIntent writes
	 * the very same file, so a caller has to finish with one result before asking for the other.
	 */
	public static File RenderedRoomForSharingIntent(int hid, int rid) {//creates a temp copy for you to copy
		try {
			File in = new File(Room(hid, rid)+"/original/original.jpg");
			File out = new File(externalcachepath+"/friendly filename.jpg");//TODO: name properly?
			FileInputStream fi;
			fi = new FileInputStream(in);
			FileOutputStream fo = new FileOutputStream(out);
			int len=0;
			byte[] buffer = new byte[4096];
			len = fi.read(buffer);
			while(len>=0){
				fo.write(buffer,0,len);
				len = fi.read(buffer);
			}
			fi.close();
			fo.close();
			return out;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}
	/**
	 * Unlike the share helpers, this one throws errors to the caller instead of returning null. A
	 * file of the same name already in the DCIM folder is replaced.
	 */
	public static File copyToExternalStorage(File in,String fileName) throws Exception{//copies file to SDCARD/DCIM/House Painter/fileName
		File foldr = new File(sdcardpath+"/DCIM/House Painter");
		foldr.mkdirs();
		File out = new File(foldr,fileName);
		FileInputStream fi = new FileInputStream(in);
		FileOutputStream fo = new FileOutputStream(out);
		int len=0;
		byte[] buffer = new byte[4096];
		len = fi.read(buffer);
		while(len>=0){
			fo.write(buffer,0,len);
			len = fi.read(buffer);
		}
		fi.close();
		fo.close();
		
		return out;
	}

	/**
	 * Same copy loop, but the source is the painting's rendered.jpg.
	 */
	public static File RenderedPaintingForSharingIntent(int hid, int rid,int pid) {
		try {
			File in = new File(Painting(hid, rid,pid)+"/rendered.jpg");
			File out = new File(externalcachepath+"/friendly filename.jpg");//TODO: name properly?
			FileInputStream fi;
			fi = new FileInputStream(in);
			FileOutputStream fo = new FileOutputStream(out);
			int len=0;
			byte[] buffer = new byte[4096];
			len = fi.read(buffer);
			while(len>=0){
				fo.write(buffer,0,len);
				len = fi.read(buffer);
			}
			fi.close();
			fo.close();
			return out;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Copies the painting's combined chart-and-painting image. Its own target name keeps it from
	 * clashing with the single-image copies.
	 */
	public static File RenderedPaintingAndChartComboForSharingIntent(int hid, int rid, int pid) {//copies file into temp directory
		try {
			File in = new File(Painting(hid, rid,pid)+"/combo.jpg");
			File out = new File(externalcachepath+"/chartandpainting.jpg");//TODO: name properly?
			FileInputStream fi;
			fi = new FileInputStream(in);
			FileOutputStream fo = new FileOutputStream(out);
			int len=0;
			byte[] buffer = new byte[4096];
			len = fi.read(buffer);
			while(len>=0){
				fo.write(buffer,0,len);
				len = fi.read(buffer);
			}
			fi.close();
			fo.close();
			return out;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Copies the painting's chart image, keeping the png extension on the cache copy.
	 */
	public static File RenderedPaintingChartForSharingIntent(int hid, int rid, int pid) {//copies file into temp directory
		try {
			File in = new File(Painting(hid, rid,pid)+"/chart.png");
			File out = new File(externalcachepath+"/chart.png");//TODO: name properly?
			FileInputStream fi;
			fi = new FileInputStream(in);
			FileOutputStream fo = new FileOutputStream(out);
			int len=0;
			byte[] buffer = new byte[4096];
			len = fi.read(buffer);
			while(len>=0){
				fo.write(buffer,0,len);
				len = fi.read(buffer);
			}
			fi.close();
			fo.close();
			return out;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Names a file inside the external cache folder without creating it.
	 */
	public static File TempFile(String name){
		return new File(externalcachepath,name);
	}
	/**
	 * Returns the system download cache directory, which is separate from externalcachepath.
	 */
	static File TempFilePath() {
		return  Environment.getDownloadCacheDirectory();
	}

	public static int totalHouses(){
		return totalFilesInDir(AllHouses());
	}
	public static int totalRooms(int hid){
		return totalFilesInDir(AllRooms(hid));
	}
	/**
	 * Counts every entry in the folder, files and subfolders alike. A missing folder, or any
	 * exception such as list returning null, gives 0. For example, a houses folder holding folders
	 * 0, 1 and 2 gives 3.
	 */
	public static int totalFilesInDir(String s){
		try{
			int i=0;
			if(!new File(s).exists()){
				return 0;
			}else{
				i= new File(s).list().length;
				return i;
			}
		}catch(Exception e){
			return 0;
		}
	}
	/**
	 * Returns a bitmap scaled to the launcher icon's own width and height. setContext must have
	 * loaded the icon first.
	 */
	public static Bitmap errorBitmap() {
		return Bitmap.createScaledBitmap(defaultIcon,defaultIcon.getWidth(),defaultIcon.getHeight(),false);
	}


}
