/*
 * Stores analytics records as text in one SQLite table with auto-increment ids. Rows can be added,
 * read back, counted and deleted by id or all at once. SQLiteOpenHelper creates the table on first
 * open and recreates it on a version change.
 */
package com.welvario.android.PaperTownsEmoji.Utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "analytics.db";
    public static final String TABLE_NAME = "analytics_table";
    public static final String ID_COLOUMN = "ID";
    public static final String JSON_COLOUMN = "json_col";

    public DBHelper(Context context) {
        // Schema version 1. Raising it runs onUpgrade, which drops every stored row.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table " + TABLE_NAME +
                        "( " + ID_COLOUMN + " INTEGER PRIMARY KEY   AUTOINCREMENT, " + JSON_COLOUMN + " text);"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and rebuilds it empty rather than migrating rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns true whatever db.insert reports, so a failed insert is not visible to callers.
     */
    public boolean insertData(String obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(JSON_COLOUMN, obj);
        db.insert(TABLE_NAME, null, contentValues);
        return true;
    }

    public Cursor getData() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns every row with id and json_col. The caller owns the cursor and must close it.
        Cursor res = db.rawQuery("select * from " + TABLE_NAME, null);
        return res;
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        return numRows;
    }

    public Integer deleteContact(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed: 1 when the id exists, 0 when it does not.
        return db.delete(TABLE_NAME,
                ID_COLOUMN + " = ? ",
                new String[]{Integer.toString(id)});
    }

    public Cursor getAllData() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_NAME, null);
        return res;
    }

    public void deleteAllContact() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where-clause deletes every row. With AUTOINCREMENT, SQLite does not reuse the old
        // ids afterwards.
        db.delete(TABLE_NAME,
                null, null);
    }

}
