/*
 * Copies five local tables between the app database opened through Dbs and a backup store reached
 * through a Dbr instance, which holds each record as one (tbl, fld, rid, val) row per field. A
 * backup calls dbr_prepareForBackup to empty the backup's field tables and stamp the schema
 * version, then one dbr_appendDb* call per record. In the other direction, dbs_prepareForRestore
 * empties the five local tables, the dbr_get*List methods rebuild record lists from the backup
 * rows, and dbr_backupVer reports the stamped version. Methods that open a handle close it before
 * returning; the dbr_get*Field helpers use the caller's handle and leave it open.
 */
package com.solbebex.today2l;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

class DbrTools {
	
	/**
	 * Returns 5 only when Dbs reports schema version 1, and 0 for every other version; five
	 * matches the number of local tables that the dbs_get*List and dbs_prepareForRestore methods
	 * touch.
	 */
	public static int dbs_tableCount() {
		if(Dbs.getDatabaseVersion()==1)
			return 5;
		else
			return 0;
	}
	
	/**
	 * Reads every row of the local image table into TDbImg objects and returns an empty list when
	 * the table has no rows. The column order in the SELECT text fixes the
	 * getString/getInt/getBlob indexes below, so adding or reordering a column means changing both
	 * together. The handle comes from a fresh Dbs helper and is closed in the finally block even
	 * if the query throws.
	 */
	public static ArrayList<TDbImg> dbs_getImgList(){
		ArrayList<TDbImg> result = new ArrayList<TDbImg>();
		Dbs localDbs = new Dbs();
		SQLiteDatabase db = localDbs.getReadableDatabase();
		try{
			TDbImg d;
			StringBuilder sbQ = new StringBuilder();
			sbQ.append("SELECT ").append("rid,sec,flg,cap,ico");
    		sbQ.append(" FROM ").append(Dbs.TA_IMG);
    		Cursor c = db.rawQuery(sbQ.toString(), null);
    		if(c!=null){	            	
    			if(c.moveToFirst()){
    				do{
    					d = new TDbImg();
    					d.rid = c.getString(0).trim(); 
    					d.sec = c.getString(1).trim();
    					d.flg = c.getInt(2); 
    					d.cap = c.getString(3).trim();
    					d.ico = c.getBlob(4);
    					// A NULL icon column becomes a zero-length array, so callers get a
    					// non-null blob.
    					if(d.ico==null) d.ico = new String().getBytes();
    					result.add(d);
    				}while(c.moveToNext());
    			}
    			c.close(); 
    		} 
    	}finally{
    		if(db!=null)db.close();
    	}
		return result;
	}
	
	/**
	 * Follows the dbs_getImgList pattern for the section table: columns rid, flg and cap map to
	 * indexes 0, 1 and 2, strings are trimmed, and an empty table gives an empty list.
	 */
	public static ArrayList<TDbSec> dbs_getSecList(){
		ArrayList<TDbSec> result = new ArrayList<TDbSec>();
		Dbs localDbs = new Dbs();
		SQLiteDatabase db = localDbs.getReadableDatabase();
		try{
			TDbSec d;
			StringBuilder sbQ = new StringBuilder();
			sbQ.append("SELECT ").append("rid,flg,cap");
    		sbQ.append(" FROM ").append(Dbs.TA_SEC);
    		Cursor c = db.rawQuery(sbQ.toString(), null);
    		if(c!=null){	            	
    			if(c.moveToFirst()){
    				do{
    					d = new TDbSec();
    					d.rid = c.getString(0).trim(); 
    					d.flg = c.getInt(1); 
    					d.cap = c.getString(2).trim();
    					result.add(d);
    				}while(c.moveToNext());
    			}
    			c.close(); 
    		} 
    	}finally{
    		if(db!=null)db.close();
    	}
		return result;
	}
	
	/**
	 * Loads the lse table with six columns; index 2 is img and index 5 is ant, so the SELECT list
	 * and the getters must stay in the same order.
	 */
	public static ArrayList<TDbLse> dbs_getLseList(){
		ArrayList<TDbLse> result = new ArrayList<TDbLse>();
		Dbs localDbs = new Dbs();
		SQLiteDatabase db = localDbs.getReadableDatabase();
		try{
			TDbLse d;
			StringBuilder sbQ = new StringBuilder();
			sbQ.append("SELECT ").append("rid,sec,img,flg,cap,ant");
    		sbQ.append(" FROM ").append(Dbs.TA_LSE);
    		Cursor c = db.rawQuery(sbQ.toString(), null);
    		if(c!=null){	            	
    			if(c.moveToFirst()){
    				do{
    					d = new TDbLse();
    					d.rid = c.getString(0).trim(); 
    					d.sec = c.getString(1).trim();
    					d.img = c.getString(2).trim();
    					d.flg = c.getInt(3); 
    					d.cap = c.getString(4).trim();
    					d.ant = c.getString(5).trim();
    					result.add(d);
    				}while(c.moveToNext());
    			}
    			c.close(); 
    		} 
    	}finally{
    		if(db!=null)db.close();
    	}
		return result;
	}
	
	/**
	 * Loads the msn table, which has the same columns as lse except img, so the indexes after sec
	 * shift down by one: flg is 2, cap is 3 and ant is 4.
	 */
	public static ArrayList<TDbMsn> dbs_getMsnList(){
		ArrayList<TDbMsn> result = new ArrayList<TDbMsn>();
		Dbs localDbs = new Dbs();
		SQLiteDatabase db = localDbs.getReadableDatabase();
		try{
			TDbMsn d;
			StringBuilder sbQ = new StringBuilder();
			sbQ.append("SELECT ").append("rid,sec,flg,cap,ant");
    		sbQ.append(" FROM ").append(Dbs.TA_MSN);
    		Cursor c = db.rawQuery(sbQ.toString(), null);
    		if(c!=null){	            	
    			if(c.moveToFirst()){
    				do{
    					d = new TDbMsn();
    					d.rid = c.getString(0).trim(); 
    					d.sec = c.getString(1).trim();
    					d.flg = c.getInt(2); 
    					d.cap = c.getString(3).trim();
    					d.ant = c.getString(4).trim();
    					result.add(d);
    				}while(c.moveToNext());
    			}
    			c.close(); 
    		} 
    	}finally{
    		if(db!=null)db.close();
    	}
		return result;
	}
	
	/**
	 * Loads the mtb table, which holds only text columns: rid, sec and lse at indexes 0 to 2.
	 */
	public static ArrayList<TDbMtb> dbs_getMtbList(){
		ArrayList<TDbMtb> result = new ArrayList<TDbMtb>();
		Dbs localDbs = new Dbs();
		SQLiteDatabase db = localDbs.getReadableDatabase();
		try{
			TDbMtb d;
			StringBuilder sbQ = new StringBuilder();
			sbQ.append("SELECT ").append("rid,sec,lse");
    		sbQ.append(" FROM ").append(Dbs.TA_MTB);
    		Cursor c = db.rawQuery(sbQ.toString(), null);
    		if(c!=null){	            	
    			if(c.moveToFirst()){
    				do{
    					d = new TDbMtb();
    					d.rid = c.getString(0).trim(); 
    					d.sec = c.getString(1).trim();
    					d.lse = c.getString(2).trim();
    					result.add(d);
    				}while(c.moveToNext());
    			}
    			c.close(); 
    		} 
    	}finally{
    		if(db!=null)db.close();
    	}
		return result;
	}
	
	/**
	 * Empties the backup's three field tables and its opt table, then writes one opt row with oid
	 * 'dbsver' holding the current Dbs schema version, all in a single transaction. Returns true
	 * only when the commit is reached; a null or not-ok Dbr, a null handle or an SQLException each
	 * give false. It must run before the dbr_appendDb* calls of a backup, because those only
	 * replace rows for the rids they are given, so rows from an earlier backup would otherwise
	 * remain.
	 */
	public static boolean dbr_prepareForBackup(Dbr dbr){
		boolean result = false;
		if(dbr!=null)
		if(dbr.isOk()){
			SQLiteDatabase db = dbr.getDB();
			if(db!=null){
				try{
					db.beginTransactionNonExclusive();
					SQLiteStatement sql;
					sql  = db.compileStatement("DELETE FROM " + Dbr.TA_BFS);
					sql.executeUpdateDelete();
					sql  = db.compileStatement("DELETE FROM " + Dbr.TA_IFS);
					sql.executeUpdateDelete();
					sql  = db.compileStatement("DELETE FROM " + Dbr.TA_VFS);
					sql.executeUpdateDelete();
					sql  = db.compileStatement("DELETE FROM " + "opt");
					sql.executeUpdateDelete();
					// The version goes into ival, the column dbr_backupVer later reads; sval gets
					// an empty string.
					String strSQL = "INSERT INTO opt(oid,ival,sval) VALUES(?,?,?)";
					sql = db.compileStatement(strSQL);
					sql.bindString(1, "dbsver");
					sql.bindLong(2, Dbs.getDatabaseVersion());
					sql.bindString(3, "");
					sql.executeInsert();
					db.setTransactionSuccessful(); 
					// Ending the transaction here, after setTransactionSuccessful, commits it; the
					// inTransaction check in finally then skips a second endTransaction.
					db.endTransaction();
					result = true;
				}catch(SQLException e){
				}finally{
					// An error rolls the transaction back; the handle is closed either way.
					if(db.inTransaction()) db.endTransaction();
					db.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * Builds a DELETE for one rid, with the value quoted by sqlEscapeString, which wraps it in
	 * single quotes and doubles any inner quote, so a rid of a'b becomes 'a''b'. The WHERE clause
	 * tests only rid, so rows for that rid are removed whatever their tbl value.
	 */
	private static String make_delete(String tableName, String rowRid){
		return "DELETE FROM " + tableName + " WHERE rid=" + DatabaseUtils.sqlEscapeString(rowRid);
	}
	
	// Backup tables keep one row per field: vfs for text, ifs for integers, bfs for blobs.
	private static String make_insert(String tableName, String fieldTable, String fieldName){
		// tbl and fld are spliced in as quoted literals, while rid and val stay parameters 1 and
		// 2; for example, table vfs, fieldTable img and fieldName cap give INSERT INTO
		// vfs(tbl,fld,rid,val) VALUES('img','cap',?,?).
		return "INSERT INTO " + tableName + "(tbl,fld,rid,val) VALUES('" + fieldTable + "','" + fieldName + "',?,?)";
	}
	
	/**
	 * Writes one image record into the backup as five field rows and returns true when the
	 * transaction commits. Nothing is written, and false is returned, for a null or not-ok Dbr, a
	 * null image or an empty Rid(). Because the rid's rows are first deleted from all three field
	 * tables, appending the same rid twice leaves one copy, not two.
	 */
	public static boolean dbr_appendDbImg(Dbr dbr, TDbImg img){
		boolean result = false;
		if(dbr!=null)
		if(dbr.isOk())
		if(img!=null){
			if(img.Rid().length()>0){
				SQLiteDatabase db = dbr.getDB();
				try{
					SQLiteStatement sql;
					db.beginTransactionNonExclusive();
					sql = db.compileStatement(make_delete(Dbr.TA_VFS, img.Rid()));
					sql.executeUpdateDelete();
					sql = db.compileStatement(make_delete(Dbr.TA_IFS, img.Rid()));
					sql.executeUpdateDelete();
					sql = db.compileStatement(make_delete(Dbr.TA_BFS, img.Rid()));
					sql.executeUpdateDelete();				
					// The 'rid' row, whose value is the rid itself, is the row the dbr_get*List
					// methods search for to find each record; without it the other field rows for
					// this rid are never read back.
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_IMG, "rid"));
					sql.bindString(1, img.Rid());
					sql.bindString(2, img.Rid());
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_IMG, "sec"));
					sql.bindString(1, img.Rid());
					sql.bindString(2, img.Sec());
					sql.executeInsert();		    	   
					sql.clearBindings();
					// Integer fields go to ifs through bindLong and text fields to vfs, so
					// dbr_getIField and dbr_getVField must each be asked for a field in the table
					// it was written to.
					sql = db.compileStatement(make_insert(Dbr.TA_IFS, Dbs.TA_IMG, "flg"));
					sql.bindString(1, img.Rid());
					sql.bindLong(2, img.flg);
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_IMG, "cap"));
					sql.bindString(1, img.Rid());
					sql.bindString(2, img.Cap());
					sql.executeInsert();		    	   
					sql.clearBindings();
					// The icon is bound as a blob into bfs; for an image with rid r1, the finished
					// backup holds vfs rows for rid, sec and cap, one ifs row for flg and this bfs
					// row.
					sql = db.compileStatement(make_insert(Dbr.TA_BFS, Dbs.TA_IMG, "ico"));
					sql.bindString(1, img.Rid());
					sql.bindBlob(2, img.ico);
					sql.executeInsert();		    	   
					sql.clearBindings();
					db.setTransactionSuccessful();
					db.endTransaction();	
					result = true;
				}catch(SQLException e){
				}finally{
					if(db.inTransaction()) db.endTransaction();
					db.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * Backs up one section as three field rows, rid and cap in vfs and flg in ifs, under the same
	 * guards and replace-by-rid rule as dbr_appendDbImg. Sections have no blob field, yet the bfs
	 * delete still runs, so no blob rows remain for this rid.
	 */
	public static boolean dbr_appendDbSec(Dbr dbr, TDbSec sec){
		boolean result = false;
		if(dbr!=null)
		if(dbr.isOk())
		if(sec!=null){
			if(sec.Rid().length()>0){
				SQLiteDatabase db = dbr.getDB();
				try{
					SQLiteStatement sql;
					db.beginTransactionNonExclusive();
					sql = db.compileStatement(make_delete(Dbr.TA_VFS, sec.Rid()));
					sql.executeUpdateDelete();
					sql = db.compileStatement(make_delete(Dbr.TA_IFS, sec.Rid()));
					sql.executeUpdateDelete();
					sql = db.compileStatement(make_delete(Dbr.TA_BFS, sec.Rid()));
					sql.executeUpdateDelete();				
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_SEC, "rid"));
					sql.bindString(1, sec.Rid());
					sql.bindString(2, sec.Rid());
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_IFS, Dbs.TA_SEC, "flg"));
					sql.bindString(1, sec.Rid());
					sql.bindLong(2, sec.flg);
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_SEC, "cap"));
					sql.bindString(1, sec.Rid());
					sql.bindString(2, sec.Cap());
					sql.executeInsert();		    	   
					sql.clearBindings();
					db.setTransactionSuccessful();
					db.endTransaction();	
					result = true;
				}catch(SQLException e){
				}finally{
					if(db.inTransaction()) db.endTransaction();
					db.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * Backs up one lse record as six rows: five text fields in vfs (rid, sec, img, cap and ant)
	 * and flg in ifs. The guards and the false-on-SQLException result are the same as in the other
	 * append methods.
	 */
	public static boolean dbr_appendDbLse(Dbr dbr, TDbLse lse){
		boolean result = false;
		if(dbr!=null)
		if(dbr.isOk())
		if(lse!=null){
			if(lse.Rid().length()>0){
				SQLiteDatabase db = dbr.getDB();
				try{
					SQLiteStatement sql;
					db.beginTransactionNonExclusive();
					sql = db.compileStatement(make_delete(Dbr.TA_VFS, lse.Rid()));
					sql.executeUpdateDelete();
					sql = db.compileStatement(make_delete(Dbr.TA_IFS, lse.Rid()));
					sql.executeUpdateDelete();
					sql = db.compileStatement(make_delete(Dbr.TA_BFS, lse.Rid()));
					sql.executeUpdateDelete();				
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_LSE, "rid"));
					sql.bindString(1, lse.Rid());
					sql.bindString(2, lse.Rid());
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_LSE, "sec"));
					sql.bindString(1, lse.Rid());
					sql.bindString(2, lse.Sec());
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_LSE, "img"));
					sql.bindString(1, lse.Rid());
					sql.bindString(2, lse.Img());
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_IFS, Dbs.TA_LSE, "flg"));
					sql.bindString(1, lse.Rid());
					sql.bindLong(2, lse.flg);
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_LSE, "cap"));
					sql.bindString(1, lse.Rid());
					sql.bindString(2, lse.Cap());
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_LSE, "ant"));
					sql.bindString(1, lse.Rid());
					sql.bindString(2, lse.Ant());
					sql.executeInsert();		    	   
					sql.clearBindings();
					db.setTransactionSuccessful();
					db.endTransaction();	
					result = true;
				}catch(SQLException e){
				}finally{
					if(db.inTransaction()) db.endTransaction();
					db.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * Backs up one msn record as rid, sec, cap and ant in vfs plus flg in ifs, following the
	 * dbr_appendDbLse sequence without the img field.
	 */
	public static boolean dbr_appendDbMsn(Dbr dbr, TDbMsn msn){
		boolean result = false;
		if(dbr!=null)
		if(dbr.isOk())
		if(msn!=null){
			if(msn.Rid().length()>0){
				SQLiteDatabase db = dbr.getDB();
				try{
					SQLiteStatement sql;
					db.beginTransactionNonExclusive();
					sql = db.compileStatement(make_delete(Dbr.TA_VFS, msn.Rid()));
					sql.executeUpdateDelete();
					sql = db.compileStatement(make_delete(Dbr.TA_IFS, msn.Rid()));
					sql.executeUpdateDelete();
					sql = db.compileStatement(make_delete(Dbr.TA_BFS, msn.Rid()));
					sql.executeUpdateDelete();				
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_MSN, "rid"));
					sql.bindString(1, msn.Rid());
					sql.bindString(2, msn.Rid());
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_MSN, "sec"));
					sql.bindString(1, msn.Rid());
					sql.bindString(2, msn.Sec());
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_IFS, Dbs.TA_MSN, "flg"));
					sql.bindString(1, msn.Rid());
					sql.bindLong(2, msn.flg);
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_MSN, "cap"));
					sql.bindString(1, msn.Rid());
					sql.bindString(2, msn.Cap());
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_MSN, "ant"));
					sql.bindString(1, msn.Rid());
					sql.bindString(2, msn.Ant());
					sql.executeInsert();		    	   
					sql.clearBindings();
					db.setTransactionSuccessful();
					db.endTransaction();	
					result = true;
				}catch(SQLException e){
				}finally{
					if(db.inTransaction()) db.endTransaction();
					db.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * Backs up one mtb record as three vfs rows: rid, sec and lse. No ifs or bfs rows are written
	 * for it, though earlier ones for the rid are still deleted.
	 */
	public static boolean dbr_appendDbMtb(Dbr dbr, TDbMtb mtb){
		boolean result = false;
		if(dbr!=null)
		if(dbr.isOk())
		if(mtb!=null){
			if(mtb.Rid().length()>0){
				SQLiteDatabase db = dbr.getDB();
				try{
					SQLiteStatement sql;
					db.beginTransactionNonExclusive();
					sql = db.compileStatement(make_delete(Dbr.TA_VFS, mtb.Rid()));
					sql.executeUpdateDelete();
					sql = db.compileStatement(make_delete(Dbr.TA_IFS, mtb.Rid()));
					sql.executeUpdateDelete();
					sql = db.compileStatement(make_delete(Dbr.TA_BFS, mtb.Rid()));
					sql.executeUpdateDelete();				
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_MTB, "rid"));
					sql.bindString(1, mtb.Rid());
					sql.bindString(2, mtb.Rid());
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_MTB, "sec"));
					sql.bindString(1, mtb.Rid());
					sql.bindString(2, mtb.Sec());
					sql.executeInsert();		    	   
					sql.clearBindings();
					sql = db.compileStatement(make_insert(Dbr.TA_VFS, Dbs.TA_MTB, "lse"));
					sql.bindString(1, mtb.Rid());
					sql.bindString(2, mtb.Lse());
					sql.executeInsert();		    	   
					sql.clearBindings();
					db.setTransactionSuccessful();
					db.endTransaction();	
					result = true;
				}catch(SQLException e){
				}finally{
					if(db.inTransaction()) db.endTransaction();
					db.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * Empties all five local tables in one transaction on a writable Dbs handle, so on an
	 * SQLException none of the deletes is kept and false comes back. Returns true after the
	 * commit.
	 */
	public static boolean dbs_prepareForRestore(){
		boolean result = false;
		Dbs localDbs = new Dbs();
		SQLiteDatabase db = localDbs.getWritableDatabase();
		try{
			db.beginTransactionNonExclusive();
			db.compileStatement("DELETE FROM " + Dbs.TA_IMG).executeUpdateDelete();
			db.compileStatement("DELETE FROM " + Dbs.TA_SEC).executeUpdateDelete();
			db.compileStatement("DELETE FROM " + Dbs.TA_LSE).executeUpdateDelete();
			db.compileStatement("DELETE FROM " + Dbs.TA_MSN).executeUpdateDelete();
			db.compileStatement("DELETE FROM " + Dbs.TA_MTB).executeUpdateDelete();
			db.setTransactionSuccessful(); 
			db.endTransaction();
			result = true;
    	}catch(SQLException e){
		}finally{
			if(db.inTransaction()) db.endTransaction();
			db.close();
		}
		return result;
	}
	
	/**
	 * Reads the schema version that dbr_prepareForBackup stored in the backup's opt table, through
	 * getDBR. It returns 1 when the Dbr is null or not ok, when no dbsver row exists, or when the
	 * stored value is 1 or less; a stored 3 comes back as 3 and a stored 0 as 1.
	 */
	public static int dbr_backupVer(Dbr dbr){
		int result = 1;
		if(dbr!=null)
		if(dbr.isOk()){
			SQLiteDatabase db = dbr.getDBR();
			try{
				Cursor c = db.rawQuery("SELECT ival FROM opt WHERE oid='dbsver' LIMIT 1", null);
	    		if(c!=null){	            	 
	    			if(c.moveToFirst()){
	    				result = c.getInt(0);
	    				if(result<=1) result = 1;
	    			}
	    			c.close(); 
	    		}
	    	}finally{
	    		// This handle is closed before returning, and the dbr_get*List methods call getDBR
	    		// again afterwards for their own reads.
	    		if(db!=null)db.close();
	    	}
		}
		return result;	
	}
	
	/**
	 * Returns the trimmed text value stored in vfs for one table, field and rid. It returns an
	 * empty string when the handle is null, when any argument is blank after trimming, or when no
	 * row matches. The arguments are bound as parameters, and LIMIT 1 takes the first match if
	 * more than one exists.
	 */
	public static String dbr_getVField(SQLiteDatabase db, String tbTab, String tbFld, String tbRid){
		String result = new String();
		if(db!=null){
			tbTab = tbTab.trim();
			tbFld = tbFld.trim();
			tbRid = tbRid.trim();
			if(tbTab.length()>0)
			if(tbFld.length()>0)
			if(tbRid.length()>0){
				// The table name vfs is written literally here, whereas the append methods write
				// through Dbr.TA_VFS, so the two meet only while that constant names the same
				// table.
				Cursor c = db.rawQuery("SELECT val FROM vfs WHERE tbl=? AND fld=? AND rid=? LIMIT 1", new String[]{tbTab, tbFld, tbRid});
	    		if(c!=null){	            	 
	    			if(c.moveToFirst()){
	    				result = c.getString(0).trim();
	    			}
	    			c.close(); 
	    		}
			}
		}
		return result;
	}
	
	/**
	 * Integer counterpart of dbr_getVField that reads ifs and returns 0 when nothing matches, so a
	 * missing flg row and a stored 0 look the same to callers.
	 */
	public static int dbr_getIField(SQLiteDatabase db, String tbTab, String tbFld, String tbRid){
		int result = 0;
		if(db!=null){
			tbTab = tbTab.trim();
			tbFld = tbFld.trim();
			tbRid = tbRid.trim();
			if(tbTab.length()>0)
			if(tbFld.length()>0)
			if(tbRid.length()>0){
				Cursor c = db.rawQuery("SELECT val FROM ifs WHERE tbl=? AND fld=? AND rid=? LIMIT 1", new String[]{tbTab, tbFld, tbRid});
	    		if(c!=null){	            	 
	    			if(c.moveToFirst()){
	    				result = c.getInt(0);
	    			}
	    			c.close(); 
	    		}
			}
		}
		return result;
	}
	
	/**
	 * Blob counterpart that reads bfs; a missing row and a NULL value both yield a zero-length
	 * array, so the result is never null.
	 */
	public static byte[] dbr_getBField(SQLiteDatabase db, String tbTab, String tbFld, String tbRid){
		byte[] result = new String().getBytes();
		if(db!=null){
			tbTab = tbTab.trim();
			tbFld = tbFld.trim();
			tbRid = tbRid.trim();
			if(tbTab.length()>0)
			if(tbFld.length()>0)
			if(tbRid.length()>0){
				Cursor c = db.rawQuery("SELECT val FROM bfs WHERE tbl=? AND fld=? AND rid=? LIMIT 1", new String[]{tbTab, tbFld, tbRid});
	    		if(c!=null){	            	 
	    			if(c.moveToFirst()){
	    				byte[] tmpBlob = c.getBlob(0);
	    				if(tmpBlob!=null) result = tmpBlob;
	    			}
	    			c.close(); 
	    		}
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds TDbImg records from the backup. One query lists the rids of the img 'rid' rows,
	 * then each of the other four fields is fetched by rid with its own query on the same handle.
	 * With three images backed up, that is one list query plus twelve field lookups. Fields
	 * without a row fall back to the helper defaults, and the handle is closed in finally.
	 */
	public static ArrayList<TDbImg> dbr_getImgList(Dbr dbr){
		ArrayList<TDbImg> result = new ArrayList<TDbImg>();
		if(dbr!=null)
		if(dbr.isOk()){
			dbr_backupVer(dbr);
			SQLiteDatabase db = dbr.getDBR();
			try{
				TDbImg d;
				Cursor c;
				String tbRid;
	    		// tbl is matched against the literal 'img' here but was written from Dbs.TA_IMG,
	    		// so records are found only while that constant is 'img'; the same holds for the
	    		// other four list methods. The rid column is read, and for these rows it equals
	    		// val.
	    		c = db.rawQuery("SELECT rid FROM vfs WHERE tbl='img' AND fld='rid'", null);
	    		if(c!=null){	            	
	    			if(c.moveToFirst()){
	    				do{
	    					d = new TDbImg();
	    					tbRid = c.getString(0).trim();
	    					d.rid = tbRid;
	    					d.sec = dbr_getVField(db, Dbs.TA_IMG, "sec", tbRid);
	    					d.flg = dbr_getIField(db, Dbs.TA_IMG, "flg", tbRid);
	    					d.cap = dbr_getVField(db, Dbs.TA_IMG, "cap", tbRid);
	    					d.ico = dbr_getBField(db, Dbs.TA_IMG, "ico", tbRid);
	    					result.add(d);
	    				}while(c.moveToNext());
	    			}
	    			c.close(); 
	    		} 
	    	}finally{
	    		if(db!=null) db.close();
	    	}
		}
		return result;
	}
	
	/**
	 * Rebuilds sections from the backup, fetching flg from ifs and cap from vfs for each rid found
	 * among the 'rid' rows tagged sec.
	 */
	public static ArrayList<TDbSec> dbr_getSecList(Dbr dbr){
		ArrayList<TDbSec> result = new ArrayList<TDbSec>();
		if(dbr!=null)
		if(dbr.isOk()){
			dbr_backupVer(dbr);
			SQLiteDatabase db = dbr.getDBR();
			try{
				TDbSec d;
				Cursor c;
				String tbRid;
	    		c = db.rawQuery("SELECT rid FROM vfs WHERE tbl='sec' AND fld='rid'", null);
	    		if(c!=null){	            	
	    			if(c.moveToFirst()){
	    				do{
	    					d = new TDbSec();
	    					tbRid = c.getString(0).trim();
	    					d.rid = tbRid;
	    					d.flg = dbr_getIField(db, Dbs.TA_SEC, "flg", tbRid);
	    					d.cap = dbr_getVField(db, Dbs.TA_SEC, "cap", tbRid);
	    					result.add(d);
	    				}while(c.moveToNext());
	    			}
	    			c.close(); 
	    		} 
	    	}finally{
	    		if(db!=null) db.close();
	    	}
		}
		return result;
	}
	
	/**
	 * Rebuilds lse records with five lookups per rid (sec, img, flg, cap and ant), of which only
	 * flg goes to ifs.
	 */
	public static ArrayList<TDbLse> dbr_getLseList(Dbr dbr){
		ArrayList<TDbLse> result = new ArrayList<TDbLse>();
		if(dbr!=null)
		if(dbr.isOk()){
			dbr_backupVer(dbr);
			SQLiteDatabase db = dbr.getDBR();
			try{
				TDbLse d;
				Cursor c;
				String tbRid;
	    		c = db.rawQuery("SELECT rid FROM vfs WHERE tbl='lse' AND fld='rid'", null); 
	    		if(c!=null){	            	
	    			if(c.moveToFirst()){
	    				do{
	    					d = new TDbLse();
	    					tbRid = c.getString(0).trim();
	    					d.rid = tbRid;
	    					d.sec = dbr_getVField(db, Dbs.TA_LSE, "sec", tbRid);
	    					d.img = dbr_getVField(db, Dbs.TA_LSE, "img", tbRid);
	    					d.flg = dbr_getIField(db, Dbs.TA_LSE, "flg", tbRid);
	    					d.cap = dbr_getVField(db, Dbs.TA_LSE, "cap", tbRid);
	    					d.ant = dbr_getVField(db, Dbs.TA_LSE, "ant", tbRid);
	    					result.add(d);
	    				}while(c.moveToNext());
	    			}
	    			c.close(); 
	    		} 
	    	}finally{
	    		if(db!=null) db.close();
	    	}
		}
		return result;
	}
	
	/**
	 * Rebuilds msn records with four lookups per rid: sec, cap and ant from vfs, and flg from ifs.
	 */
	public static ArrayList<TDbMsn> dbr_getMsnList(Dbr dbr){
		ArrayList<TDbMsn> result = new ArrayList<TDbMsn>();
		if(dbr!=null)
		if(dbr.isOk()){
			dbr_backupVer(dbr);
			SQLiteDatabase db = dbr.getDBR();
			try{
				TDbMsn d;
				Cursor c;
				String tbRid;
	    		c = db.rawQuery("SELECT rid FROM vfs WHERE tbl='msn' AND fld='rid'", null); 
	    		if(c!=null){	            	
	    			if(c.moveToFirst()){
	    				do{
	    					d = new TDbMsn();
	    					tbRid = c.getString(0).trim();
	    					d.rid = tbRid;
	    					d.sec = dbr_getVField(db, Dbs.TA_MSN, "sec", tbRid);
	    					d.flg = dbr_getIField(db, Dbs.TA_MSN, "flg", tbRid);
	    					d.cap = dbr_getVField(db, Dbs.TA_MSN, "cap", tbRid);
	    					d.ant = dbr_getVField(db, Dbs.TA_MSN, "ant", tbRid);
	    					result.add(d);
	    				}while(c.moveToNext());
	    			}
	    			c.close(); 
	    		} 
	    	}finally{
	    		if(db!=null) db.close();
	    	}
		}
		return result;
	}
	
	/**
	 * Rebuilds mtb records from text fields alone, reading sec and lse from vfs for each rid
	 * tagged mtb.
	 */
	public static ArrayList<TDbMtb> dbr_getMtbList(Dbr dbr){
		ArrayList<TDbMtb> result = new ArrayList<TDbMtb>();
		if(dbr!=null)
		if(dbr.isOk()){
			dbr_backupVer(dbr);
			SQLiteDatabase db = dbr.getDBR();
			try{
				TDbMtb d;
				Cursor c;
				String tbRid;
	    		c = db.rawQuery("SELECT rid FROM vfs WHERE tbl='mtb' AND fld='rid'", null); 
	    		if(c!=null){	            	
	    			if(c.moveToFirst()){
	    				do{
	    					d = new TDbMtb();
	    					tbRid = c.getString(0).trim();
	    					d.rid = tbRid;
	    					d.sec = dbr_getVField(db, Dbs.TA_MTB, "sec", tbRid);
	    					d.lse = dbr_getVField(db, Dbs.TA_MTB, "lse", tbRid);
	    					result.add(d);
	    				}while(c.moveToNext());
	    			}
	    			c.close(); 
	    		} 
	    	}finally{
	    		if(db!=null) db.close();
	    	}
		}
		return result;
	}
	
}
