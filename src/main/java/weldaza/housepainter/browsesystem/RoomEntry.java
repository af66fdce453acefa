/*
 * Represents one room of one house by its two ids and reads everything about it from files in that
 * room's original folder: the name from details.txt, a thumbnail, the original photo and a cleaned
 * PNG. Browser views are built from the thumbnail and the name, while the full photo or its pixel
 * array serve editing. Each image loader falls back step by step, to a smaller decode, another
 * file or a placeholder, instead of failing outright. The name is read once and cached; setName
 * updates the cache and passes the change to RoomMaker.
 */
package weldaza.housepainter.browsesystem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import weldaza.housepainter.Rimmer;
import weldaza.housepainter.Util;

public class RoomEntry implements AreaEntity{
	public static String tag="RoomEntry";
	String name;
	public Bitmap thumbnail;
	ArrayList<Bitmap> paintingThumbs = new ArrayList<Bitmap>();
	/**
	 * id is the room id within house hid; both stay -1 until the constructor sets them.
	 */
	public int id=-1,hid=-1;
	ArrayList<Bitmap>allPaintings=new ArrayList<Bitmap>();

	public RoomEntryView getView(Context c,int wantedXsize, int wantedYsize, AttributeSet a){
		RoomEntryView rev = new RoomEntryView(c,a);
		if(wantedXsize != -1 && wantedYsize !=-1){
			rev.iv.setImageBitmap(showThumbnail(wantedXsize, wantedYsize)); // might be slow, but whatever
		}else{
			rev.iv.setImageBitmap(showThumbnail());
		}
		
		rev.tv.setText(getName());
		
		rev.iv.setAdjustViewBounds(true);
		rev.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return rev;
	}
	/**
	 * With no size given, the thumbnail is decoded at 100 by 200 when Util reports a heap above
	 * 16, and at 90 by 160 otherwise. Unlike the Context variant, this one links the view back to
	 * this entry through areaEntity.
	 */
	public RoomEntryView getView(MultiBrowser b, int wantedXsize, int wantedYsize){
		RoomEntryView rev = new RoomEntryView(b,null);
		if(wantedXsize != -1 && wantedYsize !=-1){
			rev.iv.setImageBitmap(showThumbnail(wantedXsize, wantedYsize)); // might be slow, but whatever
		}else{
			if(Util.getHeapSize()>16){
				rev.iv.setImageBitmap(showThumbnail(100,200));
			}else{
				rev.iv.setImageBitmap(showThumbnail(90,160));
			}
		}
		
		
		rev.iv.setAdjustViewBounds(true);
		rev.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		rev.areaEntity = this;

		rev.tv.setText(getName());
		return rev;
	}
	
	public File getPaintingAsFile() {
		return new File(Path.Room(hid,id)+"/original/original.jpg");
	}
	
	/**
	 * Passing -1 for both sizes loads the thumbnail at full size.
	 */
	public RoomEntryView getView(Context c){
		return getView(c,-1,-1,null);
	}

	public RoomEntry(int houseid,int roomid){
		hid=houseid;
		id=roomid;
	}
	public String toString(){
		return "H:"+ (hid()) + " R:"+(rid());
	}
	/**
	 * Reads the first line of details.txt once and caches it. A read failure caches a fixed error
	 * text instead, so later calls do not try the file again.
	 */
	public String getName(){
		if(name==null){
			File namef= new File(Path.Room(hid, id)+"/original/details.txt");
			try {
				FileReader fr = new FileReader(namef);
				BufferedReader br = new BufferedReader(fr);
				name=br.readLine();
			} catch (IOException e) {
				name = "error getting name";
			}
		}
		return name;
	}
	public void setName(String s){
		// Concatenating with an empty string means a null argument is cached as the text null.
		name = ""+s;
		RoomMaker.setRoomName(hid,id,s);
	}
	/**
	 * Loads thumb.jpg whole. On out-of-memory it retries through Rimmer's subsampled loader at 30
	 * by 30. If still no bitmap results, it falls back to the launcher icon copy, and then to a 2
	 * by 2 opaque red bitmap.
	 */
	public Bitmap showThumbnail(){
		Bitmap a;
		
		try{
			a = Rimmer.LoadBitmapFromFile(new File(Path.Room(hid, id)+"/original/thumb.jpg"));
		}catch(OutOfMemoryError e){
			Log.d("roomentry","out of memory error loading thumbnail (pfft) so loading subsampled at 30x30");
			a= Rimmer.LoadSubSampledBitmapFromFile(new File(Path.Room(hid, id)+"/original/thumb.jpg"), 30, 30);
			
		}
		if(a==null){
			Log.d("roomentry","show thumbnail failed. trying to return launcher icon");
			try{
				a=Path.errorBitmap();
			}catch(OutOfMemoryError e){
				Log.d("roomentry","show thumbnail failed. sending awful 2x2 image which surely cant fail.");
				a = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
				a.eraseColor(0xFFFF0000);
			}
			
		}
		return a;

	}

	public Bitmap showThumbnail(int wantedXsize, int wantedYsize) { // might give the error bitmap
		
		// Decodes thumb.jpg through Rimmer's subsampled loader with the wanted size, for example
		// 100 by 200 when called from getView.
		Bitmap a = Rimmer.LoadSubSampledBitmapFromFile(new File(Path.Room(hid, id)+"/original/thumb.jpg"),wantedXsize,wantedYsize);
		if(a==null){
			Log.d("roomentry","show thumbnail failed. falling back to nothing");
			try{
				a=Path.errorBitmap();
			}catch(OutOfMemoryError e){
				Log.d("roomEntry","out of memory showing thumbnail. ffs");
				a = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
				a.eraseColor(0xFFFF0000);
				a = null;
			}
		}
		return a;
	}
	@SuppressLint("NewApi")
	public Bitmap MainImage(){
		Bitmap b;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inDither = true;
		opt.inScaled = false;
		if(Util.API()>=10){
			opt.inPreferQualityOverSpeed=true;
		}
		try{
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			b = BitmapFactory.decodeFile(Path.Room(hid, id)+"/original/original.jpg",opt);
		}catch(OutOfMemoryError oe){
			System.gc();
			
			b = this.showThumbnail();
			oe.printStackTrace();
		}
		if(b==null){
			Log.d(tag,"recieved a null bitmap from bitmapfactory decode file. attempting to use rimmer to do it");
			b = Rimmer.LoadBitmapFromFile(new File(Path.Room(hid, id)+"/original/original.jpg"));
		}
		return b;
	}

	/**
	 * Returns the room's pixels as ARGB ints in row order, width times height long, so a 640 by
	 * 480 image gives 307200 values. cleaned.png is tried first. If it does not decode,
	 * original.jpg is tried after a one-second pause, then again after a garbage collection and
	 * another half second; a third failure throws.
	 */
	public int[] generateColorIntsFromCleanedImage(int[]returnMe, Bitmap cache) throws IOException,OutOfMemoryError{
		int start = (int)System.currentTimeMillis();
		System.gc();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inDither = false;
		opt.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeFile(Path.Room(hid, id)+"/original/cleaned.png",opt);
		if(bitmap==null){
			Util.sleep(1000);
			bitmap = BitmapFactory.decodeFile(Path.Room(hid, id)+"/original/original.jpg",opt);
		}
		if(bitmap==null){
			System.gc();
			Util.sleep(500);
			bitmap = BitmapFactory.decodeFile(Path.Room(hid, id)+"/original/original.jpg",opt);
		}

		if(bitmap==null){
			throw new RuntimeException("Can't load clean pixels :(");
		}
		int[]is = new int[bitmap.getWidth()*bitmap.getHeight()];
		bitmap.getPixels(is, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		int end = (int)System.currentTimeMillis();
		Log.d("RoomEntry","time taken to pinch cleaned image pixels from from PNG: "+(end-start)+"ms");

		// The bitmap is recycled once its pixels are copied, so only the int array stays in
		// memory.
		bitmap.recycle();System.gc();
		return is;
	}

	
	
	/**
	 * True when the room's folder exists, whatever files it holds.
	 */
	public boolean existsOnDisk(){
		if(new File(Path.Room(this.hid(),this.rid())).exists()){
			Log.d(tag,"h/r"+Util.coord(this.hid(),this.rid())+"Exists on disk");
			return true;
		}else{
			Log.d(tag,"h/r"+Util.coord(this.hid(),this.rid())+"does not exist");
			return false;
		}
	}

	/**
	 * Reads only the header of cleaned.png, so the width and height come back without decoding any
	 * pixels. The result holds width, then height.
	 */
	public int[] imageDimensions(){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inDither = false;
		opt.inScaled = false;
		opt.inJustDecodeBounds=true;
		try {
			BitmapFactory.decodeFile(Path.Room(hid, id)+"/original/cleaned.png",opt);
		} catch (Exception e) {
			throw new RuntimeException("Unable to obtain image dimensions from roomentry");
		}
		return new int[]{opt.outWidth,opt.outHeight};
	}

	@Override
	public int hid() {
		return hid;
	}

	@Override
	public int pid() { // rooms have no painting id
		return -1;
	}

	@Override
	public int rid() {
		return id;
	}

}
