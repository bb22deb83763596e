/*
 * Runs backup and restore end to end through the side menu's Service entries under Robolectric.
 * Before each test storage is granted and the database is seeded with two sections, one picture in
 * the Food section, one list item using that picture and placed on the board, and two notes, one
 * of them in the Work group; the app is launched only afterwards. Helpers reach the Service
 * entries, find the last-files chooser (tag br_chooser) or the file chooser FmanDlg, type names,
 * tap rows and read the chooser's OK state and folder. Each test starts from backupThroughChooser,
 * which leaves saves/week.t2lbk under the storage root.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Set;

/**
 * Side menu -> Service -> Backup data / Restore data, through the chooser of the
 * last files or the file chooser, and BrDlg.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Dbs dbs = new Dbs();
    private MainActivity main;

    @Before
    public void start() {
        // The file chooser browses the external storage root, so permission is granted before
        // anything else.
        Ui.grantStorage();
        // Each add returns the new record's id, used to link the picture to Food, the item to the
        // picture and the second note to Work.
        String group = dbs.sec_addRec(new TDbSec("", 4, "Work"));
        String section = dbs.sec_addRec(new TDbSec("", 1, "Food"));
        String pic = dbs.img_addRec(new TDbImg("", section, "Red", 0, Ui.png(0xFFFF0000, 16)));
        TDbLse item = new TDbLse("Bread");
        item.img = pic;
        dbs.mtb_addRec(dbs.lse_addRec(item));
        dbs.msn_addRec(new TDbMsn("Note"));
        dbs.msn_addRec(new TDbMsn("", group, "Card", "text", 0));
        // Launched after seeding so the first screen already reads these records.
        main = Phone.launch();
    }

    private void service(String entry) {
        DmnuDlg menu = Ui.openSideMenu(main);
        // Service entries sit in a submenu: when the entry is not among the shown captions,
        // Service is picked first to reveal it; the wait gives the chosen action time to show its
        // dialog.
        if (!Ui.captions(menu).contains(entry)) Ui.pick(menu, "Service");
        Ui.pick(menu, entry);
        Ui.wait(200);
    }

    /** The chooser of the last backup and restore files. */
    private DmnuDlg offer() {
        // Present only when an earlier backup or restore file is remembered; the message names
        // that case when it is missing.
        DmnuDlg offer = (DmnuDlg) main.getSupportFragmentManager().findFragmentByTag("br_chooser");
        assertTrue("no chooser of the last files", offer != null);
        return offer;
    }

    private FmanDlg chooser() {
        return Ui.shown(main, FmanDlg.class);
    }

    /**
     * OK's state is read from the Boolean tag on btnRight, where TRUE means enabled.
     */
    private static boolean okEnabled(FmanDlg fman) {
        return Boolean.TRUE.equals(fman.getView().findViewById(R.id.btnRight).getTag());
    }

    private static void type(FmanDlg fman, String name) {
        ((EditText) fman.getView().findViewById(R.id.edCurrFile)).setText(name);
    }

    /**
     * Searches only the rows currently laid out, taps the match at x 100 and the row's y from
     * Ui.rowY, and fails the test when no row has that text.
     */
    private static void tapRow(FmanDlg fman, String name) {
        ListView lvw = fman.getView().findViewById(R.id.lvw);
        for (int i = 0; i < lvw.getChildCount(); i++) {
            if (((TextView) lvw.getChildAt(i).findViewById(R.id.fman_item_text)).getText().toString().equals(name)) {
                Ui.tap(lvw, 100, Ui.rowY(lvw, i));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String path(FmanDlg fman) {
        return ((TextView) fman.getView().findViewById(R.id.lblCurrPath)).getText().toString();
    }

    /** Backup through the file chooser into a new folder "saves", as the file "week". */
    private File backupThroughChooser() {
        service("Backup data");
        FmanDlg fman = chooser();
        // A first backup opens the chooser at the external storage root.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), path(fman));
        fman.getView().findViewById(R.id.btnLeft).performClick();
        Ui.idle();
        Ui.popupPick("New folder");
        ((EditText) fman.getView().findViewById(R.id.edNDirName)).setText("saves");
        fman.getView().findViewById(R.id.btnNDirOk).performClick();
        Ui.wait(200);
        tapRow(fman, "saves");
        assertTrue(path(fman).endsWith("/saves"));
        // Going up with "../" and back into "saves" checks navigation both ways before a name is
        // typed.
        tapRow(fman, "../");
        tapRow(fman, "saves");
        // An empty name and one holding ':' keep OK disabled; "week" enables it and the file is
        // written as week.t2lbk, the path returned.
        type(fman, "");
        assertFalse(okEnabled(fman));
        type(fman, "we:ek");
        assertFalse(okEnabled(fman));
        type(fman, "week");
        assertTrue(okEnabled(fman));
        fman.getView().findViewById(R.id.btnRight).performClick();
        // Waits until the popup's text begins with "Backup complete".
        Ui.await(() -> Ui.popupText().startsWith("Backup complete"));
        return new File(Environment.getExternalStorageDirectory(), "saves/week.t2lbk");
    }

    @Test
    public void backupWritesAllTablesAndIsOfferedNextTime() {
        File file = backupThroughChooser();
        assertTrue(file.isFile());
        // Opens the written file and counts each table: 2 sections, 1 picture, 1 list item, 1
        // board entry and 2 notes, the same as the seed.
        Dbr dbr = new Dbr(file.getAbsolutePath());
        assertEquals(2, DbrTools.dbr_getSecList(dbr).size());
        assertEquals(1, DbrTools.dbr_getImgList(dbr).size());
        assertEquals(1, DbrTools.dbr_getLseList(dbr).size());
        assertEquals(1, DbrTools.dbr_getMtbList(dbr).size());
        assertEquals(2, DbrTools.dbr_getMsnList(dbr).size());
        // Closes the completion message before the next menu action.
        Ui.popup().dismiss();

        // The next backup first offers the last file; "Choose file" reopens FmanDlg in "saves"
        // with the name t2l.t2lbk rather than week.
        service("Backup data");
        DmnuDlg offer = offer();
        assertTrue(Ui.captions(offer).startsWith("Use last backup file:"));
        assertTrue(Ui.captions(offer).contains("Choose file..."));
        Ui.pick(offer, "Choose file");
        FmanDlg fman = chooser();
        assertTrue(path(fman).endsWith("/saves"));
        assertEquals("t2l.t2lbk", ((EditText) fman.getView().findViewById(R.id.edCurrFile)).getText().toString());
    }

    /** How many windows on the screen show a message that starts with text. */
    private static int shownMessages(String text) {
        int n = 0;
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            TextView msg = v.findViewById(R.id.lblMsg);
            if (v.isShown() && msg != null && msg.getText().toString().startsWith(text)) n++;
        }
        return n;
    }

    @Test
    public void restoreBringsEveryRecordBackAndTheListShowsThem() throws Exception {
        File file = backupThroughChooser();
        Ui.popup().dismiss();
        // A backup file whose stored version is not this one's.
        SQLiteDatabase other = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // setVersion writes SQLite's user_version into the file; the restore below must still
        // complete with it.
        other.setVersion(2);
        other.close();
        // After dbs_prepareForRestore the notes list shows "No data", so every record counted
        // later comes from the file.
        DbrTools.dbs_prepareForRestore();
        main.findViewById(R.id.btnLvwMsn).performClick();
        Ui.idle();
        assertEquals("No data", ((TextView) main.findViewById(R.id.lblMsg)).getText().toString());

        service("Restore data");
        Ui.pick(offer(), "Choose file");
        FmanDlg fman = chooser();
        // Typing a name of a file that is not there keeps OK disabled; tapping the real file
        // enables it.
        type(fman, "month.t2lbk");
        assertFalse(okEnabled(fman));
        tapRow(fman, file.getName());
        assertTrue(okEnabled(fman));
        // Threads alive before OK are noted, so only new threads named "Thread-" are joined below,
        // for up to 10 s each.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        fman.getView().findViewById(R.id.btnRight).performClick();
        Ui.idle();
        // The user leaves the app and comes back while the restore runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Ui.idle();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
        Ui.await(() -> Ui.popupText().startsWith("Restore complete"));
        assertEquals(1, shownMessages("Restore complete"));

        // Every table matches the seed again; the notes list holds one row, "Note", the note
        // without a group.
        assertEquals(2, DbrTools.dbs_getSecList().size());
        assertEquals(1, DbrTools.dbs_getImgList().size());
        assertEquals(1, DbrTools.dbs_getLseList().size());
        assertEquals(1, DbrTools.dbs_getMtbList().size());
        assertEquals(2, DbrTools.dbs_getMsnList().size());
        ListView lvw = main.findViewById(R.id.lvw);
        assertEquals(1, lvw.getAdapter().getCount());
        assertEquals("Note", ((TextView) lvw.getChildAt(0).findViewById(R.id.item_cap)).getText().toString());
    }

    @Test
    public void backupToAPlaceThatCannotBeWrittenShowsTheError() {
        File file = backupThroughChooser();
        Ui.popup().dismiss();
        service("Backup data");
        DmnuDlg offer = offer();
        // The folder and file are removed after the offer is shown, so "Use last backup file"
        // targets a missing folder: the error names the full path and no file appears.
        file.delete();
        file.getParentFile().delete();
        Ui.pick(offer, "Use last backup file");
        assertTrue(Ui.popupText().startsWith("Unable to open file: " + file.getAbsolutePath() + " for writing!"));
        assertFalse(file.exists());
    }
}
