/*
 * Checks three shared helpers through their public calls on Robolectric's main looper. WeakHandler
 * stops delivering once its handler object has been garbage collected. The message bus delivers
 * posts to @Subscriber methods by event type and moves posts from other threads onto the main
 * thread. PermissionsManager answers a granted permission at once and a denied one only when the
 * result is handed back to it.
 */
package com.bytedance.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.MessageBus;
import com.ss.android.messagebus.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    /**
     * Static, so Receiver can record messages while the test holds no reference to it besides the
     * one it later drops.
     */
    private static final List<Integer> sHandled = new ArrayList<>();

    static class Receiver implements WeakHandler.IHandler {
        @Override
        public void handleMsg(Message msg) {
            sHandled.add(msg.what);
        }
    }

    @Test
    public void weakHandlerDeliversUntilItsHandlerIsCollected() {
        sHandled.clear();
        Receiver receiver = new Receiver();
        WeakHandler handler = new WeakHandler(Looper.getMainLooper(), receiver);
        handler.sendEmptyMessage(1);
        // idle runs the message queued on the main looper; until then it is not handled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sHandled.size());

        WeakReference<Receiver> ref = new WeakReference<>(receiver);
        // Dropping the only strong reference lets the collector take the receiver. Up to 50 gc
        // calls give it the chance, and the assert below proves it happened.
        receiver = null;
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
        }
        assertNull(ref.get());
        handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 1: message 2 was sent after the receiver was collected, so it is not handled.
        assertEquals(1, sHandled.size());
    }

    static class ChatEvent {
    }

    static class BusListener {
        final List<Object> mEvents = new ArrayList<>();
        Thread mThread;

        @Subscriber
        public void onChatEvent(ChatEvent event) {
            mEvents.add(event);
            mThread = Thread.currentThread();
        }
    }

    @Test
    public void messageBusDeliversOnTheMainThreadUntilUnregistered() throws Exception {
        BusListener listener = new BusListener();
        MessageBus.getInstance().register(listener);
        ChatEvent first = new ChatEvent();
        BusProvider.post(first);
        // A String matches no subscriber method, so only the ChatEvent reaches the listener. A
        // post on the main thread is delivered at once.
        BusProvider.post("not a chat event");
        assertEquals(1, listener.mEvents.size());
        assertSame(first, listener.mEvents.get(0));

        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                BusProvider.post(new ChatEvent());
            }
        });
        poster.start();
        poster.join();
        // A post from another thread is not delivered on that thread. It arrives only after the
        // main looper runs, and on the main thread.
        assertEquals(1, listener.mEvents.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listener.mEvents.size());
        assertSame(Looper.getMainLooper().getThread(), listener.mThread);

        MessageBus.getInstance().unregister(listener);
        BusProvider.post(new ChatEvent());
        // Stays at 2, because posts no longer reach the listener after unregister.
        assertEquals(2, listener.mEvents.size());
    }

    static class Answer extends PermissionsResultAction {
        String mResult;

        @Override
        public void onGranted() {
            mResult = "granted";
        }

        @Override
        public void onDenied(String permission) {
            mResult = "denied " + permission;
        }
    }

    @Test
    public void permissionsManagerAnswersGrantedAndDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // RECORD_AUDIO is granted beforehand, so the answer comes back during the call without
        // asking the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Answer granted = new Answer();
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                new String[]{Manifest.permission.RECORD_AUDIO}, granted);
        assertEquals("granted", granted.mResult);

        Answer denied = new Answer();
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                new String[]{Manifest.permission.CAMERA}, denied);
        // CAMERA is not granted, so the manager asks the activity for it and no answer has come
        // yet.
        assertNull(denied.mResult);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Handing back the denied result triggers onDenied with that permission.
        PermissionsManager.getInstance().notifyPermissionsChange(new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied " + Manifest.permission.CAMERA, denied.mResult);
    }
}
