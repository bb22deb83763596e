/*
 * Tests card groups and the cards in their strips on the main screen under Robolectric. Before
 * each test the list bar choice 2 is saved, and the group rows the tests read rely on it. The
 * helpers count the "..." popup's entries, swipe open a group row's button bar and fetch a row's
 * card strip. The first test creates, finds, renames and deletes groups; the second takes one card
 * through the storage permission, editing, colouring, preview, moving and deletion.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Card groups from the "..." popup and a group's button bar; cards in a group's strip
 * and their actions.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private final Dbs dbs = new Dbs();
    private MainActivity main;
    private ListView lvw;

    @Before
    public void start() {
        // Saved before launch, since MainActivity reads it when it starts.
        AppPrefs.app_savePrefInt("MainActivity", MainActivity.PREFS_LVWBAR_CIND, 2);
    }

    private void launch() {
        main = Phone.launch();
        lvw = main.findViewById(R.id.lvw);
    }

    /** Taps "..." and gives the number of entries its popup menu offers. */
    private int dots() {
        shadowOf(main).clickMenuItem(R.id.mm_new_item);
        Ui.idle();
        return Ui.popupMenu().getAdapter().getCount();
    }

    /** Swipes left on the header of group row and gives that row's button bar. */
    private View bar(int row) {
        Ui.swipe(lvw, Ui.rowY(lvw, row) - 5, false);
        View bar = lvw.getChildAt(row).findViewById(R.id.llSecPult);
        // The swipe must leave the row's button bar visible, or the test stops here.
        assertEquals(View.VISIBLE, bar.getVisibility());
        return bar;
    }

    private RecyclerView strip(int row) {
        return Ui.strip(lvw.getChildAt(row), R.id.recyc_vw);
    }

    @Test
    public void groupsAreAddedFoundRenamedAndDeletedOnlyWhenEmpty() {
        Ui.grantStorage();
        launch();
        assertEquals(1, dots());
        Ui.popupPick("New group");
        // Groups are listed by caption, so Home comes before Work, and the first stored group has
        // flg 4.
        Ui.typeAndOk(main, "MainActivity_edit", R.id.edVal, "Work");
        dots();
        Ui.popupPick("New group");
        Ui.typeAndOk(main, "MainActivity_edit", R.id.edVal, "Home");
        assertEquals("Home|Work|", Ui.texts(lvw, R.id.sec_cap));
        assertEquals(2, DbrTools.dbs_getSecList().size());
        assertEquals(4, DbrTools.dbs_getSecList().get(0).flg);

        assertEquals(2, dots());
        Ui.popupPick("Go to group");
        DmnuDlg groups = Ui.shown(main, DmnuDlg.class);
        assertEquals("Home|Work|", Ui.captions(groups));
        Ui.pick(groups, "Work");

        // The new caption "barn" takes Home's place in the first row.
        bar(0).findViewById(R.id.btn_edit_sec).performClick();
        Ui.idle();
        Ui.typeAndOk(main, "MainActivity_edit", R.id.edVal, "barn");
        assertEquals("barn|Work|", Ui.texts(lvw, R.id.sec_cap));

        // Work's id is found in either order; giving it a card and relaunching hides its delete
        // button, while deleting the empty barn asks for a yes first.
        String work = DbrTools.dbs_getSecList().get(0).Cap().equals("Work")
                ? DbrTools.dbs_getSecList().get(0).Rid() : DbrTools.dbs_getSecList().get(1).Rid();
        dbs.msn_addRec(new TDbMsn("", work, "Card", "", 0));
        launch();
        assertEquals(View.GONE, bar(1).findViewById(R.id.btn_del_sec).getVisibility());
        bar(0).findViewById(R.id.btn_del_sec).performClick();
        Ui.idle();
        Ui.yes();
        assertEquals("Work|", Ui.texts(lvw, R.id.sec_cap));
        assertEquals(1, DbrTools.dbs_getSecList().size());
    }

    @Test
    public void cardsAreAddedEditedColouredMovedPreviewedAndDeleted() {
        String trip = dbs.sec_addRec(new TDbSec("", 4, "Trip"));
        dbs.sec_addRec(new TDbSec("", 4, "Work"));
        launch();

        // A new card first asks for READ_EXTERNAL_STORAGE; refusing opens no note dialog, granting
        // opens it, and the card is saved in Trip, the first row's group.
        bar(0).findViewById(R.id.btn_new_mtc).performClick();
        Ui.idle();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Ui.answerPermission(main, false);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("MainActivity_note"));

        bar(0).findViewById(R.id.btn_new_mtc).performClick();
        Ui.answerPermission(main, true);
        DialogFragment note = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity_note");
        ((EditText) note.getView().findViewById(R.id.ed_ant)).setText("Train at 9");
        Ui.typeAndOk(main, "MainActivity_note", R.id.ed_cap, "Tickets");
        ArrayList<TDbMsn> cards = DbrTools.dbs_getMsnList();
        assertEquals(1, cards.size());
        assertEquals(trip, cards.get(0).Sec());
        RecyclerView rvw = strip(0);
        assertEquals(1, rvw.getAdapter().getItemCount());
        View card = rvw.getChildAt(0);
        assertEquals("Tickets", ((TextView) card.findViewById(R.id.card_cap)).getText().toString());

        // Long-press at 5,5 inside the card opens its menu; Edit saves the new caption.
        Ui.longPress(card, 5, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Edit");
        Ui.typeAndOk(main, "MainActivity_note", R.id.ed_cap, "Plane tickets");
        assertEquals("Plane tickets", dbs.msn_getRec(cards.get(0).Rid()).Cap());

        card = strip(0).getChildAt(0);
        Ui.longPress(card, 5, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Background");
        BClrDlg colours = Ui.shown(main, BClrDlg.class);
        GridView grid = colours.getView().findViewById(R.id.gvwc);
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        colours.getView().findViewById(R.id.btnOk).performClick();
        Ui.idle();
        // A colour lives in flg above bit 8 as its complement; ~(flg >> 8) & 0xFFFFFF turns it
        // back: the first grid cell gives 0xF9DAD5, drawn fully opaque behind the note text.
        int pink = 0xF9DAD5;
        assertEquals(pink, (~(dbs.msn_getRec(cards.get(0).Rid()).flg >> 8)) & 0xFFFFFF);
        card = strip(0).getChildAt(0);
        assertEquals(0xFF000000 | pink, ((ColorDrawable) card.findViewById(R.id.card_ant).getBackground()).getColor());

        // A colour that is not one of the ten, as a restored card can have, stays on OK alone.
        int teal = 0x008080;
        // (~0x008080 & 0xFFFFFF) << 8 is 0xFF7F7F00; reading it back, ~(flg >> 8) & 0xFFFFFF gives
        // 0x008080, and OK with no cell picked keeps it.
        dbs.msn_setFlag(cards.get(0).Rid(), (~teal & 0xFFFFFF) << 8);
        Ui.longPress(card, 5, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Background");
        Ui.shown(main, BClrDlg.class).getView().findViewById(R.id.btnOk).performClick();
        Ui.idle();
        assertEquals(teal, (~(dbs.msn_getRec(cards.get(0).Rid()).flg >> 8)) & 0xFFFFFF);

        // A double tap previews the card, showing its note text.
        Ui.doubleTap(card, 5, 5);
        TvwDlg tvw = Ui.shown(main, TvwDlg.class);
        assertEquals("Train at 9", ((TextView) tvw.getView().findViewById(R.id.tvw_ant)).getText().toString());
        tvw.dismiss();
        Ui.idle();

        // Moving to Work empties the first strip and puts the card in the second.
        Ui.longPress(card, 5, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Move to");
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Work");
        assertTrue(!trip.equals(dbs.msn_getRec(cards.get(0).Rid()).Sec()));
        assertEquals(0, strip(0).getAdapter().getItemCount());
        assertEquals(1, strip(1).getAdapter().getItemCount());

        // Preview from the menu opens the same viewer; Delete removes the card only after the yes,
        // so one card remains until then.
        Ui.longPress(strip(1).getChildAt(0), 5, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Preview");
        assertTrue(Ui.shown(main, TvwDlg.class).isVisible());
        Ui.shown(main, TvwDlg.class).dismiss();
        Ui.idle();
        Ui.longPress(strip(1).getChildAt(0), 5, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Delete");
        assertEquals(1, DbrTools.dbs_getMsnList().size());
        Ui.yes();
        assertEquals(0, DbrTools.dbs_getMsnList().size());
        assertEquals(0, strip(1).getAdapter().getItemCount());
    }
}
