/*
 * Routes named notifications to listeners. addCallback files an SSCallback under a TYPE's name in
 * a static map of WeakContainer lists. notifyCallback checks the params with that TYPE, requires
 * the main thread, then calls each registered callback in turn. A callback can call abortDispatch
 * to skip the callbacks left in the current dispatch. Keys are name strings, so two TYPE objects
 * with the same name share one listener list.
 */
package com.ss.android.common.callback;

import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakContainer;

import java.util.HashMap;

public class CallbackCenter {

    /**
     * Entries are created on first add and only emptied, not removed, by removeCallback.
     */
    private static HashMap<String, WeakContainer<SSCallback>> sMap = new HashMap<>();
    private static boolean abortDispatch;

    public static class TYPE {
        private final String mName;

        public TYPE(String name) {
            mName = name;
        }

        /**
         * Accepts any params; subclasses can override this to reject a dispatch before any
         * callback runs.
         */
        public boolean checkParams(Object... params) {
            return true;
        }

        /**
         * A length of zero or less passes without reading the arrays. Otherwise each of the first
         * length params must be non-null and an instance of its class, e.g. ("a", 1) against
         * (String, Integer) with length 2 passes, while ("a", null) fails.
         */
        protected static boolean checkParamsTypeMatch(Object[] params, int length, Class<?>... class_array) {
            if (length <= 0) return true;
            if (params == null || class_array == null || (params.length < length) || (class_array.length < length)) {
                return false;
            }
            for (int i = 0; i < length; ++i) {
                if (params[i] == null || class_array[i] == null || !class_array[i].isInstance(params[i])) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return mName.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (object == null || getClass() != object.getClass()) return false;

            TYPE type = (TYPE) object;

            return mName.equals(type.mName);
        }
    }

    public static void notifyCallback(TYPE type, Object... params) {
        if (type == null) return;
        if (!type.checkParams(params)) {
            Logger.alertErrorInfo("type:" + type.mName + "; params is not valid:" + params);
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.alertErrorInfo("must be in the main thread !");
            return;
        }
        WeakContainer<SSCallback> callbacks = sMap.get(type.mName);
        if (callbacks == null || callbacks.size() == 0) {
            return;
        }
        // Cleared first so an abort from an earlier dispatch cannot cut this one short.
        abortDispatch = false;
        for (SSCallback callback : callbacks) {
            if (abortDispatch) {
                break;
            }
            // A throwing callback is logged here and the loop goes on to the next.
            try {
                if (callback != null)
                    callback.onCallback(params);
            } catch (Exception e) {
                if (Logger.debug()) {
                    Logger.throwException(e);
                } else {
                    e.printStackTrace();
                }
            }
        }
    }
    public static void abortDispatch() {
        abortDispatch = true;
    }

    public static void addCallback(TYPE type, SSCallback callback) {
        if (type == null || callback == null) return;
        WeakContainer<SSCallback> callbacks = sMap.get(type.mName);
        if (callbacks == null) {
            callbacks = new WeakContainer<SSCallback>();
            sMap.put(type.mName, callbacks);
        }
        callbacks.add(callback);
    }

    public static void removeCallback(TYPE type, SSCallback callback) {
        if (type == null || callback == null) return;
        WeakContainer<SSCallback> callbacks = sMap.get(type.mName);
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }
}
