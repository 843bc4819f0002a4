package com.ss.android.common.util;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.ss.android.common.app.AppHooks;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiProcessSharedProvider extends ContentProvider
{
    /**
     * Column names of the three-column cursor returned for the "all" query: key, value, and the
     * type name chosen for that value.
     */
    private static final String KEY_COLUMN  = "key_column";
    private static final String VALUE_COLUMN  = "value_column";
    private static final String TYPE_COLUMN  = "type_column";
    private static final String KEY = "key";
    private static final String TYPE = "type";
    /**
     * Type names sent as the second path segment; only ALL_TYPE changes what query does, and the
     * others name the notification URI and fill TYPE_COLUMN.
     */
    public static final String INT_TYPE = "integer";
    public static final String LONG_TYPE = "long";
    public static final String FLOAT_TYPE = "float";
    public static final String BOOLEAN_TYPE = "boolean";
    public static final String STRING_TYPE = "string";
    public static final String ALL_TYPE = "all";
    /**
     * Authority declared for this provider, set once by init; sBaseUri and every content URI are
     * built from it.
     */
    public static String sShareAuthority;
    private SharedPreferences mSharedPreferences;
    private static final String SP_CONFIG_NAME = "multi_process_config";
    private static UriMatcher sMatcher;
    public static Uri sBaseUri;
    /**
     * Cache of the stored values, filled by loadValues in onCreate and kept in step by insert and
     * delete; single-key queries read only from this map, never from the preferences.
     */
    private Map<String, Object> mContentValues = new ConcurrentHashMap();

    /**
     * Code that sMatcher returns for any URI with exactly two path segments under the authority.
     */
    private static final int MATCH_DATA = 65536;

    private static MultiProcessShared sInstance;

    /**
     * Updates are not supported by this provider.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    private static void init(Context context) throws IllegalStateException{
        // Build the URI matcher
        sShareAuthority = ToolUtils.getProviderAuthority(context,MultiProcessSharedProvider.class.getName());
        if(TextUtils.isEmpty(sShareAuthority)){
            throw new IllegalStateException("Must Set MultiProcessSharedProvider Authority");
        }
        if (Logger.debug()) {
            Logger.d("MultiProcessSharedProvider", sShareAuthority);
        }
        sMatcher  = new UriMatcher(UriMatcher.NO_MATCH);
        sMatcher.addURI(sShareAuthority, "*/*", MATCH_DATA);
        sBaseUri = Uri.parse("content://" + sShareAuthority);
    }

    @Override
    public boolean onCreate() {

        // The matcher may already exist if getContentUri ran first in this process; the stored
        // values are loaded into the map either way.
        if (sMatcher == null) {
            try {
                if (Logger.debug()) {
                    Logger.d("MultiProcessSharedProvider", "init form onCreate");
                }
                // If the authority can't be resolved, the provider reports failed creation instead
                // of running without a matcher.
                MultiProcessSharedProvider.init(getContext());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            // The cache must be filled before any query, because single-key reads never fall back
            // to the preferences.
            loadValues();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Runs the registered init hook, or otherwise starts the message handler service found by
        // class name; any Throwable is ignored, so provider creation still succeeds.
        try{
            AppHooks.InitHook initHook = AppHooks.getInitHook();
            if(initHook != null) {
                 initHook.tryInit(getContext());
            }
            else{
                final Intent pushIntent = new Intent(getContext(), Class.forName("com.ss.android.newmedia.message.MessageHandler"));
                getContext().startService(pushIntent);
            }
        }
        catch(Throwable throwable){
            
        }
        return  true;
    }

    /**
     * Copies every stored entry into the cache, overwriting any key already present.
     */
    private void loadValues() {
        SharedPreferences sp = this.getMultiProcessSharedPreferences();
        if(sp != null) {
            Map<String,?> all= sp.getAll();
            Iterator<? extends Map.Entry<String, ?>> iter = all.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry<String, ?> entry = iter.next();
                String key  = entry.getKey();
                Object value = entry.getValue();
                mContentValues.put(key, value);
            }
        }
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Cursor result = null;

        switch (sMatcher.match(uri)) {
        case MATCH_DATA:

            try {
                // The path is key then type, so segment 1 is the type and segment 0 is the key.
                String type = uri.getPathSegments().get(1);
                // The "all" branch reads a full snapshot straight from SharedPreferences, not from
                // the cache, and lists every entry as one row.
                if (ALL_TYPE.equals(type)) {
                    SharedPreferences sp = this.getMultiProcessSharedPreferences();
                    Map<String,?> all= sp.getAll();
                    result =  new MatrixCursor(new String[]{KEY_COLUMN,VALUE_COLUMN,TYPE_COLUMN});
                    Iterator<? extends Map.Entry<String, ?>> iter = all.entrySet().iterator();

                    while(iter.hasNext()) {
                        Map.Entry<String, ?> entry = iter.next();
                        String key  = entry.getKey();
                        Object value = entry.getValue();
                        // Stays "string" for any value not matched below, so such values are
                        // reported as strings.
                        String valueType = STRING_TYPE;

                        MatrixCursor.RowBuilder rowBuilder = ((MatrixCursor) result).newRow();
                        
                        if(value instanceof String) {
                            valueType = STRING_TYPE;
                        }else if(value instanceof Boolean) {
                            valueType = BOOLEAN_TYPE;
                            // Booleans are sent as 1 or 0, e.g. true becomes 1, which
                            // getBooleanValue turns back into true with getInt(0) > 0.
                            value  = (Boolean)value ? 1 : 0;
                        }else if(value instanceof Integer) {
                            valueType = INT_TYPE;
                        }else if(value instanceof Long) {
                            valueType = LONG_TYPE;
                        }else if(value instanceof Float) {
                            valueType = FLOAT_TYPE;
                        }

                        rowBuilder.add(key);
                        rowBuilder.add(value);
                        rowBuilder.add(valueType);
                    }
                }else {
                    // For a single key the type segment is ignored: the value goes back as stored,
                    // in a one-column cursor named after the key, and the reader's cursor getter
                    // converts it.
                    String key = uri.getPathSegments().get(0);
                    // A missing key leaves result null, which the MultiProcessShared getters turn
                    // into the caller's default.
                    if (mContentValues.containsKey(key)) {

                        Object value = mContentValues.get(key);
                        result =  new MatrixCursor(new String[]{key});

                        MatrixCursor.RowBuilder rowBuilder = ((MatrixCursor) result).newRow();
                        
                        if(value instanceof Boolean) {
                            value  = (Boolean)value ? 1 : 0;
                        }

                        if (Logger.debug()) {
                            Logger.d("PushService", "MultiProcessShareProvider reallly get key = " + key + " value = " + value.toString());
                        }
                        rowBuilder.add(value);
                    }
                }
            } catch (Exception e) {
                
            }

            break;
        default:
            // If the URI doesn't match any of the known patterns, thrown an exception.
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        return result;
    }

    /**
     * Returns the item MIME type for this provider's authority.
     *
     * @param uri The URI whose MIME type is desired.
     * @return The MIME type of the URI.
     * @see android.content.ContentProvider#getType(Uri)
     */
    @Override
    public String getType(Uri uri) {
        // Every URI gets the same item MIME type, built from the authority.
        return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + sShareAuthority + ".item";
    }

    @SuppressLint("NewApi")
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the URI's shape is checked; the keys and values all come from the ContentValues, so
        // one insert can write many keys.
        switch (this.sMatcher.match(uri)) {
            case MATCH_DATA:

            try {
                Iterator<Map.Entry<String,Object>> iterator = values.valueSet().iterator();
                SharedPreferences.Editor editor = null;
                while(iterator.hasNext()) {
                    Map.Entry<String, ?> entry = iterator.next();
                    Object value = entry.getValue();
                    String key = entry.getKey();
                    if (Logger.debug()) {
                        Logger.d("PushService", "MultiProcessShareProvider insert key = " + key + " value = " + String.valueOf(value));
                    }

                    boolean hasValueChanged = false;

                    // A null value, which Editor.remove puts in with putNull, deletes the key from
                    // the cache and the preferences.
                    if(value == null) {
                        hasValueChanged = true;
                        mContentValues.remove(key);
                    }else{
                        Object cacheValue = mContentValues.get(key);
                        // Equal values are skipped, so no write or notification happens: putting 5
                        // when the cache already holds Integer 5 does nothing.
                        if(cacheValue == null || ! cacheValue.equals(value)) {
                            mContentValues.put(key, value);
                            hasValueChanged = true;
                        }
                    }

                    if(hasValueChanged) {
                        if (Logger.debug()) {
                            Logger.d("PushService", "MultiProcessShareProvider reallly insert key = " + key + " value = " + (value != null ? value.toString():"null"));
                        }
                        // The preferences editor is opened only when at least one entry changed,
                        // so an all-unchanged batch writes nothing.
                        if(editor == null) {
                            editor = this.getMultiProcessSharedPreferences().edit();
                        }

                        if (value == null) {
                            editor.remove(key);
                        }
                        else if(value instanceof String) {
                            editor.putString(key, (String)value);
                            this.notifyContentChanged(getContentUri(getContext(), key, STRING_TYPE));
                        }else if(value instanceof Boolean) {
                            editor.putBoolean(key, (Boolean)value);
                            this.notifyContentChanged(getContentUri(getContext(), key, BOOLEAN_TYPE));
                        }else if(value instanceof Long) {
                            editor.putLong(key, (Long)value);
                            this.notifyContentChanged(getContentUri(getContext(), key, LONG_TYPE));
                        }else if(value instanceof Integer) {
                            editor.putInt(key, (Integer)value);
                            this.notifyContentChanged(getContentUri(getContext(), key, INT_TYPE));
                        }else if(value instanceof Float) {
                            editor.putFloat(key, (Float)value);
                            this.notifyContentChanged(getContentUri(getContext(), key, FLOAT_TYPE));
                        }else {
                            throw new IllegalArgumentException("Unsupported type " + uri);
                        }
                    }
                }

                if (editor != null) {
                    // apply writes asynchronously on API levels above 8; older levels use the
                    // synchronous commit.
                    if(Build.VERSION.SDK_INT > 8) {
                        editor.apply();
                    }
                    else {
                        editor.commit();
                    }
                }
            }
            catch(Exception e) {

            }

                break;
            default:
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // No row URI is produced; callers get null even after a successful write.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Any matching URI clears every key, whatever the selection; the cache is emptied and one
        // notification goes to the fixed key/type URI.
        switch (sMatcher.match(uri)) {
            case MATCH_DATA:
                try {
                    // commit runs synchronously here, so the preferences are empty before the
                    // cache is cleared and observers are told.
                    this.getMultiProcessSharedPreferences().edit().clear().commit();
                    mContentValues.clear();
                    this.notifyContentChanged(MultiProcessSharedProvider.getContentUri(getContext(), KEY, TYPE));
                }
                catch(Exception e) {

                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        return 0;
    }



    private void notifyContentChanged(Uri uri) {
        this.getContext().getContentResolver().notifyChange(uri,null);
    }

    /**
     * Synchronized so that only one SharedPreferences handle is created; MODE_MULTI_PROCESS is
     * requested from API 11 on and MODE_PRIVATE below that.
     */
    private synchronized SharedPreferences getMultiProcessSharedPreferences() {
        SharedPreferences result;
        if(this.mSharedPreferences == null) {
            int version = Build.VERSION.SDK_INT;
            this.mSharedPreferences = this.getContext().getApplicationContext().getSharedPreferences(SP_CONFIG_NAME,version>=11?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
            result = this.mSharedPreferences;
        }
        else {
            result = this.mSharedPreferences;
        }

        return result;
    }

    /**
     * Client-side batch of changes: the put methods chain and only fill mValues, and nothing
     * reaches the provider until apply or commit sends the whole batch as one insert. clear,
     * unlike these, calls delete right away and leaves pending values untouched.
     */
    public static class Editor {
        Context mContext;
        private ContentValues mValues;

        private Editor(Context context) {
            mValues = new ContentValues();
            mContext = context.getApplicationContext();
        }

        public synchronized void apply() {
            try{
                this.mContext.getContentResolver();
                // The fixed KEY/TYPE segments only satisfy the provider's two-segment pattern; the
                // real keys travel in mValues.
                Uri uri = MultiProcessSharedProvider.getContentUri(mContext, KEY, TYPE);
                // The insert goes through RePlugin's PluginProviderClient with the plugin context;
                // any Throwable is swallowed, so the caller isn't told about a failed write.
                PluginProviderClient.insert(RePlugin.getPluginContext(),uri,mValues);
            }catch(Throwable throwable){

            }

        }

        /**
         * Same as apply: nothing is returned, and on the provider side the write may still finish
         * asynchronously.
         */
        public synchronized void commit() {
            apply();
        }

        public Editor putString(String key, String value) {
            mValues.put(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            mValues.put(key,value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            mValues.put(key,value);
            return this;
        }

        public Editor putInt(String key, int value) {
            mValues.put(key,value);
            return this;
        }

        public Editor putFloat(String key, float value) {
            mValues.put(key,value);
            return this;
        }


        public void remove(String key) {
            // A null entry tells insert to remove this key once the batch is applied.
            mValues.putNull(key);
        }

        public void clear() {
            try{
                this.mContext.getContentResolver();
                Uri uri = MultiProcessSharedProvider.getContentUri(mContext, KEY, TYPE);
                PluginProviderClient.delete(RePlugin.getPluginContext(), uri,null,null);
            }catch(Throwable throwable){

            }

        }

    }

    /**
     * Read side for other processes: each getter builds the URI for its key and type, queries
     * through PluginProviderClient and reads the first column, returning def on any Throwable,
     * including a null URI.
     */
    public static class MultiProcessShared {
        private Context mContext;

        private MultiProcessShared(Context context) {
            this.mContext = context.getApplicationContext();
            if(Logger.debug()) {
                Logger.d("PushService", "MultiProcessShared create");
            }
        }

        /**
         * Each call returns a new Editor with an empty batch.
         */
        public Editor edit() {
            return new Editor(this.mContext);
        }

        public String getString(String key, String def) {
            String result;
            try {
                mContext.getContentResolver();
                Uri uri = MultiProcessSharedProvider.getContentUri(mContext, key, STRING_TYPE);
                Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),uri,null,null,null,null);

                result = getStringValue(cursor, def);
            }
            catch (Throwable e) {
                result = def;
            }

            return result;
        }

        public long getLong(String key, long def) {
            long result;

            try {
                mContext.getContentResolver();
                Uri uri = MultiProcessSharedProvider.getContentUri(mContext, key, LONG_TYPE);
                Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),uri,null,null,null,null);
                result = getLongValue(cursor, def);
            }
            catch (Throwable e) {
                result = def;
            }

            return result;
        }

        public float getFloat(String key, float def) {
            float result;

            try {
                mContext.getContentResolver();
                Uri uri = MultiProcessSharedProvider.getContentUri(mContext, key, FLOAT_TYPE);
                Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),uri,null,null,null,null);
                result = getFloatValue(cursor, def);
            }
            catch (Throwable e) {
                result = def;
            }

            return result;
        }

        public boolean getBoolean(String key, boolean def) {
            boolean result;
            try {
                mContext.getContentResolver();
                Uri uri = MultiProcessSharedProvider.getContentUri(mContext, key, BOOLEAN_TYPE);
                Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), uri, null, null, null, null);
                result = getBooleanValue(cursor,def);
            }
            catch (Throwable e) {
                result =  def;
            }

            return result;
        }

        public int getInt(String key, int def) {
            int result;

            try {
                mContext.getContentResolver();
                Uri uri = MultiProcessSharedProvider.getContentUri(mContext, key, INT_TYPE);
                Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),uri,null,null,null,null);
                result = getIntValue(cursor,def);
            }
            catch (Throwable e) {
                result = def;
            }

            return result;
        }
    }

    /**
     * This helper and the four like it return def when the cursor is null or has no row, read
     * column 0 otherwise, and always close the cursor, ignoring errors from reading or closing.
     */
    private static String getStringValue(Cursor cursor,String def){
        String result = def;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            }catch(Throwable throwable){

            } finally {
                if(cursor!=null){
                    try {
                        cursor.close();
                    }catch(Exception exception){

                    }

                }
            }
        }

        return result;
    }

    private static boolean getBooleanValue(Cursor cursor,boolean def){
        boolean result = def;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Because booleans arrive as 1 or 0, any positive int reads as true; a stored
                    // Integer 2 read through getBoolean gives true.
                    result = cursor.getInt(0) > 0;
                }
            }catch(Throwable throwable){

            } finally {
                if(cursor!=null){
                    try {
                        cursor.close();
                    }catch(Exception exception){

                    }

                }
            }
        }

        return result;
    }

    private static int getIntValue(Cursor cursor,int def){
        int result = def;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
            }catch(Throwable throwable){

            } finally {
                if(cursor!=null){
                    try {
                        cursor.close();
                    }catch(Exception exception){

                    }

                }
            }
        }

        return result;
    }

    private static long getLongValue(Cursor cursor,long def){
        long result = def;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // getLong works on a stored Integer too, since the cursor widens it: Integer 5
                    // reads as 5L.
                    result = cursor.getLong(0);
                }
            }catch(Throwable throwable){

            } finally {
                if(cursor!=null){
                    try {
                        cursor.close();
                    }catch(Exception exception){

                    }

                }
            }
        }

        return result;
    }

    private static float getFloatValue(Cursor cursor,float def){
        float result = def;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getFloat(0);
                }
            }catch(Throwable throwable){

            } finally {
                if(cursor!=null){
                    try {
                        cursor.close();
                    }catch(Exception exception){

                    }

                }
            }
        }

        return result;
    }

    public static Editor edit(Context context) {
        return new Editor(context);
    }


    /**
     * The first caller's application context is kept for the life of the process; later contexts
     * are ignored.
     */
    public static synchronized MultiProcessShared getMultiprocessShared(Context context) {
        if(sInstance == null) {
            sInstance = new MultiProcessShared(context);
        }

        return sInstance;
    }

    public static final synchronized Uri getContentUri(Context context, String key, String type){
        if (sBaseUri == null) {
            try {
                if (Logger.debug()) {
                    Logger.d("MultiProcessSharedProvider", "init form getContentUri");
                }
                MultiProcessSharedProvider.init(context);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return sBaseUri.buildUpon()
                .appendPath(key)
                .appendPath(type)
                .build();
    }

}
