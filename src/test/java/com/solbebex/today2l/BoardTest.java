/*
 * Tests the board, the main screen's list of items, under Robolectric. item() adds a list item
 * and, when asked, places it on the board. The first test adds items through the CLseDlg chooser,
 * by double taps and OK or by one tap, and checks their order and the short highlight of a new
 * row. The second uses a row's long-press menu, a swipe and the tap that opens a row's picture.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

/**
 * The board (List tab) takes items from the chooser; its rows' actions.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    private final Dbs dbs = new Dbs();
    private ListView lvw;

    private String item(String cap, boolean onBoard) {
        // The new item's id is returned, and passing it to mtb_addRec places the item on the
        // board.
        String rid = dbs.lse_addRec(new TDbLse(cap));
        if (onBoard) dbs.mtb_addRec(rid);
        return rid;
    }

    @Before
    public void grant() {
        Ui.grantStorage();
    }

    @Test
    public void plusOpensChooserAndOkAddsCheckedItemsBelowImportantOnesHighlighted() {
        // The important bit keeps Zebra first; the rest follow by caption, so Apple and Banana
        // land between Zebra and Carrot.
        dbs.lse_setImportantBit(item("Zebra", true), 1);
        item("Carrot", true);
        item("Banana", false);
        item("Apple", false);
        item("Dates", false);
        MainActivity main = Phone.launch();
        lvw = main.findViewById(R.id.lvw);
        assertEquals("Zebra|Carrot|", Ui.texts(lvw, R.id.item_cap));

        Shadows.shadowOf(main).clickMenuItem(R.id.mm_new_item);
        Ui.idle();
        CLseDlg chooser = Ui.shown(main, CLseDlg.class);
        ListView items = chooser.getView().findViewById(R.id.lvw);
        // Only laid-out rows are scanned; a double tap at each wanted row's vertical centre checks
        // it.
        for (int i = 0; i < items.getChildCount(); i++) {
            String cap = ((TextView) items.getChildAt(i).findViewById(R.id.item_cap)).getText().toString();
            if (cap.equals("Apple") || cap.equals("Banana"))
                Ui.doubleTap(items, 200, items.getChildAt(i).getTop() + items.getChildAt(i).getHeight() / 2f);
        }
        chooser.getView().findViewById(R.id.btnRight).performClick();
        Ui.idle();

        assertEquals("Zebra|Apple|Banana|Carrot|", Ui.texts(lvw, R.id.item_cap));
        assertEquals(4, DbrTools.dbs_getMtbList().size());
        // The new Apple row starts in moccasin and has lost that colour 2 s later.
        int highlight = AppColor.getColorFromRes("moccasin");
        assertEquals(highlight, ((ColorDrawable) lvw.getChildAt(1).getBackground()).getColor());
        Ui.wait(2000);
        assertFalse(highlight == ((ColorDrawable) lvw.getChildAt(1).getBackground()).getColor());

        Shadows.shadowOf(main).clickMenuItem(R.id.mm_new_item);
        Ui.idle();
        items = Ui.shown(main, CLseDlg.class).getView().findViewById(R.id.lvw);
        // A single tap at x 5 on Dates adds it at once and closes the chooser without OK.
        Ui.tap(items, 5, Ui.rowY(items, Arrays.asList(Ui.texts(items, R.id.item_cap).split("\\|")).indexOf("Dates")));
        assertNull(Ui.dialog(main, CLseDlg.class));
        assertEquals("Zebra|Apple|Banana|Carrot|Dates|", Ui.texts(lvw, R.id.item_cap));
    }

    @Test
    public void rowsMarkImportantDeleteSwipeAndShowTheirPicture() {
        // A PNG picture is stored and linked to Bread so its row can open the picture popup.
        String img = dbs.img_addRec(new TDbImg("", "", "Pic", 0, AppGraph.bitmapToPNGBytesAR(
                AppGraph.getMaxMipmapBitmap("today2l"), 64)));
        item("Apple", true);
        String bread = item("Bread", true);
        dbs.lse_editImg(bread, img);
        String cheese = item("Cheese", true);
        MainActivity main = Phone.launch();
        lvw = main.findViewById(R.id.lvw);

        // Mark as on the third row, Cheese, moves it to the top and shows its important icon.
        Ui.longPress(lvw, 200, Ui.rowY(lvw, 2));
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Mark as");
        assertEquals("Cheese|Apple|Bread|", Ui.texts(lvw, R.id.item_cap));
        assertTrue(lvw.getChildAt(0).findViewById(R.id.important_ico).getVisibility() == android.view.View.VISIBLE);

        // Delete on Apple; the list is read only after a 1 s wait.
        Ui.longPress(lvw, 200, Ui.rowY(lvw, 1));
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Delete");
        Ui.wait(1000);
        assertEquals("Cheese|Bread|", Ui.texts(lvw, R.id.item_cap));

        // A swipe on Cheese removes it from the board, leaving one board entry, and clears its
        // important bit (flg & 1).
        Ui.swipe(lvw, Ui.rowY(lvw, 0), true);
        assertEquals("Bread|", Ui.texts(lvw, R.id.item_cap));
        assertEquals(1, DbrTools.dbs_getMtbList().size());
        assertEquals(0, dbs.lse_getDbRec(cheese).flg & 1);

        // Tapping Bread at x 5 shows its picture; Back closes only the popup, keeping the activity
        // and opening no row menu.
        Ui.tap(lvw, 5, Ui.rowY(lvw, 0));
        PopupWindow pic = Ui.popup();
        assertTrue(pic.isShowing());
        main.onBackPressed();
        assertFalse(pic.isShowing());
        assertFalse(main.isFinishing());
        assertNull(Ui.dialog(main, DmnuDlg.class));
    }
}
