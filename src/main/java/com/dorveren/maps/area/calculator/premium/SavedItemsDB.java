/*
 * Wraps the saveditems SQLite table: open builds a DatabaseMain helper and takes a writable
 * database from it, and every query method here uses that handle, so open must come before them
 * and close after. All ten data columns are text.
 */
package com.dorveren.maps.area.calculator.premium;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SavedItemsDB {
    private Context mCtx = null;
    private DatabaseMain mDbHelper;
    private SQLiteDatabase mDb;

    public SavedItemsDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Returns the new _id; a SQLException from the abort-on-conflict insert is caught and reported
     * as -1 like any other failed insert.
     */
    public long addSavedItem(String name,String img_string,String path_type,String date_string,String gson_string,String lat,String lng,String zoom,String tilt,String bearing) {
        ContentValues c= new ContentValues();
        c.put("name", name);
        c.put("img_string", img_string);
        c.put("path_type", path_type);
        c.put("date_string", date_string);
        c.put("gson_string", gson_string);
        c.put("lat", lat);
        c.put("lng", lng);
        c.put("zoom", zoom);
        c.put("tilt", tilt);
        c.put("bearing", bearing);
      
        try {

 return mDb.insertWithOnConflict("saveditems", null, 
            		c, SQLiteDatabase.CONFLICT_ABORT);
        }
        catch(SQLException e){
        	return -1;
        }
        
    }

    /**
     * Valid only after open, since mDbHelper is set there.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Each call makes a new helper, so each open needs its own matching close.
     */
    public SavedItemsDB open() {
        mDbHelper = new DatabaseMain(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;

    }
    /**
     * Keeps the 100 rows with the highest _id and deletes the rest; with ids 1 to 130, rows 1 to
     * 30 are removed.
     */
    public void deleteOldRows(){
    	mDb.delete("saveditems","_id not in ("+
                "select _id from saveditems order by _id desc limit " + 100 +
                ")",null);
    }
    /**
     * True only when a row with that _id was removed.
     */
    public boolean deleteRow(long id) {
        return mDb.delete("saveditems", "_id=" + id, null)  > 0;
    }
    /**
     * Deletes every saved item and recreates the empty table with the same eleven columns.
     */
    public void dropTable(){
        mDb.execSQL("DROP TABLE IF EXISTS saveditems");
        String sqlTableCreate = "create table saveditems (_id integer primary key autoincrement, name text, img_string text, path_type text, date_string text, gson_string text, lat text, lng text, zoom text, tilt text, bearing text);";
        mDb.execSQL(sqlTableCreate);
    }
    /**
     * Newest first by _id; _id is included because a CursorAdapter needs it for item ids.
     */
    public Cursor fetchAll() {
    	
            return mDb.query("saveditems", new String[] { "_id", "name","img_string","path_type", "date_string","gson_string" },null, null, null, null,"_id DESC");

   }
    /**
     * The cursor comes back already on its first row, so callers read columns directly; the id
     * must exist for that to work.
     */
    public Cursor fetchRow(long i) throws SQLException {
      	
        Cursor mCursor =
                mDb.query("saveditems", new String[] { "_id", "name","img_string","path_type", "date_string","gson_string","lat","lng","zoom","tilt","bearing"},
                		"_id=" + i, null, null,
                        null, null);

            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        return mCursor;
    }

   
}
