/*
 * Builds file paths inside an audio cache folder under the external storage path. Before returning
 * a path, it makes sure a .nomedia marker exists there, which tells Android media scanners to skip
 * the folder. Recorded clips are named by user id plus the current time in milliseconds, and
 * downloaded clips by the MD5 hex of their URL, so the same URL always maps to the same file. Both
 * use the .amr suffix.
 */
package com.ss.android.livechat.chat.utils;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.constant.MediaConstants;
import com.ss.android.livechat.utils.FileUtils;
import com.ss.android.proxy.SpipeDataProxy;

import java.io.File;
import java.io.IOException;

public class MediaPathHelper {
    private static final String TAG = MediaPathHelper.class.getSimpleName();

    private static final String RECORD_FILE_SUFFIX = ".amr";

    /**
     * Creates the parent folders and an empty marker file only if the marker is missing. An
     * IOException is logged and otherwise ignored, so callers still get their path.
     */
    public static void generateAudioFile() {
        String path = MediaConstants.SDCARD_EXTERNAL_PATH + "/news_article/.audio_cache/.nomedia";
        File audioFile = new File(path);
        if (!audioFile.exists()) {
            try {
                FileUtils.makesureParentExist(audioFile);
                audioFile.createNewFile();
            } catch (IOException e) {
                Logger.e(TAG, path, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives a name of the form userId_millis.amr. Two recordings by one user in the same
     * millisecond would share a path.
     */
    public static String generateRecordAudioPath() {
        generateAudioFile();
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(MediaConstants.SDCARD_EXTERNAL_PATH)
                .append("/news_article/.audio_cache/")
                .append(SpipeDataProxy.getInstance().getUserId())
                .append("_")
                .append(System.currentTimeMillis())
                .append(RECORD_FILE_SUFFIX);
        return sBuilder.toString();
    }

    /**
     * Hashing the URL gives a fixed-length file name and lets a second download of the same URL
     * land on the same cached file.
     */
    public static String generateDownloadAudioPath(String url) {
        generateAudioFile();
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(MediaConstants.SDCARD_EXTERNAL_PATH)
                .append("/news_article/.audio_cache/")
                .append(DigestUtils.md5Hex(url))
                .append(RECORD_FILE_SUFFIX);
        return sBuilder.toString();
    }
}
