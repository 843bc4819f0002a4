/*
 * Registers providers under an interface name and a key, then hands them out by the same pair.
 * Storage is two-level: class name to a map from key to a list in registration order. The
 * overloads without a key use DEFAULT_KEY, and int keys are boxed to Integer, so they match any
 * equal Integer key. getProvider returns the earliest remaining entry, and the unRegister methods
 * remove by equals from the lists. All access synchronizes on gProviders, and references are held
 * strongly.
 */
package com.bytedance.frameworks.runtime.decouplingframework;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProviderManager {

    private static final String DEFAULT_KEY = "DEFAULT_KEY";
    /**
     * Outer key is Class.getName(); inner key is any object, compared by equals and hashCode.
     */
    private static HashMap<String, HashMap<Object, List<?>>> gProviders = new HashMap<String, HashMap<Object, List<?>>>();

    public static <T> T getProvider(Class<T> icls) {
        // Because DEFAULT_KEY is a plain String, passing the equal string "DEFAULT_KEY" as a key
        // reaches the same slot.
        return getProvider(icls, DEFAULT_KEY);
    }

    public static <T> T getProvider(Class<T> icls, int key) {
        return getProvider(icls, new Integer(key));
    }

    /**
     * Returns null when no list exists or it is empty; otherwise index 0, the oldest provider
     * still registered for that key.
     */
    public static <T> T getProvider(Class<T> icls, Object key) {
        synchronized (gProviders) {
            List<T> list = getProviderList(icls, key);
            if (list == null || list.size() == 0) {
                return null;
            }
            return list.get(0);
        }
    }

    public static <T> List<T> getProviderList(Class<T> icls, int key) {
        return getProviderList(icls, new Integer(key));
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter the
     * registry. Returns null when the class or key was never registered.
     */
    public static <T> List<T> getProviderList(Class<T> icls, Object key) {
        synchronized (gProviders) {
            List<T> list = null;
            if (gProviders != null) {
                HashMap<Object, List<?>> providerMap = gProviders.get(icls.getName());
                if (providerMap != null) {
                    list = (List<T>) providerMap.get(key);
                }
            }
            return list;
        }
    }

    public static <T, K extends T> void register(Class<T> icls, K obj) {
        register(icls, obj, DEFAULT_KEY);
    }

    public static <T, K extends T> void register(Class<T> icls, K obj, int key) {
        register(icls, obj, new Integer(key));
    }

    /**
     * A null class or object is ignored. Duplicates are appended, not merged.
     */
    public static <T, K extends T> void register(Class<T> icls, K obj, Object key) {
        if (obj != null && icls != null) {
            synchronized (gProviders) {
                if (gProviders == null) {
                    gProviders = new HashMap<String, HashMap<Object, List<?>>>();
                }
                String clsName = icls.getName();
                HashMap<Object, List<?>> providerMap = gProviders.get(clsName);
                if (providerMap == null) {
                    providerMap = new HashMap<Object, List<?>>();
                    gProviders.put(clsName, providerMap);
                }
                List<T> providerList = (List<T>) providerMap.get(key);
                if (providerList == null) {
                    providerList = new LinkedList<T>();
                    providerMap.put(key, providerList);
                }

                providerList.add(obj);
            }

        }
    }

    public static <T, K extends T> void unRegisterByInterface(Class<T> icls, K obj) {
        if (obj != null && icls != null) {
            synchronized (gProviders) {
                if (gProviders == null) {
                    return;
                }
                String clsName = icls.getName();
                HashMap<?, List<?>> providerMap = gProviders.get(clsName);
                if (providerMap == null) {
                    return;
                }

                // List.remove(Object) drops only the first element equal to obj in each key's
                // list. An object registered twice under one key therefore leaves one entry
                // behind.
                for (List<?> providerList : providerMap.values()) {
                    providerList.remove(obj);
                }

            }

        }
    }

    /**
     * Applies the same first-occurrence removal to the lists of every interface and key.
     */
    public static void unRegister(Object obj) {
        if (obj != null) {
            synchronized (gProviders) {
                if (gProviders == null) {
                    return;
                }

                Collection<HashMap<Object, List<?>>> values = gProviders.values();
                for (Map<?, List<?>> providerMap : values) {
                    if (providerMap == null) {
                        return;
                    }

                    Collection<List<?>> providerLists = providerMap.values();
                    for (List<?> providerList : providerLists) {
                        providerList.remove(obj);
                    }
                }

            }
        }

    }

}
