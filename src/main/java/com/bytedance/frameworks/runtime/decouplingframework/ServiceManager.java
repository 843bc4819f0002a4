/*
 * Locates single service instances by interface class, optionally under a name. Unnamed services
 * live in a concurrent map; a ServiceCreator can stand in for one and is run on the first
 * getService, with its result cached and the creator discarded. Named services live in a separate
 * class-to-name map guarded by the ServiceManager.class lock. A null or empty name always routes
 * to the unnamed path, so the two kinds never see each other's entries.
 */
package com.bytedance.frameworks.runtime.decouplingframework;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {

    /**
     * Created on the first named registration; every read and write holds the ServiceManager.class
     * lock.
     */
    private static HashMap<Class, HashMap<String, ?>> gServices;
    private static final ConcurrentHashMap<Class, Object> sServices = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class, ServiceCreator<?>> sServiceCreators = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> icls) {
        T service = (T) sServices.get(icls);
        if (service != null) {
            return service;
        }

        synchronized (sServices) {
            service = (T) sServices.get(icls);
            if (null == service) {
                ServiceCreator<T> creator = (ServiceCreator<T>) sServiceCreators.get(icls);
                if (creator != null) {
                    service = creator.create();
                    sServices.put(icls, service);
                    sServiceCreators.remove(icls);
                }

            }
        }
        return service;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> icls, String name) {
        T service = null;

        if (name == null || "".equals(name)) {
            service = getService(icls);
        } else {
            synchronized (ServiceManager.class) {
                if (gServices == null || gServices.containsKey(icls) == false) {
                    return null;
                }

                HashMap<String, T> serviceMap = (HashMap<String, T>) gServices.get(icls);
                if (serviceMap == null || serviceMap.size() == 0) {
                    service = null;
                } else {
                    service = serviceMap.get(name);
                }
            }
        }

        return service;
    }

    /**
     * Replaces any earlier instance. ConcurrentHashMap rejects null, so a null obj throws
     * NullPointerException.
     */
    public static <T> void registerService(Class<T> icls, T obj) {
        sServices.put(icls, obj);
    }

    /**
     * The creator is not run here; it waits until getService needs it.
     */
    public static <T> void registerService(Class<T> icls, ServiceCreator<T> creator) {
        sServiceCreators.put(icls, creator);
    }

    public static synchronized <T> void registerService(Class<T> icls, T obj, String name) {
        if (name == null || "".equals(name)) {
            registerService(icls, obj);
        } else {
            if (gServices == null) {
                gServices = new HashMap<Class, HashMap<String, ?>>();
            }

            HashMap<String, T> serviceMap = (HashMap<String, T>) gServices.get(icls);
            if (serviceMap == null) {
                serviceMap = new HashMap<String, T>();
                gServices.put(icls, serviceMap);
            }

            serviceMap.put(name, obj);
        }
    }

    public static <T> void unRegisterService(Class<T> icls, T obj) {
        // The two-argument remove deletes the entry only while it still maps to an equal obj, so a
        // stale call cannot drop a newer replacement.
        sServices.remove(icls, obj);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> void unRegisterService(Class<T> icls, T obj, String name) {
        if (name == null || "".equals(name)) {
            unRegisterService(icls, obj);
            return;
        }
        if (gServices == null || obj == null) {
            return;
        }

        HashMap<String, T> serviceMap = (HashMap<String, T>) gServices.get(icls);
        if (serviceMap == null) {
            return;
        }
        serviceMap.remove(name);
    }

}
