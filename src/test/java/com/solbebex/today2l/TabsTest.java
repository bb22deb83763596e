/*
 * Checks that tapping a tab switches the main list and stores the tab's index under
 * MainActivity.PREFS_LVWBAR_CIND. It also checks that the volume keys change only the current
 * tab's font-size preferences, which redraw the list. One msn record is stored before launch so
 * the list has a row to measure.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tab tap switches the list and is stored; volume keys step the current tab's sizes.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void tabTapSwitchesAndStoresAndVolumeKeysStepSizes() {
        Dbs dbs = new Dbs();
        // The record is added before launch, so the first load of the list already contains it.
        dbs.msn_addRec(new TDbMsn("Plan"));
        MainActivity main = Phone.launch();

        main.findViewById(R.id.btnLvwMsn).performClick();
        Ui.idle();
        // The msn tab is stored as index 1.
        assertEquals(1, AppPrefs.app_loadPrefInt("MainActivity", MainActivity.PREFS_LVWBAR_CIND));
        ListView lvw = main.findViewById(R.id.lvw);
        assertEquals("Plan", ((TextView) lvw.getChildAt(0).findViewById(R.id.item_cap)).getText().toString());

        // One volume-up press stores title 22 and text 18 as strings.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Ui.idle();
        assertEquals("22", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_notes_title_fnt_sz", ""));
        assertEquals("18", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_notes_text_fnt_sz", ""));
        TextView cap = lvw.getChildAt(0).findViewById(R.id.item_cap);
        // Shown sizes are sp times scaledDensity, so the row was redrawn with the new title size.
        assertEquals(22f * main.getResources().getDisplayMetrics().scaledDensity, cap.getTextSize(), 0.5f);

        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Two steps down from 22 land on 18.
        assertEquals("18", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_notes_title_fnt_sz", ""));
        // The list tab's key stays unset, so only the current tab's sizes change.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_list_title_fnt_sz", ""));

        main.findViewById(R.id.btnLvwMtc).performClick();
        Ui.idle();
        // The Mtc tab is stored as index 2; with no records it shows "No data".
        assertEquals(2, AppPrefs.app_loadPrefInt("MainActivity", MainActivity.PREFS_LVWBAR_CIND));
        TextView msg = main.findViewById(R.id.lblMsg);
        assertEquals("No data", msg.getText().toString());
    }
}
