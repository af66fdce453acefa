/*
 * Checks the main browser's first screen with no rooms: both import buttons, the buy button and
 * the empty-rooms view are shown, and the finite colour charts are loaded in a fixed order with
 * six colours each. find walks the window's view tree to locate the empty-rooms view by its class.
 */
package weldaza.housepainter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import weldaza.housepainter.browsesystem.MultiBrowser;
import weldaza.housepainter.browsesystem.NoRoomsYetView;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void startsEmptyWithImportButtonsBuyButtonAndChartsLoaded() {
		MultiBrowser browser = Robolectric.setupActivity(MultiBrowser.class);
		// Idling the main looper runs posted work before the visibility and chart checks.
		ShadowLooper.idleMainLooper();

		assertTrue(browser.findViewById(R.id.snapPhotoButton).isShown());
		assertTrue(browser.findViewById(R.id.importPhotoButton).isShown());
		assertTrue(browser.findViewById(R.id.buymebutton).isShown());
		assertTrue(find(browser.getWindow().getDecorView(), NoRoomsYetView.class).isShown());

		List<String> charts = new ArrayList<String>();
		for (ColourChart c : ColourChartManager.allChartsWithFiniteLists)
			charts.add(c.getName() + ":" + c.totalColours());
		// Each entry is name:count, so this string fixes the order of the charts, their names and
		// six colours apiece; adding, dropping or reordering a chart changes it.
		assertEquals("[RAL Design:6, Pantone:6, Benjamin Moore:6, Dulux:6, British Standard 5252:6, RAL Classic:6]", charts.toString());
	}

	/**
	 * Depth-first and pre-order: v itself is tested first, so the root can match, then each child
	 * in index order. The first match wins, and null comes back when nothing in the tree is of
	 * that type.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
