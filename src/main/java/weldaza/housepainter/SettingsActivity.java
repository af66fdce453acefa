/*
 * Opens the settings screen, whose preferences are built from the mainsettings XML resource when
 * the activity is created.
 */
package weldaza.housepainter;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mainsettings);

	}

	
}
