/*
 * A single static InitHook slot. setInitHook replaces whatever was set before, and getInitHook
 * returns null until a hook has been set.
 */
package com.ss.android.common.app;

import android.content.Context;

/**
 * Start-up hooks the host app can plug in.
 */
public class AppHooks {

    /**
     * Start-up work run when the settings provider is created; without one, the provider starts
     * the message service itself.
     */
    public interface InitHook {
        void tryInit(Context context);
    }

    private static InitHook sInitHook;

    public static InitHook getInitHook() {
        return sInitHook;
    }

    public static void setInitHook(InitHook hook) {
        sInitHook = hook;
    }
}
