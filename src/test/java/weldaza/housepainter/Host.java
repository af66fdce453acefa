package weldaza.housepainter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import weldaza.housepainter.browsesystem.MultiBrowser;
import weldaza.housepainter.importsystem.RoomImporterTNG;
import weldaza.housepainter.paintstudio.PaintStudio;
import weldaza.housepainter.paintstudio.TouchHandler;

/** What the tests need of the host: the camera app, the person's hands and patience. */
public class Host {

	static final int WALL = Color.rgb(200, 60, 50), DOOR = Color.rgb(40, 80, 170), FLOOR = Color.rgb(120, 120, 120);

	/** Runs the main looper until done answers true. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** A JPEG room photo of flat regions: a wall on the left, a door on the right, a floor below. */
	static byte[] photo() {
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		c.drawColor(WALL);
		p.setColor(DOOR);
		c.drawRect(250, 0, 400, 220, p);
		p.setColor(FLOOR);
		c.drawRect(0, 220, 400, 300, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	static File photo(File f) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), photo());
		return f;
	}

	/**
	 * Plays the media store and the gallery app: scan_file hands out a content Uri for a file, a
	 * query answers a picked image's document id and its path, and opening gives the file.
	 */
	public static class Media extends ContentProvider {
		static File picked;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/scanned").buildUpon().appendQueryParameter("path", arg).build());
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			boolean store = uri.getAuthority().equals("media");
			MatrixCursor c = new MatrixCursor(new String[] { store ? "_data" : "document_id" });
			c.addRow(new Object[] { store ? picked.getPath() : "image:7" });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			String path = uri.getQueryParameter("path");
			return ParcelFileDescriptor.open(path == null ? picked : new File(path), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static MultiBrowser browser() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		Robolectric.setupContentProvider(Media.class, "gallery");
		MultiBrowser b = Robolectric.setupActivity(MultiBrowser.class);
		ShadowLooper.idleMainLooper();
		return b;
	}

	/** The camera button, with the test as the camera app, and the import named name. */
	static Intent cameraImport(MultiBrowser b, String name) throws Exception {
		takePhoto(b);
		return runImporter(b, name);
	}

	/** The camera button, with the test as the camera app: the browser then starts the importer. */
	static void takePhoto(MultiBrowser b) throws Exception {
		takePhoto(b, photo());
	}

	static void takePhoto(MultiBrowser b, byte[] jpeg) throws Exception {
		b.findViewById(R.id.snapPhotoButton).performClick();
		Intent camera = shadowOf(b).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream o = b.getContentResolver().openOutputStream(out)) {
			o.write(jpeg);
		}
		shadowOf(b).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/** Runs the importer the browser started, names the room, and hands its result back. */
	static Intent runImporter(MultiBrowser b, String name) throws Exception {
		Intent started = shadowOf(b).getNextStartedActivityForResult().intent;
		final RoomImporterTNG importer = Robolectric.buildActivity(RoomImporterTNG.class, started).setup().get();
		importer.findViewById(R.id.importrbuttontng).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> importer.isFinishing());
		Intent result = shadowOf(importer).getResultIntent();
		shadowOf(b).receiveResult(started, shadowOf(importer).getResultCode(), result);
		ShadowLooper.idleMainLooper();
		return result;
	}

	/** A room imported by camera; answers the studio intent the browser starts on it straight after. */
	static Intent newRoom(MultiBrowser b, String name) throws Exception {
		cameraImport(b, name);
		return shadowOf(b).getNextStartedActivityForResult().intent;
	}

	static PaintStudio studioOnNewRoom(MultiBrowser b, String name) throws Exception {
		return studio(newRoom(b, name));
	}

	static PaintStudio studio(Intent intent) throws Exception {
		final PaintStudio ps = Robolectric.buildActivity(PaintStudio.class, intent).setup().get();
		waitFor(() -> ps.IMAGE_LOADED && !ps.gui.BUSYMODE);
		return ps;
	}

	/** Presses a dialog button; the dialog hands the press on through the main looper. */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A finger event on the studio's picture at the image point (gx, gy). */
	static void touch(PaintStudio ps, int action, float gx, float gy) {
		float[] screen = new TouchHandler(ps).g2s(gx, gy);
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, screen[0], screen[1], 0);
		ps.sv.dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper();
	}

	/** Two fingers on the picture, moved from d0 to d1 pixels apart. */
	static void spread(PaintStudio ps, float d0, float d1) {
		fingers(ps, MotionEvent.ACTION_DOWN, 1, d0);
		fingers(ps, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, d0);
		for (int i = 1; i <= 10; i++)
			fingers(ps, MotionEvent.ACTION_MOVE, 2, d0 + (d1 - d0) * i / 10);
		fingers(ps, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, d1);
		fingers(ps, MotionEvent.ACTION_UP, 1, d1);
	}

	static void fingers(PaintStudio ps, int action, int count, float apart) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 300 + (i == 0 ? -apart : apart) / 2;
			coords[i].y = 300;
		}
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		ps.sv.dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper();
	}

	static void tap(PaintStudio ps, float gx, float gy) {
		touch(ps, MotionEvent.ACTION_DOWN, gx, gy);
		touch(ps, MotionEvent.ACTION_UP, gx, gy);
	}

	/** The person picks the chart colour at index from the colour menu's chart picker and applies it. */
	static void chartColour(PaintStudio ps, int index) {
		ps.findViewById(R.id.colourBucketLayout).performClick();
		ps.findViewById(R.id.browserButton).performClick();
		android.widget.GridView grid = (android.widget.GridView) ps.findViewById(R.id.gridView1);
		grid.performItemClick(null, index, index);
		ps.findViewById(R.id.mainColourSwap).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A wand tap at (x,y) in the test photo's 400x300 units, waited out. */
	static void wand(PaintStudio ps, float x, float y) throws Exception {
		ps.findViewById(R.id.wandLayout).performClick();
		float s = ps.IMAGE_WIDTH / 400f;
		tap(ps, x * s, y * s);
		waitFor(() -> !ps.gui.BUSYMODE);
	}

	/** Saves from the menu and hands the studio's result to the browser. */
	static void saveAndClose(MultiBrowser b, Intent studio, final PaintStudio ps) throws Exception {
		shadowOf(ps).clickMenuItem(R.id.studiosaveitem);
		waitFor(() -> ps.isFinishing());
		shadowOf(b).receiveResult(studio, shadowOf(ps).getResultCode(), null);
		ShadowLooper.idleMainLooper();
	}

	/** Screen pixels between two image points 100 apart: grows as the view zooms in. */
	static float screenDistance(PaintStudio ps) {
		TouchHandler t = new TouchHandler(ps);
		return t.g2s(100, 0)[0] - t.g2s(0, 0)[0];
	}

	/** Whether the top left of a render holds green text, as the free version's watermark. */
	static boolean greenTextIn(Bitmap b) {
		for (int y = 0; y < 35; y++)
			for (int x = 10; x < 200; x++) {
				int c = b.getPixel(x, y);
				if (Color.green(c) > 150 && Color.red(c) < 100 && Color.blue(c) < 100)
					return true;
			}
		return false;
	}

	static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16 && Math.abs(Color.blue(a) - Color.blue(b)) < 16;
	}

	/** Lays the activity's window out on a 1080x1920 screen. */
	static View layout(Activity a) {
		View decor = a.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		return decor;
	}

	static void shot(Activity a, String file) throws Exception {
		View decor = layout(a);
		Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The texts of the rows the room list shows, top first. */
	static String roomNames(MultiBrowser b) {
		ViewGroup list = (ViewGroup) b.findViewById(R.id.stripeRoomLister1);
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 2000);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			s.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.roomEntryTextView)).getText());
		return s.toString();
	}
}
