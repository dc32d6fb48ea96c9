package com.wellavan.insight.sta.data.model;

import android.content.ContentValues;

import storage.DatabaseHelper;

/**
 * A site of the web limit list: blocked, or allowed when block is false.
 */
public class WebLimitSite {
    public String site;
    public boolean block;

    public void save() {
        ContentValues values = new ContentValues();
        values.put("site", site);
        values.put("block", block);
        DatabaseHelper.getDatabase().insert(DatabaseHelper.getTableName(WebLimitSite.class), null, values);
    }
}
