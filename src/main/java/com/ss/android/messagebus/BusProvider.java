/*
 * Static shortcut for posting an event to the shared MessageBus instance.
 */
package com.ss.android.messagebus;

/**
 * Shortcut to the app-wide MessageBus.
 */
public class BusProvider {

    public static void post(Object event) {
        MessageBus.getInstance().post(event);
    }
}
