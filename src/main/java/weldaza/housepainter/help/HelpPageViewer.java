/*
 * Shows a help page in the layout's WebView, loading the asset help_<extra>.html named by the
 * "htmltoload" intent extra; a missing extra concatenates as "help_null.html".
 */
package weldaza.housepainter.help;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import weldaza.housepainter.R;

public class HelpPageViewer extends Activity {


	protected void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.helppagelayout);
		
		 WebView w=(WebView) findViewById(R.id.webView1);
		 
		 String htmltoload=getIntent().getStringExtra("htmltoload");
		 
		 w.loadUrl("file:///android_asset/help_"+htmltoload+".html");
	}
}
