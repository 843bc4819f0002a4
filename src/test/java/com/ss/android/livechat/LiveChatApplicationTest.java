/*
 * Checks what the Robolectric-created LiveChatApplication sets up at start and how it forwards
 * memory-trim callbacks. The first test reads the app context, Fresco state and the share dialog
 * implementation. The second registers a probe on the Fresco trim registry, feeds it trim levels
 * and compares the trim types it receives.
 */
package com.ss.android.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.auto.sharedialog.DialogImpl;
import com.ss.android.auto.sharedialog.ShareDialogModule;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.image.FrescoMemoryTrimmableRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveChatApplicationTest {

    @Test
    public void startInitialisesFrescoAndTheShareModule() {
        LiveChatApplication app = (LiveChatApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AbsApplication.getAppContext());
        assertTrue(Fresco.hasBeenInitialized());

        DialogImpl dialogImpl = ShareDialogModule.getDialogImpl();
        assertNotNull(dialogImpl);
        // No app with that package is installed yet, so share is unavailable; installing it
        // through the shadow package manager flips the answer on the same dialog object.
        assertFalse(dialogImpl.isWXShareAvailable());
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        Shadows.shadowOf(app.getPackageManager()).installPackage(weixin);
        assertTrue(dialogImpl.isWXShareAvailable());
        assertFalse(dialogImpl.supportShareToQQ());
    }

    @Test
    public void onlyTrimLevelsFiveTenAndFortyTrimFresco() {
        final List<MemoryTrimType> trims = new ArrayList<>();
        MemoryTrimmable trimmable = new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                trims.add(trimType);
            }
        };
        FrescoMemoryTrimmableRegistry.getInstance().registerMemoryTrimmable(trimmable);
        try {
            LiveChatApplication app = (LiveChatApplication) RuntimeEnvironment.getApplication();
            // Android trim levels from TRIM_MEMORY_RUNNING_MODERATE (5) up to TRIM_MEMORY_COMPLETE
            // (80); only 5, 10 and 40 should reach the probe.
            for (int level : new int[]{5, 10, 15, 20, 40, 60, 80}) {
                app.onTrimMemory(level);
            }
        } finally {
            // Unregistered in finally because the registry is a shared singleton that would
            // otherwise keep the probe for later tests.
            FrescoMemoryTrimmableRegistry.getInstance().unregisterMemoryTrimmable(trimmable);
        }
        List<MemoryTrimType> expected = new ArrayList<>();
        // Order matters: 5 maps to foreground low memory, 10 to the heap limit and 40 to
        // background low memory.
        expected.add(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
        expected.add(MemoryTrimType.OnCloseToDalvikHeapLimit);
        expected.add(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
        assertEquals(expected, trims);
    }
}
