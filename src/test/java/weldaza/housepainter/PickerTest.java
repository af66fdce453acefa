/*
 * Robolectric tests for the paint studio's colour pickers: chart browsing, typed paint codes, RGB
 * and HSL sliders, the dropper, colours from other rooms' paintings, the camera, and charts
 * reloaded after a settings change. Each test opens a studio on a new room through Host, reaches a
 * picker with open, acts as a person would, and reads the result from the selected layer's
 * layerColor. Util.purchased and ColourChartManager.loaded are static and outlive a test, so the
 * @After clears both. slide fires a seek bar listener's start, change and stop callbacks in the
 * same order a drag does.
 */
package weldaza.housepainter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import weldaza.housepainter.browsesystem.MultiBrowser;
import weldaza.housepainter.browsesystem.RoomEntry;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.paintstudio.PaintStudio;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	@After
	public void notPurchasedAgain() {
		// Tests that set purchased would otherwise leave the next test with purchase-only pickers
		// open.
		Util.purchased = false;
		// Clearing loaded keeps chart lists changed through this test's settings from carrying
		// into the next test.
		ColourChartManager.loaded = false;
	}

	static void open(PaintStudio ps, int button) {
		// The colour bucket is clicked first so that the picker's button is reached from the
		// colour menu.
		ps.findViewById(R.id.colourBucketLayout).performClick();
		ps.findViewById(button).performClick();
	}

	static ColourChart chart(String name) {
		return ColourChartManager.getByName(name, null);
	}

	@Test
	public void chartColourIsAppliedAndShownFullScreenUntilBack() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		// Index 3 is the fourth colour of the first finite chart, which the next assertion reads
		// back.
		Host.chartColour(ps, 3);
		ColourChart first = ColourChartManager.allChartsWithFiniteLists.get(0);
		assertEquals(first.getLinearColour(3).getColour(), ps.getSelectedLayer().layerColor);
		assertEquals(ps.getString(R.string.colourapplied), ShadowToast.getTextOfLatestToast());
		// The similar-colours row is expected to hold five swatches after a chart pick.
		assertEquals(5, ((ViewGroup) ps.findViewById(R.id.similarColoursContainer)).getChildCount());

		int children = ((ViewGroup) ps.findViewById(R.id.entirelayout)).getChildCount();
		// A long click on the main colour block adds one full-screen view to entirelayout, and
		// back removes it, so the child count returns to its starting value.
		ps.findViewById(R.id.mainColourSwap).performLongClick();
		assertEquals(children + 1, ((ViewGroup) ps.findViewById(R.id.entirelayout)).getChildCount());
		ps.onBackPressed();
		assertEquals(children, ((ViewGroup) ps.findViewById(R.id.entirelayout)).getChildCount());
	}

	@Test
	public void paintCodeBoxAsksForThePurchaseWhenNotPurchased() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		open(ps, R.id.paintCodesButton);
		EditText box = (EditText) ps.findViewById(R.id.enterCodeBox);
		// When not purchased, the box is disabled and holds the purchase prompt as its text, not
		// as a hint.
		assertFalse(box.isEnabled());
		assertEquals(ps.getString(R.string.purchasetotypeinapaintcode), box.getText().toString());
		box.performClick();
		// A click on the disabled box still opens an ACTION_VIEW intent for the purchase.
		assertEquals(Intent.ACTION_VIEW, shadowOf(ps).getNextStartedActivity().getAction());
	}

	@Test
	public void purchasedATypedPaintCodeAppliesThatCodesChartEntry() throws Exception {
		Util.purchased = true;
		MultiBrowser b = Host.browser();
		Intent studio = Host.newRoom(b, "Kitchen");
		PaintStudio ps = Host.studio(studio);
		Host.chartColour(ps, 0);
		open(ps, R.id.paintCodesButton);
		EditText box = (EditText) ps.findViewById(R.id.enterCodeBox);
		// Focus is set both on the view and in the shadow so the editor action finds the box as
		// the current focus.
		box.requestFocus();
		shadowOf(ps).setCurrentFocus(box);
		// The code is typed in lower case, yet the layer and the table both show "PMS 286", so
		// lookup ignores case and the stored code is upper-cased.
		box.setText("pms 286");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Layer l = ps.getSelectedLayer();
		assertEquals(chart("Pantone").CodeToInt("PMS 286"), l.layerColor);
		assertEquals("Pantone", l.colourChartName);
		assertEquals("PMS 286", l.chartColour.getCode());
		assertEquals("PMS 286", tableCode(ps, "Pantone"));
		// A code from a second chart then shows in that chart's own row of the table.
		box.setText("RAL 3000");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("RAL 3000", tableCode(ps, "RAL Classic"));
		Host.saveAndClose(b, studio, ps);
	}

	/** The code the paint code picker's table shows for chart. */
	static String tableCode(PaintStudio ps, String chart) {
		ViewGroup table = (ViewGroup) ps.findViewById(R.id.colourPickerStatsBox).findViewById(R.id.codesTable);
		for (int i = 0; i < table.getChildCount(); i++)
			if (((TextView) table.getChildAt(i).findViewById(R.id.chartNameBox)).getText().toString().trim().equals(chart))
				return ((TextView) table.getChildAt(i).findViewById(R.id.codeBox)).getText().toString();
		return null;
	}

	@Test
	public void theCodeTableShowsResenesCodeForTheColour() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		ColourChart resene = chart("Resene");
		// For each of three target colours, the RGB sliders are set, and the codes table must then
		// give the chart named in the assertion a valid code whose colour is near the target.
		for (int colour : new int[] {Color.rgb(0, 0, 255), Color.rgb(128, 128, 128), Color.rgb(0, 148, 240)}) {
			open(ps, R.id.rgbButton);
			// The RGB picker's bars, in order brushSizeSeekBar, seekBar2 and seekBar3, drive red,
			// green and blue, as the slider test below confirms.
			slide(ps, R.id.brushSizeSeekBar, R.id.rGBColourPicker1, Color.red(colour));
			slide(ps, R.id.seekBar2, R.id.rGBColourPicker1, Color.green(colour));
			slide(ps, R.id.seekBar3, R.id.rGBColourPicker1, Color.blue(colour));
			open(ps, R.id.paintCodesButton);
			String code = tableCode(ps, "Resene");
			assertTrue(code, resene.validCode(code));
			assertTrue(code, Host.near(colour, resene.CodeToInt(code)));
		}
	}

	@Test
	public void afterAChartChangeTheMainBlockAppliesTheColourItShows() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		// After picking index 40 from the first chart, the selector moves to the second chart; the
		// layout and idle let the main block redraw, and clicking it must apply the colour its
		// background now shows.
		Host.chartColour(ps, 40);
		Spinner charts = (Spinner) ps.findViewById(R.id.chartSelector);
		charts.setSelection(1);
		Host.layout(ps);
		ShadowLooper.idleMainLooper();
		TextView block = (TextView) ps.findViewById(R.id.mainColourSwap);
		block.performClick();
		assertEquals(((ColorDrawable) block.getBackground()).getColor(), ps.getSelectedLayer().layerColor);
	}

	@Test
	public void rgbAndHslSlidersSetTheColourAndTheirTexts() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		open(ps, R.id.rgbButton);
		slide(ps, R.id.brushSizeSeekBar, R.id.rGBColourPicker1, 255);
		slide(ps, R.id.seekBar2, R.id.rGBColourPicker1, 0);
		slide(ps, R.id.seekBar3, R.id.rGBColourPicker1, 0);
		assertEquals(Color.rgb(255, 0, 0), ps.getSelectedLayer().layerColor);
		// Red at 255 of 255 is shown as a percentage, "100%".
		assertEquals("100%", ((TextView) ps.findViewById(R.id.redTextBox)).getText().toString());

		open(ps, R.id.hslButton);
		// A hue of 120 is taken as green, so green must be the strongest channel in the result.
		slide(ps, R.id.hueBar, R.id.hSLPicker1, 120);
		int c = ps.getSelectedLayer().layerColor;
		assertTrue(Color.green(c) > Color.red(c) && Color.green(c) > Color.blue(c));
	}

	/** The person drags the picker's bar to progress. */
	static void slide(PaintStudio ps, int bar, int picker, int progress) {
		SeekBar s = (SeekBar) ps.findViewById(picker).findViewById(bar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(s).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(s);
		s.setProgress(progress);
		l.onProgressChanged(s, progress, true);
		l.onStopTrackingTouch(s);
	}

	@Test
	public void dropperTakesTheColourOfTheTouchedPixel() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		open(ps, R.id.dropperButton);
		// Tap points are given on a 400-wide scale and multiplied by IMAGE_WIDTH / 400; if
		// IMAGE_WIDTH were 800, s would be 2 and the tap would land at (640, 200), where the photo
		// is expected to show a colour near Host.DOOR.
		float s = ps.IMAGE_WIDTH / 400f;
		Host.tap(ps, 320 * s, 100 * s);
		assertTrue(Host.near(Host.DOOR, ps.getSelectedLayer().layerColor));
	}

	@Test
	public void otherRoomsAreHiddenUntilPurchased() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		open(ps, R.id.otherRoomsButton);
		// When not purchased, the room list is hidden and the text box shows the purchase message
		// instead.
		assertNotEquals(View.VISIBLE, ps.findViewById(R.id.stripeRoomPalette1).getVisibility());
		assertEquals(ps.getString(R.string.pleasepurchasefullversion), ((TextView) ps.findViewById(R.id.otherRoomsTextBox)).getText().toString());
	}

	@Test
	public void purchasedAColourIsTakenFromAnotherRoomsPainting() throws Exception {
		// The purchase flag is set before any screen opens, so the other-rooms picker is unlocked.
		Util.purchased = true;
		MultiBrowser b = Host.browser();
		Intent studio = Host.newRoom(b, "Kitchen");
		PaintStudio kitchen = Host.studio(studio);
		Host.chartColour(kitchen, 4);
		int kitchenColour = kitchen.getSelectedLayer().layerColor;
		Host.saveAndClose(b, studio, kitchen);

		PaintStudio ps = Host.studioOnNewRoom(b, "Hall");
		open(ps, R.id.otherRoomsButton);
		ListView rooms = (ListView) ps.findViewById(R.id.stripeRoomPalette1);
		// The room list fills in the background, so the test waits until both rooms are listed.
		Host.waitFor(() -> rooms.getAdapter().getCount() == 2);
		// The layout pass makes the ListView create its child rows, which the next check counts.
		Host.layout(ps);
		assertTrue(rooms.getChildCount() > 0);
		// The order of the rooms is not fixed, so Kitchen's position is looked up.
		int at = ((RoomEntry) rooms.getItemAtPosition(0)).getName().equals("Kitchen") ? 0 : 1;
		// A null view is allowed here: performItemClick still calls the list's item click listener
		// with the position.
		rooms.performItemClick(null, at, at);
		ListView paintings = (ListView) ps.findViewById(R.id.stripePaintingPalette1);
		assertEquals(1, paintings.getAdapter().getCount());
		paintings.performItemClick(null, 0, 0);
		ViewGroup palette = (ViewGroup) ps.findViewById(R.id.paintingPalette1);
		// The first swatch of the chosen painting's palette holds the colour saved in the kitchen.
		palette.getChildAt(0).performClick();
		assertEquals(kitchenColour, ps.getSelectedLayer().layerColor);
		rooms.performItemClick(null, 1 - at, 1 - at);
		// The other room, Hall, was never saved, so it lists no paintings.
		assertEquals(0, paintings.getAdapter().getCount());
	}

	@Test
	public void cameraColourIsCommittedWhenTheSurfaceListIsTouched() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		open(ps, R.id.cameraButton);
		View toggle = ps.findViewById(R.id.cameraToggleButton);
		toggle.performClick();
		assertTrue(ps.cpc.cameraActive());
		// The picker's camera is read from its private "camera" field so the test can feed it a
		// frame.
		Camera camera = ReflectionHelpers.getField(ps.findViewById(R.id.cameraColourPicker1), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame uses the NV21 size: a w·h luma plane followed by w·h/2 interleaved chroma
		// bytes; a 640 by 480 preview gives 307,200 + 153,600 = 460,800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 200);
		// Luma 200 with neutral chroma 128 decodes to the grey rgb(200, 200, 200).
		java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);

		View surfaces = ps.findViewById(R.id.layerManagerWidget1);
		// Touching the surface list commits the camera colour to the layer and switches the camera
		// off.
		surfaces.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(Color.rgb(200, 200, 200), ps.getSelectedLayer().layerColor);
		assertFalse(ps.cpc.cameraActive());
	}

	@Test
	public void coloursWorkOnTheChartsReloadedAfterTheSettings() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		Host.chartColour(ps, 1);
		shadowOf(ps).clickMenuItem(R.id.studiosettingsitem);
		Intent settings = shadowOf(ps).getNextStartedActivityForResult().intent;
		// The preference is changed before the result comes back, as if the person had unticked it
		// on the settings screen.
		PreferenceManager.getDefaultSharedPreferences(ps).edit().putBoolean("pantone", false).commit();
		shadowOf(ps).receiveResult(settings, 0, null);
		// Charts reload in the background after the result, and BUSYMODE clears once they have
		// loaded.
		Host.waitFor(() -> !ps.gui.BUSYMODE);
		assertNull(chartOrNull("Pantone"));
		ps.findViewById(R.id.colourmenubackbutton).performClick();
		Host.chartColour(ps, 2);
		// Index 2 now refers to the reloaded list, whose first chart is checked here.
		assertEquals(ColourChartManager.allChartsWithFiniteLists.get(0).getLinearColour(2).getColour(), ps.getSelectedLayer().layerColor);
	}

	@Test
	public void aSurfaceKeepsItsChartWhenTheChartIsTurnedOffInTheSettings() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		Host.chartColour(ps, 2);
		ColourChart used = ColourChartManager.allChartsWithFiniteLists.get(0);
		shadowOf(ps).clickMenuItem(R.id.studiosettingsitem);
		Intent settings = shadowOf(ps).getNextStartedActivityForResult().intent;
		// This turns off the key of the first chart, which is the one the layer's colour came
		// from.
		PreferenceManager.getDefaultSharedPreferences(ps).edit().putBoolean("raldesign", false).commit();
		shadowOf(ps).receiveResult(settings, 0, null);
		Host.waitFor(() -> !ps.gui.BUSYMODE);
		open(ps, R.id.browserButton);
		// The chart stays in the list because a surface still uses it, and the layer keeps the
		// same colour.
		assertEquals(used.getName(), chartOrNull(used.getName()).getName());
		assertEquals(used.getLinearColour(2).getColour(), ps.getSelectedLayer().layerColor);
	}

	/**
	 * A linear search by exact name over the finite charts only, giving null when the name is
	 * absent.
	 */
	static ColourChart chartOrNull(String name) {
		for (ColourChart c : ColourChartManager.allChartsWithFiniteLists)
			if (c.getName().equals(name))
				return c;
		return null;
	}
}
