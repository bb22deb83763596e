/*
 * Drives the List items dialog end to end on a launched MainActivity, with data seeded straight
 * through Dbs. The seed is one grouped red picture, one ungrouped gray picture, fifteen more
 * groups with a blue picture each, and Bread already on the board. The test then adds cheese,
 * renames Bread, gives it the red picture, opens and closes its enlarged icon, raises the title
 * font and deletes it. After each step it checks the dialog rows, the stored records and the main
 * screen's board. The steps must run in this order because each relies on the rows the previous
 * one left.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Side menu -> List items: new, edit, picture and delete, with the board following.
 */
@RunWith(RobolectricTestRunner.class)
public class ListItemsTest {

    @Test
    public void itemsAreAddedEditedGivenAPictureAndDeletedWithTheBoardFollowing() {
        Dbs dbs = new Dbs();
        String sec = dbs.sec_addRec(new TDbSec("", 1, "Food"));
        // The red rid is kept so the test can later confirm that tapping the first picture of Food
        // stores exactly this one.
        String red = dbs.img_addRec(new TDbImg("", sec, "Red", 0, Ui.png(0xFFFF0000, 64)));
        dbs.mtb_addRec(dbs.lse_addRec(new TDbLse("Bread")));
        dbs.img_addRec(new TDbImg("", "", "Gray", 0, Ui.png(0xFF808080, 64)));
        // Letters a to o give fifteen extra groups, so the picture chooser has many sections to
        // move through.
        for (char c = 'a'; c < 'p'; c++)
            dbs.img_addRec(new TDbImg("", dbs.sec_addRec(new TDbSec("", 1, "Zone " + c)), "Blue", 0, Ui.png(0xFF0000FF, 64)));
        Ui.grantStorage();
        MainActivity main = Phone.launch();
        ListView board = main.findViewById(R.id.lvw);

        Ui.pick(Ui.openSideMenu(main), "List items");
        LseDlg items = Ui.shown(main, LseDlg.class);
        ListView lvw = items.getView().findViewById(R.id.lvw);
        items.getView().findViewById(R.id.btnRight).performClick();
        Ui.idle();
        // The note dialog is found by its tag so its body field can be filled before the caption
        // is typed and confirmed.
        DialogFragment note = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LseDlg_note");
        ((EditText) note.getView().findViewById(R.id.ed_ant)).setText("green");
        Ui.typeAndOk(main, "LseDlg_note", R.id.ed_cap, "cheese");
        assertEquals("Bread|cheese|", Ui.texts(lvw, R.id.item_cap));
        assertEquals(2, DbrTools.dbs_getLseList().size());

        Ui.longPress(lvw.getChildAt(0), 200, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Edit");
        Ui.typeAndOk(main, "LseDlg_note", R.id.ed_cap, "Wholemeal bread");
        // "cheese" now sorts before "Wholemeal bread" even though 'W' comes before 'c' in
        // character codes, so the rows are ordered without regard to case.
        assertEquals("cheese|Wholemeal bread|", Ui.texts(lvw, R.id.item_cap));
        // The main screen's board row shows the new caption, so editing an item here updates the
        // board too.
        assertEquals("Wholemeal bread|", Ui.texts(board, R.id.item_cap));

        Ui.longPress(lvw.getChildAt(1), 200, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Picture");
        CImgDlg pictures = Ui.shown(main, CImgDlg.class);
        ListView sections = pictures.getView().findViewById(R.id.lvw);
        for (String section : new String[] {"Zone k", "Unsorted"})
            assertEquals(section, Ui.goToGroup(main, pictures, section));
        View food = null;
        for (int i = 0; i < sections.getChildCount(); i++)
            if (((TextView) sections.getChildAt(i).findViewById(R.id.sec_cap)).getText().toString().equals("Food"))
                food = sections.getChildAt(i);
        Ui.tap(Ui.strip(food, R.id.rec_vw).getChildAt(0), 5, 5);
        // Tapping a picture closes the chooser by itself.
        assertNull(Ui.dialog(main, CImgDlg.class));
        // The board's only row points to the renamed item, whose Img must now be the red rid.
        assertEquals(red, dbs.lse_getDbRec(DbrTools.dbs_getMtbList().get(0).Lse()).Img());
        ImageView itemIcon = lvw.getAdapter().getView(1, null, lvw).findViewById(R.id.item_ico);
        assertEquals(0xFFFF0000, Ui.shownColor(itemIcon));
        ImageView boardIcon = board.getAdapter().getView(0, null, board).findViewById(R.id.item_ico);
        assertEquals(0xFFFF0000, Ui.shownColor(boardIcon));

        Ui.tap(lvw.getChildAt(1).findViewById(R.id.item_ico), 2, 2);
        PopupWindow pic = Ui.popup();
        assertTrue(pic.isShowing());
        // While the popup is up, BACK closes only the popup; the items dialog stays open for the
        // steps that follow.
        items.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(pic.isShowing());

        items.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // One VOLUME_UP press on the dialog stores "22" as the list title font size preference.
        assertEquals("22", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_litems_title_fnt_sz", ""));

        Ui.longPress(lvw.getChildAt(1), 200, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Delete");
        Ui.yes();
        assertEquals("cheese|", Ui.texts(lvw, R.id.item_cap));
        // Deleting the item also removes its board row, which leaves the board empty and shows its
        // "No data" message.
        assertEquals(0, DbrTools.dbs_getMtbList().size());
        assertEquals("No data", ((TextView) main.findViewById(R.id.lblMsg)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lblMsg).getVisibility());
    }
}
