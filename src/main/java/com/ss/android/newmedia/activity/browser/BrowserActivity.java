/*
 * On first creation builds the fragment from a copy of the intent's extras. When the activity is
 * re-created, it reuses the fragment the fragment manager restored under the tag instead of adding
 * a second one.
 */
package com.ss.android.newmedia.activity.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.android.common.R;
import com.ss.android.livechat.mvp.view.BrowserFragment;
import com.ss.android.newmedia.activity.BaseActivity;

/**
 * The in-app browser: a BrowserFragment under the title bar, given the intent's extras as its
 * arguments (the page in "bundle_url"); the title bar shows the page's title unless the intent
 * says otherwise. Back goes back in the page's history first.
 */
public class BrowserActivity extends BaseActivity {
    private static final String FRAGMENT_TAG = "browser";
    private BrowserFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After re-creation the fragment manager has already restored the fragment, so adding
        // another would stack two pages.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof BrowserFragment) {
            mFragment = (BrowserFragment) fragment;
            return;
        }
        // Copied so that filling in defaults does not change the intent's own extras.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        // Only a default: a caller that passes false keeps its own title.
        if (!args.containsKey("bundle_user_webview_title")) {
            args.putBoolean("bundle_user_webview_title", true);
        }
        mFragment = new BrowserFragment();
        mFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.root_view, mFragment, FRAGMENT_TAG).commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it used the press, such as going back a page; only then
        // is the activity not closed.
        if (mFragment != null && mFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
