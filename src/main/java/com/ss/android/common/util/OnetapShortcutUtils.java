/*
 * Adds or removes home-screen shortcuts for an activity by broadcasting the launcher's install or
 * uninstall intent. Creation asks LauncherUtil for the current launcher and routes two specific
 * launcher packages to their own helper classes; any other launcher gets the plain broadcast.
 */
package com.ss.android.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * @description Create or delete one tap launcher shortcuts
 *
 */
public class OnetapShortcutUtils {

    /**
     * Broadcast actions understood by launchers that accept shortcut requests from apps.
     */
    public static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String UNINSTALL_SHORTCUT_ACTION = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * Static helpers only; the constructor throws so the class is never instantiated.
     */
    private OnetapShortcutUtils() {throw new IllegalAccessError();}

    /**
     * 创建一键捷径
     *
     * @param context 上下文
     * @param name 捷径名称，必传
     * @param iconResId 捷径图标资源id,必传
     * @param clazz 捷径Activity,必传
     */
    public static void createOnetapShortcut(Context context, String name,int iconResId, Class clazz) {

        // Nothing is created without a context, a non-empty name and a positive resource id; clazz
        // is not checked here.
        if(context == null || TextUtils.isEmpty(name) || iconResId <=0 )
            return ;

        Intent shortcut = new Intent(INSTALL_SHORTCUT_ACTION);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // The "duplicate" flag set to false asks the launcher not to add a second shortcut with
        // the same name.
        shortcut.putExtra("duplicate", false);
        String defaultLauncherName = LauncherUtil.getInst().getCurrentLauncherName(false);
        // For this launcher package the broadcast is sent straight to its receiver component.
        if (TextUtils.equals("com.nick.kitkatlauncher", defaultLauncherName)) {
            shortcut.setComponent(new ComponentName("com.nick.kitkatlauncher", "com.android.launcher3.InstallShortcutReceiver"));
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
        // If the resource can't be decoded to a live bitmap, the launcher is given a resource
        // reference to load instead.
        if (bitmap == null || bitmap.isRecycled()) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResId));
        } else {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        }

        /* 选择需要创建的快捷方式 */
        Intent intent = LauncherUtil.ShortcutInfoCreater.createShortcutIntent(clazz);

        // No shortcut is created when no target intent could be built for clazz.
        if(intent!=null){
           shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
           // Two launcher packages use their own helper classes, which get the name, icon id and
           // intent rather than the prepared broadcast.
           if(TextUtils.equals(LauncherUtil.getInst().getCurrentLauncherName(false), "com.baidu.home2")) {
               BaiduShortcutUtils.createOnetapShortcut(context, name, iconResId, intent);
           }else if (TextUtils.equals(LauncherUtil.getInst().getCurrentLauncherName(false), "com.nick.kitkatlauncher")) {
               KitkatShortcutUtils.createOnetapShortcut(context, name, iconResId, intent);
           }
           else{
               context.sendBroadcast(shortcut);
           }
        }
    }

    /**
     * 删除一键捷径
     *
     * @param context 上下文
     * @param name 捷径名称，必传
     * @param clazz 捷径Activity,必传
     * @return 是否发送了删除广播
     */
    public static boolean deleteOnetapShortcut(Context context, String name, Class clazz) {
        // Returns false without sending anything when the context or name is missing; clazz is not
        // checked.
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }
        // 创建删除（卸载）一个桌面快捷功能的intent
        Intent deleteShortcut = new Intent(UNINSTALL_SHORTCUT_ACTION);

        // 快捷方式名称
        deleteShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        deleteShortcut.putExtra("duplicate", false);
        // The launcher matches the shortcut to remove by its name together with this target
        // intent, so it must match the one used at creation.
        Intent intent = LauncherUtil.ShortcutInfoCreater.createShortcutIntent(clazz);

        // 启动Intent
        Intent shortcutIntent = intent;
        deleteShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // 发送广播
        context.sendBroadcast(deleteShortcut);
        // True only means the broadcast was sent, not that the launcher removed a shortcut.
        return true;
    }
}
