/*
 * Runs as a single Robolectric test. It first reads fields by reflection to report the app's
 * start-up state, then polls the monitor's send switch up to 100 times, 100 ms apart. Next it
 * builds the room activity and drives the main looper in 100 ms steps until pull.ms has passed
 * (12000 by default). Finally it lays out and draws the decor view at 720x1280 into the PNG, and
 * walks the view tree depth-first, skipping hidden subtrees, to print each non-empty text.
 */
package com.ss.android.livechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.trace.TraceManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.auto.sharedialog.ShareDialogModule;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.ui.view.DrawableButton;
import com.ss.android.livechat.chat.app.LiveChatActivity;
import com.ss.android.image.ImageDependManager;
import com.ss.android.livechat.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import java.lang.reflect.Field;

/**
 * The program's start in its host, Robolectric: the host brings up the stand-in server and creates
 * the real application, and this prints what its start set up, then opens the room screen for the
 * live id given as -Dlive.id (101 by default), lets the pull run, saves the screen to
 * target/room.png and prints the texts on it. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveChatStart {

    @Test
    public void start() throws Exception {
        Field nightMode = AlertDialog.class.getDeclaredField("sNightMode");
        nightMode.setAccessible(true);
        System.out.println("stand-in server: 127.0.0.1:" + System.getProperty("http.proxyPort"));
        System.out.println("application: " + AbsApplication.getAppContext().getClass().getSuperclass().getName());
        System.out.println("Fresco ready: " + Fresco.hasBeenInitialized());
        System.out.println("share module adapter set: " + (ShareDialogModule.getDialogImpl() != null));
        System.out.println("night mode hook set: " + (nightMode.get(null) != null));
        Field imageDepend = ImageDependManager.class.getDeclaredField("mImageDependAdapter");
        imageDepend.setAccessible(true);
        System.out.println("image download adapter: " + imageDepend.get(ImageDependManager.inst()));

        // the monitor fetches its settings in the background
        for (int i = 0; i < 100 && !MonitorToutiao.getLogSendSwitch(); i++) {
            Thread.sleep(100);
        }
        String settings = AbsApplication.getAppContext()
                .getSharedPreferences("monitor_config", Context.MODE_PRIVATE).getString("monitor_net_config", null);
        System.out.println("monitoring started: " + (MonitorToutiao.getInstance() != null)
                + ", trace log ready: " + (TraceManager.getTraceManager() != null));
        System.out.println("monitor settings fetched: " + settings);
        System.out.println("reports let through: ttlive_info " + MonitorToutiao.getServiceSwitch("ttlive_info")
                + ", video_diagnosis " + MonitorToutiao.getLogTypeSwitch("video_diagnosis"));
        System.out.println("collect endpoint received so far: " + StandInServer.get().collected());

        // the room screen, as the launcher opens it, with the room's id
        long liveId = Long.getLong("live.id", 101);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChatActivity.class)
                .putExtra(LiveChatActivity.EXTRA_LIVE_ID, liveId);
        ActivityController<LiveChatActivity> controller = Robolectric.buildActivity(LiveChatActivity.class, intent);
        LiveChatActivity activity = controller.setup().get();
        // a few cycles of the pull (the room's interval, 5 s by default)
        long end = System.currentTimeMillis() + Long.getLong("pull.ms", 12000);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/room.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("room " + liveId + " saved to " + png.getPath() + "; the texts on it:");
        printTexts(decor);
        controller.pause().stop().destroy();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof DrawableButton && ((DrawableButton) view).getText() != null) {
            System.out.println("  " + ((DrawableButton) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
