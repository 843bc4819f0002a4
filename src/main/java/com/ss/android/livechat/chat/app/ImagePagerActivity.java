/*
 * Hosts ImageViewerFragment on top of ImagePagerBaseActivity and hands it the launch extras.
 */
package com.ss.android.livechat.chat.app;

import android.os.Bundle;

import com.ss.android.livechat.media.app.ImagePagerBaseActivity;

/**
 * Full-screen pager over a chat's images: ImageViewerFragment, given this screen's extras
 * (list, extra_index, event_name, ...) as its arguments.
 */
public class ImagePagerActivity extends ImagePagerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the base finishes when there are no extras
        if (isFinishing() || savedInstanceState != null) {
            return;
        }
        ImageViewerFragment fragment = new ImageViewerFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
