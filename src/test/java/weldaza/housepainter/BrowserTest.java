/*
 * Drives the room browser under Robolectric as a person would: Host imports camera photos as rooms
 * and paints them in the studio, then each test renames, steps through, deletes, shares, exports
 * or previews and checks the titles, rows, files, dialogs and intents that result. Started
 * activities wait in the shadow's queue, so helpers clear it after making a room and each check
 * reads the next intent straight after the click meant to start it. Some tests set the static
 * purchase flag to reach paid features.
 */
package weldaza.housepainter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import weldaza.housepainter.browsesystem.HouseAdapter;
import weldaza.housepainter.browsesystem.MultiBrowser;
import weldaza.housepainter.browsesystem.NoPaintingsYetView;
import weldaza.housepainter.browsesystem.Path;
import weldaza.housepainter.browsesystem.RoomMaker;
import weldaza.housepainter.colourchart.ColourChartManager;
import weldaza.housepainter.paintstudio.PaintStudio;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * Runs after every test, passed or failed, so a purchase granted in one test never carries
	 * into the next through the static flag.
	 */
	@After
	public void notPurchasedAgain() {
		Util.purchased = false;
	}

	/** A room named name with a painting of its wall in a chart colour. */
	static void paintedRoom(MultiBrowser b, String name) throws Exception {
		Intent studio = Host.newRoom(b, name);
		PaintStudio ps = Host.studio(studio);
		// The photo's wall covers everything left of x 250 and above y 220, so (100, 100) selects
		// the wall.
		Host.wand(ps, 100, 100);
		Host.chartColour(ps, 2);
		Host.saveAndClose(b, studio, ps);
		// Leaves the queue empty so a test's next read finds only what that test starts itself.
		shadowOf(b).clearNextStartedActivities();
	}

	/** A room named name whose studio is left without painting. */
	static void bareRoom(MultiBrowser b, String name) throws Exception {
		// A cancelled result closes the studio unpainted, leaving a room with no painting.
		shadowOf(b).receiveResult(Host.newRoom(b, name), Activity.RESULT_CANCELED, null);
		shadowOf(b).clearNextStartedActivities();
	}

	static View row(MultiBrowser b, String name) {
		// roomNames measures and lays out the list first, since a ListView makes no child rows
		// before layout.
		Host.roomNames(b);
		ListView list = (ListView) b.findViewById(R.id.stripeRoomLister1);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.roomEntryTextView)).getText().toString().equals(name))
				return list.getChildAt(i);
		// Null when no shown row has the name, which the tests use to check that a room is gone.
		return null;
	}

	static void tapRoom(MultiBrowser b, String name) {
		ListView list = (ListView) b.findViewById(R.id.stripeRoomLister1);
		View row = row(b, name);
		// The child index serves as the adapter position because the list is laid out 2000 pixels
		// tall and unscrolled, so every row of these few rooms is a child counted from the top.
		list.performItemClick(row, list.indexOfChild(row), 0);
	}

	static void longPressRoom(MultiBrowser b, String name) {
		ListView list = (ListView) b.findViewById(R.id.stripeRoomLister1);
		View row = row(b, name);
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.indexOfChild(row), 0);
	}

	static String title(MultiBrowser b) {
		return ((TextView) b.findViewById(R.id.roomTitle)).getText().toString();
	}

	static void renamePainting(MultiBrowser b, String name) {
		b.findViewById(R.id.roomTitle).performClick();
		// Tapping the title opens a rename dialog whose view is the text field.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		Host.press(d, DialogInterface.BUTTON_POSITIVE);
	}

	static File stream(Intent send) {
		Uri u = send.getParcelableExtra(Intent.EXTRA_STREAM);
		return new File(u.getQueryParameter("path") != null ? u.getQueryParameter("path") : u.getPath());
	}

	@Test
	public void browsingStepsThroughARoomsRenamedPaintingsAndShowsARoomWithNone() throws Exception {
		MultiBrowser b = Host.browser();
		paintedRoom(b, "Kitchen");
		renamePainting(b, "First");
		b.findViewById(R.id.newPaintButton).performClick();
		Intent studio = shadowOf(b).getNextStartedActivityForResult().intent;
		Host.saveAndClose(b, studio, Host.studio(studio));
		renamePainting(b, "Second");
		bareRoom(b, "Hall");

		// Kitchen holds First and Second, the second made last; opening it shows Second, nek steps
		// to First and prev steps back.
		tapRoom(b, "Kitchen");
		assertTrue(b.findViewById(R.id.roomTitle).isShown());
		assertEquals("Second", title(b));
		b.findViewById(R.id.nekButton).performClick();
		assertEquals("First", title(b));
		b.findViewById(R.id.prevButton).performClick();
		assertEquals("Second", title(b));
		// Stepping away and back after the rename checks that the new name was kept, not only
		// written on the label.
		renamePainting(b, "Third");
		b.findViewById(R.id.nekButton).performClick();
		b.findViewById(R.id.prevButton).performClick();
		assertEquals("Third", title(b));

		// Hall was left without a painting, so it shows the empty view and its paint button.
		tapRoom(b, "Hall");
		assertTrue(MainScreenTest.find(b.getWindow().getDecorView(), NoPaintingsYetView.class).isShown());
		assertTrue(b.findViewById(R.id.nopaintingspaintbutton).isShown());
	}

	@Test
	public void roomsAreRenamedAndDeletedAndTheRestRenumbered() throws Exception {
		MultiBrowser b = Host.browser();
		// The demo allows two rooms, and this test makes a third.
		Util.purchased = true;
		bareRoom(b, "Kitchen");
		bareRoom(b, "Hall");
		bareRoom(b, "Attic");

		longPressRoom(b, "Hall");
		// The positive button of the long-press dialog leads to renaming, the negative one to a
		// delete confirmation.
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Dining");
		Host.press(rename, DialogInterface.BUTTON_POSITIVE);
		assertTrue(row(b, "Dining") != null && row(b, "Hall") == null);

		longPressRoom(b, "Kitchen");
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(row(b, "Kitchen"));

		row(b, "Attic").findViewById(R.id.roomEntryViewDeleteButton).performClick();
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Dining", Host.roomNames(b));
		// Kitchen, Hall and Attic took the first three indexes; with two of them deleted, Dining
		// moves to the first index and the second holds nothing.
		assertTrue(new File(Path.Room(0, 0)).exists());
		assertFalse(new File(Path.Room(0, 1)).exists());
	}

	@Test
	public void paintingToolbarEditsCopiesShowsDetailsAndDeletes() throws Exception {
		MultiBrowser b = Host.browser();
		paintedRoom(b, "Kitchen");
		b.findViewById(R.id.backForwardPaintGallery1).performClick();
		assertTrue(b.findViewById(R.id.paintingToolbar1).isShown());

		b.findViewById(R.id.editPaintingB).performClick();
		Intent edit = shadowOf(b).getNextStartedActivityForResult().intent;
		// Edit loads and saves painting 0, while copy-then-edit loads 0 and saves to the new slot
		// 1.
		assertEquals("0 0", edit.getIntExtra("paintidloadfrom", -1) + " " + edit.getIntExtra("paintidsaveto", -1));
		b.findViewById(R.id.copyThenEditButton).performClick();
		Intent copy = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals("0 1", copy.getIntExtra("paintidloadfrom", -1) + " " + copy.getIntExtra("paintidsaveto", -1));

		ColourChartManager.loaded = false; // as after a chart load that did not finish
		// Even unloaded, the details must show the code of the chart colour the room was painted
		// with, index 2 of the first chart with a finite list.
		b.findViewById(R.id.paintingDetailsButton).performClick();
		assertTrue(b.findViewById(R.id.paintingStatsBox1).isShown());
		ViewGroup surfaces = (ViewGroup) b.findViewById(R.id.layerSatBoxesLayout);
		assertEquals(1, surfaces.getChildCount());
		String code = ((TextView) surfaces.getChildAt(0).findViewById(R.id.codeBox)).getText().toString();
		assertEquals(ColourChartManager.allChartsWithFiniteLists.get(0).getLinearColour(2).getCode(), code);

		b.findViewById(R.id.deletePaintingB).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(b.getString(R.string.deletepaintingpermenantly), shadowOf(confirm).getMessage().toString());
		Host.press(confirm, DialogInterface.BUTTON_POSITIVE);
		// Deleting the only painting removes its file and leaves the room's empty view.
		assertFalse(new File(Path.Painting(0, 0, 0)).exists());
		assertTrue(b.findViewById(R.id.nopaintingspaintbutton).isShown());
	}

	@Test
	public void sharingCodesNeedsThePurchaseAndThenSendsTheChart() throws Exception {
		MultiBrowser b = Host.browser();
		paintedRoom(b, "Kitchen");
		b.findViewById(R.id.backForwardPaintGallery1).performClick();
		b.findViewById(R.id.sharePaintingButton2).performClick();
		// The p share needs no purchase and sends a non-empty file.
		ShadowDialog.getLatestDialog().findViewById(R.id.pButtonShare).performClick();
		Intent send = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(stream(send).length() > 0);

		b.findViewById(R.id.sharePaintingButton2).performClick();
		// Unpurchased, the c share starts nothing and asks for the purchase instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.cButtonShare).performClick();
		assertNull(shadowOf(b).getNextStartedActivity());
		assertEquals(b.getString(R.string.pleasebuytosharecodes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// After the purchase both the c and b shares send a non-empty file.
		Util.purchased = true;
		for (int button : new int[] { R.id.cButtonShare, R.id.bButtonShare }) {
			b.findViewById(R.id.sharePaintingButton2).performClick();
			ShadowDialog.getLatestDialog().findViewById(button).performClick();
			send = shadowOf(b).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertTrue(stream(send).length() > 0);
		}
	}

	@Test
	public void exportCopiesThePaintingAndChartIntoThePicturesFolder() throws Exception {
		MultiBrowser b = Host.browser();
		paintedRoom(b, "Kitchen");
		b.findViewById(R.id.backForwardPaintGallery1).performClick();
		for (int button : new int[] { R.id.pButtonShare, R.id.cButtonShare, R.id.bButtonShare }) {
			b.findViewById(R.id.exportPaintingButton).performClick();
			ShadowDialog.getLatestDialog().findViewById(button).performClick();
			// Export reports the saved file's path in a toast; each file must be non-empty and sit
			// one folder inside DCIM.
			File saved = new File(ShadowToast.getTextOfLatestToast());
			assertTrue(saved.getPath(), saved.length() > 0 && saved.getParentFile().getParentFile().getName().equals("DCIM"));
		}
	}

	@Test
	public void longPressOnThePaintingPreviewsItsRender() throws Exception {
		MultiBrowser b = Host.browser();
		paintedRoom(b, "Kitchen");
		// A long press opens the painting's render in a viewer as a file.
		b.findViewById(R.id.backForwardPaintGallery1).performLongClick();
		Intent view = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(new File(view.getData().getPath()).length() > 0);
	}

	@Test
	public void buyButtonAndThePurchasePromptOpenTheStorePage() throws Exception {
		MultiBrowser b = Host.browser();
		b.findViewById(R.id.buymebutton).performClick();
		Intent store = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// LaunchProMarketPage builds a store Uri ending in the package name.
		assertTrue(store.getData().toString().endsWith(b.getPackageName()));

		bareRoom(b, "Kitchen");
		bareRoom(b, "Hall");
		shadowOf(b).clearNextStartedActivities();
		// With two rooms kept, the demo limit, a further import asks for the purchase, and its
		// positive button opens the same store page.
		b.findViewById(R.id.importPhotoButton).performClick();
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(store.getData(), shadowOf(b).getNextStartedActivity().getData());
	}

	@Test
	public void aHouseRowShowsTheHousesName() throws Exception {
		MultiBrowser b = Host.browser();
		// A new house with no name shows the default name in its row.
		RoomMaker.CreateHouse(0);
		View row = new HouseAdapter(b).getView(0, null, null);
		assertEquals("My Unnamed House", ((TextView) row.findViewById(R.id.textView)).getText().toString());
	}

	@Test
	public void easterEggShowsUntilTouched() throws Exception {
		MultiBrowser b = Host.browser();
		bareRoom(b, "Kitchen");
		View space = b.findViewById(R.id.spaceView1);
		// A long press on the new-painting button alone leaves the space hidden; it shows only
		// after a long press on import first, and a touch hides it again.
		b.findViewById(R.id.newPaintButton).performLongClick();
		assertNotEquals(View.VISIBLE, space.getVisibility());
		b.findViewById(R.id.importPhotoButton).performLongClick();
		b.findViewById(R.id.newPaintButton).performLongClick();
		assertEquals(View.VISIBLE, space.getVisibility());
		space.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNotEquals(View.VISIBLE, space.getVisibility());
	}
}
