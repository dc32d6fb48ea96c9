/*
 * Opens the app's single SQLite database from the current SettingsHolder settings. Models insert
 * through getDatabase() into tables named by getTableName(), and onCreate makes those tables when
 * the file is first created.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellavan.insight.sta.InsightStudent;

import config.Settings;
import config.SettingsHolder;

/**
 * The app database: one table per model, named after the model class.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public static DatabaseHelper instance;

    public DatabaseHelper(Context context, Settings settings) {
        super(context, settings.name, null, settings.version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are stored as INTEGER 0 or 1, which is what ContentValues writes for them.
        db.execSQL("CREATE TABLE WebLimitSite (site TEXT, block INTEGER)");
        db.execSQL("CREATE TABLE WebHistoryTable (browser TEXT, url TEXT, time TEXT, synced INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static String getTableName(Class type) {
        return type.getSimpleName();
    }

    /**
     * The helper is created once under the class lock; InsightStudent.instance must exist before
     * the first call.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (instance == null) {
            instance = new DatabaseHelper(InsightStudent.instance, SettingsHolder.current);
        }
        return instance.getWritableDatabase();
    }
}
