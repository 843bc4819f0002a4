/*
 * Tests that make a fake home app visible to the package manager, back it with an in-memory
 * favorites provider, and check that OnetapShortcutUtils and LauncherUtil create, find and delete
 * shortcuts through it. installLauncher has to run before any shortcut call: it registers the
 * package, its provider and a HOME intent filter, then asserts that LauncherUtil reports that
 * package as the current launcher. In the first test, a registered receiver plays the launcher and
 * turns the install and uninstall broadcasts into provider rows. The second test covers launchers
 * where a row is written directly, or where the broadcast is aimed at one package. The main looper
 * is idled after each broadcast so the receiver has run before the assertions.
 */
package com.ss.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.ss.android.newmedia.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutTest {
    /**
     * A framework drawable that always resolves, so its resource name can be checked in a stored
     * row; a zero icon is passed later for the no-icon case.
     */
    private static final int ICON = android.R.drawable.sym_def_app_icon;

    /**
     * A launcher's favorites table: rows of title and intent.
     */
    public static class FavoritesProvider extends ContentProvider {
        /**
         * Holds the inserted ContentValues objects themselves, in insertion order. Tests read this
         * list directly to see columns such as iconResource, which query never returns.
         */
        final List<ContentValues> mRows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Null args means no filter, so a query or delete without args covers every row. Otherwise
         * args[0] must equal the title and args[1] the intent string; the selection text is
         * ignored, so callers must pass args in that order.
         */
        private static boolean matches(ContentValues row, String[] args) {
            return args == null || (args[0].equals(row.getAsString("title")) && args[1].equals(row.getAsString("intent")));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"title", "intent"});
            for (ContentValues row : mRows) {
                if (matches(row, args)) {
                    cursor.addRow(new Object[]{row.getAsString("title"), row.getAsString("intent")});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Duplicates are kept: two inserts of the same title and intent leave two rows, and
            // one matching delete removes both and returns 2.
            mRows.add(values);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int count = 0;
            for (Iterator<ContentValues> it = mRows.iterator(); it.hasNext(); ) {
                if (matches(it.next(), args)) {
                    it.remove();
                    count++;
                }
            }
            return count;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Installs {@code pkg} as the default home app with a favorites provider, and returns the
     * provider.
     */
    private static FavoritesProvider installLauncher(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The authority is the package plus .settings, so for com.android.launcher3 it is
        // com.android.launcher3.settings, the authority of the favorites URI the first test writes
        // to.
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = pkg;
        provider.name = pkg + ".LauncherProvider";
        provider.authority = pkg + ".settings";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.providers = new ProviderInfo[]{provider};
        pm.installPackage(info);
        // An activity with MAIN plus the HOME and DEFAULT categories is what makes the package
        // manager resolve this package as the home app.
        ComponentName home = new ComponentName(pkg, pkg + ".Launcher");
        pm.addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, filter);
        assertEquals(pkg, LauncherUtil.getInst().getCurrentLauncherName(true));
        // The provider is attached under the same authority, so content resolver calls on that
        // authority reach this instance and its mRows.
        return Robolectric.buildContentProvider(FavoritesProvider.class).create(provider.authority).get();
    }

    private static void idle() {
        // Broadcasts are delivered on the main looper; without draining it, the receiver would not
        // yet have run when the test checks for the row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shortcutIsCreatedFoundAndDeletedThroughTheLauncher() {
        final Application app = RuntimeEnvironment.getApplication();
        final Uri favorites = Uri.parse("content://com.android.launcher3.settings/favorites");
        installLauncher("com.android.launcher3");
        // The launcher's part: it adds and removes favorites on the shortcut broadcasts.
        BroadcastReceiver launcher = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String title = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                if (OnetapShortcutUtils.INSTALL_SHORTCUT_ACTION.equals(intent.getAction())) {
                    ContentValues values = new ContentValues();
                    values.put("title", title);
                    // The target is stored as its toUri(0) string, the same form the delete below
                    // matches on, so an uninstall for the same title and intent removes the row.
                    values.put("intent", target.toUri(0));
                    app.getContentResolver().insert(favorites, values);
                } else {
                    app.getContentResolver().delete(favorites, "title=? and intent=?", new String[]{title, target.toUri(0)});
                }
            }
        };
        IntentFilter filter = new IntentFilter(OnetapShortcutUtils.INSTALL_SHORTCUT_ACTION);
        filter.addAction(OnetapShortcutUtils.UNINSTALL_SHORTCUT_ACTION);
        app.registerReceiver(launcher, filter, Context.RECEIVER_EXPORTED);

        // This is the same intent the shortcut utilities build for BaseActivity, so hasShortcut
        // compares against exactly what the receiver stored.
        Intent target = LauncherUtil.ShortcutInfoCreater.createShortcutIntent(BaseActivity.class);
        assertFalse(LauncherUtil.hasShortcut("Live", target));
        OnetapShortcutUtils.createOnetapShortcut(app, "Live", ICON, BaseActivity.class);
        idle();
        assertTrue(LauncherUtil.hasShortcut("Live", target));
        // The same intent under another title does not match, because both title and intent must
        // agree.
        assertFalse(LauncherUtil.hasShortcut("Other", target));

        assertTrue(OnetapShortcutUtils.deleteOnetapShortcut(app, "Live", BaseActivity.class));
        idle();
        assertFalse(LauncherUtil.hasShortcut("Live", target));
        // The shadow records broadcasts in send order: the install first, then the uninstall.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(OnetapShortcutUtils.INSTALL_SHORTCUT_ACTION, sent.get(0).getAction());
        assertEquals(OnetapShortcutUtils.UNINSTALL_SHORTCUT_ACTION, sent.get(1).getAction());
    }

    @Test
    public void vendorLaunchersGetTheirOwnWay() {
        Application app = RuntimeEnvironment.getApplication();
        Intent target = LauncherUtil.ShortcutInfoCreater.createShortcutIntent(BaseActivity.class);

        // Baidu: a row written straight into its favorites, which hasShortcut then finds.
        FavoritesProvider baidu = installLauncher("com.baidu.home2");
        // No idle is needed here, because the row is already in the provider when the call
        // returns, and no broadcast is sent.
        OnetapShortcutUtils.createOnetapShortcut(app, "Live", ICON, BaseActivity.class);
        assertEquals(1, baidu.mRows.size());
        assertEquals(app.getResources().getResourceName(ICON), baidu.mRows.get(0).getAsString("iconResource"));
        assertTrue(LauncherUtil.hasShortcut("Live", target));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // KitKat launcher: the install broadcast goes to its receiver only.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.baidu.home2", "com.baidu.home2.Launcher"));
        // The earlier home activity was removed just above, so this package is the only home app
        // and the current-launcher check inside installLauncher passes.
        installLauncher("com.nick.kitkatlauncher");
        OnetapShortcutUtils.createOnetapShortcut(app, "Live", ICON, BaseActivity.class);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.nick.kitkatlauncher", sent.get(0).getComponent().getPackageName());
        assertEquals("Live", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // Nothing is made without a name or an icon.
        OnetapShortcutUtils.createOnetapShortcut(app, "", ICON, BaseActivity.class);
        // Neither this call nor the empty-name call above sends anything: the count stays at the
        // single broadcast from the previous step.
        OnetapShortcutUtils.createOnetapShortcut(app, "Live", 0, BaseActivity.class);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
