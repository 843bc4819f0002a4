/*
 * Base activity that builds and sets up a status bar helper in onCreate and relays content changes
 * to it. It flips an active flag between onResume and onPause and passes every permission result
 * to the shared PermissionsManager. The inherited Activity.isDestroyed also fulfils IComponent, so
 * ComponentUtil can ask this screen about both states.
 */
package com.ss.android.common.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.util.ImmersedStatusBarHelper;

/**
 * Base of every screen: tracks whether it is active, sets up the status bar from
 * {@link #getImmersedStatusBarConfig()} and hands permission results to the PermissionsManager.
 */
public class AbsActivity extends AppCompatActivity implements IComponent {

    /**
     * False until the first onResume, and false again from onPause on.
     */
    private boolean mActive = false;
    protected ImmersedStatusBarHelper mImmersedStatusBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is read once, during super-class onCreate. A subclass override of
        // getImmersedStatusBarConfig therefore cannot rely on fields the subclass sets after
        // calling super.onCreate.
        mImmersedStatusBarHelper = new ImmersedStatusBarHelper(this, getImmersedStatusBarConfig());
        mImmersedStatusBarHelper.setup();
    }

    /**
     * The status bar look of this screen; subclasses override it for another colour or inset.
     */
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The platform may report a content change before onCreate has made the helper.
        if (mImmersedStatusBarHelper != null) {
            mImmersedStatusBarHelper.onContentChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActive = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so code run during the pause already sees the screen as
        // inactive.
        mActive = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission answer this screen receives goes to the manager, which matches the
        // answers against all of its pending requests by permission name.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Resumed and in front of the user.
     */
    @Override
    public boolean isActive() {
        return mActive;
    }

    /**
     * The views may still be touched: the screen is neither finishing nor destroyed.
     */
    public boolean isViewValid() {
        // Both flags come from Activity: a finishing screen counts as invalid even before it is
        // destroyed.
        return !isFinishing() && !isDestroyed();
    }
}
