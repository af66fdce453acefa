/*
 * Robolectric tests of the studio's tools: the wand, the brush and eraser, the fixed-size brush,
 * RGB colour sliders and colour undo. Positions are given in the 400x300 units of the test photo
 * and scaled by IMAGE_WIDTH / 400 to image pixels. The count, area and has helpers read a layer's
 * allPixels bitmask over such rectangles, and stroke sends a finger drag as touch events. Most
 * tests fill or paint through Host and then compare pixel counts with the area expected.
 */
package weldaza.housepainter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import weldaza.housepainter.browsesystem.MultiBrowser;
import weldaza.housepainter.browsesystem.Path;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.paintstudio.PaintStudio;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/** The layer's pixels inside a rectangle given in the test photo's 400x300 units. */
	static int count(PaintStudio ps, Layer l, int x0, int y0, int x1, int y1) {
		// Both corners are scaled and truncated the same way as in area, so a fully covered
		// rectangle gives exactly equal numbers. For example, with IMAGE_WIDTH 800 (s = 2), the
		// strip (0,5)-(1,215) covers x 0..1 and y 10..429, which is 2 * 420 = 840 pixels.
		float s = ps.IMAGE_WIDTH / 400f;
		int n = 0;
		for (int y = (int) (y0 * s); y < (int) (y1 * s); y++)
			for (int x = (int) (x0 * s); x < (int) (x1 * s); x++)
				if (l.allPixels.get(y * ps.IMAGE_WIDTH + x))
					n++;
		return n;
	}

	static int area(PaintStudio ps, int x0, int y0, int x1, int y1) {
		float s = ps.IMAGE_WIDTH / 400f;
		return ((int) (x1 * s) - (int) (x0 * s)) * ((int) (y1 * s) - (int) (y0 * s));
	}

	static boolean has(PaintStudio ps, Layer l, int x, int y) {
		// One test-photo unit can span several image pixels when s > 1. The point counts as
		// painted if any of them is set.
		return count(ps, l, x, y, x + 1, y + 1) > 0;
	}

	/** A finger drawn from (x0,y) to (x1,y), in the test photo's units. */
	static void stroke(PaintStudio ps, int x0, int x1, int y) {
		float s = ps.IMAGE_WIDTH / 400f;
		Host.touch(ps, MotionEvent.ACTION_DOWN, x0 * s, y * s);
		// Moves come every 25 units and may stop short of x1; the final up event at x1 ends the
		// stroke there. For 20..380 the moves fall at 20, 45, …, 370, and the up is at 380.
		for (int x = x0; x <= x1; x += 25)
			Host.touch(ps, MotionEvent.ACTION_MOVE, x * s, y * s);
		Host.touch(ps, MotionEvent.ACTION_UP, x1 * s, y * s);
	}

	@Test
	public void wandFillsTheTappedRegionAndNotItsNeighbour() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		Host.wand(ps, 100, 100);
		Layer wall = ps.getSelectedLayer();
		// At least 98% of the 250x220 region must be filled. Its pixel area grows with s², which
		// covers images larger than the test photo.
		assertTrue(count(ps, wall, 0, 0, 250, 220) > 0.98 * 250 * 220 * Math.pow(ps.IMAGE_WIDTH / 400f, 2));
		// The strip along the photo's left edge must be filled in full, so the fill reaches the
		// image border.
		assertEquals(area(ps, 0, 5, 1, 215), count(ps, wall, 0, 5, 1, 215));
		// Nothing to the right of x 250 or below y 220 may be filled.
		assertEquals(0, count(ps, wall, 250, 0, 400, 220) + count(ps, wall, 0, 220, 400, 300));
	}

	@Test
	public void brushPaintsAlongTheStrokeEraserTakesItAwayAndUndoBringsItBack() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		Layer floor = ps.getSelectedLayer();
		ps.findViewById(R.id.brushLayout).performClick();
		stroke(ps, 20, 380, 260);
		assertTrue(has(ps, floor, 20, 260) && has(ps, floor, 200, 260) && has(ps, floor, 380, 260));
		// A horizontal brush stroke at y 260 leaves the area above y 215 untouched.
		assertEquals(0, count(ps, floor, 0, 0, 400, 215));
		stroke(ps, 20, 380, 290);
		assertTrue(has(ps, floor, 200, 290));

		ps.findViewById(R.id.eraserLayout).performClick();
		stroke(ps, 20, 200, 260);
		assertFalse(has(ps, floor, 20, 260) || has(ps, floor, 150, 260));
		assertTrue(has(ps, floor, 380, 260));

		// Three undos are tested in turn. The first brings back the erased part and the second
		// removes the second stroke. The third reports "Cannot Undo" and keeps the first stroke.
		shadowOf(ps).clickMenuItem(R.id.studioundoitem);
		Host.waitFor(() -> !ps.gui.BUSYMODE);
		assertTrue(has(ps, ps.getSelectedLayer(), 20, 260));
		shadowOf(ps).clickMenuItem(R.id.studioundoitem);
		Host.waitFor(() -> !ps.gui.BUSYMODE);
		assertFalse(has(ps, ps.getSelectedLayer(), 200, 290));
		shadowOf(ps).clickMenuItem(R.id.studioundoitem);
		Host.waitFor(() -> !ps.gui.BUSYMODE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot Undo"));
		assertTrue(has(ps, ps.getSelectedLayer(), 200, 260));
	}

	@Test
	public void fixedSizeBrushPaintsItsSquareAcrossColours() throws Exception {
		PaintStudio ps = Host.studioOnNewRoom(Host.browser(), "Kitchen");
		ps.findViewById(R.id.brushLayout).performClick();
		// A long press on the toggle shows the brush size picker, and its real size gives the side
		// of the square checked below.
		ps.findViewById(R.id.toggleButton1).performLongClick();
		assertTrue(ps.findViewById(R.id.brushSizePicker).isShown());
		float s = ps.IMAGE_WIDTH / 400f;
		// A tap on the line at y 220 must paint on both sides of it, so the square crosses the
		// colour boundary there.
		Host.tap(ps, 100 * s, 220 * s);
		Layer l = ps.getSelectedLayer();
		int side = ps.gui.brushSizePicker.realBrushSize();
		assertTrue(count(ps, l, 90, 200, 110, 219) > 0 && count(ps, l, 90, 221, 110, 240) > 0);
		// The painted count must lie between (side-2)² and (side+2)², which allows a pixel of edge
		// on each side.
		assertTrue(l.pixelCount >= (side - 2) * (side - 2) && l.pixelCount <= (side + 2) * (side + 2));
	}

	@Test
	public void aWhiteWallIsRenderedInItsPaintColour() throws Exception {
		MultiBrowser b = Host.browser();
		// A plain white 400x300 JPEG is imported as a bathroom photo, so only the paint colour can
		// make the render match WALL.
		Bitmap white = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		white.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		Host.takePhoto(b, jpeg.toByteArray());
		Host.runImporter(b, "Bathroom");
		Intent studio = shadowOf(b).getNextStartedActivityForResult().intent;
		PaintStudio ps = Host.studio(studio);
		Host.wand(ps, 100, 100);
		PickerTest.open(ps, R.id.rgbButton);
		// Each slider is set to one component of WALL, in red, green, blue order.
		PickerTest.slide(ps, R.id.brushSizeSeekBar, R.id.rGBColourPicker1, Color.red(Host.WALL));
		PickerTest.slide(ps, R.id.seekBar2, R.id.rGBColourPicker1, Color.green(Host.WALL));
		PickerTest.slide(ps, R.id.seekBar3, R.id.rGBColourPicker1, Color.blue(Host.WALL));
		Host.saveAndClose(b, studio, ps);
		Bitmap render = BitmapFactory.decodeFile(Path.Painting(0, 0, 0) + "/rendered.png");
		assertTrue(Host.near(Host.WALL, render.getPixel(render.getWidth() / 2, render.getHeight() / 2)));
	}

	@Test
	public void colourChangeUndoneThenSavedOpensAgainWithTheEarlierColour() throws Exception {
		MultiBrowser b = Host.browser();
		Intent studio = Host.newRoom(b, "Kitchen");
		PaintStudio ps = Host.studio(studio);
		Host.wand(ps, 100, 100);
		Host.chartColour(ps, 1);
		int first = ps.getSelectedLayer().layerColor;
		Host.chartColour(ps, 2);
		assertTrue(first != ps.getSelectedLayer().layerColor);
		// A single undo returns the layer colour and the colour shown on the chart to the first
		// choice, and the reopened painting must keep it.
		shadowOf(ps).clickMenuItem(R.id.studioundoitem);
		Host.waitFor(() -> !ps.gui.BUSYMODE);
		assertEquals(first, ps.getSelectedLayer().layerColor);
		assertEquals(first, ps.getSelectedLayer().chartColour.getColour());
		Host.saveAndClose(b, studio, ps);

		b.findViewById(R.id.backForwardPaintGallery1).performClick();
		b.findViewById(R.id.editPaintingB).performClick();
		PaintStudio again = Host.studio(shadowOf(b).getNextStartedActivityForResult().intent);
		assertEquals(first, again.getAllLayers()[0].layerColor);
	}
}
