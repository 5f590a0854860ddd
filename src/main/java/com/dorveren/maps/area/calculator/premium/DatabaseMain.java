/*
 * Opens the app's SQLite database through SQLiteOpenHelper, which runs onCreate once, when the
 * database file does not exist yet, and runs onUpgrade only when the stored version is lower than
 * the one given here.
 */
package com.dorveren.maps.area.calculator.premium;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database for SavedItemsDB and SettingsDB. Creating it creates both tables with
 * the statements their dropTable methods use.
 */
public class DatabaseMain extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "mapsareacalculator.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseMain(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Every column, the camera values included, is stored as text; autoincrement keeps _id
        // rising, so RulesTest can see a deleted row's id stay unused.
        db.execSQL("create table saveditems (_id integer primary key autoincrement, name text, img_string text, path_type text, date_string text, gson_string text, lat text, lng text, zoom text, tilt text, bearing text);");
        // The unique id column allows one row per id value, so RulesTest's second insert with id 0
        // after launch fails with -1.
        db.execSQL("create table settings (_id integer primary key autoincrement, "
                + "id int unique, map_mode int, units_mode int" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
