/*
 * Builds the install-shortcut broadcast with a name, an icon resource and a launch Intent, and
 * sends it to one launcher's receiver.
 */
package com.ss.android.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The KitKat launcher only takes an install broadcast sent straight to its receiver.
 */
public class KitkatShortcutUtils {
    public static final String KITKAT_LAUNCHER = "com.nick.kitkatlauncher";

    public static void createOnetapShortcut(Context context, String shortcutName, int iconResId, Intent intent) {
        Intent shortcut = new Intent(OnetapShortcutUtils.INSTALL_SHORTCUT_ACTION);
        // setComponent makes the broadcast explicit, so it reaches only that receiver class in the
        // named package.
        shortcut.setComponent(new ComponentName(KITKAT_LAUNCHER, "com.android.launcher3.InstallShortcutReceiver"));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        shortcut.putExtra("duplicate", false);
        // The icon goes as a reference to a resource in this package, not as a bitmap.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconResId));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);
    }
}
