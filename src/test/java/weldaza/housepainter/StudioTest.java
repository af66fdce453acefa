/*
 * Robolectric tests that drive the painting studio the way a user would. Each test makes a room in
 * a MultiBrowser and opens a PaintStudio from the studio intent through the Host helpers. It then
 * clicks buttons, list rows, menu items and dialog buttons. The assertions check the layer array,
 * the texts of dialogs, the intents that were started and the files written on save. Dialogs are
 * read back through ShadowAlertDialog and ShadowDialog, which report the latest one shown, so each
 * test reads the dialog right after the action that opens it. Undo runs until gui.BUSYMODE clears,
 * so every undo is followed by Host.waitFor before anything is asserted.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import weldaza.housepainter.browsesystem.MultiBrowser;
import weldaza.housepainter.browsesystem.Path;
import weldaza.housepainter.help.Help;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.paintstudio.PaintStudio;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {

	/**
	 * The layer array can hold null slots, so only the non-null entries are counted as surfaces.
	 */
	static int layers(PaintStudio ps) {
		int n = 0;
		for (Layer l : ps.getAllLayers())
			if (l != null)
				n++;
		return n;
	}

	/**
	 * Returns the child at that row in the surfaces list. The tests expect newer surfaces above
	 * older ones: with two surfaces, row 0 is the second and row 1 the first.
	 */
	static View widget(PaintStudio ps, int row) {
		return ((ViewGroup) ps.findViewById(R.id.allLayersLayout)).getChildAt(row);
	}

	@Test
	public void opensOnTheRoomPhotoAndShowsTheTwoFingerHelpOnce() throws Exception {
		MultiBrowser b = Host.browser();
		Intent studio = Host.newRoom(b, "Kitchen");
		PaintStudio ps = Host.studio(studio);
		// Pixels are stored row-major, so the pixel at (100,100) is at index 100 * IMAGE_WIDTH +
		// 100.
		assertTrue(Host.near(Host.WALL, ps.originalBitmapPixels[100 * ps.IMAGE_WIDTH + 100]));
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(b.getString(R.string.usetwofingerstozoom), shadowOf(help).getMessage().toString());
		// The help dialog is dismissed with its neutral button before going back, so onBackPressed
		// finishes the activity and does not just close the dialog.
		Host.press(help, DialogInterface.BUTTON_NEUTRAL);

		ps.onBackPressed();
		assertTrue(ps.isFinishing());

		// Clears the remembered dialog, so the null check below shows that the second opening of
		// the same room showed no help.
		ShadowAlertDialog.reset();
		Host.studio(studio);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void surfacesAreAddedSelectedRenamedAndDeleted() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		assertEquals(1, layers(ps));
		ps.findViewById(R.id.newLayerButton).performClick();
		assertEquals(2, layers(ps));
		// A new surface is named after its position in the count and becomes the selected surface.
		assertEquals(ps.getString(R.string.surface) + " 2", ps.getSelectedLayer().name);

		// Row 1 is the older surface, so clicking it selects "Surface 1".
		widget(ps, 1).performClick();
		assertEquals(ps.getString(R.string.surface) + " 1", ps.getSelectedLayer().name);

		widget(ps, 1).findViewById(R.id.layerWidgetTitle).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Walls");
		Host.press(rename, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Walls", ps.getSelectedLayer().name);
		assertEquals("Walls", ((TextView) widget(ps, 1).findViewById(R.id.layerWidgetTitle)).getText().toString());

		// Row 0 is now the second surface; deleting it leaves only the renamed one.
		widget(ps, 0).performLongClick();
		Dialog options = ShadowDialog.getLatestDialog();
		options.findViewById(R.id.layeroptiondelete).performClick();
		assertEquals(1, layers(ps));

		// Starting from one surface, 15 more clicks would make 16, yet 12 are expected, so clicks
		// past twelve surfaces add nothing.
		for (int i = 0; i < 15; i++)
			ps.findViewById(R.id.newLayerButton).performClick();
		assertEquals(12, layers(ps));
	}

	@Test
	public void deletingASurfaceCountsAsAChangeAndIsUndoneWithItsOwnColour() throws Exception {
		MultiBrowser b = Host.browser();
		Intent studio = Host.newRoom(b, "Kitchen");
		PaintStudio ps = Host.studio(studio);
		widget(ps, 0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layeroptiondelete).performClick();
		// Deleting the only surface counts as an unsaved change, so quitting asks first instead of
		// closing.
		shadowOf(ps).clickMenuItem(R.id.studioquititem);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ps.getString(R.string.youhaveunsavedchanges), shadowOf(ask).getTitle().toString());
		Host.press(ask, DialogInterface.BUTTON_NEGATIVE);

		// The first session quit without saving, so the same intent opens the room afresh.
		PaintStudio again = Host.studio(studio);
		Host.wand(again, 100, 100);
		Host.chartColour(again, 1);
		int wall = again.getSelectedLayer().layerColor;
		again.findViewById(R.id.colourmenubackbutton).performClick();
		again.findViewById(R.id.newLayerButton).performClick();
		Host.wand(again, 300, 100);
		Host.chartColour(again, 3);
		int door = again.getSelectedLayer().layerColor;
		// With two surfaces, row 1 is the older wall surface. The undo must restore it at index 0
		// with its own colour, while the door stays at index 1.
		widget(again, 1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layeroptiondelete).performClick();
		assertEquals(1, layers(again));
		shadowOf(again).clickMenuItem(R.id.studioundoitem);
		Host.waitFor(() -> !again.gui.BUSYMODE);
		assertEquals(2, layers(again));
		assertEquals(wall, again.getAllLayers()[0].layerColor);
		assertEquals(door, again.getAllLayers()[1].layerColor);
	}

	@Test
	public void surfaceOptionsCopyAColourAndResetToThePhotosColour() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		Host.wand(ps, 100, 100);
		Host.chartColour(ps, 4);
		int chosen = ps.getSelectedLayer().layerColor;
		ps.findViewById(R.id.colourmenubackbutton).performClick();
		ps.findViewById(R.id.newLayerButton).performClick();

		// Row 1 is the first surface, which carries the chart colour. The pinch option on it must
		// leave the selected surface with that same colour.
		widget(ps, 1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layeroptionpinch).performClick();
		assertEquals(chosen, ps.getSelectedLayer().layerColor);

		widget(ps, 1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layeroptionreset).performClick();
		// Only hue is compared after the reset, within 5 of the 360 degrees, so small shifts in
		// saturation or value from the photo's pixels do not fail the test.
		float[] reset = new float[3], wall = new float[3];
		Color.colorToHSV(ps.getAllLayers()[0].layerColor, reset);
		Color.colorToHSV(Host.WALL, wall);
		assertEquals(wall[0], reset[0], 5);
	}

	@Test
	public void viewControlsFollowTheSettingsAndZoomAndToggleMode() throws Exception {
		// The preferences are committed before the studio opens, so it reads them while it builds
		// its controls.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("zoombuttons", true).putBoolean("directionarrows", true).putBoolean("showpadlock", false).commit();
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		assertEquals(View.VISIBLE, ps.findViewById(R.id.zoomInButton).getVisibility());
		assertEquals(View.VISIBLE, ps.findViewById(R.id.arrow1).getVisibility());
		assertNotEquals(View.VISIBLE, ps.findViewById(R.id.navToggleButton).getVisibility());

		float before = Host.screenDistance(ps);
		ps.findViewById(R.id.zoomInButton).performClick();
		// A zoom in or a two-finger spread must make the screen distance larger than it was just
		// before.
		assertTrue(Host.screenDistance(ps) > before);
		before = Host.screenDistance(ps);
		Host.spread(ps, 100, 300);
		assertTrue(Host.screenDistance(ps) > before);
		// A fresh TouchHandler is made before and after the arrow click. Their g2s(0,0) x values
		// must differ by more than 0.01.
		float[] left = new weldaza.housepainter.paintstudio.TouchHandler(ps).g2s(0, 0);
		ps.findViewById(R.id.arrow3).performClick();
		assertNotEquals(left[0], new weldaza.housepainter.paintstudio.TouchHandler(ps).g2s(0, 0)[0], 0.01f);

		// The studio starts in draw mode, and the toggle button switches it off.
		assertTrue(ps.gui.getDrawMode());
		ps.findViewById(R.id.navToggleButton).performClick();
		assertFalse(ps.gui.getDrawMode());
	}

	@Test
	public void savedPaintingIsWrittenListedAndOpensWithItsSurfaces() throws Exception {
		MultiBrowser b = Host.browser();
		Intent studio = Host.newRoom(b, "Kitchen");
		PaintStudio ps = Host.studio(studio);
		Host.wand(ps, 100, 100);
		ps.findViewById(R.id.newLayerButton).performClick();
		Host.saveAndClose(b, studio, ps);

		// The first painting of the first room is stored under Path.Painting(0, 0, 0), and each of
		// its three image files must be non-empty.
		String dir = Path.Painting(0, 0, 0);
		for (String f : new String[] { "rendered.png", "rendered.jpg", "thumbnail.jpg" })
			assertTrue(f, new File(dir, f).length() > 0);
		Bitmap render = BitmapFactory.decodeFile(dir + "/rendered.png");
		assertTrue(Host.greenTextIn(render));
		assertTrue(((View) b.findViewById(R.id.roomTitle)).isShown());

		b.findViewById(R.id.backForwardPaintGallery1).performClick();
		b.findViewById(R.id.editPaintingB).performClick();
		// Editing a saved painting loads from and saves back to the same painting id, here 0.
		Intent edit = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(0, edit.getIntExtra("paintidloadfrom", -1));
		assertEquals(0, edit.getIntExtra("paintidsaveto", -1));
		PaintStudio again = Host.studio(edit);
		assertEquals(2, layers(again));
		// The reopened painting has both surfaces, and the wand surface keeps its filled pixels,
		// so the layers were saved and not just the render.
		assertTrue(again.getAllLayers()[0].pixelCount > 1000);
	}

	@Test
	public void menuHidesControlsStartsOverAndQuitsAskingWhenUnsaved() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		// The full-screen item toggles the studio controls, and a second click shows them again.
		shadowOf(ps).clickMenuItem(R.id.fullscreenitem);
		assertNotEquals(View.VISIBLE, ps.gui.getVisibility());
		shadowOf(ps).clickMenuItem(R.id.fullscreenitem);
		assertEquals(View.VISIBLE, ps.gui.getVisibility());

		shadowOf(ps).clickMenuItem(R.id.studiohelpitem);
		assertEquals(Help.class.getName(), shadowOf(ps).getNextStartedActivity().getComponent().getClassName());
		shadowOf(ps).clickMenuItem(R.id.studiosettingsitem);
		assertEquals(SettingsActivity.class.getName(), shadowOf(ps).getNextStartedActivity().getComponent().getClassName());
		shadowOf(ps).clickMenuItem(R.id.studioaboutitem);
		assertEquals(About.class.getName(), shadowOf(ps).getNextStartedActivity().getComponent().getClassName());

		ps.findViewById(R.id.newLayerButton).performClick();
		assertEquals(2, layers(ps));
		// Start over drops the added surface and leaves a single one.
		shadowOf(ps).clickMenuItem(R.id.startover);
		assertEquals(1, layers(ps));

		ps.findViewById(R.id.newLayerButton).performClick();
		shadowOf(ps).clickMenuItem(R.id.studioquititem);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ps.getString(R.string.youhaveunsavedchanges), shadowOf(ask).getTitle().toString());
		assertFalse(ps.isFinishing());
		// The negative button quits without saving, so the studio finishes with RESULT_CANCELED.
		Host.press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ps.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ps).getResultCode());
	}

	@Test
	public void notPurchasedANewPaintingIsRefusedAtTheLimitButEditingIsAllowed() throws Exception {
		MultiBrowser b = Host.browser();
		Intent studio = Host.newRoom(b, "Kitchen");
		// Each pass saves the current painting and then asks the browser for a new one. Each new
		// intent is read back from the browser's started activities.
		for (int i = 1; i < Util.allowed_paintings_in_demo; i++) {
			Host.saveAndClose(b, studio, Host.studio(studio));
			b.findViewById(R.id.newPaintButton).performClick();
			studio = shadowOf(b).getNextStartedActivityForResult().intent;
		}
		// After the loop the next painting goes to slot 2. Saving it fills the free version's
		// limit.
		assertEquals(2, studio.getIntExtra("paintidsaveto", -1));
		Host.saveAndClose(b, studio, Host.studio(studio));
		// Clears the earlier started intents, so the null check below proves that this click
		// started nothing.
		shadowOf(b).clearNextStartedActivities();
		b.findViewById(R.id.newPaintButton).performClick();
		assertNull(shadowOf(b).getNextStartedActivity());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(b.getString(R.string.sorryfreeversionofhousepainterlesyoumakethreepaintingsatatime)));

		// Opening an existing painting for editing is still allowed once the limit is reached.
		b.findViewById(R.id.backForwardPaintGallery1).performClick();
		b.findViewById(R.id.editPaintingB).performClick();
		assertEquals(PaintStudio.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}
}
