/*
 * Downloads chat files, either directly or through a JSON descriptor. downLoadFile saves a URL
 * straight to disk. The audio and video methods first fetch the descriptor with a GET, pass it
 * through parseResponse, and map its "data" object with Gson. For audio, the main URL from the
 * descriptor is then downloaded, and the backup URL is tried if that fails. The optional listener
 * gets onProcess(0) before any work and onEnd followed by onProcess(100) at the end. Exceptions
 * are caught and logged, never thrown to the caller.
 */
package com.ss.android.livechat.chat.net.business;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.json.GsonDependManager;
import com.ss.android.livechat.chat.net.model.ResponseData;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.filedownload.FileDownload;
import com.ss.android.proxy.NetworkUtilsProxy;

import org.json.JSONObject;

public class FileDownLoadCenter extends Business {

    public FileDownLoadCenter(Context context) {
        super(context);
    }

    /**
     * 下载文件
     * 
     * @param path url地址
     * @param fileSavePath 文件保存的地址
     * @param fileName 文件名
     */
    public boolean downLoadFile(String path , String fileSavePath , String fileName) {

        try {

            // The boolean from downloadFile is returned; exceptions are only logged and give false.
            return NetworkUtils
                    .downloadFile(-1, path, fileSavePath, null, fileName, null, null, null, null,
                            null, null);
        } catch (Exception e) {
            Logger.e(TAG, "catch", e);
        }

        return false;
    }

    /**
     * The resultData is only local, so descriptor errors reach the caller just as a false return
     * value.
     */
    public boolean downLoadAudioFile(String path , String fileSavePath , String fileName,
            FileDownload.FileDownloadListener listener) {
        String result = null;
        boolean isSuccess = false;
        if (listener != null) {
            listener.onProcess(0);
        }

        ResultData<FileDownload.Audio> resultData = new ResultData<FileDownload.Audio>(path);
        try {
            result = NetworkUtilsProxy.getInstance().executeGet(-1, path);
            ResponseData responseData = parseResponse(result, resultData);
            resultData.setResponseData(responseData);
            if (responseData != null && responseData.getData() != null) {
                FileDownload.Audio audio = GsonDependManager.inst().fromJson(
                        responseData.getData().toString(), FileDownload.Audio.class);
                resultData.setData(audio);
            }

        } catch (Throwable e) {
            // This clears a success flag that parseResponse may already have set, for example when
            // the Gson mapping throws after a "success" message.
            resultData.setSuccess(false);
            Logger.e(TAG, "catch", e);
        }

        // The download happens only if the audio object, its audio list and the inner audio entry
        // are all present. Otherwise isSuccess stays false.
        FileDownload.Audio audio = resultData.getData();
        if (audio != null && audio.getAudioList() != null
                && audio.getAudioList().getAudio() != null) {
            String fileUrl = audio.getAudioList().getAudio().getMainUrl(); // 首先下载main_url
            // The main URL is tried first, and the backup URL only when the main one returns
            // false. If both fail, for example because the backup URL is empty, the method returns
            // false.
            isSuccess = doDownloadAudioFile(fileUrl, fileSavePath, fileName);
            if (!isSuccess) {
                Logger.d(TAG, "main url download failed, try backurl");
                fileUrl = audio.getAudioList().getAudio().getBackupUrl(); // 然后下载back_url
                isSuccess = doDownloadAudioFile(fileUrl, fileSavePath, fileName);
            }
        }

        // The listener gets onEnd with the final result before the closing onProcess(100).
        if (listener != null) {
            listener.onEnd(isSuccess);
            listener.onProcess(100);
        }
        return isSuccess;
    }

    private boolean doDownloadAudioFile(String audioUrl, String fileSavePath, String fileName) {
        boolean isSuccess = false;
        // An empty or null URL skips the download and returns false, so a missing backup URL
        // simply yields false.
        if (!TextUtils.isEmpty(audioUrl)) {
            try {
                // The descriptor URL passes through FileDownload.getUrl before it is downloaded.
                audioUrl = FileDownload.getUrl(audioUrl);
                isSuccess = NetworkUtils.downloadFile(-1, audioUrl, fileSavePath, null, fileName,
                        null, null, null, null, null, null);
            } catch (Exception e) {
                // Failures are logged at debug level and reported only through the false return
                // value.
                Logger.d(TAG, "download audio file fail");
            }
        }
        return isSuccess;
    }

    /**
     * Returns the ResultData itself. Callers check isSuccess and getData; getData is null when the
     * descriptor was empty, unparseable or had no "data".
     */
    public ResultData<FileDownload.Video> downLoadVideoInfo(String path, FileDownload.FileDownloadListener listener) {
        String result = null;
        if (listener != null) {
            listener.onProcess(0);
        }
        ResultData<FileDownload.Video> resultData = new ResultData<FileDownload.Video>(path);
        try {
            result = NetworkUtilsProxy.getInstance().executeGet(-1, path);
            ResponseData responseData = parseResponse(result, resultData);
            resultData.setResponseData(responseData);

            if (responseData != null && responseData.getData() != null) {
                FileDownload.Video video = GsonDependManager.inst().fromJson(
                        responseData.getData().toString(), FileDownload.Video.class);
                resultData.setData(video);
            }
        } catch (Throwable e) {
            // Clears any success already set by parseResponse when a later step throws.
            resultData.setSuccess(false);
            Logger.e(TAG, "catch", e);
        }

        // The end callbacks are sent before the result is returned, in the same order as for
        // audio.
        if (listener != null) {
            listener.onEnd(false);
            listener.onProcess(100);
        }

        return resultData;

    }

}
