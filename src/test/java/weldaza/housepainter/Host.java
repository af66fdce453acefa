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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import weldaza.housepainter.browsesystem.MultiBrowser;
import weldaza.housepainter.importsystem.RoomImporterTNG;

/** What the tests need of the host: the camera app, the person's hands and patience. */
class Host {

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
		b.findViewById(R.id.snapPhotoButton).performClick();
		Intent camera = shadowOf(b).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream o = b.getContentResolver().openOutputStream(out)) {
			o.write(photo());
		}
		shadowOf(b).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return runImporter(b, name);
	}

	/** Runs the importer the browser started, names the room, and hands its result back. */
	static Intent runImporter(MultiBrowser b, String name) throws Exception {
		Intent started = shadowOf(b).getNextStartedActivityForResult().intent;
		final RoomImporterTNG importer = Robolectric.buildActivity(RoomImporterTNG.class, started).setup().get();
		importer.findViewById(R.id.importrbuttontng).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> importer.isFinishing());
		Intent result = shadowOf(importer).getResultIntent();
		shadowOf(b).receiveResult(started, shadowOf(importer).getResultCode(), result);
		ShadowLooper.idleMainLooper();
		return result;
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
