/*
 * Finds the device's default home app and checks whether a shortcut, matched by title and intent,
 * already sits in that launcher's favorites content provider. The singleton caches the default
 * launcher package and refreshes it at most every 24 hours through getCurrentLauncherName,
 * checkData and doFlush. hasShortcut goes through checkShortcutIsExists, which builds a favorites
 * URI from one of two sources. For recognised non-Meitu launchers it uses the first provider
 * authority. Otherwise it uses a fixed launcher-to-URI map, or a provider whose read permission is
 * on a whitelist. Both paths end in checkUriExist, and most helpers take their Context from
 * AbsApplication.getAppContext().
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.ss.android.common.app.AbsApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LauncherUtil {
    /**
     * 12 hours is 43,200,000 ms, the cache window for mLauncherPkgs.
     */
    private static final long UPDATE_INTERVAL = 12 * 60 * 60 * 1000; //12 hours.
    /**
     * 24 hours is 86,400,000 ms, the window before doFlush runs again in checkData.
     */
    private static final long REFRESH_TIME_INTERVAL = 24 * 60 * 60 * 1000;
    /**
     * One static list shared by every caller: getLauncherPackageNames clears and refills it in
     * place and returns this same reference.
     */
    private static List<String> mLauncherPkgs = new ArrayList<>();
    /**
     * Starts at 0, so the first checkData call always sees an elapsed time above
     * REFRESH_TIME_INTERVAL and flushes.
     */
    private long mLastFlushTime = 0;
    /**
     * Holds null before the first flush, then either the default launcher package or "" when no
     * default is set.
     */
    private String mTargetPkg = null;

    private static LauncherUtil ms_inst = null;

    private static long mLastUpdateLauncherPkgTime = 0;

    static final String SPECAL_LAUNCHERS[] = {
            "com.campmobile.launcher",
            "com.teslacoilsw.launcher",
    };

    /**
     * Launchers whose favorites URI comes from a per-vendor helper instead of from provider
     * lookup; checkReadPermissionLauncher consults this map first.
     */
    private static HashMap<String, Uri> SPECIAL_LAUNCHER = new HashMap<>();
    static {
        SPECIAL_LAUNCHER.put("com.oppo.launcher",
                OppoShortcutUtils.getOppoShortcutListUri());
        SPECIAL_LAUNCHER.put("com.baidu.home2",
                BaiduShortcutUtils.BAIDU_SHORT_CUT_URI);
        SPECIAL_LAUNCHER.put("com.moxiu.launcher",
                MoxiuShortCutUtils.getMoxiuShortCutUri());
        SPECIAL_LAUNCHER.put("com.yulong.android.launcher3",
                YulongShortcutUtils.YULONG_SHORTCUT_URI);
    }

    /**
     * Whitelist for isRightPermission: a provider counts only if its readPermission equals one of
     * these strings exactly.
     */
    static final String LAUNCHER_READ_PERMISSION[] = {
            "com.android.launcher.permission.READ_SETTINGS",
            "com.android.launcher3.permission.READ_SETTINGS",
            "com.huawei.android.launcher.permission.READ_SETTINGS",
            "com.aliyun.homeshell.permission.READ_SETTINGS",
            "com.teslacoilsw.launcher.permission.READ_SETTINGS",
            "com.lenovo.launcher.permission.READ_SETTINGS",
            "com.meizu.flyme.launcher.permission.READ_SETTINGS",
            "com.mx.launcher.permission.READ_SETTINGS",
    };

    /**
     * Lazy singleton: the unsynchronized fast path returns an existing instance, and the null
     * check is repeated inside the class lock so two racing first callers create only one.
     */
    public static LauncherUtil getInst() {
        if (ms_inst != null) {
            return ms_inst;
        } else {
            synchronized (LauncherUtil.class) {
                if (ms_inst == null) {
                    ms_inst = new LauncherUtil();
                }
            }

            return ms_inst;
        }

    }

    private static List<String> getLauncherPackageNames(Context ctx) {
        // The flag is true while less than 12 hours have passed since the last fill; with a
        // non-empty list that returns the cached list without querying.
        boolean needUpdate = System.currentTimeMillis() - mLastUpdateLauncherPkgTime < UPDATE_INTERVAL;
        if (needUpdate && !mLauncherPkgs.isEmpty()) {
            return mLauncherPkgs;
        }

        // On null context or PackageManager, or on an empty query result, the previous list,
        // possibly empty, is returned unchanged.
        if (ctx == null) {
            return mLauncherPkgs;
        }

        PackageManager pm = ctx.getPackageManager();
        if (pm == null) {
            return mLauncherPkgs;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos == null || infos.isEmpty()) {
            return mLauncherPkgs;
        }

        // Cleared only after a non-empty query result, so a failed refresh never empties the
        // cache.
        mLauncherPkgs.clear();
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null && info.activityInfo.packageName != null) {
                mLauncherPkgs.add(info.activityInfo.packageName);
            }
        }

        mLastUpdateLauncherPkgTime = System.currentTimeMillis();
        return mLauncherPkgs;
    }

    /**
     * True when the current default launcher matches a prefix in isSupportedLauncher or equals a
     * SPECAL_LAUNCHERS entry; false when no default launcher is known.
     */
    public static boolean newIntentType(){
        boolean result = false;
        String launcher = LauncherUtil.getInst().getCurrentLauncherName(false);
        if(!TextUtils.isEmpty(launcher)){
            result = LauncherUtil.isSupportedLauncher(launcher)? true : false;

            if(!result){
                for (String name : SPECAL_LAUNCHERS) {
                    if (name.equals(launcher)) {
                        return true;
                    }
                }
            }
        }

        return result;
    }

    public static String getCurrentLockedLauncherPkg(Context ctx) {
        String lockedLauncherPkg = null;
        if (ctx != null) {
            PackageManager pm = ctx.getPackageManager();
            if (pm != null) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo info = null;
                try {
                    // Asks which activity handles HOME by default; exceptions are logged and
                    // treated as no answer.
                    info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (info != null
                        && info.activityInfo != null
                        && info.activityInfo.packageName != null
                        && !info.activityInfo.packageName.equals("android")) {
                    lockedLauncherPkg = info.activityInfo.packageName;
                }
            }
        }

        return lockedLauncherPkg;
    }

    public String getCurrentLauncherName(boolean force_reflesh) {

        // The boolean forces doFlush; otherwise the cached mTargetPkg is reused for up to 24
        // hours.
        checkData(force_reflesh);
        return mTargetPkg;
    }

    private void checkData(boolean force_reflesh) {
        if (force_reflesh || LauncherUtil.REFRESH_TIME_INTERVAL < (System.currentTimeMillis() - mLastFlushTime)) {
            doFlush();
        }
    }

    private void doFlush() {
        // The timestamp is set before the lookup, so a lookup that finds no default still waits a
        // full interval before being tried again unless forced.
        mLastFlushTime = System.currentTimeMillis();
        Context context = AbsApplication.getAppContext();

        String lockedLauncherPkg = getCurrentLockedLauncherPkg(context);
        if (!TextUtils.isEmpty(lockedLauncherPkg)) {
            mTargetPkg = lockedLauncherPkg;
        } else {
            mTargetPkg = "";
        }
    }

    /**
     * Returns the integer on the first line of /proc/<pid>/oom_adj, or 0 on any failure such as a
     * missing file, an empty file (null line) or a non-numeric value.
     */
    public static int getProcessOOM(int pid) {
        int oom = 0;
        try {
            //read /proc/{pid}/oom_adj
            File file = new File("/proc/"+String.valueOf(pid)+"/oom_adj");
            FileInputStream ins = new FileInputStream(file);
            DataInputStream inReader = new DataInputStream(ins);
            String xLine = inReader.readLine();
            xLine = xLine.trim();
            inReader.close();
            oom = Integer.valueOf(xLine);
        } catch (Exception e) {
        }
        return oom;
    }

    /**
     * Unlike getLauncherPackageNames this builds a fresh set on every call with no caching;
     * duplicate package names collapse into one entry.
     */
    public static Set<String> getLaucherPackageNames(Context ctx) {
        Set<String> pkgs = new HashSet<>();
        if (ctx != null) {
            PackageManager pm = ctx.getPackageManager();
            if (pm != null) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                List<ResolveInfo> infos = null;
                infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                if (infos != null && !infos.isEmpty()) {
                    for (ResolveInfo info : infos) {
                        if (info.activityInfo != null
                                && info.activityInfo.packageName != null) {
                            pkgs.add(info.activityInfo.packageName);
                        }
                    }
                }
            }
        }
        return pkgs;
    }

    /**
     * Returns false for an empty title or null intent; otherwise checks against the cached default
     * launcher.
     */
    public static boolean hasShortcut(String title, Intent intent){
        boolean result = false;
        if (TextUtils.isEmpty(title) || intent == null) {
            return result;
        }
        String launcherPkg = LauncherUtil.getInst().getCurrentLauncherName(false);
        result = LauncherUtil.getInst().checkShortcutIsExists(launcherPkg, title, intent);

        return result;
    }

    private boolean checkShortcutIsExists(String launcherPkg, String shortcutName, Intent shortcutIntent) {
        boolean result = false;
        if (TextUtils.isEmpty(shortcutName) || shortcutIntent == null) {
            return result;
        }
        // An empty package, for example "" from doFlush, triggers another lookup of the cached
        // name; that lookup can still be empty.
        if (TextUtils.isEmpty(launcherPkg)) {
            launcherPkg = getCurrentLauncherName(false);
        }
        // Recognised prefixes use their first provider authority, except Meitu builds, which reuse
        // the launcher3 name and go through the permission-based lookup like unrecognised
        // launchers.
        if (isSupportedLauncher(launcherPkg) && !isMeituLauncher(launcherPkg)) {
            result = checkSupportLauncher(launcherPkg, shortcutName, shortcutIntent);
        } else {
            result = checkReadPermissionLauncher(launcherPkg, shortcutName, shortcutIntent);
        }
        return result;
    }

    public static boolean isSupportedLauncher(String launcherPkg) {
        if (TextUtils.isEmpty(launcherPkg)) {
            return false;
        }
        // Prefix tests: "com.android.launcher3" passes through "com.android.launcher", while
        // "com.sec.android.app.launcher" passes through the Samsung prefix.
        return launcherPkg.startsWith("com.sec.android.app.")
                || launcherPkg.startsWith("com.android.launcher2")
                || launcherPkg.startsWith("com.android.launcher")
                || launcherPkg.startsWith("com.miui.home")
                || launcherPkg.startsWith("com.motorola.blur.")
                || launcherPkg.startsWith("com.lge.launcher2")
                || launcherPkg.startsWith("com.miui.mihome2")
                ;
    }

    /**
     * Scans the providers that PackageManagerWrapper reports for the package and returns true once
     * one pairs package com.android.launcher3 with authority com.meitu.mobile.provider; entries
     * with empty fields are skipped.
     */
    public static boolean isMeituLauncher(String launcherPkg) {
        boolean isMeituLauncher = false;
        Context ctx = AbsApplication.getAppContext();
        PackageManagerWrapper pmW = new PackageManagerWrapper(ctx.getPackageManager());
        ProviderInfo[] provideInfos = pmW.getProviderInfo(launcherPkg);
        if (provideInfos != null) {
            for (ProviderInfo provideInfo : provideInfos) {
                if (provideInfo == null || provideInfo.packageName == null || provideInfo.packageName.isEmpty()
                        || provideInfo.authority == null || provideInfo.authority.isEmpty()) {
                    continue;
                }
                if (provideInfo.packageName.equals("com.android.launcher3") && provideInfo.authority.equals("com.meitu.mobile.provider")) {
                    isMeituLauncher = true;
                    break;
                }
            }
        }

        return isMeituLauncher;
    }

    private static boolean checkSupportLauncher(String launcherPkg, String shortcutName, Intent shortcutIntent) {
        int ver = Build.VERSION.SDK_INT;
        String AUTHORITY = null;
        if (isSupportedLauncher(launcherPkg)) {
            AUTHORITY = parseFirstAUTHORITY(launcherPkg);
        }
        if (TextUtils.isEmpty(AUTHORITY)) {
            if (ver < 8) {
                AUTHORITY = "com.android.launcher.settings";
            } else {
                AUTHORITY = "com.android.launcher2.settings";
            }
        }
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        return checkUriExist(CONTENT_URI, shortcutName, shortcutIntent);
    }

    /**
     * Takes the authority of the first reported provider whatever its permission, or null when the
     * package reports none.
     */
    private static String parseFirstAUTHORITY(String launcherPkg){

        Context ctx =  AbsApplication.getAppContext();
        PackageManagerWrapper pmW = new PackageManagerWrapper(ctx.getPackageManager());

        ProviderInfo[] provideInfos =	pmW.getProviderInfo(launcherPkg);

        if (provideInfos != null && provideInfos.length > 0) {
            return provideInfos[0].authority;
        }

        return null;

    }

    /**
     * Counts rows whose title and intent both equal the arguments, with the intent serialized by
     * Intent.toUri(0), so the stored intent string must match exactly.
     */
    private static boolean checkUriExist(Uri uri,String shortcutName, Intent shortcutIntent) {
        boolean result = false;
        Context context = AbsApplication.getAppContext();
        context.getContentResolver();
        Cursor c = null;
        try {
            String[] PROJECTIONS = new String[] { "title", "intent" };
            String ITEMS_SELECTION = "title=?  and intent=?";
            String itemsArgs[] = new String[] { shortcutName,
                    shortcutIntent.toUri(0) };
            // Queried through RePlugin's PluginProviderClient with the plugin context rather than
            // through the plain ContentResolver.
            c = PluginProviderClient.query(RePlugin.getPluginContext(),
                    uri, PROJECTIONS,ITEMS_SELECTION, itemsArgs,null);

            if (c != null && c.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            //Avoid query crash
        } finally {
            // Closed in finally so the cursor is released on the success and exception paths
            // alike.
            if (c != null) {
                c.close();
            }
        }
        return result;
    }



    /**
     * 检测采用 permission 读取的launcher 添加的快捷方式是否存在
     */
    private static boolean checkReadPermissionLauncher(String launcherPkg, String shortcutName, Intent shortcutIntent) {

        Uri CONTENT_URI =null;
        // A mapped launcher skips provider inspection entirely; the mapped Uri is used as stored.
        if(SPECIAL_LAUNCHER.containsKey(launcherPkg)){
            CONTENT_URI = SPECIAL_LAUNCHER.get(launcherPkg);
        }else{
            int ver = Build.VERSION.SDK_INT;
            String AUTHORITY = null;
            // Unlike parseFirstAUTHORITY, this picks the first provider whose read permission is
            // whitelisted, not simply the first provider.
            AUTHORITY = parseFirstAUTHORITY2(launcherPkg);
            if (TextUtils.isEmpty(AUTHORITY)) {
                if (ver < 8) {
                    AUTHORITY = "com.android.launcher.settings";
                } else {
                    AUTHORITY = "com.android.launcher2.settings";
                }
            }
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        }

        return checkUriExist(CONTENT_URI, shortcutName, shortcutIntent);
    }

    private static String parseFirstAUTHORITY2(String launcherPkg){

        Context ctx =  AbsApplication.getAppContext();
        return parseFirstAUTHORITY2(ctx, launcherPkg);

    }

    /**
     * 通过带permission 的provider id 读取launcher 添加快捷方式
     */
    private static String parseFirstAUTHORITY2(Context ctx, String launcherPkg){

        PackageManagerWrapper pmW = new PackageManagerWrapper(ctx.getPackageManager());
        ProviderInfo[] provideInfos =	pmW.getProviderInfo(launcherPkg);
        ProviderInfo  pInfo =  parseFirstAUTHORITYFromProviderInfo(provideInfos);
        return pInfo != null ? pInfo.authority : null;

    }

    /**
     * Returns the first non-null provider whose readPermission is non-empty and listed in
     * LAUNCHER_READ_PERMISSION; null for a null or empty array or when none match.
     */
    public static ProviderInfo parseFirstAUTHORITYFromProviderInfo(ProviderInfo[] provideInfos){

        if(provideInfos != null && provideInfos.length > 0){
            for(ProviderInfo info : provideInfos){
                if(info != null && !TextUtils.isEmpty(info.readPermission)){
                    if(isRightPermission(info.readPermission)){
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive comparison against each whitelist entry.
     */
    private static boolean isRightPermission(String permisson){
        boolean flag = false;
        for (String limitReadPermission : LAUNCHER_READ_PERMISSION) {
            if (limitReadPermission.equals(permisson)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * True only when the package exposes a provider guarded by a whitelisted read permission with
     * a non-empty authority.
     */
    public static boolean isLauncherPkgPermitted(Context ctx, String launcherPkg){
        boolean access = false;
        String authority = parseFirstAUTHORITY2(ctx, launcherPkg);
        if(!TextUtils.isEmpty(authority)){
            access = true;
        }
        return access;
    }

    public static String acquireMainActivityClassPath(){

        return "com.keniu.security.main.MainActivity";
    }

    public static class ShortcutInfoCreater{

        /**
         * Builds an explicit intent to the given class with action MAIN and category DEFAULT;
         * CATEGORY_LAUNCHER is added only when DeviceUtils.isMiui() returns true.
         */
        public static Intent createShortcutIntent(Class clazz){
            Context context = AbsApplication.getAppContext().getApplicationContext();
            Intent intent = new Intent(context,clazz);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_MAIN);
            if(DeviceUtils.isMiui()){
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            return intent;
        }
    }

    /**
     * Uses the cached launcher name, so a change of default launcher is seen only after the next
     * flush.
     */
    public boolean isSamsungLauncher() {
        String curLauncher = getCurrentLauncherName(false);

        return !TextUtils.isEmpty(curLauncher) && curLauncher.startsWith("com.sec.android.app.");
    }
}
