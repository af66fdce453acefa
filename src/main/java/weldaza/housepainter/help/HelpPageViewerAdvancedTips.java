/*
 * Shows the fixed asset help_advanced_tips.php in the layout's WebView, ignoring intent extras and
 * using .php instead of the .html suffix that HelpPageViewer uses.
 */
package weldaza.housepainter.help;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import weldaza.housepainter.R;

public class HelpPageViewerAdvancedTips extends Activity {

	protected void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.helppagelayout);
		
		 WebView w=(WebView) findViewById(R.id.webView1);
		 
		 String htmltoload="advanced_tips";
		 
		 w.loadUrl("file:///android_asset/help_"+htmltoload+".php");
	}
}
