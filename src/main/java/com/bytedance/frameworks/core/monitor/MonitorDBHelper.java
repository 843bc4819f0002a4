/*
 * Keeps pending monitor logs in one SQLite table of id, type and JSON text. Logs go in with
 * insertMonitorLog; pollAllLog reads the oldest ones into a JSON pack grouped by kind and returns
 * the last id it read, so deleteLog with upTo can later remove exactly what was read.
 * getEventCount and trimTo let callers watch the size and drop the oldest logs past a limit.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store of logs waiting to be sent, in the order they came.
 */
public class MonitorDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "monitor_log.db";
    /**
     * Raising the version runs onUpgrade, which empties the store.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "monitor_log";
    private static final String COL_ID = "_id";
    private static final String COL_TYPE = "type";
    private static final String COL_VALUE = "value";

    public MonitorDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow and are never reused, so id order is arrival order and an id
        // range matches a read batch.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TYPE + " TEXT, " + COL_VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored logs are dropped on upgrade, not migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void insertMonitorLog(String type, String value) {
        ContentValues values = new ContentValues();
        values.put(COL_TYPE, type);
        values.put(COL_VALUE, value);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The number of stored logs of the type, or of all when type is null.
     */
    public long getEventCount(String type) {
        if (type == null) {
            return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
        }
        // The type is passed as a bound argument, so its text never becomes part of the SQL.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, COL_TYPE + " = ?", new String[]{type});
    }

    /**
     * Puts the oldest logs, at most max, into journal: "count", "timer" and "store" logs under
     * their type, the others under "data". Returns the id of the last one, or -1 when none.
     */
    public long pollAllLog(JSONObject journal, int max) {
        long lastId = -1;
        JSONObject arrays = new JSONObject();
        // Oldest first by id, at most max rows.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COL_ID, COL_TYPE, COL_VALUE},
                null, null, null, null, COL_ID + " ASC", String.valueOf(max));
        try {
            while (cursor.moveToNext()) {
                // lastId is taken before parsing, so a row dropped as bad JSON is still covered by
                // a later delete up to it.
                lastId = cursor.getLong(0);
                String type = cursor.getString(1);
                // A row typed "timer" goes into the "timer" array; a row of any other unlisted
                // type goes into "data".
                String key = "count".equals(type) || "timer".equals(type) || "store".equals(type) ? type : "data";
                try {
                    JSONArray array = arrays.optJSONArray(key);
                    if (array == null) {
                        array = new JSONArray();
                        arrays.put(key, array);
                        // The same array object goes into journal, so rows appended later show up
                        // there too; kinds with no rows never appear.
                        journal.put(key, array);
                    }
                    array.put(new JSONObject(cursor.getString(2)));
                } catch (JSONException e) {
                    // a log that is not JSON is dropped with the pack
                }
            }
        } finally {
            cursor.close();
        }
        return lastId;
    }

    /**
     * Deletes the log with the id, or every log up to it when upTo.
     */
    public void deleteLog(long id, boolean upTo) {
        // With upTo, rows with lower ids are deleted as well, which removes a whole polled batch
        // in one call.
        getWritableDatabase().delete(TABLE, COL_ID + (upTo ? " <= ?" : " = ?"), new String[]{String.valueOf(id)});
    }

    /**
     * Keeps the newest max logs and deletes the older ones.
     */
    public void trimTo(long max) {
        // e.g. with ids 1 to 1000, trimTo(800) deletes ids 1 to 200.
        getWritableDatabase().delete(TABLE, COL_ID + " NOT IN (SELECT " + COL_ID + " FROM " + TABLE
                + " ORDER BY " + COL_ID + " DESC LIMIT ?)", new String[]{String.valueOf(max)});
    }
}
