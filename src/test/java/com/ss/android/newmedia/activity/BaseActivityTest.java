/*
 * Checks the shared behavior of BaseActivity: the enter and exit animations chosen by the
 * transition-type extra, the title bar, and a custom toast drawn as a PopupWindow with optional
 * delay and duration. It also covers finishing on a horizontal swipe, permission results routed to
 * PermissionsManager, the lifecycle state ComponentUtil reports, and the night-mode theme of the
 * library's AlertDialog. Activities are built through start, touches go through swipe into the
 * activity's own dispatch, and the main looper is idled or advanced by hand wherever the code
 * posts work.
 */
package com.ss.android.newmedia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.R;
import com.ss.android.common.app.ComponentUtil;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.dialog.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Builds and fully sets up an activity whose intent carries the given transition type.
     */
    private static ActivityController<BaseActivity> start(int transType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra(SSActivity.ACTIVITY_TRANS_TYPE, transType);
        return Robolectric.buildActivity(BaseActivity.class, intent).setup();
    }

    /** A swipe through the activity's window, as a finger gives it. */
    private static void swipe(Activity activity, float fromX, float fromY, float toX, float toY) {
        // The three events share one down time, with the move at the midpoint 50 ms in and the up
        // at 100 ms, so they form a single stroke.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static boolean isLight(AlertDialog dialog) {
        TypedValue value = new TypedValue();
        // Resolves isLightTheme from the theme the dialog's context carries; nonzero data means
        // light.
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    private static PopupWindow latestPopup() {
        // Custom toasts are PopupWindows, so the newest popup the application shadow tracked is
        // the toast.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void titleBarToastsSwipeAndTransitions() {
        BaseActivity activity = start(0).get();
        ShadowActivity shadow = shadowOf(activity);
        // Type 0 enters by sliding in from the right and, on finish, exits by sliding out to the
        // right.
        assertEquals(R.anim.slide_in_right, shadow.getPendingTransitionEnterAnimationResourceId());

        activity.setTitle("Live room");
        View titleBar = activity.findViewById(R.id.title_bar);
        assertEquals("Live room", ((TextView) titleBar.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        activity.hideTitleBar();
        assertEquals(View.GONE, titleBar.getVisibility());
        activity.showTitleBar();
        assertEquals(View.VISIBLE, titleBar.getVisibility());

        activity.showCustomToast("Saved");
        // The looper is idled so anything the toast posts has run before the toast is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals("Saved", ((TextView) popup.getContentView().findViewById(R.id.toast_text)).getText().toString());
        activity.dismissCustomToast();
        assertFalse(popup.isShowing());

        activity.finish();
        assertEquals(R.anim.slide_out_right, shadow.getPendingTransitionExitAnimationResourceId());

        // Type 1 fades in, and the title bar's back button finishes the activity.
        BaseActivity backed = start(1).get();
        assertEquals(android.R.anim.fade_in, shadowOf(backed).getPendingTransitionEnterAnimationResourceId());
        backed.findViewById(R.id.back).performClick();
        assertTrue(backed.isFinishing());

        // a right swipe that starts on the title text, which takes no touch
        BaseActivity swiped = start(0).get();
        swiped.setTitle("Live room");
        // Idled so layout has run and the title has a location and size to aim at.
        shadowOf(Looper.getMainLooper()).idle();
        View title = swiped.findViewById(R.id.title);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        float x = at[0] + title.getWidth() / 2f;
        float y = at[1] + title.getHeight() / 2f;
        // The swipe runs 200 px right and 10 px down from the title's centre; the title does not
        // consume it, so it reaches the activity and finishes it.
        swipe(swiped, x, y, x + 200, y + 10);
        assertTrue(swiped.isFinishing());
    }

    @Test
    public void swipeToastAndLifeRules() {
        ActivityController<BaseActivity> controller = start(5);
        BaseActivity activity = controller.get();
        // any other transition type means no animation
        assertEquals(0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(ComponentUtil.isActive(activity));

        swipe(activity, 20, 300, 60, 300);       // too short
        swipe(activity, 20, 300, 500, 700);      // mostly vertical
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        // Between down and up the title's parent asks not to be intercepted, and then even a 480
        // px horizontal move leaves the activity open.
        activity.findViewById(R.id.title).getParent().requestDisallowInterceptTouchEvent(true);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500, 300, 0));
        assertFalse(activity.isFinishing());

        // a delayed toast waits, then hides itself after its time
        activity.showCustomToast("Later", 1000, 2000);
        // Checks at 500 ms (not yet shown), 1100 ms (shown, past the 1000 ms delay) and 3200 ms
        // (hidden, past 1000 + 2000).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow before = latestPopup();
        assertTrue(before == null || !before.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(popup.isShowing());

        // permission answers reach the waiting action through the activity
        final List<String> answers = new ArrayList<>();
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                new String[]{"android.permission.CAMERA"}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        answers.add("granted");
                    }

                    @Override
                    public void onDenied(String permission) {
                        answers.add("denied " + permission);
                    }
                });
        // -1 is PackageManager.PERMISSION_DENIED; the result given to the activity reaches the
        // waiting action as onDenied with the permission's name.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"}, new int[]{-1});
        assertEquals("[denied android.permission.CAMERA]", answers.toString());

        // Pausing alone makes the activity inactive, and destroying it marks it destroyed.
        controller.pause();
        assertFalse(ComponentUtil.isActive(activity));
        controller.stop().destroy();
        assertTrue(ComponentUtil.isDestroyed(activity));
    }

    @Test
    public void alertDialogFollowsNightModeAndButtonsClose() {
        BaseActivity activity = start(0).get();
        // An array, so the anonymous NightMode reads the current value whenever it is asked.
        final boolean[] night = {true};
        AlertDialog.setNightMode(new AlertDialog.NightMode() {
            @Override
            public boolean isToggled() {
                return night[0];
            }
        });
        final List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };
        // The item list and the button share one listener, but only the button is clicked, so
        // exactly one click is recorded.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Source")
                .setSingleChoiceItems(new String[]{"A", "B"}, -1, listener)
                .setPositiveButton(R.string.label_confirm, listener).show();
        assertTrue(dialog.isShowing());
        // With night mode on, the dialog gets a dark theme.
        assertFalse(isLight(dialog));
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(ok);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + "]", clicks.toString());
        // Clicking the positive button reports BUTTON_POSITIVE and dismisses the dialog.
        assertFalse(dialog.isShowing());

        night[0] = false;
        // After night mode is turned off, a newly built dialog is light.
        AlertDialog light = new AlertDialog.Builder(activity).setMessage("m").create();
        assertTrue(isLight(light));
    }
}
