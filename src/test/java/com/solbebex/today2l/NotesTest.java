/*
 * Before each test, opens MainActivity on tab index 1, then creates notes through the mm_new_item
 * menu item and the "MainActivity_note" dialog. The first test checks caption order and that a
 * note made only of blanks is not stored. The second takes one pair of notes through edit,
 * preview, font change, double tap, delete from the menu and delete by swipe. main and lvw are set
 * in start and then read by newNote and both tests.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

/**
 * New notes through the editor, and a note's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private MainActivity main;
    private ListView lvw;

    @Before
    public void start() {
        Ui.grantStorage();
        // Storing tab 1 before launch makes the main list show notes from the start.
        AppPrefs.app_savePrefInt("MainActivity", MainActivity.PREFS_LVWBAR_CIND, 1);
        main = Phone.launch();
        lvw = main.findViewById(R.id.lvw);
    }

    private void newNote(String cap, String ant) {
        Shadows.shadowOf(main).clickMenuItem(R.id.mm_new_item);
        Ui.idle();
        DialogFragment dlg = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity_note");
        assertNotNull(dlg);
        ((EditText) dlg.getView().findViewById(R.id.ed_ant)).setText(ant);
        Ui.typeAndOk(main, "MainActivity_note", R.id.ed_cap, cap);
    }

    @Test
    public void newNotesShowInCaptionOrderAndBlankOnesAddNothing() {
        newNote("Zoo", "animals");
        // An empty caption is replaced by AppMisc.makeAutoCaption of the body, and that caption
        // sorts ahead of "Zoo".
        newNote("", "buy milk and bread today");
        // A caption and body of only spaces store nothing, as the count of 2 below shows.
        newNote("  ", " ");
        assertEquals(AppMisc.makeAutoCaption("buy milk and bread today") + "|Zoo|", Ui.texts(lvw, R.id.item_cap));
        ArrayList<TDbMsn> stored = DbrTools.dbs_getMsnList();
        assertEquals(2, stored.size());
        assertTrue(lvw.getChildAt(0).getBackground() != null);
    }

    @Test
    public void longPressEditsPreviewsAndDeletesAfterYes() {
        newNote("Alpha", "first");
        newNote("Beta", "second");

        Ui.longPress(lvw, 100, Ui.rowY(lvw, 0));
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Edit");
        DialogFragment dlg = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity_note");
        assertEquals("Alpha", ((EditText) dlg.getView().findViewById(R.id.ed_cap)).getText().toString());
        Ui.typeAndOk(main, "MainActivity_note", R.id.ed_cap, "Gamma");
        // Renaming Alpha to Gamma moves it after Beta.
        assertEquals("Beta|Gamma|", Ui.texts(lvw, R.id.item_cap));
        Ui.longPress(lvw, 100, Ui.rowY(lvw, 0));
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Edit");
        Ui.typeAndOk(main, "MainActivity_note", R.id.ed_cap, "BETA");
        assertEquals("BETA|Gamma|", Ui.texts(lvw, R.id.item_cap));
        // After its edit, the row at index 0 has papaya_whip as its background color.
        assertEquals(AppColor.getColorFromRes("papaya_whip"), ((ColorDrawable) lvw.getChildAt(0).getBackground()).getColor());

        // Row 1 is now Gamma and still holds Alpha's body "first", so an edit changes the caption
        // but keeps the body.
        Ui.longPress(lvw, 100, Ui.rowY(lvw, 1));
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Preview");
        TvwDlg tvw = Ui.shown(main, TvwDlg.class);
        assertEquals("first", ((TextView) tvw.getView().findViewById(R.id.tvw_ant)).getText().toString());
        tvw.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // One VOLUME_UP press in the preview stores "18" as the preview text size preference.
        assertEquals("18", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_tvw_text_fnt_sz", ""));
        tvw.dismiss();
        Ui.idle();

        // A double tap on row 0 (BETA) opens the same preview without going through the menu.
        Ui.doubleTap(lvw, 100, Ui.rowY(lvw, 0));
        assertEquals("second", ((TextView) Ui.shown(main, TvwDlg.class).getView().findViewById(R.id.tvw_ant)).getText().toString());
        Ui.shown(main, TvwDlg.class).dismiss();
        Ui.idle();

        Ui.longPress(lvw, 100, Ui.rowY(lvw, 0));
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Delete");
        // There are still two notes: choosing Delete removes nothing until the confirmation is
        // answered.
        assertEquals(2, DbrTools.dbs_getMsnList().size());
        Ui.yes();
        Ui.wait(1000);
        assertEquals("Gamma|", Ui.texts(lvw, R.id.item_cap));
        assertEquals(1, DbrTools.dbs_getMsnList().size());

        // Swiping the last row asks for confirmation in a popup. After yes, no notes remain, the
        // list is no longer shown and no preview is left open.
        Ui.swipe(lvw, Ui.rowY(lvw, 0), true);
        assertTrue(Ui.popup().isShowing());
        Ui.yes();
        Ui.wait(1000);
        assertEquals(0, DbrTools.dbs_getMsnList().size());
        assertFalse(lvw.isShown());
        assertNull(Ui.dialog(main, TvwDlg.class));
    }
}
