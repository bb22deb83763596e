/*
 * Checks the rules that backups, settings and dialogs depend on. A stored list setting only takes
 * effect when it is one of its array's entries. A backup path gets the backup extension once. A
 * write test leaves no file behind, and Dbr then creates one. Dialogs made with a null record
 * close without writing any records. The removable-card path is empty when no card exists.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * The settings, file and dialog rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storedSettingCountsOnlyWhenItIsAnEntryOfItsArray() {
        // With nothing stored, the getter returns its default of 24.
        assertEquals(24, main_set.getDowMonFntSz());
        // commit() writes synchronously, so the getter on the next line sees the new value.
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).edit()
                .putString("pref_key_main_dow_mon_fnt_sz", "17").commit();
        // "17" is not an entry of the setting's array, so it is ignored and the default stays.
        assertEquals(24, main_set.getDowMonFntSz());
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).edit()
                .putString("pref_key_main_dow_mon_fnt_sz", "18").commit();
        assertEquals(18, main_set.getDowMonFntSz());
    }

    @Test
    public void backupNameGetsItsExtensionOnce() {
        // No extension gets one appended, and ".db" is replaced rather than kept.
        assertEquals("/s/t2l.t2lbk", AppFiles.replaceExt("/s/t2l", ".t2lbk"));
        assertEquals("/s/t2l.t2lbk", AppFiles.replaceExt("/s/t2l.db", ".t2lbk"));
        // An existing backup extension in other case is kept as it is, not added a second time.
        assertEquals("/s/t2l.T2LBK", AppFiles.replaceExt("/s/t2l.T2LBK", ".t2lbk"));
        // A dot in a directory name does not count as an extension.
        assertEquals("/s.d/t2l.t2lbk", AppFiles.replaceExt("/s.d/t2l", ".t2lbk"));
    }

    @Test
    public void writeTestLeavesNoFileSoBackupCreatesANewOne() throws Exception {
        File f = new File(tmp.getRoot(), "new.t2lbk");
        // The probe reports the path as writable but must remove what it created.
        assertTrue(AppFiles.fileEnableRW(f.getAbsolutePath()));
        assertFalse(f.exists());
        // A path whose parent directories do not exist is reported as not writable.
        assertFalse(AppFiles.fileEnableRW(new File(tmp.getRoot(), "no/dir/x.t2lbk").getAbsolutePath()));
        assertTrue(new Dbr(f.getAbsolutePath()).isOk());
        assertTrue(f.length() > 0);
    }

    @Test
    public void dialogsMadeWithoutARecordOpenAndAnswerNothing() {
        // One picture record gives the picture chooser a row to tap.
        new Dbs().img_addRec(new TDbImg("", "", "Red", 0, Ui.png(0xFFFF0000, 16)));
        FragmentManager fm = Phone.launch().getSupportFragmentManager();
        NoteDlg.newInstance(null).show(fm, "note");
        CLseDlg.newInstance(null).show(fm, "items");
        CImgDlg.newInstance(null).show(fm, "pictures");
        WebDlg.newInstance(null).show(fm, "web");
        // Lets the four dialogs attach and build their views before their buttons are pressed.
        Ui.wait(200);
        fm.findFragmentByTag("note").getView().findViewById(R.id.btnOk).performClick();
        fm.findFragmentByTag("items").getView().findViewById(R.id.btnRight).performClick();
        ListView sections = fm.findFragmentByTag("pictures").getView().findViewById(R.id.lvw);
        Ui.tap(Ui.strip(sections.getChildAt(0), R.id.rec_vw).getChildAt(0), 5, 5);
        // Only the web dialog is left, so each of the other three closed itself after its answer.
        assertEquals(Arrays.asList(fm.findFragmentByTag("web")), fm.getFragments());
        // Answering with a null record wrote no msn or mtb records.
        assertTrue(DbrTools.dbs_getMsnList().isEmpty());
        assertTrue(DbrTools.dbs_getMtbList().isEmpty());
    }

    @Test
    public void noRemovableCardGivesEmptyPath() {
        assertEquals("", AppFiles.getRemovableSDCardStoragePath());
    }
}
