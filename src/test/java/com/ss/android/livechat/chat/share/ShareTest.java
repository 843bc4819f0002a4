/*
 * Drives the share dialog under Robolectric. setUp wraps the application's DialogImpl so that
 * image preloads and click reports are recorded in mReports. openShareDialog then parses a fixed
 * share model with Gson and opens the dialog through ChatShareUtil. The tests read the row of
 * targets, tap one, and check either the chooser intent that was started or the clipboard; the
 * installed packages decide which targets appear. A last test steps the main looper through the
 * follow guide's animation and then closes it.
 */
package com.ss.android.livechat.chat.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ss.android.article.base.feature.app.ConcernGuideDialog;
import com.ss.android.auto.sharedialog.DialogImpl;
import com.ss.android.auto.sharedialog.ShareDialogModule;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.model.ChatInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing a room through the share dialog and the host's share service, and the follow guide.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Activity mActivity;
    private Application mApp;
    /**
     * Entries are kept in call order: the image preload comes first, then each click report as
     * "partnerId:category".
     */
    private final List<String> mReports = new ArrayList<>();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Record the reports and pass them on to the application's adapter.
        final DialogImpl app = ShareDialogModule.getDialogImpl();
        // The previous DialogImpl is captured before init replaces it, so forwarded calls still
        // reach the application's adapter. The availability checks pass straight through, so which
        // targets appear depends on that adapter and the installed packages.
        ShareDialogModule.init(mApp, new DialogImpl() {
            public void onShareClickReport(int partnerId, String category) {
                mReports.add(partnerId + ":" + category);
                app.onShareClickReport(partnerId, category);
            }
            // The preload is recorded but not forwarded, so opening the dialog fetches no image.
            public void downloadImage(String url) {
                mReports.add("preload:" + url);
            }
            public boolean isWXShareAvailable() { return app.isWXShareAvailable(); }
            public boolean supportShareToQQ() { return app.supportShareToQQ(); }
            public boolean supportShareToQzone() { return app.supportShareToQzone(); }
            public boolean supportShareToSinaWeibo() { return app.supportShareToSinaWeibo(); }
        });
    }

    private ViewGroup openShareDialog() {
        ChatInfo.Share share = new Gson().fromJson("{\"title\":\"Final\",\"summary\":\"Watch live\","
                + "\"url\":\"http://ib.host.example/live/7\",\"image\":\"http://ib.host.example/7.png\"}",
                ChatInfo.Share.class);
        ChatShareUtil.shareChart(mActivity, share, "live_share");
        // getLatestDialog returns the most recently shown dialog, so no other dialog may be shown
        // between opening and this lookup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Each child of this container is one TextView target, in display order.
        return (ViewGroup) dialog.findViewById(R.id.share_dialog_items);
    }

    @Test
    public void shareOpensTheInstalledTargetsAndSendsTheRoomThroughTheChooser() {
        // QQ is installed, WeChat and Weibo are not
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing only this package yields three targets: the two tied to it plus copy link.
        shadowOf(mApp.getPackageManager()).installPackage(qq);
        ViewGroup items = openShareDialog();
        String[] labels = {"QQ", "Qzone", "Copy link"};
        assertEquals(labels.length, items.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) items.getChildAt(i)).getText().toString());
        }
        // The preload is reported when the dialog opens, before any tap.
        assertEquals("preload:http://ib.host.example/7.png", mReports.get(0));

        items.getChildAt(0).performClick();
        // Idling the main looper runs the work the click posted, so the dismissal and the activity
        // start are visible to the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // This target reports partner id 3.
        assertEquals("3:qq", mReports.get(1));
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Final", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The subject is the title, the text is the summary and URL joined by a newline, and the
        // image URL travels as the first ClipData item.
        assertEquals("Watch live\nhttp://ib.host.example/live/7", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://ib.host.example/7.png", send.getClipData().getItemAt(0).getUri().toString());
    }

    @Test
    public void copyLinkPutsTheUrlOnTheClipboard() {
        // no share app is installed: copy link is the one target
        ViewGroup items = openShareDialog();
        assertEquals(1, items.getChildCount());
        items.getChildAt(0).performClick();
        assertEquals("6:copy_link", mReports.get(1));
        // Copy link starts no activity and reports partner id 6.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://ib.host.example/live/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void concernGuideAnimatesOntoTheIconAndCloses() {
        ConcernGuideDialog dialog = new ConcernGuideDialog(mActivity, "live");
        dialog.show();
        assertTrue(dialog.isShowing());
        View bubble = dialog.findViewById(R.id.bottom_bubble);
        // On show the animated image is visible and the bubble is hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.anim_image).getVisibility());
        assertEquals(View.GONE, bubble.getVisibility());
        // Advancing two seconds of main-looper time runs the guide's delayed steps. After that the
        // bubble is shown and the third bottom icon is made invisible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.bottom_icon3).getVisibility());

        // The close button dismisses the dialog.
        dialog.findViewById(R.id.cancle_image).performClick();
        assertFalse(dialog.isShowing());
    }
}
