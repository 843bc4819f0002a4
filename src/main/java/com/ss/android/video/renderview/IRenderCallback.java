package com.ss.android.video.renderview;

import android.view.SurfaceHolder;
import android.view.TextureView;

/**
 * Told by a render view about its drawing target: a SurfaceHolder's surface or a TextureView's
 * surface texture.
 */
public interface IRenderCallback extends SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
}
