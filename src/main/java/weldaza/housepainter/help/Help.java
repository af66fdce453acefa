/*
 * Builds a tabbed help screen with four tabs, each hosting its own page activity launched through
 * an intent.
 */
package weldaza.housepainter.help;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

import weldaza.housepainter.R;

public class Help extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helplayout);
        
		loadTabWithFile("Getting Started",null,HelpPageViewerGettingStarted.class);
		loadTabWithFile("First Painting",null,HelpPageViewerFirstPainting.class);
		loadTabWithFile("Managing Paintings",null,HelpPageViewerManagingPaintings.class);
		loadTabWithFile("Advanced Tips",null,HelpPageViewerAdvancedTips.class);
		
	}
	
    /**
     * Uses name as both the tab tag and its label; drawable may be null, as every call here
     * passes.
     */
    void loadTabWithFile(String name,Drawable drawable,Class loadClass)
    {
	   	 Intent i = new Intent(this, loadClass);
	        // Each tab's content activity is started as a separate task that is kept out of the
	        // recent-apps list.
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
	        	       Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
	        	       Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	        
	        TabHost mTabHst = getTabHost();
	        mTabHst.addTab(mTabHst.newTabSpec(name)
	          .setIndicator(name,drawable) 
	          .setContent(i));
    }

    protected void onStart(){
        super.onStart();
    }
 
    protected void onStop(){
       super.onStop();
    }
  
    
}
