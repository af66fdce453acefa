package weldaza.housepainter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import weldaza.housepainter.browsesystem.MultiBrowser;
import weldaza.housepainter.browsesystem.Path;
import weldaza.housepainter.paintstudio.PaintStudio;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	static void listAfterImport() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("paintdirectlyfromimport", false).commit();
	}

	static void assertRoomWritten(int rid, String name) throws Exception {
		for (String f : new String[] { "original.jpg", "thumb.jpg", "cleaned.png" })
			assertTrue(f, new File(Path.Room(0, rid) + "/original/" + f).length() > 0);
		assertEquals(name, new String(Files.readAllBytes(new File(Path.Room(0, rid) + "/original/details.txt").toPath())));
	}

	@Test
	public void cameraPhotoBecomesANamedRoomInTheList() throws Exception {
		listAfterImport();
		MultiBrowser b = Host.browser();
		Intent result = Host.cameraImport(b, "Kitchen");
		assertEquals(0, result.getIntExtra("roomcreated", -1));
		assertRoomWritten(0, "Kitchen");
		assertEquals("Kitchen", Host.roomNames(b));
		ImageView thumb = (ImageView) ((android.view.ViewGroup) b.findViewById(R.id.stripeRoomLister1)).getChildAt(0).findViewById(R.id.coloursImage);
		assertTrue(thumb.getDrawable() != null);
	}

	@Test
	public void galleryPhotoBecomesANamedRoomInTheList() throws Exception {
		listAfterImport();
		Host.Media.picked = Host.photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery/room.jpg"));
		MultiBrowser b = Host.browser();
		b.findViewById(R.id.importPhotoButton).performClick();
		Intent pick = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(b).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/image/7")));
		Host.runImporter(b, "Lounge");
		assertRoomWritten(0, "Lounge");
		assertEquals("Lounge", Host.roomNames(b));
	}

	@Test
	public void webPhotoBecomesANamedRoomInTheList() throws Exception {
		listAfterImport();
		byte[] jpeg = Files.readAllBytes(Host.photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "web.jpg")).toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/room.jpg", x -> {
			x.sendResponseHeaders(200, jpeg.length);
			x.getResponseBody().write(jpeg);
			x.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/room.jpg";
			MultiBrowser b = Host.browser();
			shadowOf(b).clickMenuItem(R.id.maindownloaditem);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(prompt).getView()).setText(url);
			Host.press(prompt, DialogInterface.BUTTON_POSITIVE);
			Host.waitFor(() -> shadowOf(b).peekNextStartedActivityForResult() != null);
			Host.runImporter(b, "Hall");
			assertRoomWritten(0, "Hall");
			assertEquals("Hall", Host.roomNames(b));
			assertEquals(url, Util.GetStringFromPrefs("lasturl", b));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void secondImportOpensTheStudioAndAThirdRoomIsRefused() throws Exception {
		MultiBrowser b = Host.browser();
		Intent studio = Host.newRoom(b, "Kitchen");
		assertEquals(PaintStudio.class.getName(), studio.getComponent().getClassName());
		shadowOf(b).receiveResult(studio, Activity.RESULT_CANCELED, null);
		studio = Host.newRoom(b, "Hall");
		assertEquals(1, studio.getIntExtra("roomid", -1));
		assertRoomWritten(1, "Hall");
		shadowOf(b).receiveResult(studio, Activity.RESULT_CANCELED, null);

		shadowOf(b).clearNextStartedActivities();
		b.findViewById(R.id.snapPhotoButton).performClick();
		assertNull(shadowOf(b).getNextStartedActivity());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(b.getString(R.string.sorryfreeversionofhousepainterlesyoupainttwophotosatatime)));
	}
}
