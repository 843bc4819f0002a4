/*
 * Holds one receiver-method list per registered object, built once by reflection at register time.
 * Posting from a worker thread queues delivery on the main looper; posting from the main thread
 * delivers before post returns. Delivery works on a copy of the registrations, so receivers may
 * register or unregister while an event is being handed out.
 */
package com.ss.android.messagebus;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.common.utility.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * An event bus: objects register, and each posted event is handed to their {@link Subscriber}
 * methods whose parameter type accepts it. Delivery is on the main thread, at once when posted
 * from it.
 */
public class MessageBus {
    private static final String TAG = "MessageBus";
    private static final MessageBus sInstance = new MessageBus();

    /**
     * Keyed by identity, so objects that override equals are kept apart. Registering the same
     * object again replaces its method list.
     */
    private final Map<Object, List<Method>> mSubscribers = new IdentityHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static MessageBus getInstance() {
        return sInstance;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        // Walks the superclasses up to Object, so annotated methods declared in base classes are
        // found too.
        for (Class<?> cls = subscriber.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                // Annotated methods with any other parameter count are silently ignored.
                if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1) {
                    // Lets private receiver methods be invoked.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        synchronized (mSubscribers) {
            mSubscribers.put(subscriber, methods);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (mSubscribers) {
            mSubscribers.remove(subscriber);
        }
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        // On the main thread delivery is synchronous; from any other thread it is queued and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        List<Object> subscribers;
        synchronized (mSubscribers) {
            // Copying the keys keeps receivers' register or unregister calls from disturbing this
            // loop. Objects registered during delivery do not get this event, and the order
            // follows the identity map, not the order of registration.
            subscribers = new ArrayList<>(mSubscribers.keySet());
        }
        for (Object subscriber : subscribers) {
            List<Method> methods;
            synchronized (mSubscribers) {
                // Read again because an earlier receiver may have unregistered this object.
                methods = mSubscribers.get(subscriber);
            }
            if (methods == null) {
                continue;
            }
            for (Method method : methods) {
                // Matching uses isInstance, so a receiver taking a supertype, such as Object, gets
                // every event, and one taking a primitive type gets none.
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                // skip subscribers unregistered by an earlier receiver of this event
                synchronized (mSubscribers) {
                    if (!mSubscribers.containsKey(subscriber)) {
                        break;
                    }
                }
                try {
                    method.invoke(subscriber, event);
                } catch (InvocationTargetException e) {
                    // A throwing receiver is logged with its cause, and delivery goes on to the
                    // remaining methods and subscribers.
                    Logger.e(TAG, "subscriber " + method + " failed", e.getCause());
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, "subscriber " + method + " not reachable", e);
                }
            }
        }
    }
}
