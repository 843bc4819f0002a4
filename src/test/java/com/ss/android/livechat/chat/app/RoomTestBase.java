/*
 * Base for the room tests. open builds LiveChatActivity for a live id through Robolectric's
 * controller, notes whether the loading view showed right after create, then runs the activity to
 * visible. waitFor pumps the main looper while the server's work runs on real threads, and showing
 * and texts read the visible text off the window for conditions and failure messages. mController
 * is the state shared with subclasses. The next open and tearDown both close the current activity,
 * so a subclass that destroys it itself sets mController to null.
 */
package com.ss.android.livechat.chat.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.ui.view.DrawableButton;
import com.ss.android.livechat.R;
import com.ss.android.livechat.mvp.model.ChatDataProvider;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Opens the room screen against the stand-in server and waits on what it shows, for the room tests.
 */
public abstract class RoomTestBase {

    /**
     * Controller of the open activity, or null when none is open.
     */
    protected ActivityController<LiveChatActivity> mController;
    protected LiveChatActivity mActivity;
    protected boolean mLoadingShown;

    protected LiveChatActivity open(long liveId) throws Exception {
        if (mController != null) {
            // A second open in one test closes the previous activity first.
            mController.pause().stop().destroy();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChatActivity.class)
                .putExtra(LiveChatActivity.EXTRA_LIVE_ID, liveId);
        mController = Robolectric.buildActivity(LiveChatActivity.class, intent).create();
        mActivity = mController.get();
        // Read between create and start, so it tells whether the loading view was visible before
        // the first resume.
        mLoadingShown = mActivity.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE;
        mController.start().resume().visible();
        return mActivity;
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    /**
     * Runs the main looper until the condition holds, asking the pull for a cycle on the way; the
     * server's threads get up to a minute of real time, for a loaded machine.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, not looper time.
        long deadline = System.currentTimeMillis() + 60000;
        for (int i = 0; System.currentTimeMillis() < deadline; i++) {
            // On passes 19, 39, 59 and so on the pull gets a cycle by hand, so a pull timed on the
            // looper still runs.
            if (i % 20 == 19) {
                ChatDataProvider.inst(mActivity).onWork();
            }
            // Moves the main looper's clock on 100 ms and runs what falls due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            // A real pause, so the server's threads make progress between checks.
            Thread.sleep(25);
        }
        // The failure lists the visible texts, to show what the screen held instead.
        throw new AssertionError("timed out; screen shows: " + texts(mActivity.getWindow().getDecorView()));
    }

    protected Callable<Boolean> showing(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(mActivity.getWindow().getDecorView()).contains(text);
            }
        };
    }

    /**
     * Walks the tree depth first and appends each visible text followed by '|'. A hidden group
     * hides its children, and EditText is skipped so typed input never counts.
     */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && !(view instanceof EditText)) {
                sb.append(((TextView) view).getText()).append('|');
            } else if (view instanceof DrawableButton) {
                sb.append(((DrawableButton) view).getText()).append('|');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Throws ClassCastException if the page at that position is not a ListBaseFragment.
     */
    protected ListBaseFragment tab(int position) {
        return (ListBaseFragment) ((ChatTabAdapter) ((android.support.v4.view.ViewPager)
                mActivity.findViewById(R.id.view_pager)).getAdapter()).getFragment(position);
    }

}
