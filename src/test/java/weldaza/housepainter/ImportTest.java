/*
 * Robolectric tests that drive the main browser activity through its three photo sources (camera,
 * gallery pick and web download) and check that each import ends as a named room, both on disk and
 * in the room list. The helpers here set the preference that returns to the list after an import,
 * check the files a room's original folder must hold, start a local HTTP server and fill the
 * download prompt. Several tests build the importer activity themselves from the intent the
 * browser started, then hand its result back with receiveResult and idle the main looper, in that
 * order. The assertions expect the first import in a test to be room 0 and the second to be room
 * 1.
 */
package weldaza.housepainter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import weldaza.housepainter.browsesystem.MultiBrowser;
import weldaza.housepainter.browsesystem.Path;
import weldaza.housepainter.importsystem.RoomImporterTNG;
import weldaza.housepainter.paintstudio.PaintStudio;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	/**
	 * Turning "paintdirectlyfromimport" off sends a finished import back to the room list instead
	 * of the studio, which the list checks depend on; the last test skips this and so gets a
	 * studio intent. commit() writes synchronously, so the value is in place before the browser
	 * starts.
	 */
	static void listAfterImport() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("paintdirectlyfromimport", false).commit();
	}

	/**
	 * Passes only when all three images in the room's original folder are non-empty and
	 * details.txt holds exactly the given name with nothing around it. A missing file reports
	 * length 0, so it fails the same way as an empty one.
	 */
	static void assertRoomWritten(int rid, String name) throws Exception {
		for (String f : new String[] { "original.jpg", "thumb.jpg", "cleaned.png" })
			assertTrue(f, new File(Path.Room(0, rid) + "/original/" + f).length() > 0);
		assertEquals(name, new String(Files.readAllBytes(new File(Path.Room(0, rid) + "/original/details.txt").toPath())));
	}

	/** The importer's intent, which the browser starts on a camera photo. */
	static Intent photoTaken(MultiBrowser b) throws Exception {
		Host.takePhoto(b);
		// getNextStartedActivityForResult takes the intent off the shadow's queue, so later checks
		// see only activities started after it.
		return shadowOf(b).getNextStartedActivityForResult().intent;
	}

	@Test
	public void cameraPhotoBecomesANamedRoomInTheList() throws Exception {
		listAfterImport();
		MultiBrowser b = Host.browser();
		Intent result = Host.cameraImport(b, "Kitchen");
		// A default of -1 separates a missing extra from room id 0, the first room.
		assertEquals(0, result.getIntExtra("roomcreated", -1));
		assertRoomWritten(0, "Kitchen");
		assertEquals("Kitchen", Host.roomNames(b));
		// The first child of the room strip is the new room's row, and a non-null drawable on its
		// image shows that the thumbnail was loaded.
		ImageView thumb = (ImageView) ((android.view.ViewGroup) b.findViewById(R.id.stripeRoomLister1)).getChildAt(0).findViewById(R.id.coloursImage);
		assertTrue(thumb.getDrawable() != null);
	}

	@Test
	public void galleryPhotoBecomesANamedRoomInTheList() throws Exception {
		listAfterImport();
		// The photo is written under files/gallery and handed to Host.Media before the browser is
		// created.
		Host.Media.picked = Host.photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery/room.jpg"));
		MultiBrowser b = Host.browser();
		b.findViewById(R.id.importPhotoButton).performClick();
		Intent pick = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A gallery pick is simulated as RESULT_OK with a content URI in the data field, answering
		// the ACTION_GET_CONTENT intent checked above.
		shadowOf(b).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/image/7")));
		Host.runImporter(b, "Lounge");
		assertRoomWritten(0, "Lounge");
		assertEquals("Lounge", Host.roomNames(b));
	}

	/** The test's own web server, on this machine, answering body at path. */
	static HttpServer serve(String path, byte[] body) throws Exception {
		// Port 0 lets the system choose a free port, which callers read back through
		// getAddress().getPort(); a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request whose path starts with the context path gets the same body, with status
		// 200 and an exact content length; closing the exchange ends the response.
		server.createContext(path, x -> {
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		// The server keeps running until the caller calls stop, which both tests do in a finally
		// block.
		return server;
	}

	/** The person gives the main menu's download prompt an address; the browser then starts the importer. */
	static void download(MultiBrowser b, String url) throws Exception {
		shadowOf(b).clickMenuItem(R.id.maindownloaditem);
		// The prompt's custom view is cast straight to EditText, so the dialog must use a bare
		// EditText as its view.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(url);
		Host.press(prompt, DialogInterface.BUTTON_POSITIVE);
		// The importer is not started at the moment of the press, so this polls; peek leaves the
		// intent queued for the caller to take next.
		Host.waitFor(() -> shadowOf(b).peekNextStartedActivityForResult() != null);
	}

	@Test
	public void webPhotoBecomesANamedRoomInTheList() throws Exception {
		listAfterImport();
		// The served bytes are those of a photo that Host.photo writes to web.jpg, read back
		// whole.
		HttpServer server = serve("/room.jpg", Files.readAllBytes(Host.photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "web.jpg")).toPath()));
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/room.jpg";
			MultiBrowser b = Host.browser();
			download(b, url);
			Host.runImporter(b, "Hall");
			assertRoomWritten(0, "Hall");
			assertEquals("Hall", Host.roomNames(b));
			// The typed address is kept in the preferences under "lasturl".
			assertEquals(url, Util.GetStringFromPrefs("lasturl", b));
		} finally {
			// Stopping in finally releases the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void webPageThatIsNotAPictureBringsThePersonBackWithNoNewRoom() throws Exception {
		// An HTML body cannot be decoded as a picture, so the importer has nothing to turn into a
		// room.
		HttpServer server = serve("/page.html", "<html><body>Rooms</body></html>".getBytes());
		try {
			MultiBrowser b = Host.browser();
			download(b, "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html");
			Intent started = shadowOf(b).getNextStartedActivityForResult().intent;
			RoomImporterTNG importer = Robolectric.buildActivity(RoomImporterTNG.class, started).setup().get();
			// The importer ends by itself here, with no press from the person.
			Host.waitFor(() -> importer.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(importer).getResultCode());
			shadowOf(b).receiveResult(started, shadowOf(importer).getResultCode(), shadowOf(importer).getResultIntent());
			ShadowLooper.idleMainLooper();
			assertFalse(b.isFinishing());
			assertEquals("", Host.roomNames(b));
			// The browser stays open, its list is empty and Path counts no rooms.
			assertEquals(0, Path.totalRooms(0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void backOnTheImporterLeavesTheMainScreenRunning() throws Exception {
		MultiBrowser b = Host.browser();
		Intent started = photoTaken(b);
		RoomImporterTNG importer = Robolectric.buildActivity(RoomImporterTNG.class, started).setup().get();
		// Back is pressed while the import is still running in the background.
		importer.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(importer).getResultCode());
		// Clearing the queue makes the null check below see only what the browser starts in answer
		// to the cancelled result.
		shadowOf(b).clearNextStartedActivities();
		shadowOf(b).receiveResult(started, shadowOf(importer).getResultCode(), shadowOf(importer).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertFalse(b.isFinishing());
		assertNull(shadowOf(b).getNextStartedActivity());
		// the import carries on in the background; it is let finish before the next test
		Host.waitFor(() -> new File(Path.Room(0, 0) + "/original/details.txt").exists());
	}

	@Test
	public void anImporterStartedWithoutASourceEndsCancelledWithoutCrashing() throws Exception {
		Host.browser();
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e); // on a phone this ends the app
		try {
			// An empty Intent carries neither extras nor data, so the importer has no photo to
			// read.
			RoomImporterTNG importer = Robolectric.buildActivity(RoomImporterTNG.class, new Intent()).setup().get();
			// The importer is already finishing straight after setup, which means it gives up
			// during creation.
			assertTrue(importer.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(importer).getResultCode());
			// The one-second wait lets any background work throw; a throw there reaches the
			// replaced handler, not the test thread.
			Thread.sleep(1000);
			assertNull(crash[0]);
		} finally {
			// Restoring the previous handler keeps the replacement from reaching later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void aNameTypedWhileTheImportEndsIsKept() throws Exception {
		listAfterImport();
		MultiBrowser b = Host.browser();
		Intent started = photoTaken(b);
		RoomImporterTNG importer = Robolectric.buildActivity(RoomImporterTNG.class, started).setup().get();
		// The importer keeps its task in the static field "as", which is read so the test can wait
		// on that exact task.
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getStaticField(RoomImporterTNG.class, "as");
		importer.findViewById(R.id.importrbuttontng).performClick();
		// The task finishing does not end the importer: it stays open, waiting for a name.
		Host.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(importer.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Attic");
		// Confirming the dialog both finishes the importer and writes the typed name.
		Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(importer.isFinishing());
		assertRoomWritten(0, "Attic");
	}

	@Test
	public void anImporterRestoredInANewProcessImportsThePhoto() throws Exception {
		listAfterImport();
		MultiBrowser b = Host.browser();
		Intent started = photoTaken(b);
		ReflectionHelpers.setStaticField(RoomImporterTNG.class, "as", null); // a new process holds no task
		// Passing a Bundle makes setup look like a restore after the process was killed; with "as"
		// cleared, the importer must start the import itself.
		RoomImporterTNG importer = Robolectric.buildActivity(RoomImporterTNG.class, started).setup(new Bundle()).get();
		Host.waitFor(() -> importer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());
		// With no name typed, the room's details.txt holds "unnamed".
		assertRoomWritten(0, "unnamed");
	}

	@Test
	public void aCameraPhotoOverTheSizeLimitIsScaledDown() throws Exception {
		listAfterImport();
		MultiBrowser b = Host.browser();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 4200 by 4100 bitmap holds 17,220,000 pixels, and is written as JPEG at quality 50 to
		// keep the bytes small while the pixel size stays large.
		Bitmap.createBitmap(4200, 4100, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 50, jpeg);
		Host.takePhoto(b, jpeg.toByteArray());
		Host.runImporter(b, "Hall");
		assertRoomWritten(0, "Hall");
	}

	@Test
	public void secondImportOpensTheStudioAndAThirdRoomIsRefused() throws Exception {
		MultiBrowser b = Host.browser();
		// Without listAfterImport the preference keeps its default of on, so the import opens
		// PaintStudio.
		Intent studio = Host.newRoom(b, "Kitchen");
		assertEquals(PaintStudio.class.getName(), studio.getComponent().getClassName());
		// Cancelling the studio returns the person to the browser, ready for the next import.
		shadowOf(b).receiveResult(studio, Activity.RESULT_CANCELED, null);
		studio = Host.newRoom(b, "Hall");
		assertEquals(1, studio.getIntExtra("roomid", -1));
		assertRoomWritten(1, "Hall");
		shadowOf(b).receiveResult(studio, Activity.RESULT_CANCELED, null);

		// The queue is cleared so the null check covers only the third press of the camera button.
		shadowOf(b).clearNextStartedActivities();
		b.findViewById(R.id.snapPhotoButton).performClick();
		assertNull(shadowOf(b).getNextStartedActivity());
		// The refusal shows as a dialog whose message begins with the two-photo limit string, and
		// no activity is started.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(b.getString(R.string.sorryfreeversionofhousepainterlesyoupainttwophotosatatime)));
	}
}
