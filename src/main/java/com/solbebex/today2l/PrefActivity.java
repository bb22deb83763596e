package com.solbebex.today2l;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The main settings (clock panel, sizes, cards, menu, camera method, widget). They are stored in
 * the default preferences that main_set and oawid_set read.
 */
public class PrefActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_main);
    }
}
