/*
 * Launches the app through Phone.launch and checks what MainActivity shows, once on the default
 * tab and once on a stored tab index of 1. Both tests put Milk on the board first. The second test
 * therefore proves the screen follows the stored tab rather than whatever data exists.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher intent opens SplashActivity, which opens the main screen with the stored tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @Test
    public void startShowsTitleClockTabsAndTheBoardRow() {
        Dbs dbs = new Dbs();
        TDbLse item = new TDbLse("Milk");
        item.ant = "2 bottles";
        dbs.mtb_addRec(dbs.lse_addRec(item));

        MainActivity main = Phone.launch();

        assertEquals("Today2L", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llayCal).getVisibility());
        // Only the length is fixed here: the label must hold exactly two characters.
        assertTrue(((TextView) main.findViewById(R.id.lblDay)).getText().length() == 2);
        assertEquals("List", ((TextView) main.findViewById(R.id.lblLvwMtb)).getText().toString());
        assertEquals("Notes", ((TextView) main.findViewById(R.id.lblLvwMsn)).getText().toString());
        assertEquals("Cards", ((TextView) main.findViewById(R.id.lblLvwMtc)).getText().toString());
        ListView lvw = main.findViewById(R.id.lvw);
        assertEquals(View.VISIBLE, lvw.getVisibility());
        // There is exactly one child because the board holds only the Milk row added above.
        assertEquals(1, lvw.getChildCount());
        assertEquals("Milk", ((TextView) lvw.getChildAt(0).findViewById(R.id.item_cap)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.lblMsg).getVisibility());
    }

    @Test
    public void startOnStoredEmptyNotesTabShowsNoData() {
        // The preference key is the activity's simple name, the same "MainActivity" string that
        // NotesTest writes directly.
        AppPrefs.app_savePrefInt(MainActivity.class.getSimpleName(), MainActivity.PREFS_LVWBAR_CIND, 1);
        new Dbs().mtb_addRec(new Dbs().lse_addRec(new TDbLse("Milk")));

        MainActivity main = Phone.launch();

        // The tab labels and the test name place Notes second, at index 1. With no notes stored,
        // the list is hidden and the message takes its place.
        assertEquals(View.GONE, main.findViewById(R.id.lvw).getVisibility());
        TextView msg = main.findViewById(R.id.lblMsg);
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals("No data", msg.getText().toString());
    }
}
