/*
 * Builds one row from the public fields and inserts it into the history table, with synced stored
 * as an integer flag; each save() adds a new row, so saving twice leaves two copies.
 */
package com.wellavan.insight.sta.data.model;

import android.content.ContentValues;

import storage.DatabaseHelper;

/**
 * A stored history row; synced tells whether it was sent.
 */
public class WebHistoryTable {
    public String browser;
    public String url;
    public String time;
    public boolean synced;

    public void save() {
        ContentValues values = new ContentValues();
        values.put("browser", browser);
        values.put("url", url);
        values.put("time", time);
        values.put("synced", synced);
        // The table name is the class's simple name, which must match the table
        // DatabaseHelper.onCreate makes.
        DatabaseHelper.getDatabase().insert(DatabaseHelper.getTableName(WebHistoryTable.class), null, values);
    }
}
