/*
 * Keeps, per interface, a list of weakly held observers and fans calls out to them. register
 * appends entries, the two unRegister methods drop entries whose referent is the same object, and
 * getObserverList copies the still-live referents into a fresh list. getCallBackInterface wraps
 * this in a dynamic proxy that re-reads the observer list on every call and invokes the same
 * method on each observer in registration order. All access to the shared map happens while
 * synchronized on that map.
 */
package com.bytedance.frameworks.runtime.decouplingframework;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ObserverManager {
    /**
     * Keyed by Class.getName() of the interface. Each list keeps registration order and may hold
     * duplicates and references already cleared by the garbage collector.
     */
    private static HashMap<String, LinkedList<WeakReference<?>>> gObservers = new HashMap<String, LinkedList<WeakReference<?>>>();

    /**
     * Returns a new list, empty when nothing is registered, so callers can iterate or modify it
     * without touching the registry.
     */
    public static <T> List<T> getObserverList(Class<T> icls) {
        synchronized (gObservers) {
            List<T> ret;
            if (gObservers == null) {
                ret = null;
            } else {
                List<WeakReference<?>> weaklist = gObservers.get(icls.getName());
                ret = new LinkedList<T>();
                if (weaklist != null && weaklist.size() > 0) {
                    for (WeakReference<?> tWeak : weaklist) {
                        // A cleared reference returns null and is skipped, though its entry stays
                        // in the list.
                        T observer = (T) tWeak.get();
                        if (observer != null) {
                            ret.add(observer);
                        }
                    }
                }
            }

            return ret;
        }
    }

    /**
     * Each invocation looks observers up afresh, so an observer registered after the proxy was
     * built is still reached. The proxy always returns null, and an exception from one observer
     * ends the loop, so later observers are not called for that invocation.
     */
    public static <T> T getCallBackInterface(final Class<T> icls) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // The copy is taken under the lock and iterated without it, so an observer may
                // register or unregister during its callback without disturbing this loop.
                List<T> observerList = getObserverList(icls);
                if (observerList != null) {
                    for (T interfaceIns : observerList) {
                        method.invoke(interfaceIns, args);
                    }
                }
                return null;
            }
        };

        T proxy = (T) Proxy.newProxyInstance(icls.getClassLoader(), new Class[]{icls}, handler);
        return proxy;
    }

    /**
     * A null class or object is ignored. Registering the same object twice adds two entries, and
     * the object is then called twice per proxy call.
     */
    public static <T, K extends T> void register(Class<T> icls, K obj) {
        if (obj != null && icls != null) {
            synchronized (gObservers) {
                if (gObservers == null) {
                    gObservers = new HashMap<String, LinkedList<WeakReference<?>>>();
                }
                String clsName = icls.getName();
                LinkedList<WeakReference<?>> observerList = gObservers.get(clsName);
                if (observerList == null) {
                    observerList = new LinkedList();
                    gObservers.put(clsName, observerList);
                }

                // Only a weak reference is kept, so the caller must hold the observer strongly or
                // it may be collected and silently stop receiving calls.
                observerList.add(new WeakReference(obj));
            }
        }
    }

    /**
     * Removes every entry under this interface whose referent is the identical object (==), not
     * merely an equal one.
     */
    public static <T, K extends T> void unRegisterByInterface(Class<T> icls, K obj) {
        if (obj != null && icls != null) {
            synchronized (gObservers) {
                if (gObservers == null) {
                    return;
                }

                String clsName = icls.getName();
                LinkedList<WeakReference<?>> observerList = gObservers.get(clsName);
                if (observerList == null)
                    return;

                Iterator<WeakReference<?>> iterator = observerList.iterator();
                while (iterator.hasNext()) {
                    WeakReference<?> tWeak = iterator.next();
                    if (tWeak.get() == obj) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Scans the lists of every interface and removes each entry referring to this exact object.
     */
    public static void unRegister(Object obj) {
        if (obj != null) {
            synchronized (gObservers) {
                if (gObservers == null) {
                    return;
                }

                Collection<LinkedList<WeakReference<?>>> values = gObservers.values();
                for (List<WeakReference<?>> observerList : values) {
                    if (observerList == null) {
                        return;
                    }

                    Iterator<WeakReference<?>> iterator = observerList.iterator();
                    while (iterator.hasNext()) {
                        WeakReference<?> tWeak = iterator.next();
                        if (tWeak.get() == obj) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

}
