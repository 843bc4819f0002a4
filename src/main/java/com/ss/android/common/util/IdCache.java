/*
 * Keeps a bounded, time-ordered set of ids, each a Long value with a timestamp, and serializes it
 * to and from one string. Entries sit in a TreeMap that maps each Id to itself and is ordered by
 * time, while identity is the Long value alone. Adding an id replaces any entry with the same
 * value, and when the cache is full it evicts the entry with the earliest time. saveIds writes
 * "id|time" pieces joined by "@", and loadIds clears the map and re-adds each parsed piece through
 * addId, so the same cap and replacement rules apply on load.
 */
package com.ss.android.common.util;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class IdCache {
    private static final String TAG = "IdCache";
    public static final int TYPE_PUSH = 0;
    public static final int TYPE_NOTIFY = 1;

    /**
     * Key and value are the same Id object, which lets the value collection be scanned with
     * Id.equals.
     */
    private final TreeMap<Id, Id> mIds;
    /**
     * With a cap of zero or less, firstKey throws on the empty map; addId catches the exception,
     * so nothing is ever stored.
     */
    private final int mMaxCount;

    public IdCache(int maxCount) {
        mIds = new TreeMap<>(new Comparator<Id>() {
            @Override
            public int compare(Id lhs, Id rhs) {
                // Equal ids compare as 0 and others by time, with ties ordered as less. A lookup
                // for an existing id with a different time can therefore miss it, so existing ids
                // are found by scanning the entries.
                if (lhs == null) {
                    // Null sorts after every non-null Id.
                    return 1;
                }
                if (rhs == null) {
                    return -1;
                }
                if (lhs.equals(rhs)) {
                    return 0;
                }
                if (lhs.time <= rhs.time) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        mMaxCount = maxCount;
    }

    public synchronized boolean isIdExist(Id id) {
        if(id == null) {
            return false;
        }
        // A value scan compares by id value only, e.g. a stored {5, time 100} is found for a query
        // {5, time 200}.
        boolean idExist = mIds.values().contains(id);
        if(Logger.debug()) {
            Logger.d(TAG, "isidExist : " + idExist);
        }
        return idExist;
    }

    /**
     * Returns the stored instance, which carries the stored time rather than the query's time.
     */
    public synchronized Id getId(Id id) {
        Id idnext = null;
        if(id == null) {
            return null;
        }
        try {
            for (Id key : mIds.keySet()) {
                if (key.equals(id)) {
                    idnext = key;
                    break;
                }
            }
            if(Logger.debug() && idnext != null) {
                Logger.d(TAG, "getId : " + idnext.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idnext;
    }

    public synchronized void addId(Id id) {
        if(id == null) {
            return;
        }
        try {
            if(Logger.debug()) {
                Logger.d(TAG, "addId : " + id.toString());
            }
            // Debug-only dump; saveIds here only builds and logs the string.
            if(Logger.debug()) {
                Logger.d(TAG, "before removeIds");
                saveIds();
            }
            // Evicts only when full and the id is new. Example: with max 2 holding times 100 and
            // 200, adding a new id at 300 first removes the 100 entry; re-adding an existing id
            // never evicts.
            if (mIds.size() >= mMaxCount && !isIdExist(id)) {
                if(Logger.debug()) {
                    Logger.d(TAG, "removeId : " + mIds.get(mIds.firstKey()).toString());
                }
                mIds.remove(mIds.firstKey());
            }
            if(isIdExist(id)) {
                if(Logger.debug()) {
                    Logger.d(TAG, "removeId : " + getId(id).toString());
                }
                // Removing the old entry by value before put means the id appears once, keyed by
                // its new time and ordered by it.
                mIds.values().remove(id);
            }
            mIds.put(id, id);
            if(Logger.debug()) {
                Logger.d(TAG, "after removeIds");
                saveIds();
            }
            if(Logger.debug()) {
                Logger.d(TAG, "Ids size : " + mIds.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized String saveIds() {
        String idstr = "";
        try {
            StringBuilder idstrBuilder = new StringBuilder();
            Id id;
            Set<Map.Entry<Id, Id>> idEntries = mIds.entrySet();
            int i = 0;
            for(Map.Entry<Id, Id> idEntry : idEntries) {
                id = idEntry.getValue();
                if(id != null) {
                    // The separator is skipped after the last entry, e.g. ids 7 at 100 and 9 at
                    // 200 give "7|100@9|200".
                    if(i != idEntries.size() - 1) {
                        idstrBuilder.append(id.toString()).append("@");
                    } else {
                        idstrBuilder.append(id.toString());
                    }
                    i++;
                }
            }
            idstr = idstrBuilder.toString();
            if(Logger.debug()) {
                Logger.d(TAG, "saveIds : " + idstr);
            }
        }catch (Throwable th) {
            th.printStackTrace();
        }

        return idstr;
    }

    public synchronized void loadIds(String idstr) {
        // An empty string returns early and leaves the current entries untouched; any other string
        // replaces them.
        if(StringUtils.isEmpty(idstr)) {
            return;
        }
        if(Logger.debug()) {
            Logger.d(TAG, "loadIds : " + idstr);
        }
        try {
            mIds.clear();
            String[] ids = idstr.split("@");
            Id id;
            if(ids != null) {
                for(String i: ids) {
                    id = new Id();
                    id.parseString(i);
                    // Going through addId means a repeated id keeps its later piece, and more
                    // pieces than the cap evict the earliest times.
                    addId(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class, so instances are created through an enclosing IdCache. Equality and
     * hashCode use only the Long id, never the time.
     */
    public class Id {
        public Long id;
        public long time;

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof Id) || o == null) {
                // A non-Id argument falls back to identity comparison.
                return super.equals(o);
            } else {
                return id.equals(((Id)o).id);
            }
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id + "|" + String.valueOf(time);
        }

        public void parseString(String str) {
            if(str != null) {
                // The pipe is escaped because split takes a regex; anything other than exactly two
                // parts leaves both fields unchanged, and a non-numeric part throws
                // NumberFormatException.
                String[] ids = str.split("\\|");
                if(ids != null && ids.length == 2) {
                    id = Long.valueOf(ids[0]);
                    time = Long.valueOf(ids[1]);
                }
            }
        }
    }

}
