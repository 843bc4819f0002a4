/*
 * Wraps an object in a dynamic proxy that implements every interface of its class and superclasses
 * but holds the object only through a WeakReference. While the object is alive, calls are
 * forwarded to it. After it is collected, calls return false, zero or null according to the return
 * type, so the caller must keep a strong reference elsewhere for as long as calls should reach it.
 * When the class has no interfaces, or proxy creation throws, the original object is returned
 * unwrapped.
 */
package com.bytedance.article.common.utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

public final class WeakReferenceWrapper {
    @SuppressWarnings("unchecked")
    public static <T> T wrap(T obj) {
        if (obj == null) {
            return null;
        }

        // fallback result
        T result = obj;

        try {
            Class<?> cls = obj.getClass();
            Class<?>[] in = getInterfaces(cls);
            if (in != null && in.length > 0) {
                // The proxy can only be used through those interface types; casting it to the
                // concrete class of obj throws ClassCastException.
                result = (T)Proxy.newProxyInstance(cls.getClassLoader(),
                        in, new WeakInvocationHandler<T>(obj));
            }
        } catch (Throwable e) {
            // ignore
        }

        return result;
    }

    private static class WeakInvocationHandler<T> implements InvocationHandler {
        WeakInvocationHandler(T obj) {
            mObjRef = new WeakReference<>(obj);
        }

        private WeakReference<T> mObjRef;

        /**
         * hashCode, equals and toString also pass through here, so once the object is collected
         * they give 0, false and null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            T obj = mObjRef.get();
            if (obj == null) {
                return defaultForCls(method.getReturnType());
            } else {
                return method.invoke(obj, args);
            }
        }

        /**
         * void and every reference return type fall through to null.
         */
        private static Object defaultForCls(Class<?> cls) {
            if (cls == null) {
                return null;
            }
            if (cls == boolean.class || cls == Boolean.class) {
                return false;
            } else if (cls == byte.class || cls == Byte.class) {
                return (byte) 0;
            } else if (cls == char.class || cls == Character.class) {
                return (char) 0;
            } else if (cls == short.class || cls == Short.class) {
                return (short) 0;
            } else if (cls == int.class || cls == Integer.class) {
                return 0;
            } else if (cls == long.class || cls == Long.class) {
                return 0L;
            } else if (cls == float.class || cls == Float.class) {
                return 0.0F;
            } else if (cls == double.class || cls == Double.class) {
                return 0.0D;
            } else {
                return null;
            }
        }
    }

    public static Class<?>[] getInterfaces(Class<?> cls) {
        if (cls == null) {
            return new Class[0];
        } else {
            Set<Class<?>> set = new HashSet<>();
            getInterfaces(cls, set);
            return set.toArray(new Class[0]);
        }
    }

    /**
     * Walks up the superclass chain and recurses into each newly seen interface, so
     * super-interfaces are included; set.add returning false skips an interface already visited.
     */
    public static void getInterfaces(Class<?> cls, Set<Class<?>> set) {
        while (cls != null && cls != Object.class) {
            Class<?>[] ins = cls.getInterfaces();
            if (ins != null && ins.length > 0) for (Class<?> c : ins) {
                if (set.add(c)) {
                    getInterfaces(c, set);
                }
            }
            cls = cls.getSuperclass();
        }
    }
}
