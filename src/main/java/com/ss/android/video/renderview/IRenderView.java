/*
 * Contract for a video render view: visibility, surface size, callback setup and holder access.
 */
package com.ss.android.video.renderview;

import android.view.SurfaceHolder;

public interface IRenderView {

    void setVisibility(int visibility);

    void setPlayerSurfaceViewSize(int width, int height);

    void initViews(IRenderCallback renderCallback);

    SurfaceHolder getHolder();
}
