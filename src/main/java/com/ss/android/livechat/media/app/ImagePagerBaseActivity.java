/*
 * Image pager base activity that reads the choose-bar flag from the launching intent's extras and
 * closes itself when none were supplied.
 */
package com.ss.android.livechat.media.app;

import android.os.Bundle;

public class ImagePagerBaseActivity extends BaseMediaActivity implements IImagePagger {

    protected static final String TAG = ImagePagerBaseActivity.class.getSimpleName();
    protected boolean mShowChooseBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle params = getIntent().getExtras();
        // Without extras the flag stays false and the activity is already finishing.
        if (params == null) {
            finish();
            return;
        }
        
        mShowChooseBar = params.getBoolean(KEY_SHOW_CHOOSE_BAR);
    }
    
}
