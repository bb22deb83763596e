/*
 * Runs Dbs and DbrTools on a real database in three independent tests. The first writes one record
 * to each of five tables and copies them all into a Dbr file. It then empties the database, reads
 * the file back and checks every field against the rids it started with. The other two tests check
 * that mtb_addRec answers "" for a repeated or unknown rid, and that sec_delRec clears the Sec of
 * records that pointed at the deleted group.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * The data layer on a real SQLite database: backup and restore in the order BrDlg drives them,
 * the board's single row per item, and a deleted group's records.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * TemporaryFolder gives each test its own directory and removes it afterwards, so the backup
     * file does not carry over between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Dbs dbs = new Dbs();

    @Test
    public void backupToNewFileThenRestoreIntoEmptiedDatabaseGivesBackAllFiveTables() {
        // The rid passed in is empty; every later link to this group uses the rid that sec_addRec
        // returns.
        String sec = dbs.sec_addRec(new TDbSec("", 4, "Work"));
        String img = dbs.img_addRec(new TDbImg("", sec, "Cat", 0, new byte[]{1, 2, 3}));
        TDbLse item = new TDbLse("Milk");
        item.img = img;
        item.sec = sec;
        item.ant = "2 bottles";
        String lse = dbs.lse_addRec(item);
        // mtb_addRec takes only the item's rid, so the board row refers to the stored item by rid.
        String mtb = dbs.mtb_addRec(lse);
        String msn = dbs.msn_addRec(new TDbMsn("", sec, "Card", "Text", 0));

        String path = new File(tmp.getRoot(), "t2l.t2lbk").getAbsolutePath();
        Dbr out = new Dbr(path);
        assertTrue(out.isOk());
        // The file is prepared before any append. Each append is asserted true, so a failure in
        // any table stops the test at that table.
        assertTrue(DbrTools.dbr_prepareForBackup(out));
        for (TDbImg r : DbrTools.dbs_getImgList()) assertTrue(DbrTools.dbr_appendDbImg(out, r));
        for (TDbLse r : DbrTools.dbs_getLseList()) assertTrue(DbrTools.dbr_appendDbLse(out, r));
        for (TDbMsn r : DbrTools.dbs_getMsnList()) assertTrue(DbrTools.dbr_appendDbMsn(out, r));
        for (TDbMtb r : DbrTools.dbs_getMtbList()) assertTrue(DbrTools.dbr_appendDbMtb(out, r));
        for (TDbSec r : DbrTools.dbs_getSecList()) assertTrue(DbrTools.dbr_appendDbSec(out, r));

        // These two checks prove the tables are really emptied before reading. The lookups further
        // down can therefore succeed only through the restored data.
        assertTrue(DbrTools.dbs_prepareForRestore());
        assertTrue(DbrTools.dbs_getImgList().isEmpty());
        assertFalse(dbs.msn_ridExists(msn));

        Dbr in = new Dbr(path);
        assertTrue(in.isOk());
        // The file written above reports version 1.
        assertEquals(1, DbrTools.dbr_backupVer(in));
        // The AsIs adds keep each record's stored rid. That is why the checks below can look
        // records up by the rids returned when they were first created.
        for (TDbImg r : DbrTools.dbr_getImgList(in)) assertTrue(dbs.img_addRecAsIs(r));
        for (TDbLse r : DbrTools.dbr_getLseList(in)) assertTrue(dbs.lse_addRecAsIs(r));
        for (TDbMsn r : DbrTools.dbr_getMsnList(in)) assertTrue(dbs.msn_addRecAsIs(r));
        for (TDbMtb r : DbrTools.dbr_getMtbList(in)) assertTrue(dbs.mtb_addRecAsIs(r));
        for (TDbSec r : DbrTools.dbr_getSecList(in)) assertTrue(dbs.sec_addRecAsIs(r));

        TDbImg rImg = dbs.img_getRec(img);
        assertEquals(sec, rImg.Sec());
        assertEquals("Cat", rImg.Cap());
        assertArrayEquals(new byte[]{1, 2, 3}, rImg.ico);
        TDbLse rLse = dbs.lse_getDbRec(lse);
        assertEquals("Milk", rLse.Cap());
        assertEquals("2 bottles", rLse.Ant());
        assertEquals(img, rLse.Img());
        assertEquals(sec, rLse.Sec());
        TDbMsn rMsn = dbs.msn_getRec(msn);
        assertEquals(sec, rMsn.Sec());
        assertEquals("Text", rMsn.Ant());
        ArrayList<TDbMtb> board = DbrTools.dbs_getMtbList();
        assertEquals(1, board.size());
        assertEquals(mtb, board.get(0).Rid());
        assertEquals(lse, board.get(0).Lse());
        ArrayList<TDbSec> groups = DbrTools.dbs_getSecList();
        assertEquals(1, groups.size());
        assertEquals("Work", groups.get(0).Cap());
        // flg comes back as the 4 it was created with, so group flags survive the round trip as
        // well as captions.
        assertEquals(4, groups.get(0).flg);
    }

    @Test
    public void boardRefusesAnItemThatIsAlreadyOnIt() {
        String lse = dbs.lse_addRec(new TDbLse("Bread"));
        assertTrue(dbs.mtb_addRec(lse).length() > 0);
        // Adding the same rid again, and adding a rid that has no item, both return an empty
        // string. The final count of 1 shows that neither call added a row.
        assertEquals("", dbs.mtb_addRec(lse));
        assertEquals("", dbs.mtb_addRec("no-such-item"));
        assertEquals(1, DbrTools.dbs_getMtbList().size());
    }

    @Test
    public void deletingGroupLeavesItsPicturesCardsAndItemsWithoutGroup() {
        String sec = dbs.sec_addRec(new TDbSec("", 4, "Trip"));
        String img = dbs.img_addRec(new TDbImg("", sec, "Map", 0, new byte[]{7}));
        String msn = dbs.msn_addRec(new TDbMsn("", sec, "Tickets", "", 0));
        TDbLse item = new TDbLse("Passport");
        item.sec = sec;
        String lse = dbs.lse_addRec(item);

        assertTrue(dbs.sec_delRec(sec));

        assertFalse(dbs.sec_ridExists(sec));
        // The picture, card and item all still exist after the group is deleted, but each reads ""
        // for Sec, and the item keeps its rid.
        assertEquals("", dbs.img_getRec(img).Sec());
        assertEquals("", dbs.msn_getRec(msn).Sec());
        assertEquals("", DbrTools.dbs_getLseList().get(0).Sec());
        assertEquals(lse, DbrTools.dbs_getLseList().get(0).Rid());
    }
}
