/*
 * Wraps one SQLite database file and stores its path only after the constructor has managed to
 * open it; isOk reports that. An existing file is opened and stamped with BACKUP_DB_VERSION. A
 * missing file is first made writable through AppFiles, then built by createNewDB with an opt
 * key/value table and three tables vfs, ifs and bfs that hold text, integer and blob values keyed
 * by tbl, fld and rid. getDB and getDBR open a fresh read-write or read-only handle on that path
 * for each call, and the caller owns and closes each handle.
 */
package com.solbebex.today2l;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Locale;

public class Dbr {

    /**
     * Schema version written into every database this class opens or creates; a file with any
     * other version is stamped with this number and not otherwise changed.
     */
    private static final int BACKUP_DB_VERSION			=1;

    /**
     * Names of the three value tables built by createNewDB: vfs holds VARCHAR values, ifs INTEGER
     * values and bfs BLOB values.
     */
    public static final String TA_VFS="vfs";
    public static final String TA_IFS="ifs";
    public static final String TA_BFS="bfs";

    /**
     * Stays empty until the constructor succeeds, and every accessor checks its length, so an
     * empty path means no usable database.
     */
    String path="";

    /**
     * The name is trimmed first, so a blank or whitespace-only name leaves path empty without
     * touching the file system; a null name throws from trim.
     */
    public Dbr(String aDbName){
        aDbName=aDbName.trim();
        if(aDbName.length()>0){
            File f=new File(aDbName);
            // isFile is false both for a missing path and for a directory, so both of these take
            // the create branch.
            if(f.isFile()){
                SQLiteDatabase d = null;
                try {
                    // An existing file is only opened and closed again, never given tables. Any
                    // exception leaves path empty and closes what was opened.
                    d = SQLiteDatabase.openDatabase(aDbName, null, SQLiteDatabase.OPEN_READONLY);
                    int _cdb_ver=d.getVersion();
                    if(_cdb_ver!=BACKUP_DB_VERSION){
                        // The version can only be written through a read-write handle.
                        d.close();
                        d = SQLiteDatabase.openDatabase(aDbName, null, SQLiteDatabase.OPEN_READWRITE);
                        d.setVersion(BACKUP_DB_VERSION);
                    }
                    d.close();
                    path=aDbName;
                }catch (Exception e) {
                    if(d!=null && d.isOpen()) d.close();
                }
            }else{
                // If fileEnableRW returns false nothing is created and path stays empty.
                if(AppFiles.fileEnableRW(aDbName)){
                    // createNewDB returns null if the database cannot be opened, and then path
                    // stays empty. Its handle is closed before the file is reopened.
                    SQLiteDatabase nd=createNewDB(aDbName);
                    if(nd!=null){
                        nd.close();
                        // The new file is reopened read-write to check that it can be opened
                        // again, and only then is path set; a failure here is swallowed and leaves
                        // isOk false.
                        try {
                            SQLiteDatabase d=SQLiteDatabase.openDatabase(aDbName, null, SQLiteDatabase.OPEN_READWRITE);
                            d.close();
                            path=aDbName;
                        }catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * True only after the constructor stored a path; it does not check again that the file still
     * exists.
     */
    public boolean isOk(){
        return path.length()>0;
    }

    /**
     * Returns an open handle for the caller to close, or null when openOrCreateDatabase throws. An
     * exception from a later statement is swallowed after the handle exists, so a non-null result
     * does not prove that every table was created.
     */
    public SQLiteDatabase createNewDB(String aDbName){
        SQLiteDatabase d = null;
        try {
            d=SQLiteDatabase.openOrCreateDatabase(aDbName, null);
            if(d!=null){

                d.setVersion(BACKUP_DB_VERSION);
                // Stores the device's current default locale in the database, which SQLite uses
                // for localized collation of text.
                d.setLocale(Locale.getDefault());

                //opt
                d.execSQL("CREATE TABLE opt (" +
                        "    oid  VARCHAR  NOT NULL DEFAULT '' PRIMARY KEY," +
                        "    ival INTEGER  NOT NULL DEFAULT 0," +
                        "    sval VARCHAR  NOT NULL DEFAULT '')"
                );

                //vfs
                d.execSQL("CREATE TABLE vfs (" +
                                "    tbl VARCHAR  NOT NULL DEFAULT ''," +
                                "    fld VARCHAR  NOT NULL DEFAULT ''," +
                                "    rid VARCHAR  NOT NULL DEFAULT ''," +
                                "    val VARCHAR  NOT NULL DEFAULT '')"
                );
                // Each value table gets three separate single-column indexes on tbl, fld and rid
                // rather than one composite index.
                d.execSQL("CREATE INDEX IF NOT EXISTS ix_vfs_tbl ON vfs(tbl ASC)");
                d.execSQL("CREATE INDEX IF NOT EXISTS ix_vfs_fld ON vfs(fld ASC)");
                d.execSQL("CREATE INDEX IF NOT EXISTS ix_vfs_rid ON vfs(rid ASC)");

                //ifs
                d.execSQL("CREATE TABLE ifs (" +
                                "    tbl VARCHAR  NOT NULL DEFAULT ''," +
                                "    fld VARCHAR  NOT NULL DEFAULT ''," +
                                "    rid VARCHAR  NOT NULL DEFAULT ''," +
                                "    val INTEGER  NOT NULL DEFAULT 0)"
                );
                d.execSQL("CREATE INDEX IF NOT EXISTS ix_ifs_tbl ON ifs(tbl ASC)");
                d.execSQL("CREATE INDEX IF NOT EXISTS ix_ifs_fld ON ifs(fld ASC)");
                d.execSQL("CREATE INDEX IF NOT EXISTS ix_ifs_rid ON ifs(rid ASC)");

                //bfs
                d.execSQL("CREATE TABLE bfs (" +
                                "    tbl VARCHAR  NOT NULL DEFAULT ''," +
                                "    fld VARCHAR  NOT NULL DEFAULT ''," +
                                "    rid VARCHAR  NOT NULL DEFAULT ''," +
                                "     val BLOB)"
                );
                d.execSQL("CREATE INDEX IF NOT EXISTS ix_bfs_tbl ON bfs(tbl ASC)");
                d.execSQL("CREATE INDEX IF NOT EXISTS ix_bfs_fld ON bfs(fld ASC)");
                d.execSQL("CREATE INDEX IF NOT EXISTS ix_bfs_rid ON bfs(rid ASC)");

            }
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * Opens a new read-write handle on every call and returns null when path is empty or the open
     * fails, so callers check for null and close what they receive.
     */
    public SQLiteDatabase getDB(){
        SQLiteDatabase d = null;
        if(path.length()>0){
            try {
                d=SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
            }
        }
        return d;
    }

    /**
     * Read-only counterpart of getDB, with the same null and ownership rules.
     */
    public SQLiteDatabase getDBR(){
        SQLiteDatabase d = null;
        if(path.length()>0){
            try {
                d=SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
            }
        }
        return d;
    }


}
