/*
 * A base class for a SQLite store that keeps item stat rows, the user's pending item actions (an
 * integer-coded v2 table and a string-coded v3 table) and impression batches grouped by session.
 * Write calls from any thread pack their data into ContentValues tagged with an op code under
 * OP_KEY, or wrap an impression list, and post it to a handler on one background HandlerThread.
 * handleMsg then runs each op in posting order, taking this object's lock and opening the database
 * lazily through isDbOpen before processOpItem updates, inserts or deletes rows. Reads, batch
 * confirms, impression and favorite methods run on the caller's thread and are synchronized on the
 * same instance, so they are serialized with the queued writes. A subclass supplies the connection
 * (openDb), the per-type ItemModel with its table and key rules, and the row encoding for new
 * items, and closeDatabase stops the queue thread and closes the connection.
 */
package com.ss.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.model.ImpressionSaveData;
import com.ss.android.model.ItemActionV2;
import com.ss.android.model.ItemActionV3;
import com.ss.android.model.ItemIdInfo;
import com.ss.android.model.ItemType;
import com.ss.android.model.NetRequestModel;
import com.ss.android.model.SpipeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements WeakHandler.IHandler so that the handler bound to the op thread's looper delivers
 * each queued message back to handleMsg on that thread.
 */
public abstract class SSDBHelper implements WeakHandler.IHandler {
    static final String TAG = "SSDBHelper";

    /**
     * Key carried inside queued ContentValues that names which branch of processOpItem runs;
     * handleMsg removes it before the values reach the database, so it is never written as a
     * column.
     */
    protected static final String OP_KEY = "ss_op_key";
    /**
     * Codes 1, 3 and 4 travel in ContentValues to processOpItem: 1 updates an item row, 3 records
     * a v2 action and 4 confirms (deletes) it, while 5 and 6 do the same for the v3 table. Code 10
     * travels through queueOpOther to processOpItemOther.
     */
    protected static final int OP_CODE_ITEM = 1;
    protected static final int OP_CODE_ITEM_ACTION = 3;
    protected static final int OP_CODE_CONFIRM_ITEM_ACTION = 4;
    protected static final int OP_CODE_ITEM_ACTION_V3 = 5;
    protected static final int OP_CODE_CONFIRM_ITEM_ACTION_V3 = 6;
    protected static final int OP_CODE_INSERT_OR_UPDATE_NET_REQUEST = 12;
    protected static final int OP_CODE_DELTE_NET_REQUEST = 11;
    protected static final int OP_CODE_SAVE_IMPRESSION = 10;

    protected static final String TABLE_ITEM_ACTION = "item_action";

    /**
     * Message what values separating ContentValues ops from list-carrying ops; cleanOpQueue
     * removes pending messages of both kinds.
     */
    private static final int MSG_OP_CONTENTVALUE = 10;
    private static final int MSG_OP_OTHER = 11;

    /**
     * Column names of the per-type item tables, whose names come from ItemModel.getTable; ITEM_ID,
     * GROUP_ITEM_ID and, when the model uses tags, TAG together identify the row that an update
     * targets.
     */
    public interface ItemCols {
        String ITEM_ID = "item_id";
        String GROUP_ITEM_ID = "group_item_id";
        String KEY = "key";
        String BEHOT_TIME = "behot_time";
        String AGGR_TYPE = "aggr_type";
        String TAG = "tag";
        String LEVEL = "level";
        String SHARE_URL = "share_url";

        String FLAG_DIGG = "flag_digg";
        String USER_DIGG_TIME = "user_digg_time";
        String USER_DIGG = "user_digg";
        String USER_BURY = "user_bury";
        String DIGG_COUNT = "digg_count";
        String BURY_COUNT = "bury_count";
        String COMMENT_COUNT = "comment_count";
        String STATS_TIMESTAMP = "stats_timestamp";

        String USER_DISLIKE_TIME = "user_dislike_time";
        String USER_DISLIKE = "user_dislike";

        String FLAG_DISLIKE = "flag_dislike";

        String FLAG_REPIN = "flag_repin";
        String USER_REPIN_TIME = "user_repin_time";
        String USER_REPIN = "user_repin";
        String REPIN_COUNT = "repin_count";

        String READ_TIMESTAMP = "read_timestamp";
    }

    protected interface ItemActionCols {
        String ITEM_ID = "item_id";
        String GROUP_ITEM_ID = "group_item_id";
        String AGGR_TYPE = "aggr_type";
        String ACTION = "action";
        String TIMESTAMP = "timestamp";
    }

    /**
     * Column names of the v3 action table; unlike the v2 table, its action is a string and each
     * row also carries a target type and extra data.
     */
    protected interface ItemActionColsV3 {
        String AUTO_ID = "_id";
        String GROUP_ID = "group_id";
        String ITEM_ID = "item_id";
        String AGGR_TYPE = "aggr_type";
        String TARGET_TYPE = "target_type";
        String ACTION = "action";
        String TIMESTAMP = "timestamp";
        String EXTRA_DATA = "extra_data";
    }

    /**
     * One row per (item_id, group_item_id, action): saving the same action again updates that
     * row's timestamp instead of adding a second row.
     */
    public static final String createTableItemAction = "CREATE TABLE " + TABLE_ITEM_ACTION + " ("+
            ItemActionCols.ITEM_ID + " INTEGER NOT NULL, "+
            ItemActionCols.GROUP_ITEM_ID + " INTEGER NOT NULL DEFAULT 0, "+
            ItemActionCols.AGGR_TYPE + " INTEGER NOT NULL DEFAULT 0, "+
            ItemActionCols.ACTION + " INTEGER NOT NULL, "+
            ItemActionCols.TIMESTAMP + " INTEGER NOT NULL, "+
            " PRIMARY KEY ("+
            ItemActionCols.ITEM_ID+", "+
            ItemActionCols.GROUP_ITEM_ID+", "+
            ItemActionCols.ACTION +
            ") );";

    /**
     * Index on timestamp backs the range filter and ascending order used by getPendingActionsV2.
     */
    public static final String createItemActionIndex = "CREATE INDEX idx_action_time ON " + TABLE_ITEM_ACTION + " (" +ItemActionCols.TIMESTAMP+")";

    /**
     * Includes the timestamp so a confirm deletes the row only if it still holds the timestamp
     * being confirmed; if a later save has already moved the timestamp forward, the row stays
     * pending.
     */
    protected static final String WhereItemAction = ItemActionCols.ITEM_ID+"=? AND "+
            ItemActionCols.GROUP_ITEM_ID+"=? AND "+
            ItemActionCols.ACTION+"=? AND "+
            ItemActionCols.TIMESTAMP+"=?";

    /**
     * Same exact-match rule as the v2 clause, keyed by group, item, target type, action string and
     * timestamp; extra_data and aggr_type play no part.
     */
    protected static final String WhereItemActionV3 = ItemActionColsV3.GROUP_ID+"=? AND "+
            ItemActionColsV3.ITEM_ID+"=? AND "+
            ItemActionColsV3.TARGET_TYPE+"=? AND "+
            ItemActionColsV3.ACTION+"=? AND "+
            ItemActionColsV3.TIMESTAMP+"=?";

    /**
     * Extra ContentValues key carrying the ItemType value so processOpItem can pick the ItemModel;
     * it is removed before the update so it never becomes a column.
     */
    protected static final String KEY_ITEM_TYPE = "op_item_type";

    protected static final String TABLE_ITEM_ACTION_V3 = "item_action_v3";
    /**
     * No unique key besides the autoincrement _id; processOpItem keeps one row per group, item,
     * action and target by updating first and inserting only when no row matched.
     */
    public static final String createTableItemActionV3 = "CREATE TABLE " + TABLE_ITEM_ACTION_V3 + " ("+
            ItemActionColsV3.AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
            ItemActionColsV3.GROUP_ID + " INTEGER NOT NULL, "+
            ItemActionColsV3.ITEM_ID + " INTEGER NOT NULL DEFAULT 0, "+
            ItemActionColsV3.AGGR_TYPE + " INTEGER NOT NULL DEFAULT 0, "+
            ItemActionColsV3.TARGET_TYPE + " INTEGER NOT NULL, "+
            ItemActionColsV3.ACTION + " VARCHAR NOT NULL, "+
            ItemActionColsV3.TIMESTAMP + " INTEGER NOT NULL, "+
            ItemActionColsV3.EXTRA_DATA + " TEXT NOT NULL "+
            ");";
    protected interface ImpressionCols {
        String _ID = "_id";
        String KEY_NAME = "key_name";
        String LIST_TYPE = "list_type";
        String SESSION_ID = "session_id";
        String IMPRESSION = "impression";
        String EXTRA = "extra";
    }

    protected static final String TABLE_IMPRESSION = "impression";
    /**
     * Has no key or unique constraint; updateImpressionData deletes rows with the same key_name,
     * list_type and session_id before inserting, which gives replace behaviour when both of its
     * flags are set.
     */
    public static final String createTableImpression = "CREATE TABLE IF NOT EXISTS " + TABLE_IMPRESSION + " ("+
            ImpressionCols.KEY_NAME + " VARCHAR, "+

            ImpressionCols.LIST_TYPE + " INTEGER NOT NULL DEFAULT 0, "+
            ImpressionCols.SESSION_ID + " INTEGER NOT NULL DEFAULT 0, "+

            ImpressionCols.IMPRESSION + " TEXT, "+
            ImpressionCols.EXTRA + " TEXT "+
            ")";

    /**
     * Per-type description supplied by the subclass: getTable and getUseTagInKey choose which
     * table and which key item rows are updated by, supportDislike decides whether dislike state
     * is written or read, and the columns and extractItem describe how rows map to items.
     */
    public interface ItemModel<T extends SpipeItem> {
        String[] getColumns();
        String getTable();

        T extractItem(Cursor cursor);

        boolean supportDislike();
        boolean getUseTagInKey();
    }

    protected final Context mContext;

    /**
     * Opened lazily by isDbOpen and set back to null by closeDatabase; it is read and written
     * while holding this object's lock.
     */
    protected SQLiteDatabase mDb;

    /**
     * Volatile so updateItemStats can read it without the lock; once true, isDbOpen reports the
     * database as closed and no connection is opened.
     */
    protected volatile boolean mClosed = false;

    /**
     * Single background thread on which every queued op runs, one at a time, in the order it was
     * posted.
     */
    protected final HandlerThread mOpThread;
    private final Handler mOpHandler;

    /**
     * Subclass hooks: openDb may return null, which isDbOpen treats as not open; getItemModel may
     * return null for an unsupported type, and callers then drop the op; encapsulateColumns builds
     * the row for an item not yet stored, used by insertFavorList.
     */
    protected abstract SQLiteDatabase openDb(Context context);
    protected abstract ItemModel<?> getItemModel(ItemType type);
    protected abstract ContentValues encapsulateColumns(SpipeItem item, boolean full);

    /**
     * SQLite has no boolean type, so flags are stored as 1 for true and 0 for false.
     */
    public static int bool2int(boolean brnValue){
        return brnValue ? 1 : 0;
    }

    /**
     * Drops queued writes that have not started yet; an op already running inside handleMsg
     * finishes normally.
     */
    public void cleanOpQueue() {
        mOpHandler.removeMessages(MSG_OP_CONTENTVALUE);
        mOpHandler.removeMessages(MSG_OP_OTHER);
    }

    protected SSDBHelper(Context context) {
        mContext = context;

        // getLooper returns null for a thread that has not been started, so the thread must start
        // before the handler is built on its looper.
        mOpThread = new HandlerThread("DBHelper-AsyncOp");
        mOpThread.start();
        mOpHandler = new WeakHandler(mOpThread.getLooper(), this);
    }

    // need to be called in synchronized block
    protected boolean isDbOpen() {
        // Once mClosed is set this returns false without trying to open; otherwise the first call
        // opens the database and later calls reuse the same connection.
        if(!mClosed) {
            if(mDb == null) {
                mDb = openDb(mContext);
            }

            if (mDb != null && mDb.isOpen()) {
                return true;
            }else{
                Logger.w(TAG, "db not establish and open");
            }
        }
        return false;
    }

    /**
     * Quitting the looper ends its loop without processing any further messages, so writes still
     * waiting in the queue are discarded rather than run against the closed connection.
     */
    protected synchronized void closeDatabase() {
        mOpThread.quit();
        try {
            if (mDb != null && mDb.isOpen()) {
                mDb.close();
                // Clearing mDb makes a later isDbOpen call open a fresh connection, unless mClosed
                // has been set.
                mDb = null;
            }
        }catch(Throwable e) {
            Logger.w(TAG, "closeDatabase error: " + e);
        }
    }

    /**
     * Posts the values to the op thread and returns at once; the caller gets no result, and any
     * failure is only logged in handleMsg.
     */
    protected void queueOp(ContentValues cv) {
        if (cv == null) {
            return;
        }

        Message msg = mOpHandler.obtainMessage(MSG_OP_CONTENTVALUE, cv);
        mOpHandler.sendMessage(msg);
    }

    /**
     * op_code rides in arg1 and obj is passed along by reference, so the caller must not change it
     * after queueing; a null obj is dropped here.
     */
    protected void queueOpOther(int op_code, Object obj) {
        if (obj == null) {
            return;
        }

        Message msg = mOpHandler.obtainMessage(MSG_OP_OTHER, op_code, 0, obj);
        mOpHandler.sendMessage(msg);
    }

    @Override
    public void handleMsg(Message msg) {
        // Runs on the op thread. A ContentValues op is validated, stripped of OP_KEY and applied
        // under the lock; any exception, including a malformed op code, is caught and logged so
        // the thread keeps serving later messages.
        if (msg.what == MSG_OP_CONTENTVALUE) {
            try {
                ContentValues cv = null;
                if (msg.obj instanceof ContentValues) {
                    cv = (ContentValues)msg.obj;
                }
                // Requires OP_KEY plus at least one more entry; for example, values holding only
                // OP_KEY have size 1 and are logged as invalid and dropped.
                if (cv != null && cv.size() > 1 && cv.containsKey(OP_KEY)) {
                    int op_code = cv.getAsInteger(OP_KEY);
                    cv.remove(OP_KEY);
                    // Takes the same lock as the synchronized public methods so a queued write
                    // cannot run during a reader's query or transaction; if the database cannot be
                    // opened, the op is silently dropped.
                    synchronized(SSDBHelper.this) {
                        if (isDbOpen()) {
                            processOpItem(op_code, cv);
                        }
                    }
                }else{
                    Logger.w(TAG, "op action invalid: " + (cv == null ? "null" : cv.toString()));
                }
            }catch(Exception e) {
                Logger.w(TAG, "op action exception: " + e);
            }
        } else if (msg.what == MSG_OP_OTHER) {
            if (msg.obj == null) {
                return;
            }

            try {
                // No lock is taken here; the impression path locks inside the synchronized
                // updateImpressionData it calls.
                processOpItemOther(msg.arg1, msg.obj);
            }catch(Exception e) {
                Logger.w(TAG, "other op action exception: " + e);
            }
        }
    }

    /**
     * Swallows close failures so cleanup in error paths cannot throw over the original problem.
     */
    protected static void safeCloseCursor(Cursor c) {
        try {
            if (c != null && (!c.isClosed())) {
                c.close();
            }
        }catch(Exception e) {
        }
    }

    /**
     * Ending a transaction that was not marked successful rolls it back, so this also undoes any
     * partial work still open on db.
     */
    protected static void safeCloseCursorAndEndTX(Cursor c, SQLiteDatabase db) {
        safeCloseCursor(c);
        if (db != null) {
            try {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }catch(Exception ee) {}
        }
    }

    /**
     * Uses mDb directly, so it must run after isDbOpen has returned true; a query failure is
     * logged and reported as false, which makes callers skip their work.
     */
    protected boolean isTableExists(String tableName) {
        boolean exists = false;
        if(!StringUtils.isEmpty(tableName)) {
            Cursor c = null;
            try {
                // Counts sqlite_master entries of type table with exactly this name, so a view or
                // index of the same name does not count.
                String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
                String[] args = new String[] {
                        tableName
                };
                c = mDb.rawQuery(sql, args);
                int count = 0;
                if (c.moveToNext()) {
                    count = c.getInt(0);
                }
                if (count > 0) {
                    exists = true;
                }
                c.close();
                c = null;
            } catch (Exception e) {
                Logger.w(TAG, "isTableExists exception: " + e);
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {

                    }
                }
            }
        }
        return exists;

    }

    /**
     * Runs on the op thread with the lock held and OP_KEY already removed. Each branch validates
     * its fields and returns silently when one is missing or not positive, so a bad op leaves the
     * database untouched.
     */
    protected void processOpItem(int op_code, ContentValues values) {
        if(values == null || values.size() == 0) {
            return;
        }
        Logger.d(TAG, "values = "+values.describeContents());
        switch(op_code) {
            case OP_CODE_ITEM: {
                // The key fields are read first and removed below, so they end up in the WHERE
                // clause instead of the SET list.
                Long item_id = values.getAsLong(ItemCols.ITEM_ID);
                if(item_id == null || item_id <= 0) {
                    return;
                }
                // A missing group id counts as 0, matching rows that were written without one.
                Long group_item_id = 0L;
                if(values.containsKey(ItemCols.GROUP_ITEM_ID)) {
                    group_item_id = values.getAsLong(ItemCols.GROUP_ITEM_ID);
                }
                Integer item_type_val = values.getAsInteger(KEY_ITEM_TYPE);
                if(item_type_val == null) {
                    return;
                }
                ItemType itemType = ItemType.fromValue(item_type_val);
                if(itemType == null) {
                    return;
                }
                ItemModel<?> itemModel = getItemModel(itemType);
                if(itemModel == null){
                    return;
                }

                String tag = null;
                String whereClause = null;
                String[] whereArgs = null;
                // With tag keys, a missing or empty tag drops the op, since the row could not be
                // identified.
                if(itemModel != null && itemModel.getUseTagInKey()) {
                    tag = values.getAsString(ItemCols.TAG);
                    if(StringUtils.isEmpty(tag)) {
                        return;
                    }
                    whereClause = ItemCols.TAG+ " =? AND "+ItemCols.ITEM_ID+" =? AND "+ItemCols.GROUP_ITEM_ID+" =?";
                    whereArgs = new String[]{tag, String.valueOf(item_id), String.valueOf(group_item_id)};
                }else{
                    whereClause = ItemCols.ITEM_ID+" =? AND "+ItemCols.GROUP_ITEM_ID+" =?";
                    whereArgs = new String[]{String.valueOf(item_id), String.valueOf(group_item_id)};
                }

                // After removing the type and key fields only stat columns remain; for example, an
                // updateItemStats op is left with its four digg, bury, comment and stats-time
                // entries. An update that matches no row changes nothing, and no row is inserted
                // here.
                values.remove(KEY_ITEM_TYPE);
                values.remove(ItemCols.ITEM_ID);
                values.remove(ItemCols.GROUP_ITEM_ID);
                values.remove(ItemCols.TAG);
                if(values.size() > 0) {
                    String table = getItemTable(itemType);
                    if(!StringUtils.isEmpty(table)) {
                        mDb.update(table, values, whereClause, whereArgs);
                    }
                }
            }
            break;
            case OP_CODE_ITEM_ACTION_V3:
            case OP_CODE_CONFIRM_ITEM_ACTION_V3: {
                boolean delete = false;
                if(op_code == OP_CODE_CONFIRM_ITEM_ACTION_V3) {
                    delete = true;
                }

                // The v3 table may be absent from this database, in which case v3 saves and
                // confirms are dropped.
                if (!isTableExists(TABLE_ITEM_ACTION_V3)) {
                    return;
                }

                String action = values.getAsString(ItemActionColsV3.ACTION);
                if(StringUtils.isEmpty(action)) return;

                Long group_id = values.getAsLong(ItemActionColsV3.GROUP_ID);
                if(group_id == null || group_id <= 0) return;

                // group_id is required and positive, while item_id and aggr_type fall back to 0
                // when absent.
                Long item_id = 0L;
                Integer aggr_type = 0;
                if(values.containsKey(ItemActionColsV3.ITEM_ID)) {
                    item_id = values.getAsLong(ItemActionColsV3.ITEM_ID);
                }
                if(values.containsKey(ItemActionColsV3.AGGR_TYPE)) {
                    aggr_type = values.getAsInteger(ItemActionColsV3.AGGR_TYPE);
                }

                Integer target_type = values.getAsInteger(ItemActionColsV3.TARGET_TYPE);
                if(target_type == null || target_type <= 0) return;

                Long timestamp = values.getAsLong(ItemActionColsV3.TIMESTAMP);
                if(timestamp == null || timestamp <= 0) return;

                String extraData = values.getAsString(ItemActionColsV3.EXTRA_DATA);
                // extra_data is NOT NULL in the schema, so a missing value is stored as an empty
                // string.
                if(extraData == null) extraData = "";

                String whereClause = null;
                String[] whereArgs = null;
                if(delete) {
                    whereClause = WhereItemActionV3;
                    whereArgs = new String[]{String.valueOf(group_id), String.valueOf(item_id), String.valueOf(target_type), action, String.valueOf(timestamp)};
                    mDb.delete(TABLE_ITEM_ACTION_V3, whereClause, whereArgs);
                }else{
                    // The save key leaves out the timestamp and aggr_type, so repeating the same
                    // action on the same target refreshes one row instead of adding another.
                    whereClause = ItemActionColsV3.GROUP_ID+"=? AND "+
                            ItemActionColsV3.ITEM_ID +"=? AND "+
                            ItemActionColsV3.ACTION+"=? AND "+
                            ItemActionColsV3.TARGET_TYPE +"=?";
                    whereArgs = new String[]{String.valueOf(group_id), String.valueOf(item_id), action, String.valueOf(target_type)};

                    // values is reused as the SET list, so an existing row only gets its timestamp
                    // and extra_data replaced; the newer save wins regardless of which timestamp
                    // is larger.
                    values.clear();
                    values.put(ItemActionColsV3.TIMESTAMP, timestamp);
                    values.put(ItemActionColsV3.EXTRA_DATA, extraData);
                    int count = mDb.update(TABLE_ITEM_ACTION_V3, values, whereClause, whereArgs);
                    // No row matched, so the key columns are added and a new row inserted; for
                    // example, a first "dislike" on group 5 inserts one row and a second one later
                    // only updates that row's timestamp.
                    if(count <= 0) {
                        values.put(ItemActionColsV3.GROUP_ID, group_id);
                        values.put(ItemActionColsV3.ITEM_ID, item_id);
                        values.put(ItemActionColsV3.AGGR_TYPE, aggr_type);
                        values.put(ItemActionColsV3.ACTION, action);
                        values.put(ItemActionColsV3.TARGET_TYPE, target_type);
                        mDb.insert(TABLE_ITEM_ACTION_V3, null, values);
                    }
                }
            }
            break;
            case OP_CODE_ITEM_ACTION:
            case OP_CODE_CONFIRM_ITEM_ACTION: {
                boolean delete = false;
                if(op_code == OP_CODE_CONFIRM_ITEM_ACTION) {
                    delete = true;
                }

                // For v2 the item_id is required and positive, while group_item_id and aggr_type
                // fall back to 0.
                Long item_id = values.getAsLong(ItemActionCols.ITEM_ID);
                if(item_id == null || item_id <= 0) return;
                Long group_item_id = 0L;
                Integer aggr_type = 0;
                if(values.containsKey(ItemActionCols.GROUP_ITEM_ID)) {
                    group_item_id = values.getAsLong(ItemActionCols.GROUP_ITEM_ID);
                }
                if(values.containsKey(ItemActionCols.AGGR_TYPE)) {
                    aggr_type = values.getAsInteger(ItemActionCols.AGGR_TYPE);
                }

                // The v2 action is an integer code and must be positive; a zero or missing code
                // drops the op.
                Integer action = values.getAsInteger(ItemActionCols.ACTION);
                if(action == null || action <= 0) return;

                Long timestamp = values.getAsLong(ItemActionCols.TIMESTAMP);
                if(timestamp == null || timestamp <= 0) return;

                String whereClause = null;
                String[] whereArgs = null;
                if(delete) {
                    whereClause = WhereItemAction;
                    whereArgs = new String[] {
                            String.valueOf(item_id),
                            String.valueOf(group_item_id),
                            String.valueOf(action),
                            String.valueOf(timestamp)
                    };

                    mDb.delete(TABLE_ITEM_ACTION, whereClause, whereArgs);
                }else{
                    // Matches the table's primary key, so at most one row can match and the insert
                    // below cannot collide with an existing row.
                    whereClause = ItemActionCols.ITEM_ID+"=? AND "+
                            ItemActionCols.GROUP_ITEM_ID+"=? AND "+
                            ItemActionCols.ACTION+"=?";
                    whereArgs = new String[] {
                            String.valueOf(item_id),
                            String.valueOf(group_item_id),
                            String.valueOf(action)
                    };

                    values.clear();
                    values.put(ItemActionCols.TIMESTAMP, timestamp);
                    // Only the timestamp is refreshed on an existing row; its aggr_type keeps the
                    // value stored by the first save.
                    int count = mDb.update(TABLE_ITEM_ACTION, values, whereClause, whereArgs);
                    if(count <= 0) {
                        values.put(ItemActionCols.ITEM_ID, item_id);
                        values.put(ItemActionCols.GROUP_ITEM_ID, group_item_id);
                        values.put(ItemActionCols.AGGR_TYPE, aggr_type);
                        values.put(ItemActionCols.ACTION, action);

                        mDb.insert(TABLE_ITEM_ACTION, null, values);
                    }
                }
            }
            break;
        } // end switch
    }

    /**
     * The list elements are taken to be ImpressionSaveData, as saveImpressionDataAsync queues
     * them. Passing both flags as true makes each entry replace any stored row with the same
     * key_name, list_type and session_id.
     */
    protected void processOpItemOther(int op_code, Object obj) {
        switch(op_code) {
            case OP_CODE_SAVE_IMPRESSION: {
                if (obj instanceof List<?>) {
                    List<ImpressionSaveData> impList = (List<ImpressionSaveData>)obj;
                    updateImpressionData(impList, true, true);
                }
            }
            break;
            default:
                Logger.w(TAG, "unkown other op_code " + op_code);
        }
    }

    /**
     * Returns null when the type is null or has no model, which makes processOpItem skip the
     * update.
     */
    protected String getItemTable(ItemType type){
        if(type != null){
            ItemModel<?> itemModel = getItemModel(type);
            if(itemModel != null){
                return itemModel.getTable();
            }
        }
        return null;
    }

    /**
     * Queues a stats-only update of the item's existing row. The item's mGroupId goes into item_id
     * and mItemId into group_item_id, the same mapping every writer and reader here uses.
     */
    public void updateItemStats(SpipeItem item) {
        if(mClosed) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(OP_KEY, OP_CODE_ITEM);
        values.put(KEY_ITEM_TYPE, item.mItemType.getValue());

        values.put(ItemCols.ITEM_ID, item.mGroupId);
        values.put(ItemCols.GROUP_ITEM_ID, item.mItemId);
        values.put(ItemCols.TAG, item.mTag);

        values.put(ItemCols.DIGG_COUNT, item.mDiggCount);
        values.put(ItemCols.BURY_COUNT, item.mBuryCount);
        values.put(ItemCols.COMMENT_COUNT, item.mCommentCount);
        values.put(ItemCols.STATS_TIMESTAMP, item.mStatsTimestamp);

        queueOp(values);
    }

    /**
     * Queues two ops in order: first the item row's user state through onSpipeItemActionSaved, if
     * the action is one it handles, then the pending action row; both run on the op thread in that
     * order.
     */
    public void saveItemAction(int action, long timestamp_ms, SpipeItem item) {
        onSpipeItemActionSaved(action, timestamp_ms, item);

        ContentValues actionVals = new ContentValues();

        actionVals.put(OP_KEY, OP_CODE_ITEM_ACTION);
        actionVals.put(KEY_ITEM_TYPE, item.mItemType.getValue());

        actionVals.put(ItemActionCols.ITEM_ID, item.mGroupId);
        actionVals.put(ItemActionCols.GROUP_ITEM_ID, item.mItemId);
        actionVals.put(ItemActionCols.AGGR_TYPE, item.mAggrType);
        actionVals.put(ItemActionCols.ACTION, action);
        actionVals.put(ItemActionCols.TIMESTAMP, timestamp_ms);

        queueOp(actionVals);
    }


    /**
     * Unlike the v2 save, this overload touches no item row; it only queues the v3 action for the
     * save-or-update path.
     */
    public void saveItemActionV3(ItemActionV3 actionV3) {
        if (actionV3 == null)
            return;

        ContentValues actionVals = new ContentValues();

        actionVals.put(OP_KEY, OP_CODE_ITEM_ACTION_V3);
        actionVals.put(ItemActionColsV3.GROUP_ID, actionV3.id_info.mGroupId);
        actionVals.put(ItemActionColsV3.ITEM_ID, actionV3.id_info.mItemId);
        actionVals.put(ItemActionColsV3.AGGR_TYPE, actionV3.id_info.mAggrType);
        actionVals.put(ItemActionColsV3.ACTION, actionV3.action);
        actionVals.put(ItemActionColsV3.TIMESTAMP, actionV3.timestamp);
        actionVals.put(ItemActionColsV3.TARGET_TYPE, actionV3.type);
        actionVals.put(ItemActionColsV3.EXTRA_DATA, actionV3.extra);

        queueOp(actionVals);
    }

    /**
     * When an item is given, its row state is queued first, so it is written before the v3 action
     * row.
     */
    public void saveItemActionV3(ItemActionV3 actionV3, SpipeItem spipeItem) {
        if (actionV3 == null)
            return;
        if (spipeItem != null)
            onItemActionV3Saved(actionV3, spipeItem);
        saveItemActionV3(actionV3);
    }

    private void onItemActionV3Saved(ItemActionV3 actionV3, SpipeItem spipeItem) {
        if (actionV3 == null || spipeItem == null)
            return;

        switch (actionV3.type) {
            case ItemActionV3.TYPE_GROUP:
                // no break here
            case ItemActionV3.TYPE_AD: {
                int action_code = -1;
                // Only the string action "dislike" on a group or ad target maps to an item action
                // code; any other action leaves the item row alone.
                if ("dislike".equals(actionV3.action)) {
                    // item action code for dislike
                    action_code = SpipeItem.ACTION_ID_DISLIKE;
                }
                // The -1 default fails this check, so unmapped actions queue nothing.
                if (action_code > 0)
                    onSpipeItemActionSaved(action_code, actionV3.timestamp, spipeItem);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads the item's current in-memory state, which the caller has already changed, and queues
     * it as an OP_CODE_ITEM update; actions outside the listed cases, or dislike on a model
     * without dislike support, queue nothing.
     */
    private void onSpipeItemActionSaved(int action, long timestamp_ms, SpipeItem item) {
        if (item == null)
            return;
        ItemModel<?> itemModel = getItemModel(item.mItemType);
        if (itemModel == null)
            return;
        ContentValues values = new ContentValues();
        values.put(OP_KEY, OP_CODE_ITEM);
        values.put(KEY_ITEM_TYPE, item.mItemType.getValue());

        values.put(ItemCols.ITEM_ID, item.mGroupId);
        values.put(ItemCols.GROUP_ITEM_ID, item.mItemId);
        values.put(ItemCols.TAG, item.mTag);

        // Integer division: for example, 12345 ms gives 12 s and the remainder is dropped.
        long ts = timestamp_ms/1000;
        switch(action) {
            // digg / bury state
            case SpipeItem.ACTION_ID_DIGG:
            case SpipeItem.ACTION_ID_BURY: {
                values.put(ItemCols.USER_DIGG, bool2int(item.mUserDigg));
                values.put(ItemCols.USER_BURY, bool2int(item.mUserBury));
                values.put(ItemCols.DIGG_COUNT, item.mDiggCount);
                values.put(ItemCols.BURY_COUNT, item.mBuryCount);
            }
            break;
            // repin state, repin time is kept in seconds
            case SpipeItem.ACTION_ID_REPIN:
            case SpipeItem.ACTION_ID_UNREPIN: {
                // The item object is updated as well, so callers see the same seconds value that
                // is written to the row.
                item.mUserRepinTime = ts;
                values.put(ItemCols.USER_REPIN, bool2int(item.mUserRepin));
                values.put(ItemCols.USER_REPIN_TIME, item.mUserRepinTime);
                values.put(ItemCols.REPIN_COUNT, item.mRepinCount);
            }
            break;
            // dislike state, only for models that support it
            case SpipeItem.ACTION_ID_DISLIKE:
            case SpipeItem.ACTION_ID_UNDISLIKE: {
                if (itemModel.supportDislike()) {
                    values.put(ItemCols.USER_DISLIKE, bool2int(item.mUserDislike));
                } else {
                    return;
                }
            }
            break;
            default:
                return;
        }
        queueOp(values);
    }

    /**
     * Called once an action has been acknowledged: it optionally writes the item's current
     * counters, then removes the matching pending v2 action row.
     */
    public void confirmItemAction(int action, long timestamp_ms, SpipeItem item, boolean save) {
        if (item == null)
            return;
        ItemModel<?> itemModel = getItemModel(item.mItemType);
        if (itemModel == null)
            return;
        boolean supportStats = false;
        switch(action){
            case SpipeItem.ACTION_ID_DIGG:
            case SpipeItem.ACTION_ID_BURY:
            case SpipeItem.ACTION_ID_REPIN:
            case SpipeItem.ACTION_ID_UNREPIN:
            case SpipeItem.ACTION_ID_DISLIKE:
            case SpipeItem.ACTION_ID_UNDISLIKE:
                supportStats = true;
        }
        // Only the six actions listed above carry item stats; for any other action the counter
        // write is skipped even when save is true.
        if (!supportStats) {
            save = false;
        }
        if(save) {
            ContentValues values = new ContentValues();
            values.put(OP_KEY, OP_CODE_ITEM);
            values.put(KEY_ITEM_TYPE, item.mItemType.getValue());

            values.put(ItemCols.ITEM_ID, item.mGroupId);
            values.put(ItemCols.GROUP_ITEM_ID, item.mItemId);
            values.put(ItemCols.TAG, item.mTag);

            values.put(ItemCols.DIGG_COUNT, item.mDiggCount);
            values.put(ItemCols.BURY_COUNT, item.mBuryCount);
            values.put(ItemCols.COMMENT_COUNT, item.mCommentCount);
            values.put(ItemCols.REPIN_COUNT, item.mRepinCount);

            queueOp(values);
        }

        // A non-positive timestamp skips the delete; otherwise the delete matches the exact
        // timestamp stored by saveItemAction, so a newer save of the same action stays pending.
        if(timestamp_ms > 0) {
            ContentValues actionVals = new ContentValues();

            actionVals.put(OP_KEY, OP_CODE_CONFIRM_ITEM_ACTION);
            actionVals.put(KEY_ITEM_TYPE, item.mItemType.getValue());

            actionVals.put(ItemActionCols.ITEM_ID, item.mGroupId);
            actionVals.put(ItemActionCols.GROUP_ITEM_ID, item.mItemId);
            actionVals.put(ItemActionCols.AGGR_TYPE, item.mAggrType);
            actionVals.put(ItemActionCols.ACTION, action);
            actionVals.put(ItemActionCols.TIMESTAMP, timestamp_ms);

            queueOp(actionVals);
        }
    }

    /**
     * extra_data is not sent, since the delete key in processOpItem does not use it.
     */
    public void confirmItemActionV3(ItemActionV3 item) {
        if(item == null) return;

        ContentValues values = new ContentValues();
        values.put(OP_KEY, OP_CODE_CONFIRM_ITEM_ACTION_V3);
        values.put(ItemActionColsV3.GROUP_ID, item.id_info.mGroupId);
        values.put(ItemActionColsV3.ITEM_ID, item.id_info.mItemId);
        values.put(ItemActionColsV3.AGGR_TYPE, item.id_info.mAggrType);
        values.put(ItemActionColsV3.TARGET_TYPE, item.type);
        values.put(ItemActionColsV3.ACTION, item.action);
        values.put(ItemActionColsV3.TIMESTAMP, item.timestamp);

        queueOp(values);
    }

    /**
     * Returns at most count v2 actions newer than last_timestamp in ascending time order, so
     * passing the last returned timestamp fetches the next batch. Gives an empty list when the
     * database is closed or the query fails; rows stay stored until confirmPendingActionsV2
     * deletes them.
     */
    public synchronized List<ItemActionV2> getPendingActionsV2(long last_timestamp, int count) {
        ArrayList<ItemActionV2> items = new ArrayList<ItemActionV2>();
        if(!isDbOpen()) {
            return items;
        }
        Cursor c = null;
        try {
            String selection = ItemActionCols.TIMESTAMP+"> ?";
            String[] selectionArgs = new String[] {
                    String.valueOf(last_timestamp)
            };
            String[] columns = new String[] {
                    ItemActionCols.ITEM_ID,
                    ItemActionCols.GROUP_ITEM_ID,
                    ItemActionCols.AGGR_TYPE,
                    ItemActionCols.ACTION,
                    ItemActionCols.TIMESTAMP
            };
            String orderBy = ItemActionCols.TIMESTAMP+" "+"ASC";
            // count becomes the SQL LIMIT; for example, 50 returns up to 50 rows and 0 returns
            // none.
            String limit = String.valueOf(count);
            c = mDb.query(TABLE_ITEM_ACTION, columns, selection, selectionArgs, null, null, orderBy, limit);
            while(c.moveToNext()) {
                // Column 0, item_id, holds the item's group id, mirroring how saveItemAction
                // writes it, so it is passed back as the group id.
                long groupId = c.getLong(0);
                long itemId = c.getLong(1);
                int aggrType = c.getInt(2);
                int action = c.getInt(3);
                long timestamp = c.getLong(4);
                ItemIdInfo itemIdInfo = new ItemIdInfo(groupId, itemId, aggrType);
                ItemActionV2 item = new ItemActionV2(itemIdInfo, action, timestamp);
                items.add(item);
            }
            c.close();
            c = null;
        } catch (Exception e) {
            Logger.w(TAG, "get item action v2 exception: " + e);
        }finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }
        return items;
    }

    /**
     * Same paging as the v2 read, but returns null instead of an empty list when the v3 table does
     * not exist, so callers must handle both outcomes.
     */
    public synchronized List<ItemActionV3> getPendingActionsV3(long last_timestamp, int count) {
        ArrayList<ItemActionV3> items = new ArrayList<ItemActionV3>();
        if (!isDbOpen()) {
            return items;
        }
        if (!isTableExists(TABLE_ITEM_ACTION_V3)) {
            return null;
        }

        Cursor cursor = null;
        try {
            String selection = ItemActionColsV3.TIMESTAMP+"> ?";
            String[] selectionArgs = new String[] {
                    String.valueOf(last_timestamp)
            };
            String[] columns = new String[] {
                    ItemActionColsV3.GROUP_ID,
                    ItemActionColsV3.ITEM_ID,
                    ItemActionColsV3.AGGR_TYPE,
                    ItemActionColsV3.TARGET_TYPE,
                    ItemActionColsV3.ACTION,
                    ItemActionColsV3.TIMESTAMP,
                    ItemActionColsV3.EXTRA_DATA
            };
            String orderBy = ItemActionColsV3.TIMESTAMP+" "+"ASC";
            String limit = String.valueOf(count);
            cursor = mDb.query(TABLE_ITEM_ACTION_V3, columns, selection, selectionArgs, null, null, orderBy, limit);
            while(cursor.moveToNext()) {
                long groupId = cursor.getLong(0);
                long itemId = cursor.getLong(1);
                int aggrType = cursor.getInt(2);
                int targetType = cursor.getInt(3);
                String action = cursor.getString(4);
                long timestamp = cursor.getLong(5);
                String extraData = cursor.getString(6);
                ItemIdInfo itemIdInfo = new ItemIdInfo(groupId, itemId, aggrType);
                ItemActionV3 item = new ItemActionV3(action, itemIdInfo, targetType, timestamp, extraData);
                items.add(item);
            }
        } catch (Exception e) {
            Logger.w(TAG, "exception in getPendingActionsV3 : " + e.toString());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.e(TAG, "exception in getPendingActionsV3 when close dbcursor : " + e.toString());
                }
            }
        }
        return items;
    }

    /**
     * Returns null here, and the two methods below do nothing in this class.
     */
    public NetRequestModel getNextPendingNetRequest(final long now) {
        return null;
    }

    public void deleteNetRequest(NetRequestModel requestModel) {

    }

    public void insertOrUpdateNetRequest(NetRequestModel requestModel) {

    }

    /**
     * Deletes each listed action inside one transaction; if any delete throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back every delete of the batch.
     */
    public synchronized void confirmPendingActionsV2(List<ItemActionV2> items) {
        if(items == null || items.isEmpty()) return;

        if(!isDbOpen()) {
            return;
        }
        try {
            mDb.beginTransaction();
            String whereClause = ItemActionCols.ITEM_ID+"=? AND "+
                    ItemActionCols.GROUP_ITEM_ID+"=? AND "+
                    ItemActionCols.ACTION+"=? AND "+
                    ItemActionCols.TIMESTAMP+"=?";
            // The argument array is reused: each iteration overwrites all four slots before its
            // delete runs.
            String[] whereArgs = new String[4];
            ContentValues values = new ContentValues();
            for(ItemActionV2 item : items) {
                values.clear();
                whereArgs[0] = String.valueOf(item.id_info.mGroupId);
                whereArgs[1] = String.valueOf(item.id_info.mItemId);
                whereArgs[2] = String.valueOf(item.action);
                whereArgs[3] = String.valueOf(item.timestamp);
                mDb.delete(TABLE_ITEM_ACTION, whereClause, whereArgs);
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.w(TAG, "confirm pending item action v2 exception: " + e);
        }finally {
            try {
                mDb.endTransaction();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same all-or-nothing batch delete as the v2 confirm, matched with the exact v3 key including
     * timestamp; nothing happens when the v3 table is missing.
     */
    public synchronized void confirmPendingActionsV3(List<ItemActionV3> items) {
        if(items == null || items.isEmpty()) {
            return;
        }
        if(!isDbOpen()) {
            return;
        }
        if (!isTableExists(TABLE_ITEM_ACTION_V3)) {
            return;
        }
        try {
            mDb.beginTransaction();
            String whereClause = WhereItemActionV3;
            String[] whereArgs = new String[5];
            ContentValues values = new ContentValues();
            for (ItemActionV3 item : items) {
                values.clear();
                whereArgs[0] = String.valueOf(item.id_info.mGroupId);
                whereArgs[1] = String.valueOf(item.id_info.mItemId);
                whereArgs[2] = String.valueOf(item.type);
                whereArgs[3] = item.action;
                whereArgs[4] = String.valueOf(item.timestamp);
                mDb.delete(TABLE_ITEM_ACTION_V3, whereClause, whereArgs);
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.w(TAG, "confirm pending item action v3 exception: " + e.toString());
        } finally {
            try {
                mDb.endTransaction();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Appends up to 200 stored entries of this session to impList, skipping rows with an empty
     * key_name or empty or unparsable impression JSON, then deletes the stored rows of this and
     * every earlier session. A non-positive session_id or null list does nothing, and any
     * exception is swallowed.
     */
    public synchronized void getAndClearImpressionList(long session_id, List<ImpressionSaveData> impList) {
        if (session_id <= 0 || impList == null) {
            return;
        }
        Cursor cursor = null;
        try {
            if (!isDbOpen()) {
                return;
            }
            if (!isTableExists(TABLE_IMPRESSION)) {
                return;
            }
            String whereClause = ImpressionCols.SESSION_ID + "=?";
            String[] whereArgs = new String[] { String.valueOf(session_id) };
            String[] columns = new String[] {
                    ImpressionCols.KEY_NAME,
                    ImpressionCols.LIST_TYPE,
                    ImpressionCols.IMPRESSION,
                    ImpressionCols.EXTRA
            };
            String limit = "200";
            cursor = mDb.query(TABLE_IMPRESSION, columns, whereClause, whereArgs, null, null, null, limit);
            while (cursor.moveToNext()) {
                String key_name = cursor.getString(0);
                int list_type = cursor.getInt(1);
                String impression = cursor.getString(2);
                String extraJson = cursor.getString(3);
                if (!StringUtils.isEmpty(key_name)) {
                    try {
                        JSONArray impression_array = new JSONArray(impression);
                        if (impression_array.length() > 0) {
                            ImpressionSaveData data = new ImpressionSaveData();
                            data.key_name = key_name;
                            data.list_type = list_type;
                            data.session_id = session_id;
                            data.impression_array = impression_array;
                            data.extraJson = extraJson;
                            impList.add(data);
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
            cursor.close();
            cursor = null;
            // The bound value stays the same session id but the operator becomes <=, so for
            // session 7 rows with session ids 3, 5 and 7 are all removed, including rows of
            // session 7 beyond the 200 read and rows that were skipped.
            whereClause = ImpressionCols.SESSION_ID + "<=?";
            mDb.delete(TABLE_IMPRESSION, whereClause, whereArgs);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * For each entry, deleteOld removes stored rows with the same key_name, list_type and
     * session_id, and saveNew inserts the entry, all inside one transaction. Returns at once when
     * the list is empty or both flags are false.
     */
    public synchronized void updateImpressionData(List<ImpressionSaveData> impList, boolean saveNew, boolean deleteOld) {
        if (impList == null || impList.isEmpty() || (!deleteOld) && (!saveNew)) {
            return;
        }
        boolean needEnd = false;
        try {
            if (!isDbOpen()) {
                return;
            }
            if (!isTableExists(TABLE_IMPRESSION)) {
                return;
            }
            // needEnd records that a transaction is open so finally ends it only then; returning
            // or throwing before setTransactionSuccessful makes that end a rollback.
            mDb.beginTransaction();
            needEnd = true;
            String whereClause = ImpressionCols.KEY_NAME + "=? AND " +
                    ImpressionCols.LIST_TYPE + "=? AND " +
                    ImpressionCols.SESSION_ID + "=?";
            String[] whereArgs = new String[] { "", "", "" };
            for (ImpressionSaveData data : impList) {
                String key_name = data.key_name;
                int list_type = data.list_type;
                long session_id = data.session_id;
                String extraJson = data.extraJson;
                // an invalid entry aborts the whole transaction
                if (StringUtils.isEmpty(key_name)) {
                    return;
                }
                if (data.impression_array == null || data.impression_array.length() <= 0) {
                    return;
                }
                // The JSON array is stored in its string form and parsed back by
                // getAndClearImpressionList.
                String impression_str = data.impression_array.toString();
                if (deleteOld) {
                    whereArgs[0] = key_name;
                    whereArgs[1] =  String.valueOf(list_type);
                    whereArgs[2] = String.valueOf(session_id);
                    mDb.delete(TABLE_IMPRESSION, whereClause, whereArgs);
                }
                if (saveNew) {
                    ContentValues cv = new ContentValues();
                    cv.put(ImpressionCols.KEY_NAME, key_name);
                    cv.put(ImpressionCols.LIST_TYPE, list_type);
                    cv.put(ImpressionCols.IMPRESSION, impression_str);
                    cv.put(ImpressionCols.SESSION_ID, session_id);
                    cv.put(ImpressionCols.EXTRA, extraJson);
                    mDb.insert(TABLE_IMPRESSION, null, cv);
                }
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.w(TAG, "updateImpressionData exception: " + e);
        } finally {
            try {
                if (needEnd && mDb != null) {
                    mDb.endTransaction();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Hands the list to the op thread, where it is read later through processOpItemOther, so the
     * caller should not change it afterwards.
     */
    public void saveImpressionDataAsync(List<ImpressionSaveData> impList) {
        if (impList == null || impList.isEmpty()) {
            return;
        }
        queueOpOther(OP_CODE_SAVE_IMPRESSION, impList);
    }

    /**
     * Merges a list of favorited items into the model's table within one transaction, marking each
     * item as repinned, and returns how many were not already repinned in storage. Returns 0 for a
     * null or empty list or a closed database.
     */
    public synchronized  <T extends SpipeItem> int insertFavorList(ItemModel<T> itemModel, List<T> items) {
        if(items == null || items.isEmpty()) {
            return 0;
        }
        int newArticles = 0;

        if(!isDbOpen()) {
            return newArticles;
        }
        try {
            mDb.beginTransaction();

            // Only the repin flag and time are read back, plus the dislike flag at index 2 when
            // the model supports it.
            String[] dbColumns = new String[]{ItemCols.USER_REPIN, ItemCols.USER_REPIN_TIME};
            if (itemModel.supportDislike()) {
                dbColumns = new String[]{ItemCols.USER_REPIN, ItemCols.USER_REPIN_TIME, ItemCols.USER_DISLIKE};
            }

            String whereClause = null;
            String[] whereArgs = null;
            int baseArgsIndex = 0;
            boolean useTag = itemModel.getUseTagInKey();

            String table = itemModel.getTable();
            if (useTag) {
                whereClause = ItemCols.TAG + " =? AND " + ItemCols.ITEM_ID + " =? AND " + ItemCols.GROUP_ITEM_ID + " =?";
                whereArgs = new String[] {
                        "",
                        "0",
                        "0",
                };
                // With a tag key the arguments are [tag, groupId, itemId], otherwise [groupId,
                // itemId]; baseArgsIndex shifts the two id slots to match.
                baseArgsIndex = 1;
            } else {
                whereClause = ItemCols.ITEM_ID + " =? AND " + ItemCols.GROUP_ITEM_ID + " =?";
                whereArgs = new String[] {
                        "0",
                        "0",
                };
            }
            boolean duplicate = false;
            boolean shouldUpdate = false;
            boolean isNewArticle = false;
            long old_timestamp_ms = 0L;

            for(T article : items) {
                duplicate = false;
                shouldUpdate = false;
                isNewArticle = true;

                old_timestamp_ms = 0L;
                // Every item in the list is treated as repinned, whatever flag it arrived with.
                article.mUserRepin = true;

                if (useTag) {
                    whereArgs[0] = article.mTag;
                }
                whereArgs[baseArgsIndex] = String.valueOf(article.mGroupId);
                whereArgs[baseArgsIndex+1] = String.valueOf(article.mItemId);
                Cursor c = mDb.query(table, dbColumns, whereClause, whereArgs, null, null, null, "1");
                if(c.moveToNext()) {
                    duplicate = true;
                    shouldUpdate = true;
                    boolean repinned = c.getInt(0) > 0;
                    old_timestamp_ms = c.getLong(1);

                    if (itemModel.supportDislike()) {
                        // The stored dislike flag replaces the in-memory one on the article.
                        article.mUserDislike = c.getInt(2) > 0;
                    }

                    // Stored not repinned but with a newer time (for example 500 against an
                    // incoming 300): the row is left alone and not counted. Stored repinned and
                    // newer: the incoming time is raised to 500 and the row updated. Stored not
                    // repinned and older (200 against 300): the row becomes repinned at 300.
                    if(!repinned && (old_timestamp_ms > article.mUserRepinTime)) {
                        shouldUpdate = false;
                        isNewArticle = false;
                    }else if(repinned && (old_timestamp_ms > article.mUserRepinTime)) {
                        article.mUserRepinTime = old_timestamp_ms;
                    }
                    // A row already repinned is never counted as new, whichever time is larger.
                    if (repinned) {
                        isNewArticle = false;
                    }
                }
                c.close();
                // Rows not found at all, and rows newly switched to repinned, both add one to the
                // count.
                if(isNewArticle)
                    ++newArticles;
                if(duplicate) {
                    if(shouldUpdate) {
                        ContentValues values = new ContentValues();
                        values.put(ItemCols.USER_REPIN, article.mUserRepin);
                        values.put(ItemCols.USER_REPIN_TIME, article.mUserRepinTime);
                        mDb.update(table, values, whereClause, whereArgs);
                    }
                } else {
                    // New rows come from the subclass's encapsulateColumns with full set to false;
                    // a null result skips the insert.
                    ContentValues values = encapsulateColumns(article, false);
                    if(values != null) {
                        mDb.insert(table, null, values);
                    }
                }
            }

            // Reached only when no query or write threw; otherwise endTransaction rolls back the
            // whole batch, while newArticles still returns the count gathered before the failure.
            mDb.setTransactionSuccessful();
        }catch(Exception e) {
            Logger.w(TAG, "insert favorlist: " + e);
        }finally {
            mDb.endTransaction();
        }
        return newArticles;
    }
}
