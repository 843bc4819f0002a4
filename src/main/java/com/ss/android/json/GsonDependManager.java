/*
 * Wraps a Gson instance, reached through inst(), with parse and serialize calls that catch
 * conversion exceptions. Each call logs the caught exception at debug level. When Logger.debug()
 * is true it rethrows the exception wrapped in IllegalArgumentException; otherwise the caller gets
 * null.
 */
package com.ss.android.json;

import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonDependManager {

    /**
     * Supplies the instance that inst() returns. Its create() override calls the private
     * constructor, so instances are built only here.
     */
    private static Singleton<GsonDependManager> sInstance = new Singleton<GsonDependManager>() {
        @Override
        protected GsonDependManager create() {
            return new GsonDependManager();
        }
    };

    private Gson mGsonDependAdapter;

    public static GsonDependManager inst() {
        return sInstance.get();
    }

    private GsonDependManager() {
        mGsonDependAdapter = new Gson();
    }

    /**
     * Parses into a plain class. A null return can mean a failed parse or JSON whose value is
     * itself null, and callers cannot tell the two apart.
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        if (mGsonDependAdapter == null) return null;
        try {
            return mGsonDependAdapter.fromJson(json, classOfT);
        } catch (Exception e) {
            Log.d("GsonDependManager", "fromJson exception: " + e);
            if (Logger.debug()) {
                throw new IllegalArgumentException(e);
            }
        }
        return null;
    }

    /**
     * Overload for generic targets, such as a TypeToken's getType() for a List of some class,
     * which a Class argument cannot express.
     */
    public <T> T fromJson(String json, Type typeOfT) {
        if (mGsonDependAdapter == null) return null;
        try {
            return mGsonDependAdapter.fromJson(json, typeOfT);
        } catch (Exception e) {
            Log.d("GsonDependManager", "fromJson exception: " + e);
            if (Logger.debug()) {
                throw new IllegalArgumentException(e);
            }
        }
        return null;
    }

    /**
     * Serializes with the default settings of the no-argument Gson constructor. On failure it
     * returns null unless Logger.debug() is true.
     */
    public String toJson(Object src) {
        if (mGsonDependAdapter == null) return null;
        try {
            return mGsonDependAdapter.toJson(src);
        } catch (Exception e) {
            Log.d("GsonDependManager", "toJson exception: " + e);
            if (Logger.debug()) {
                throw new IllegalArgumentException(e);
            }
        }
        return null;
    }

    public <T> String toJson(Object src, Type typeOfT) {
        if (mGsonDependAdapter == null) return null;
        try {
            return mGsonDependAdapter.toJson(src, typeOfT);
        } catch (Exception e) {
            Log.d("GsonDependManager", "toJson exception: " + e);
            if (Logger.debug()) {
                throw new IllegalArgumentException(e);
            }
        }
        return null;
    }
}
