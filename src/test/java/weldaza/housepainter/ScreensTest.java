/*
 * Robolectric tests for screens opened from the main menu (settings, help and about) and for the
 * TNG browser's title. The settings test reads every checkbox's key and default, changes three of
 * them and checks their effects once the browser gets the result: a chart is gone, the studio
 * image is 1066 wide and high-quality rendering is on. The @After clears ColourChartManager.loaded
 * so the next test loads charts from its own preferences.
 */
package weldaza.housepainter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

import weldaza.housepainter.browsesystem.MultiBrowser;
import weldaza.housepainter.browsesystem.MultiBrowserTNG;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;
import weldaza.housepainter.help.Help;
import weldaza.housepainter.paintstudio.PaintStudio;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@After
	public void chartsAsThePrefsSay() {
		ColourChartManager.loaded = false;
	}

	@Test
	public void settingsShowEveryKeyWithTheCodesDefaultsAndTakeEffectOnReturn() throws Exception {
		MultiBrowser b = Host.browser();
		shadowOf(b).clickMenuItem(R.id.mainsettingsitem);
		Intent opened = shadowOf(b).getNextStartedActivityForResult().intent;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			// Every preference on the screen is cast to CheckBoxPreference, so a preference of any
			// other type fails here with ClassCastException.
			CheckBoxPreference p = (CheckBoxPreference) screen.getPreference(i);
			shown.append(p.getKey()).append(p.isChecked() ? "+ " : "- ");
		}
		// Each key is followed by "+ " when checked and "- " when not, so this string fixes both
		// the order of the keys and their defaults.
		assertEquals("paintdirectlyfromimport+ highqualityrendering- directionarrows- zoombuttons- showpadlock+ allowhires- raldesign+ pantone+ benjaminmoore+ rgb+ dulux+ resenetotalcode+ bs5252+ ralclassic+ html- ", shown.toString());

		((CheckBoxPreference) screen.findPreference("ralclassic")).setChecked(false);
		((CheckBoxPreference) screen.findPreference("allowhires")).setChecked(true);
		((CheckBoxPreference) screen.findPreference("highqualityrendering")).setChecked(true);
		// A cancelled result is enough for the browser to apply the changed settings.
		shadowOf(b).receiveResult(opened, Activity.RESULT_CANCELED, null);
		// allCharts is checked, not only the finite ones, so the chart must be gone from both.
		for (ColourChart c : ColourChartManager.allCharts)
			assertFalse(c.getName().equals("RAL Classic"));

		PaintStudio ps = Host.studioOnNewRoom(b, "Kitchen");
		// With allowhires on, the studio works at an image width of 1066, and high-quality
		// rendering gives it hiDetailLuma.
		assertEquals(1066, ps.IMAGE_WIDTH);
		assertTrue(ps.HIGH_QUALITY && ps.hiDetailLuma != null);
	}

	@Test
	public void helpShowsFourTabsOfPagesFromTheAssets() throws Exception {
		MultiBrowser b = Host.browser();
		shadowOf(b).clickMenuItem(R.id.mainhelpitem);
		Help help = Robolectric.buildActivity(Help.class, shadowOf(b).getNextStartedActivity()).setup().get();
		for (String tab : new String[] { "Getting Started", "First Painting", "Managing Paintings", "Advanced Tips" }) {
			// Each tab's content is an intent, and its activity is built from the class named in
			// the intent's component.
			Intent page = shadowOf(shadowOf(help.getTabHost()).getSpecByTag(tab)).getContentAsIntent();
			Activity a = Robolectric.buildActivity(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page).setup().get();
			String url = shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
			try (InputStream in = a.getAssets().open(url.substring("file:///android_asset/".length()))) {
				assertTrue(url, new Scanner(in).useDelimiter("\\A").next().contains("<h2>" + tab + "</h2>"));
			}
		}
	}

	@Test
	public void aboutShowsTheAboutText() throws Exception {
		MultiBrowser b = Host.browser();
		shadowOf(b).clickMenuItem(R.id.mainaboutitem);
		About about = Robolectric.buildActivity(About.class, shadowOf(b).getNextStartedActivity()).setup().get();
		assertEquals(about.getString(R.string.about), about.getTitle().toString());
		// The about page is passed in with loadData, not loaded from a URL, so the test reads the
		// data that was given.
		String shown = shadowOf((WebView) about.findViewById(R.id.webView1)).getLastLoadData().data;
		// The string is compared in its HTML-encoded form, because characters such as & appear
		// encoded in the page data.
		assertTrue(shown.contains(android.text.TextUtils.htmlEncode(about.getString(R.string.abouthousepainter))));
	}

	@Test
	public void tngBrowserOpensWithItsTitle() throws Exception {
		// The intent is explicit, naming the package and class, so it builds the TNG browser
		// directly.
		Intent explicit = new Intent().setClassName("weldaza.housepainter", MultiBrowserTNG.class.getName());
		MultiBrowserTNG tng = Robolectric.buildActivity(MultiBrowserTNG.class, explicit).setup().get();
		assertEquals(tng.getString(R.string.app_name), tng.getTitle().toString());
	}
}
