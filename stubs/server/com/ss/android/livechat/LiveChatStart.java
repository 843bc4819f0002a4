package com.ss.android.livechat;

import android.content.Context;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.trace.TraceManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.auto.sharedialog.ShareDialogModule;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.parameter.ChatInfoParameters;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;
import com.ss.android.image.ImageDependManager;
import com.ss.android.livechat.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The program's start in its host, Robolectric: the host brings up the stand-in server and creates
 * the real application, and this prints what its start set up. Run by the README's start command,
 * not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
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

        DataController chat = DataController.getInstance(AbsApplication.getAppContext());
        ChatInfoParameters info = new ChatInfoParameters();
        info.setLiveId(101);
        ChatInfo room = chat.getChatInfo(info).getData();
        System.out.println("live chat room 101: " + room.getTitle() + " (" + room.getStatusDisplay() + "), "
                + room.getChannels().size() + " channels");
        ChatStreamParameters stream = new ChatStreamParameters();
        stream.setLiveId(101);
        stream.addChannel(1, 0, ChatStreamParameters.NEW);
        for (ChatMessage message : chat.getChatStream(stream).getData().getChannels().get(0).getMessages()) {
            System.out.println("  " + message.getUserName() + ": " + message.getText());
        }
    }
}
