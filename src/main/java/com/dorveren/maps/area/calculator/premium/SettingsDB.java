/*
 * Keeps a map mode and a units mode in a SQLite table named settings, keyed by an integer id
 * column. open() must run before any other method, because it creates the DatabaseMain helper and
 * the writable handle that every query, insert and update uses; close() releases that helper.
 * fetchSettings and both update methods touch only the row whose id is 0, while fetchAll and
 * fetchLastRow read whatever rows exist. Each fetch returns a cursor already on its first row, or
 * null when nothing matched.
 */
package com.dorveren.maps.area.calculator.premium;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SettingsDB
{

    private DatabaseMain mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx;

    public SettingsDB(Context ctx)
    {
        this.mCtx = ctx;
    }

    /**
     * Returns the new row's id, or -1 when the insert fails; with CONFLICT_ABORT a second row with
     * an existing id breaks the unique constraint, and the catch maps that error to -1 instead of
     * letting it escape.
     */
    public long addSettings(int id, int mapMode, int unitsMode)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", id);
        initialValues.put("map_mode", mapMode);
        initialValues.put("units_mode", unitsMode);
        long id_ = -1;

        try
        {
            id_ = this.mDb.insertWithOnConflict("settings", null, initialValues, SQLiteDatabase.CONFLICT_ABORT);
        } catch (SQLException e)
        {
            id_ = -1;
        }
        return id_;

    }

    public void close()
    {
        mDbHelper.close();
    }

    /**
     * Deletes every stored row and recreates the schema; the autoincrement _id keeps insertion
     * order for fetchLastRow, and the unique id lets addSettings reject duplicates.
     */
    public void dropTable()
    {
        mDb.execSQL("DROP TABLE IF EXISTS settings");
        mDb.execSQL("create table settings (_id integer primary key autoincrement, "
                + "id int unique, map_mode int, units_mode int" + ");");
    }

    public Cursor fetchAll()
    {
        Cursor mCursor = mDb.query("settings",
                new String[]
                        {"map_mode", "units_mode"}, null,
                null, null, null, null);
        if (mCursor != null)
        {
            // An empty result is closed here so callers can test for null instead of checking the
            // row count themselves.
            if (!(mCursor.moveToFirst()))
            {
                mCursor.close();
                mCursor = null;
            }
        }
        return mCursor;
    }

    /**
     * Sorting by _id descending with a limit of "1" yields only the most recently inserted row.
     */
    public Cursor fetchLastRow() throws SQLException
    {
        Cursor mCursor =
                mDb.query("settings",
                        new String[]
                                {"map_mode", "units_mode"}, null, null,
                        null, null, "_id DESC", "1");

        if (mCursor != null && mCursor.getCount() > 0)
        {
            mCursor.moveToFirst();
            return mCursor;
        } else
        {
            if (mCursor != null)
                mCursor.close();
            return null;
        }
    }

    public Cursor fetchSettings()
    {

        // Reads the single row with id 0, the same row that updateMapMode and updateUnitsMode
        // change.
        Cursor mCursor =
                mDb.query("settings", new String[]
                                {"map_mode", "units_mode"},
                        "id=" + 0, null, null, null, null,
                        null);
        if (mCursor != null && mCursor.getCount() > 0)
        {
            mCursor.moveToFirst();
            return mCursor;
        } else
        {
            if (mCursor != null)
                mCursor.close();
            return null;
        }
    }

    /**
     * Returns this so a caller can write new SettingsDB(ctx).open() in one expression.
     */
    public SettingsDB open() throws SQLException
    {
        mDbHelper = new DatabaseMain(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Returns the number of changed rows: 1 when a row with id 0 exists, 0 when none does (nothing
     * is created), and -1 when SQLite raises an error.
     */
    public int updateMapMode(int mapMode)
    {
        ContentValues args = new ContentValues();
        int ret = 0;
        args.put("map_mode", mapMode);
        try
        {
            ret = mDb.updateWithOnConflict("settings", args, "id=" + "0", null, SQLiteDatabase.CONFLICT_ABORT);
        } catch (SQLException e)
        {
            ret = -1;
        }
        return ret;
    }

    /**
     * Follows the same id 0 row and return values as updateMapMode.
     */
    public int updateUnitsMode(int unitsMode)
    {
        ContentValues args = new ContentValues();
        int ret = 0;
        args.put("units_mode", unitsMode);
        try
        {
            ret = mDb.updateWithOnConflict("settings", args, "id=" + "0", null, SQLiteDatabase.CONFLICT_ABORT);
        } catch (SQLException e)
        {
            ret = -1;
        }
        return ret;
    }

}
