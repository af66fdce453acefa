/*
 * Activity that hosts the browser layout and uses a shorter title on small portrait screens.
 */
package weldaza.housepainter.browsesystem;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;

public class MultiBrowserTNG extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Path gets the context before the layout is inflated, so views created during inflation
        // can already use it.
        Path.setContext(this);
		setContentView(R.layout.multibrowsertng);
        if (Util.Portrait(this) && Util.SmallScreen(this))
        {
            setTitle(R.string.app_name_short);
        }
        else setTitle(R.string.app_name);
	}

}
