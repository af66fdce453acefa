/*
 * Shows the about screen: a web view filled with two app strings, each HTML-escaped and wrapped in
 * its own paragraph.
 */
package weldaza.housepainter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * The about screen, opened from the main and studio menus.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutlayout);
		setTitle(R.string.about);
		// Escaping keeps any angle brackets or ampersands in the strings from being read as
		// markup.
		String html = "<html><body><p>" + TextUtils.htmlEncode(getString(R.string.abouthousepainter)) + "</p><p>"
				+ TextUtils.htmlEncode(getString(R.string.copyrightblurb)) + "</p></body></html>";
		((WebView) findViewById(R.id.webView1)).loadData(html, "text/html", "utf-8");
	}
}
