package com.ss.android.livechat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.auto.sharedialog.ShareDialogModule;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.dialog.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The program's start in its host, Robolectric: the host creates the real application, and this
 * prints what its start set up. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatStart {
    @Test
    public void start() throws Exception {
        Field nightMode = AlertDialog.class.getDeclaredField("sNightMode");
        nightMode.setAccessible(true);
        System.out.println("application: " + AbsApplication.getAppContext().getClass().getSuperclass().getName());
        System.out.println("Fresco ready: " + Fresco.hasBeenInitialized());
        System.out.println("share module adapter set: " + (ShareDialogModule.getDialogImpl() != null));
        System.out.println("night mode hook set: " + (nightMode.get(null) != null));
    }
}
