/*
 * Stores the app's data in a local SQLite database of five tables (img, lse, mtb, msn and sec),
 * each keyed by a text rid, and gives the rest of the app typed methods to read and change them.
 * Rows point at each other by rid: lse.img names an image, the sec columns name a section, and
 * mtb.lse names a lexicon entry. The delete methods keep those links consistent inside one
 * transaction, either by blanking the referring column or by deleting the referring rows. Most add
 * operations come as a pair: xxx_addRec makes a lowercase UUID rid and hands over to
 * xxx_addRecAsIs, which inserts only when that rid is not yet stored. Most methods first check
 * existence through is_ridExists, then take the database from the helper, run their statements and
 * close it, so consecutive calls each reopen the database.
 */
package com.solbebex.today2l;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Built with no arguments. Each public method opens and closes the database itself, so one
 * instance can be reused across calls.
 */
public class Dbs extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "todaytwol.db";
  /**
   * onUpgrade is empty, so raising this number alone leaves existing tables unchanged on devices
   * that already have the file.
   */
  private static final int DATABASE_VERSION = 1;  // 1

  /**
   * Numeric ids for the five tables. They pair one to one with the TA_ names below through
   * tbl_indByName and tbl_nameByInd, and 0 is left free to mean an unknown table.
   */
  public  static final int TIND_IMG = 1;
  public  static final int TIND_LSE = 2;
  public  static final int TIND_MTB = 3;
  public  static final int TIND_MSN = 4;
  public  static final int TIND_SEC = 5;

  /**
   * These names are concatenated straight into SQL by is_ridExists and comm_editTextField, so they
   * must match the CREATE TABLE names in onCreate exactly.
   */
  public  static final String TA_IMG = "img";
  public  static final String TA_LSE = "lse";
  public  static final String TA_MTB = "mtb";
  public  static final String TA_MSN = "msn";
  public  static final String TA_SEC = "sec";

//--------------------------- Общие Методы ----------------------------------------------
public boolean is_ridExists(String ta, String rid) {
  boolean result = false;

  // Both arguments are trimmed before use, so " img " and "img" behave alike. If either is empty
  // after trimming, the method returns false without opening the database.
  ta = ta.trim();
  rid = rid.trim();
  if (ta.length() > 0 && rid.length() > 0) {
    SQLiteDatabase db = this.getReadableDatabase();
    try {
      // The table name cannot be a bound parameter, so it is concatenated into the SQL. The rid is
      // bound.
      SQLiteStatement st = db.compileStatement("SELECT COUNT(*) FROM " + ta + " WHERE rid=?");
      try {
        st.bindString(1, rid);
        // COUNT(*) returns exactly one row, so simpleQueryForLong yields the count and any value
        // above zero means the rid is present. SQLiteDoneException, raised when a query yields no
        // row, is caught and leaves the result false.
        if (st.simpleQueryForLong() > 0) result = true;
      } catch (SQLiteDoneException e1) {
      } finally {
        if (st != null) st.close();
      }

    } finally {
      if (db != null) db.close();
    }
  }
  return result;
}
//-------------------------

public boolean comm_editTextField(String ta, String rid, String fld, String cap) {
  // Writes one text column of one row. The img, sec, lse and msn methods delegate their
  // single-field edits here.
  boolean result = false;

  ta = ta.trim();
  rid = rid.trim();
  fld = fld.trim();

  // The existence check trims ta and rid again and needs the row to be present. fld must be
  // non-empty, but the new value may be empty. cap is trimmed at binding, so a null cap fails
  // there.
  if (is_ridExists(ta, rid) && fld.length() > 0) {
    SQLiteDatabase db = this.getWritableDatabase();
    try {
      db.beginTransactionNonExclusive();
      // The column name is concatenated into the SQL. The callers in this class pass only the
      // fixed names "cap", "sec" and "img".
      SQLiteStatement st = db.compileStatement("UPDATE " + ta + " SET "+ fld +"=? WHERE rid=?");
        st.bindString(1, cap.trim());
        st.bindString(2, rid);
        st.executeUpdateDelete();
      st.clearBindings();
      db.setTransactionSuccessful();
      db.endTransaction();
      // Set only after commit. Because the row was confirmed to exist beforehand, true means the
      // update ran against an existing rid.
      result = true;
    } finally {
      if (db != null) db.close();
    }
  }

  return result;
}
//=============================================================================================

  public static int tbl_indByName(String tab_name) {
    // A string switch throws on a null argument. A name that is not one of the five tables falls
    // through and returns 0.
    switch (tab_name) {
      case  TA_IMG: return  TIND_IMG;
      case  TA_LSE: return  TIND_LSE;
      case  TA_MTB: return  TIND_MTB;
      case  TA_MSN: return  TIND_MSN;
      case  TA_SEC: return  TIND_SEC;
    }
    return 0;
  }
  public static String tbl_nameByInd(int tab_ind) {
    // Starts as an empty string, so an index other than 1 to 5 returns "" instead of null.
    String result = new String();
    switch (tab_ind) {
      case  TIND_IMG:  result = TA_IMG; break;
      case  TIND_LSE:  result = TA_LSE; break;
      case  TIND_MTB:  result = TA_MTB; break;
      case  TIND_MSN:  result = TA_MSN; break;
      case  TIND_SEC:  result = TA_SEC; break;
    }
    return result;
  }

  public Dbs() {
    // Takes the context from AppContext. With a null factory the default cursor factory is used,
    // and version 1 is what onCreate builds.
    super(AppContext.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
  }
  //-----------------------------
  @Override
  public void onCreate(SQLiteDatabase db) {
    // Runs only when the database file is first created. Every table gets a text rid as primary
    // key defaulting to '', and every text column is NOT NULL with default '', so queries can
    // compare against '' instead of testing for NULL.
    db.execSQL(
               "CREATE TABLE img ("
             + "    rid VARCHAR  NOT NULL DEFAULT '' PRIMARY KEY,"
             + "    sec VARCHAR  NOT NULL DEFAULT '',"
             + "    flg INTEGER  NOT NULL DEFAULT 0, " // флаги QF0..QF3 - выбирай категорию из 0..15
             + "    cap VARCHAR  NOT NULL DEFAULT '',"
             + "    ico BLOB )"
    );

    // Secondary indexes are on the reference column sec and on cap.
    db.execSQL("CREATE INDEX IF NOT EXISTS ix_img_sec ON img(sec ASC)");
    db.execSQL("CREATE INDEX IF NOT EXISTS ix_img_cap ON img(cap ASC)");

    // lse.img holds the rid of an image row or ''. lse_getList and the mtb queries fetch the icon
    // through it.
    db.execSQL(
               "CREATE TABLE lse ("
             + "    rid VARCHAR  NOT NULL DEFAULT '' PRIMARY KEY,"
             + "    sec VARCHAR  NOT NULL DEFAULT '',"
             + "    img VARCHAR  NOT NULL DEFAULT '',"
             + "    flg INTEGER  NOT NULL DEFAULT 0," // флажок избранного LF0.
             + "    cap VARCHAR  NOT NULL DEFAULT '',"
             + "    ant VARCHAR  NOT NULL DEFAULT '' )"

    );

    // The lse index set also covers img, the column that img_delRec searches when it blanks
    // references.
    db.execSQL("CREATE INDEX IF NOT EXISTS ix_lse_sec ON lse(sec ASC)");
    db.execSQL("CREATE INDEX IF NOT EXISTS ix_lse_img ON lse(img ASC)");
    db.execSQL("CREATE INDEX IF NOT EXISTS ix_lse_cap ON lse(cap ASC)");

    // mtb rows only point at a lexicon entry through lse. Caption, flags and icon always come from
    // the joined lse and img rows.
    db.execSQL(
               "CREATE TABLE mtb ("
             + "    rid VARCHAR  NOT NULL DEFAULT '' PRIMARY KEY,"
             + "    sec VARCHAR  NOT NULL DEFAULT '',"
             + "    lse VARCHAR  NOT NULL DEFAULT '' )"

    );

    db.execSQL("CREATE INDEX IF NOT EXISTS ix_mtb_sec ON mtb(sec ASC)");
    // Indexed because mtb_lseExists and lse_delRec both search mtb by lse.
    db.execSQL("CREATE INDEX IF NOT EXISTS ix_mtb_lse ON mtb(lse ASC)");

    // msn.sec is '' for a thought with no section. msn_getList shows those, and mtc_getList shows
    // the ones in a section.
    db.execSQL(
               "CREATE TABLE msn ("
             + "    rid VARCHAR  NOT NULL DEFAULT '' PRIMARY KEY,"
             + "    sec VARCHAR  NOT NULL DEFAULT '',"
             + "    flg INTEGER  NOT NULL DEFAULT 0," // флаги QF0..QF3 - выбирай категорию из 0..15
             + "    cap VARCHAR  NOT NULL DEFAULT '',"
             + "    ant VARCHAR  NOT NULL DEFAULT '' )"

    );

    db.execSQL("CREATE INDEX IF NOT EXISTS ix_msn_sec ON msn(sec ASC)");
    db.execSQL("CREATE INDEX IF NOT EXISTS ix_msn_cap ON msn(cap ASC)");

    // In sec, the low four bits of flg act as a section type. The gallery query takes type 1, the
    // mtc query takes type 4, and sec_capExists compares against the given value.
    db.execSQL(
               "CREATE TABLE sec ("
            + "    rid VARCHAR  NOT NULL DEFAULT '' PRIMARY KEY,"
            + "    flg INTEGER  NOT NULL DEFAULT 0," // флаги QF0..QF3 - выбирай категорию из 0..15
            + "    cap VARCHAR  NOT NULL DEFAULT '' )"

    );

    // No index on flg: the type filters use (flg&15), which is an expression over the column.
    db.execSQL("CREATE INDEX IF NOT EXISTS ix_sec_cap ON sec(cap ASC)");
  }
  //-----------------------------------------
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
  //-----------------------------------------
  public static int getDatabaseVersion(){
    // Returns the same constant passed to the helper's constructor.
    return DATABASE_VERSION;
  }
  //-----------------------------------------
  //-------------------------- Команды для Картинок ----------------------------------------


  public boolean img_ridExists(String rid) { return is_ridExists(TA_IMG, rid); }
  //-----------------------------------------
  public boolean img_addRecAsIs(TDbImg rec) {
    // Inserts only when rec is non-null, its rid is non-empty and that rid is not stored yet.
    // Otherwise it returns false without writing.
    boolean result = false;
    if (rec != null) {
      if (rec.Rid().length() > 0) {
        if (!img_ridExists(rec.Rid())) {
          SQLiteDatabase db = this.getWritableDatabase();

          try {
            db.beginTransactionNonExclusive();
            SQLiteStatement st = db.compileStatement(
                    "INSERT INTO img(rid,sec,flg,cap,ico) "
                  +"VALUES(?,?,?,?,?)"
            );
            st.bindString(1, rec.Rid());
            // rid and sec come from the Rid() and Sec() accessors, while flg, cap and ico are read
            // as fields. The sec value is not checked against the sec table.
            st.bindString(2, rec.Sec());
            st.bindLong  (3, rec.flg);
            st.bindString(4, rec.cap.trim());
            // bindBlob rejects a null array, so rec.ico must be non-null, for example an empty
            // array when there is no icon.
            st.bindBlob  (5, rec.ico);
            st.executeInsert();
            st.clearBindings();
            db.setTransactionSuccessful();
            db.endTransaction();
            // There is no catch, so if a statement throws, the exception passes out of the method
            // after the finally block closes the database.
            result = true;
          } finally {
            if (db != null) db.close();
          }
        }
      }
    }
    return result;
  }
  //-----------------------------------------
  public String img_addRec(TDbImg rec) {
    // Returns the new rid on success and "" otherwise, so callers test the length.
    String result = new String();
    if (rec != null) {
      if (rec.Rid().length() == 0) {
        // A rid is generated only when rec has none. A record that already has a rid is refused
        // and '' is returned. rec.rid stays set even if the insert fails. Generated rids are
        // lowercase.
        rec.rid = UUID.randomUUID().toString().trim().toLowerCase();
        if (img_addRecAsIs(rec)) result = rec.rid;
      }
    }
    return result;
  }
  //-----------------------------------------
  public boolean img_delRec(String rid) {
    // Starts as true, so asking to delete a rid that does not exist counts as success with nothing
    // done.
    boolean result = true;
    rid = rid.trim();
    if (img_ridExists(rid)) {
//--- транзакция ---
      SQLiteDatabase db = this.getWritableDatabase();
      try {
        try {
          // Both statements share one transaction. lse rows that show this image get img='' first,
          // then the image row is removed, so no lexicon entry is left pointing at a deleted
          // image.
          db.beginTransactionNonExclusive();
          // Корректируем lse
          SQLiteStatement st = db.compileStatement("UPDATE lse SET img='' WHERE img=?");
          st.bindString(1, rid);
          st.executeUpdateDelete();
          // Удаляем из img
          st = db.compileStatement("DELETE FROM img WHERE rid=?");
          st.bindString(1, rid);
          st.executeUpdateDelete();
          db.setTransactionSuccessful();
          db.endTransaction();
        } catch (SQLException e) {
          // On SQLException the transaction ends without being marked successful, which rolls back
          // the lse update too, and false is returned.
          if (db.inTransaction()) db.endTransaction();
          result = false;
        }
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //----------------------------------------
  public boolean img_renameRec(String rid, String cap) {
    // The new caption is trimmed inside comm_editTextField, and an empty caption is accepted.
    return comm_editTextField(TA_IMG, rid, "cap", cap);
  }
  //----------------------------------------
  public boolean img_moveRec(String rid, String sec) {
    // Stores any section rid, including ''. Whether that section exists is not checked.
    return comm_editTextField(TA_IMG, rid, "sec", sec);
  }
  //----------------------------------------
  public boolean img_setIco(String rid, byte[] ico) {
    // Replaces only the icon blob. The same non-null rule as in img_addRecAsIs applies to ico.
    boolean result = false;
    rid = rid.trim();
    if (img_ridExists(rid)) {
      SQLiteDatabase db = this.getWritableDatabase();
      try {
        db.beginTransactionNonExclusive();
        SQLiteStatement st = db.compileStatement("UPDATE img SET ico=? WHERE rid=?");
        st.bindBlob(1, ico);
        st.bindString(2, rid);
        st.executeUpdateDelete();
        st.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction();
        result = true;
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //-----------------------------------
  public TDbImg img_getRec(String rid) {
    TDbImg rec = null;
    // The existence check trims rid, but the query below binds rid exactly as given, so callers
    // pass it already trimmed.
    if (img_ridExists(rid)) {
      SQLiteDatabase db = this.getReadableDatabase();
      try {
        Cursor irec = db.rawQuery("SELECT rid,sec,cap,flg,ico FROM img "
                                  + "WHERE rid=? LIMIT 1"
                      , new String[]{rid});
        if (irec != null) {
          if (irec.moveToFirst()) {
            // The select order rid, sec, cap, flg, ico matches the TDbImg constructor order used
            // here: (rid, sec, cap, flg, ico).
            rec = new TDbImg(irec.getString(0), irec.getString(1), irec.getString(2),
                              irec.getInt(3)
                            , irec.getBlob(4) != null ? irec.getBlob(4) : new String().getBytes());
          }
          irec.close();
        }
      } finally {
        if (db != null) db.close();
      }
    }
    return rec;
  }
  //-------------------------------- Команды для Разделов --------------------------------------------

  public boolean sec_ridExists(String rid) { return is_ridExists(TA_SEC, rid); }
  //-----------------------------------------
  public boolean sec_capExists(int flg, String cap, String excl_rid) {
    // Проверка на дублетное значение cap
    // excl_rid используем, когда проверку ведем при редактировании раздела
    boolean result = false;
    // Checks whether another section of the same type already has this caption, ignoring case. An
    // empty caption returns false without querying.
    excl_rid = excl_rid.trim();
    cap = cap.trim().toLowerCase();
    if (cap.length() > 0) {
      SQLiteDatabase db = this.getReadableDatabase();
      try {
        // flg is concatenated as an integer and compared with the low four bits of each stored
        // flag. For example, flg 1 with cap " Verbs " and excl_rid "abc" runs "... WHERE
        // (flg&15)=1 AND LOWER(cap)=? AND rid<>? LIMIT 1" with args {"verbs", "abc"}.
        String Qstr = "SELECT rid FROM sec "
          + "WHERE (flg&15)=" + Integer.toString(flg)
          + " AND LOWER(cap)=?";
        String[] args;
        // When editing, excl_rid leaves the section being renamed out, so keeping its own caption
        // is not reported as a duplicate.
        if (excl_rid.length() > 0) {
          Qstr += " AND rid<>?";
          args = new String[]{cap, excl_rid};
        } else {
          args = new String[]{cap};
        }
        Qstr += " LIMIT 1";

        try {
          Cursor irec = db.rawQuery(Qstr, args);
          try {
            // moveToFirst is true exactly when some matching row exists.
            if (irec != null) result = irec.moveToFirst();
          } finally {
            if (irec != null) irec.close();
          }
        } finally {
          if (db != null) db.close();
        }
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //-----------------------------------------

  public boolean sec_addRecAsIs(TDbSec rec) {
    // Unlike images, a section also needs a non-empty caption. The check uses Cap(), and the value
    // stored is the trimmed cap field.
    boolean result = false;
    if (rec != null) {
      if (rec.Rid().length() > 0) {
        if (!sec_ridExists(rec.Rid())) {
          if (rec.Cap().length() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
              db.beginTransactionNonExclusive();
              SQLiteStatement st = db.compileStatement("INSERT INTO sec(rid,flg,cap) VALUES(?,?,?)");
              st.bindString(1, rec.Rid());
              st.bindLong  (2, rec.flg);
              st.bindString(3, rec.cap.trim());
              st.executeUpdateDelete();
              st.clearBindings();
              db.setTransactionSuccessful();
              db.endTransaction();
              result = true;
            } finally {
              if (db != null) db.close();
            }
          }
        }
      }
    }
    return result;
  }
  //-----------------------------------------
  public String sec_addRec(TDbSec rec) {
    String result = new String();
    if (rec != null) {
      if (rec.Rid().length() == 0) {
        // A rid is generated only when rec has none. A record that already has a rid is refused
        // and "" is returned.
        rec.rid = UUID.randomUUID().toString().trim().toLowerCase();
        if (sec_addRecAsIs(rec)) result = rec.rid;
      }
    }
    return result;
  }
  //-----------------------------------------
  public boolean sec_editCap(String rid, String cap) { return comm_editTextField(TA_SEC, rid, "cap", cap); }
  //-----------------------------------------
  public boolean sec_delRec(String rid) {
    // Deleting a section keeps its contents: img, lse, msn and mtb rows that name it get sec='' so
    // they become unsectioned, and then the section row is removed.
    boolean result = true;
    rid = rid.trim();
    if (sec_ridExists(rid)) {
//--- транзакция ---
      SQLiteDatabase db = this.getWritableDatabase();
      try {
        try {
          // All five statements run in one transaction. A SQLException on any of them rolls every
          // change back and returns false.
          db.beginTransactionNonExclusive();
          // Корректируем img
          SQLiteStatement st = db.compileStatement("UPDATE img SET sec='' WHERE sec=?");
          st.bindString(1, rid);
          st.executeUpdateDelete();
          // Корректируем lse
          st = db.compileStatement("UPDATE lse SET sec='' WHERE sec=?");
          st.bindString(1, rid);
          st.executeUpdateDelete();
          // Корректируем msn
          st = db.compileStatement("UPDATE msn SET sec='' WHERE sec=?");
          st.bindString(1, rid);
          st.executeUpdateDelete();
          // Корректируем mtb
          st = db.compileStatement("UPDATE mtb SET sec='' WHERE sec=?");
          st.bindString(1, rid);
          st.executeUpdateDelete();

          // Удаляем из sec
          st = db.compileStatement("DELETE FROM sec WHERE rid=?");
          st.bindString(1, rid);
          st.executeUpdateDelete();
          db.setTransactionSuccessful();
          db.endTransaction();
        } catch (SQLException e) {
          if (db.inTransaction()) db.endTransaction();
          result = false;
        }
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //-------------------------------- Команды для Галереи --------------------------------------------

  public ArrayList<TGrpImgRec> glr_getGrpList() {
    // Builds the gallery list: one row per type-1 section header and one row per image, each row
    // pairing a section with an image.
    ArrayList<TGrpImgRec> result = new ArrayList<TGrpImgRec>();
    SQLiteDatabase db = this.getReadableDatabase();
    try {
      Cursor irec = db.rawQuery(
                          "SELECT a.rid,a.sec,a.flg,a.cap,a.ico,a.srid,a.sflg,a.scap FROM ("
// Формируем объединение списка illustrations и sections с типом раздела 1
                        + "    SELECT '' AS rid,'' AS sec,0 AS flg,'' AS cap,'' AS ico,'' AS srid,0 AS sflg,'' AS scap"
                        + "    UNION"
                        + "    SELECT '' AS rid,'' AS sec,0 AS flg,'' AS cap,'' AS ico,rid AS srid,flg AS sflg,cap AS scap FROM sec WHERE (flg&15)=1"
                        + "    UNION"
                        + "    SELECT g.rid,g.sec,g.flg,g.cap,g.ico,COALESCE(s.rid,'') AS srid,COALESCE(s.flg,0) AS sflg,COALESCE(s.cap,'') AS scap"
                        + "    FROM img g LEFT JOIN sec s ON s.rid=g.sec"
                        + " ) A ORDER BY LOWER(a.scap),LOWER(a.cap)"
                      , null);
      if (irec != null) {
        if (irec.moveToFirst()) {
          do {
            // Image fields sit at cursor columns 0, 1, 3, 2, 4 because TDbImg takes (rid, sec,
            // cap, flg, ico). The icon is passed as read here, without the empty-array
            // replacement.
            result.add(new TGrpImgRec(new TDbSec(irec.getString(5), irec.getInt(6), irec.getString(7))
                                    , new TDbImg(irec.getString(0), irec.getString(1), irec.getString(3)
                                                  , irec.getInt(2), irec.getBlob(4))));
          } while (irec.moveToNext());
        }
        irec.close();
      }
    } finally {
      if (db != null) db.close();
    }
    return result;
  }

  //-------------------------------- Команды для Лексики --------------------------------------------

  public boolean lse_ridExists(String rid) { return is_ridExists(TA_LSE, rid); }
  //-----------------------------------------
  public ArrayList<TLseLvwRec> lse_getList() {
    // Returns every lexicon entry, ordered by lowercase caption, each with the icon of its linked
    // image.
    ArrayList<TLseLvwRec> result = new ArrayList<TLseLvwRec>();
    SQLiteDatabase db = this.getReadableDatabase();
    try {
      // The correlated subquery gives NULL when l.img is '' or names no image. That NULL is
      // replaced by an empty array below.
      Cursor irec = db.rawQuery("SELECT l.rid,l.sec,l.img,l.flg,l.cap,l.ant,"
                    + "(SELECT ico FROM img WHERE rid=l.img LIMIT 1) AS ico"
                    + " FROM lse l ORDER BY LOWER(l.cap)"
                  , null);
      if (irec != null) {
        if (irec.moveToFirst()) {
          do {
            // TDbLse takes (rid, sec, img, cap, ant, flg), which is why the cursor indexes run 0,
            // 1, 2, 4, 5, 3.
            result.add(new TLseLvwRec(new TDbLse (irec.getString(0), irec.getString(1)
                                                , irec.getString(2), irec.getString(4)
                                                , irec.getString(5), irec.getInt(3))
                                    , irec.getBlob(6) != null ? irec.getBlob(6) : new String().getBytes()));
          } while (irec.moveToNext());
        }
        irec.close();
      }
    } finally {
      if (db != null) db.close();
    }
    return result;
  }
  //---------------------------
  public TLseLvwRec lse_getRec(String rid) {
    TLseLvwRec result = null;
    // As in img_getRec, the existence check trims rid but the query binds it unchanged.
    if (lse_ridExists(rid)) {
      SQLiteDatabase db = this.getReadableDatabase();
      try {
        Cursor irec = db.rawQuery("SELECT l.rid,l.sec,l.img,l.flg,l.cap,l.ant,"
                + "(SELECT ico FROM img WHERE rid=l.img LIMIT 1) AS ico"
                + " FROM lse l"
                + " WHERE l.rid=? LIMIT 1"
                , new String[]{rid});
        if (irec != null) {
          if (irec.moveToFirst()) {
            result = new TLseLvwRec(new TDbLse (irec.getString(0), irec.getString(1)
                                              , irec.getString(2), irec.getString(4)
                                              , irec.getString(5), irec.getInt(3))
                                  , irec.getBlob(6) != null ? irec.getBlob(6) : new String().getBytes());

          }
          irec.close();
        }
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //-----------------------------------
  public TDbLse lse_getDbRec(String rid) {
    TDbLse result = null;
    // Trimmed once here, so both the check and the query use the same value. lse_setImportantBit
    // reads flags through this method.
    rid = rid.trim();
    if (lse_ridExists(rid)) {
      SQLiteDatabase db = this.getReadableDatabase();
      try {
        Cursor irec = db.rawQuery("SELECT sec,img,flg,cap,ant FROM lse WHERE rid=? LIMIT 1"
                      , new String[]{rid});
        if (irec != null) {
          if (irec.moveToFirst()) {
            // The rid passed in is reused rather than read back, and sec, img, flg, cap, ant map
            // to columns 0, 1, 2, 3, 4.
            result = new TDbLse(rid, irec.getString(0), irec.getString(1)
                              , irec.getString(3), irec.getString(4), irec.getInt(2));
          }
          irec.close();
        }
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }

  //----------------------------------------
  public boolean lse_addRecAsIs(TDbLse rec) {
    // Needs a non-empty, unused rid. Unlike sections and thoughts, an empty caption is allowed,
    // and sec and img are stored without checking that their targets exist.
    boolean result = false;
    if (rec != null) {
      if (rec.Rid().length() > 0) {
        if (!lse_ridExists(rec.Rid())) {
//--- транзакция ---
          SQLiteDatabase db = this.getWritableDatabase();
          try {
            db.beginTransactionNonExclusive();
            SQLiteStatement st = db.compileStatement(
                    "INSERT INTO lse(rid,sec,img,flg,cap,ant) VALUES(?,?,?,?,?,?)"
            );
            st.bindString(1, rec.Rid());
            st.bindString(2, rec.Sec());
            st.bindString(3, rec.Img());
            st.bindLong  (4, rec.flg);
            st.bindString(5, rec.Cap());
            st.bindString(6, rec.Ant());
            st.executeInsert();
            st.clearBindings();
            db.setTransactionSuccessful();
            db.endTransaction();
            result = true;
          } finally {
            if (db != null) db.close();
          }
        }
      }
    }
    return result;
  }

  //----------------------------------------
  public String lse_addRec(TDbLse rec) {
    String result = new String();
    if (rec != null) {
      if (rec.Rid().length() == 0) {
        // A rid is generated only when rec has none. A record that already has a rid is refused
        // and "" is returned.
        rec.rid = UUID.randomUUID().toString().trim().toLowerCase();
        if (lse_addRecAsIs(rec)) result = rec.rid;
      }
    }
    return result;
  }

  //-------------------------------------
  // Изменяем только Cap и Ant
  public boolean lse_editTextFields(String lseRid, String lseCap, String lseAnt) {
    // The caption is trimmed and must stay non-empty. The antonym, or whatever ant holds, is
    // stored as given, untrimmed, and a null value fails at bindString.
    boolean result = false;
    lseCap = lseCap.trim();
    lseRid = lseRid.trim();
    if (lseCap.length() > 0) {
      if (lse_ridExists(lseRid)) {
//--- транзакция ---
        SQLiteDatabase db = this.getWritableDatabase();
        try {
          db.beginTransactionNonExclusive();
          SQLiteStatement st = db.compileStatement("UPDATE lse SET cap=?,ant=? WHERE rid=?");
            st.bindString(1, lseCap);
            st.bindString(2, lseAnt);
            st.bindString(3, lseRid);
            st.executeUpdateDelete();
          st.clearBindings();

          db.setTransactionSuccessful();
          db.endTransaction();
          result = true;
        } finally {
          if (db != null) db.close();
        }
      }
    }
    return result;
  }
  //-------------------------------------
  public boolean lse_editImg(String lseRid, String imgRid) {
    // Links the entry to an image rid, or unlinks it with "". The image rid is not checked against
    // the img table.
    return comm_editTextField(TA_LSE, lseRid, "img", imgRid);
  }
  //-------------------------------------
  public boolean lse_delRec(String lseRid) {
    // Starts true, so a rid that does not exist counts as deleted.
    boolean result = true;
    lseRid = lseRid.trim();
    if (lse_ridExists(lseRid)) {
//--- транзакция ---
      SQLiteDatabase db = this.getWritableDatabase();
      try {
        // The mtb rows that reference this entry are deleted, not blanked, and then the entry
        // itself. Both happen in one transaction, so a failure leaves both tables unchanged and
        // returns false.
        db.beginTransactionNonExclusive();
        // Удаляем из mtb
        SQLiteStatement st = db.compileStatement("DELETE FROM mtb WHERE lse=?");
        st.bindString(1, lseRid);
        st.executeUpdateDelete();
        // Удаляем из lse
        st = db.compileStatement("DELETE FROM lse WHERE rid=?");
        st.bindString(1, lseRid);
        st.executeUpdateDelete();
        db.setTransactionSuccessful();
        db.endTransaction();
      } catch (SQLException e) {
        if (db.inTransaction()) db.endTransaction();
        result = false;
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //----------------------------------------
  public boolean lse_setImportantBit(String lseRid, int bitval) {
    // Only bit 0 of flg changes and the other bits are kept. For example, flg 6 with bitval 1
    // becomes 7, and flg 7 with bitval 0 becomes 6. Any non-zero bitval sets the bit.
    boolean result = false;
    // A missing or unknown rid makes lse_getDbRec return null, and the method returns false
    // without writing.
    TDbLse rec = lse_getDbRec(lseRid);
    if (rec != null) {
      int qfbit = rec.flg;
      if (bitval == 0) {
        qfbit = qfbit & (~1);
      } else {
        qfbit = qfbit | 1;
      }

//--- транзакция ---
      SQLiteDatabase db = this.getWritableDatabase();
      try {
        db.beginTransactionNonExclusive();
        // Обновляем lse
        SQLiteStatement st = db.compileStatement("UPDATE lse SET flg=? WHERE rid=?");
          st.bindLong  (1, qfbit);
          st.bindString(2, lseRid.trim());
          st.executeUpdateDelete();
        st.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction();
        // A SQLException rolls back and leaves result false.
        result = true;
      } catch (SQLException e) {
        if (db.inTransaction()) db.endTransaction();
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //----------------------------------------
  public boolean lse_toggleImportantBit(String lseRid) {
    boolean result = false;

    TDbLse rec = lse_getDbRec(lseRid);
    if (rec != null) {
      // For example, flg 5 gives 1 - 1 = 0 (clear) and flg 4 gives 1 - 0 = 1 (set).
      // lse_setImportantBit then reads the record again before writing.
      int qfbit = 1 - (rec.flg & 1);  // инвертируем бит важности
      result = lse_setImportantBit(lseRid, qfbit);
    }
    return result;
  }

  //------------------------------------------
  //----------------------------- msn - Мысли -------------------------------------------------------

  public boolean msn_ridExists(String rid) { return is_ridExists(TA_MSN, rid); }
  //---------------------------------
  public TDbMsn msn_getRec(String rid) {
    TDbMsn result = null;

    // Trimmed once, so the check and the query use the same rid.
    rid = rid.trim();

    if (msn_ridExists(rid)) {
      SQLiteDatabase db = this.getReadableDatabase();
      try {
        Cursor irec = db.rawQuery("SELECT sec,flg,cap,ant"
                    + " FROM msn WHERE rid=? LIMIT 1"
                , new String[]{rid});
        if (irec != null) {
          if (irec.moveToFirst()) {
            // TDbMsn takes (rid, sec, cap, ant, flg), so the selected columns sec, flg, cap, ant
            // map as 0, 2, 3, 1.
            result = new TDbMsn (rid, irec.getString(0), irec.getString(2), irec.getString(3)
                , irec.getInt(1));
          }
          irec.close();
        }
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //-----------------------------------------------------
  public ArrayList<TMainLvwRec> msn_getList() {
    ArrayList<TMainLvwRec> result = new ArrayList<TMainLvwRec>();
    SQLiteDatabase db = this.getReadableDatabase();
    try {
      // Only thoughts with no section are listed here, by lowercase caption. Thoughts that belong
      // to a section appear in mtc_getList instead.
      Cursor irec = db.rawQuery("SELECT rid,sec,flg,cap,ant"
                    + " FROM msn WHERE sec='' ORDER BY LOWER(cap)"
                  , null);
      if (irec != null) {
        if (irec.moveToFirst()) {
          do {
            result.add(new TMainLvwRec(new TDbMsn(irec.getString(0)
                                                , irec.getString(1)
                                                , irec.getString(3)
                                                , irec.getString(4), irec.getInt(2))));
          } while (irec.moveToNext());
        }
        irec.close();
      }
    } finally {
      if (db != null) db.close();
    }
    return result;
  }
  //----------------------------------------
  public boolean msn_addRecAsIs(TDbMsn rec) {
    // Needs a non-empty, unused rid and a non-empty Cap(). sec is stored without checking the sec
    // table.
    boolean result = false;
    if (rec != null) {
      if (rec.Rid().length() > 0) {
        if (!msn_ridExists(rec.Rid())) {
          if (rec.Cap().length() > 0) {
//--- транзакция ---
            SQLiteDatabase db = this.getWritableDatabase();
            try {
              db.beginTransactionNonExclusive();
              SQLiteStatement st = db.compileStatement("INSERT INTO msn(rid,sec,flg,cap,ant) "
                          + "VALUES(?,?,?,?,?)");
              st.bindString(1, rec.Rid());
              st.bindString(2, rec.Sec());
              st.bindLong  (3, rec.flg);
              st.bindString(4, rec.Cap());
              st.bindString(5, rec.Ant());
              st.executeInsert();
              st.clearBindings();
              db.setTransactionSuccessful();
              db.endTransaction();
              result = true;
            } finally {
              if (db != null) db.close();
            }
          }
        }
      }
    }
    return result;
  }
  //----------------------------------------
  public String msn_addRec(TDbMsn rec) {
    // A rid is generated only when rec has none. A record that already has a rid is refused and ""
    // is returned.
    String result = new String();
    if (rec != null) {
      if (rec.Rid().length() == 0) {
        rec.rid = UUID.randomUUID().toString().trim().toLowerCase();
        if (msn_addRecAsIs(rec)) result = rec.rid;
      }
    }
    return result;
  }
  //-------------------------------------
  public boolean msn_delRec(String rid) {
    // Starts true, so a rid that does not exist counts as deleted. No other table's queries here
    // refer to msn rows, so only the msn row is removed.
    boolean result = true;
    rid = rid.trim();
    if (msn_ridExists(rid)) {
//--- транзакция ---
      SQLiteDatabase db = this.getWritableDatabase();
      try {
        db.beginTransactionNonExclusive();
        // Удаляем из msn
        SQLiteStatement st = db.compileStatement("DELETE FROM msn WHERE rid=?");
        st.bindString(1, rid);
        st.executeUpdateDelete();
        db.setTransactionSuccessful();
        db.endTransaction();
      } catch (SQLException e) {
        if (db.inTransaction()) db.endTransaction();
        result = false;
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //-------------------------------------
  public boolean msn_editRec(TDbMsn rec) {
    // Overwrites sec, cap and ant from rec but leaves flg alone, which msn_setFlag changes. cap is
    // not checked for emptiness here.
    boolean result = false;
    if (rec != null) {
      if (msn_ridExists(rec.Rid())) {
//--- транзакция ---
        SQLiteDatabase db = this.getWritableDatabase();
        try {
          db.beginTransactionNonExclusive();
          // Обновляем msn
          SQLiteStatement st = db.compileStatement("UPDATE msn SET sec=?,cap=?,ant=?"
                  + " WHERE rid=?");
          st.bindString(1, rec.Sec());
          st.bindString(2, rec.Cap());
          st.bindString(3, rec.Ant());
          st.bindString(4, rec.Rid());
          st.executeUpdateDelete();
          st.clearBindings();
          db.setTransactionSuccessful();
          db.endTransaction();
          result = true;
        } finally {
          if (db != null) db.close();
        }
      }
    }
    return result;
  }
  //---------------------------------
//--------------------------------------
  public boolean msn_setFlag(String rid, int qf) {
    // Устанавливает флаг выбранной категории
    boolean result = false;
    if (msn_ridExists(rid)) {
      SQLiteDatabase db = this.getWritableDatabase();
      try {
        db.beginTransactionNonExclusive();
        // The whole flg value is replaced by qf, not single bits. The rid is matched as stored,
        // as msn_ridExists matches it.
        SQLiteStatement st = db.compileStatement("UPDATE msn SET flg=? WHERE rid=?");
          st.bindLong  (1, qf);
          st.bindString(2, rid.trim());
          st.executeUpdateDelete();
        st.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction();
        result = true;
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }

  //------------------------------- mtc - Список Заголовков Текущего Дня (Разделов) --------------------

  public ArrayList<TMainLvwRec> mtc_getList() {
    // Builds the sectioned thought list: one group per section, each group holding that section's
    // thoughts as cards.
    ArrayList<TMainLvwRec> result = new ArrayList<TMainLvwRec>();
    SQLiteDatabase db = this.getReadableDatabase();
    try {
      // The union gives a header row per section with (flg&15)=4, with rid '' and the section rid
      // in sec, plus every thought whose section exists with a non-empty caption. The LEFT JOIN
      // together with scap<>'' drops thoughts whose section is missing.
      Cursor irec = db.rawQuery("SELECT b.rid,b.sec,b.flg,b.cap,b.ant,b.scap,b.sflg FROM "
                                + "("
  // Формируем объединенный список, содержащий пустые строки с заголовками и собственно карты разделов
  // А также дополнительные данные
                                + "   SELECT '' AS rid,rid AS sec,0 AS flg,'' AS cap,'' AS ant,cap AS scap,flg AS sflg FROM sec WHERE (flg&15)=4"
                                + "   UNION"
                                + "   SELECT a.rid,a.sec,a.flg,a.cap,a.ant,a.scap,a.sflg FROM ("
                                + "     SELECT m.rid,m.sec,m.flg,m.cap,m.ant,COALESCE(s.cap,'') AS scap,COALESCE(s.flg,0) as sflg"
                                + "     FROM msn m LEFT JOIN sec s ON s.rid=m.sec WHERE m.sec<>''"
                                + "   ) a WHERE a.scap<>''"
                                + " ) b "
                                + " ORDER BY LOWER(b.scap),b.sec,LOWER(b.cap)"
                                , null);
      if (irec != null) {
        if (irec.moveToFirst()) {

          TMtcLvwRec rr = null;
          // Grouping depends on the sort above: rows of one section arrive together, so a change
          // of sec starts a new group.
          String lastSec = "";

          do {
            String curSec = irec.getString(1).trim();
            // The first row always starts a group, because lastSec is "" and every row has a
            // non-empty sec. The group takes its section caption and flags from the row that
            // starts it, so sections of another type that still hold thoughts form groups with no
            // header row.
            if (curSec.equalsIgnoreCase(lastSec) == false) {
              // The group just finished is added only when the next one starts. The group that is
              // still open is added after the loop.
              if (rr != null) result.add(new TMainLvwRec(rr));
              rr = new TMtcLvwRec(new TDbSec(curSec, irec.getInt(6), irec.getString(5)));
              lastSec = curSec;
            }
            // Header rows have an empty rid and add no card, so a type-4 section with no thoughts
            // becomes a group with an empty card list. For example, "Home" with no thoughts and
            // "Work" with x and y give two groups, Home with no cards and Work with x and y.
            if (irec.getString(0).trim().length() > 0) {
              rr.rowCards.add(new TDbMsn(irec.getString(0), lastSec
                            , irec.getString(3), irec.getString(4)
                            , irec.getInt(2)
                            ));
            }
          } while (irec.moveToNext());
          // Adds the last group, which the loop leaves open.
          result.add(new TMainLvwRec(rr));
        }
        irec.close();
      }
    } finally {
      if (db != null) db.close();
    }
    return result;
  }
  //------------------------------------------
  public boolean mtc_moveRec(String msnRid, String newSecRid) {
    // Moves a thought to another section, or out of every section with "". The target is not
    // checked against the sec table.
    return comm_editTextField(TA_MSN, msnRid, "sec", newSecRid);
  }
  //--------------------------------------------------

  public boolean mtb_ridExists(String rid) { return is_ridExists(TA_MTB, rid); }
  //-------------------------------------
  // получить rec для списка
  public ArrayList<TMainLvwRec> mtb_getList() {
    // Lists every mtb entry together with its lexicon data and icon. Important entries, those with
    // flg bit 0 set, come first, then entries in order of lowercase caption.
    ArrayList<TMainLvwRec> result = new ArrayList<TMainLvwRec>();
    SQLiteDatabase db = this.getReadableDatabase();
    try {
      // Through the LEFT JOINs, an mtb row whose lexicon entry is gone gets lse '' and is dropped
      // by a.lse<>''. A lexicon entry without an image gets a NULL ico.
      Cursor irec = db.rawQuery("SELECT a.rid,a.sec,a.lse,a.lsec,a.img,a.flg,a.cap,a.ant,a.ico FROM ("
// Формируем список mtb с данными лексики и картинки, важные записи идут первыми
                      + "   SELECT m.rid,m.sec,COALESCE(l.rid,'') AS lse,COALESCE(l.sec,'') AS lsec,COALESCE(l.img,'') AS img,"
                      + "   COALESCE(l.flg,0) AS flg,COALESCE(l.cap,'') AS cap,COALESCE(l.ant,'') AS ant,g.ico"
                      + "   FROM mtb m LEFT JOIN lse l ON l.rid=m.lse"
                      + "              LEFT JOIN img g ON g.rid=l.img )"
                      + " a WHERE a.lse<>''"
                      + " ORDER BY (a.flg & 1) DESC,LOWER(a.cap)"
          , null);
      if (irec != null) {
        if (irec.moveToFirst()) {
          do {
            result.add(new TMainLvwRec(new TMtbListRec (irec.getString(0) // rid
                                                      , irec.getString(1) // sec
                                                      , irec.getString(2) // lse
                                                      , irec.getString(3) // lsec
                                                      , irec.getString(4) // img
                                                      , irec.getString(6) // cap
                                                      , irec.getString(7) // ant
                                                      , irec.getInt(5) // flags
                                                      , irec.getBlob(8) != null ? irec.getBlob(8) : new String().getBytes()))); // ico
          } while (irec.moveToNext());
        }
        irec.close();
      }
    } finally {
      if (db != null) db.close();
    }
    return result;
  }
  //----------------------------------
  // получить rec (TMainLvwRec) для одной записи
  public TMainLvwRec mtb_getLvwRec(String rid) {
    TMainLvwRec result = null;
    rid = rid.trim();
    if (mtb_ridExists(rid)) {
      SQLiteDatabase db = this.getReadableDatabase();
      try {

        Cursor irec = db.rawQuery("SELECT m.rid,m.sec,COALESCE(l.rid,'') AS lse,COALESCE(l.sec,'') AS lsec,COALESCE(l.img,'') AS img, "
                + "COALESCE(l.flg,0) AS flg,COALESCE(l.cap,'') AS cap,COALESCE(l.ant,'') AS ant,g.ico FROM mtb m"
                + " LEFT JOIN lse l ON l.rid=m.lse"
                + "            LEFT JOIN img g ON g.rid=l.img WHERE m.rid=? LIMIT 1"
            , new String[]{rid});
        if (irec != null) {
          if (irec.moveToFirst()) {
            result = new TMainLvwRec(new TMtbListRec(irec.getString(0) // rid
                                                    , irec.getString(1) // sec
                                                    , irec.getString(2) // lse
                                                    , irec.getString(3) // lsec
                                                    , irec.getString(4) // img
                                                    , irec.getString(6) // cap
                                                    , irec.getString(7) // ant
                                                    , irec.getInt(5) // flags
                                                    , irec.getBlob(8) != null ? irec.getBlob(8) : new String().getBytes())) ; // ico
          }
          irec.close();
        }
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //-----------------------------------------
  // Проверяет, есть ли хотя бы одна запись mtb с данным lseRid
  public boolean mtb_lseExists(String lseRid) {
    // Counts the mtb rows that point at the lexicon entry. An empty id returns false without
    // querying, and SQLiteDoneException leaves the result false.
    boolean result  = false;
    lseRid = lseRid.trim();
    if (lseRid.length() > 0) {
      SQLiteDatabase db = this.getReadableDatabase();
      try {
        SQLiteStatement st = db.compileStatement("SELECT COUNT(*) FROM " + TA_MTB + " WHERE lse=?");
        try {
          st.bindString(1, lseRid);
          if (st.simpleQueryForLong() > 0) result = true;
        } catch (SQLiteDoneException e1) {
        } finally {
          if (st != null) st.close();
        }

      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //----------------------------------------
  public boolean mtb_addRecAsIs(TDbMtb rec) {
    // Inserts only when the new rid is unused and rec.Lse() names an existing lexicon entry.
    boolean result = false;
    if (rec != null) {
      if (rec.Rid().length() > 0) {
        if (!mtb_ridExists(rec.Rid())) {
          if (lse_ridExists(rec.Lse())) {
//--- транзакция ---
            SQLiteDatabase db = this.getWritableDatabase();
            try {
              db.beginTransactionNonExclusive();
              SQLiteStatement st = db.compileStatement("INSERT INTO mtb(rid,sec,lse) VALUES(?,?,?)");
                st.bindString(1, rec.Rid());
                st.bindString(2, rec.Sec());
                st.bindString(3, rec.Lse());
                st.executeInsert();
              st.clearBindings();
              db.setTransactionSuccessful();
              db.endTransaction();
              result = true;
            } finally {
              if (db != null) db.close();
            }
          }
        }
      }
    }
    return result;
  }
  //----------------------------------
  public String mtb_addRec(String lseRid) {
    // Проверяем наличие lseRid в list of lse
    String result = new String();

    // Keeps at most one mtb row per lexicon entry. If one already exists, or the entry is unknown,
    // nothing is inserted and "" is returned.
    if (! mtb_lseExists(lseRid)) {
      if (lse_ridExists(lseRid)) {
        TDbMtb rec = new TDbMtb();
        rec.rid = UUID.randomUUID().toString().trim().toLowerCase();
        // The rid is trimmed before storing, matching how lse_delRec later finds mtb rows by lse.
        rec.lse = lseRid.trim();
        // сец принимается по дефолту
        if (mtb_addRecAsIs(rec)) result = rec.rid;
      }
    }
    return result;
  }
  //----------------------------------------

  public boolean mtb_delRec(String rid) {
    // Starts true, so a rid that does not exist counts as deleted. Only the mtb row goes, and the
    // lexicon entry it pointed at stays.
    boolean result = true;
    rid = rid.trim();
    if (mtb_ridExists(rid)) {
//--- транзакция ---
      SQLiteDatabase db = this.getWritableDatabase();
      try {
        db.beginTransactionNonExclusive();
        // Удаляем из mtb
        SQLiteStatement st = db.compileStatement("DELETE FROM mtb WHERE rid=?");
        st.bindString(1, rid);
        st.executeUpdateDelete();
        db.setTransactionSuccessful();
        db.endTransaction();
      } catch (SQLException e) {
        if (db.inTransaction()) db.endTransaction();
        result = false;
      } finally {
        if (db != null) db.close();
      }
    }
    return result;
  }
  //----------------------------------------

}
