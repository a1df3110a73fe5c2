/*
 * Shows the preferences of R.xml.settings, which store their values in the default shared
 * preferences.
 */
package sk.torsara.webstart;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The list preference "order" that MyDatabaseHelper.OrderBy reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the older activity-level API rather than a PreferenceFragment, which is why the
		// deprecation warning is suppressed.
		addPreferencesFromResource(R.xml.settings);
	}
}
