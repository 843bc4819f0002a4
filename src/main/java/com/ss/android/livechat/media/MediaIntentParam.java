/*
 * Builds a file Uri under external storage where a camera capture can be saved.
 */
package com.ss.android.livechat.media;

import android.net.Uri;
import android.os.Environment;

import com.ss.android.livechat.constant.MediaConstants;

import java.io.File;

/**
 * Values handed to the media screens.
 */
public class MediaIntentParam {

    /**
     * A new file in the camera folder of external storage for the camera to write its capture to.
     */
    public static Uri createUri() {
        File dir = new File(Environment.getExternalStorageDirectory(), MediaConstants.CAMERA_SAVE_FORLDER_PATH);
        dir.mkdirs();
        // The name comes from the current time in ms, as IMG_<millis>.jpg. Only the folder is
        // created here, not the file itself.
        return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
    }
}
