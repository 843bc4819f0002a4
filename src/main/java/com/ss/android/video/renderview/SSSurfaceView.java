/*
 * A SurfaceView that filters window visibility changes: they reach the base view while the context
 * is active; otherwise only a change to VISIBLE is passed on.
 */
package com.ss.android.video.renderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.ss.android.common.app.ComponentUtil;

public class SSSurfaceView extends SurfaceView {

    public SSSurfaceView(Context context) {
        super(context);
    }

    public SSSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Context context = getContext();
        // For an inactive context, hidden or gone notifications are dropped, so the base view
        // never receives them.
        if (ComponentUtil.isActive(context)) {
            super.onWindowVisibilityChanged(visibility);
        } else if(visibility == VISIBLE) {
            super.onWindowVisibilityChanged(visibility);
        }
    }
}
