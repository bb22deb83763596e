/*
 * Preference screen whose entries come entirely from the settings_web XML resource, loaded when
 * the fragment is created.
 */
package com.solbebex.today2l;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class PrefWebFrame extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings_web);
    }
}
