/*
 * Message handler that keeps only a weak reference to its IHandler and forwards each message to it
 * while it is still reachable.
 */
package com.bytedance.common.utility.collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that passes its messages to an IHandler it holds weakly, so a pending message does not
 * keep the IHandler alive; once it is collected, messages are dropped.
 */
public class WeakHandler extends Handler {
    private final WeakReference<IHandler> mRef;

    public interface IHandler {
        void handleMsg(Message msg);
    }

    /**
     * Bound to the current thread's looper.
     */
    public WeakHandler(IHandler handler) {
        // The Handler constructor without a looper binds to the calling thread's looper and fails
        // on a thread that has none.
        mRef = new WeakReference<>(handler);
    }

    public WeakHandler(Looper looper, IHandler handler) {
        super(looper);
        mRef = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the IHandler has been collected, get returns null and the message is discarded.
        IHandler handler = mRef.get();
        if (handler != null && msg != null) {
            handler.handleMsg(msg);
        }
    }
}
