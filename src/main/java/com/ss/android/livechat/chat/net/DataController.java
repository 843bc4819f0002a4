/*
 * Acts as the one entry point for the chat feature's network work, and forwards each call
 * unchanged to one of three helpers built in the constructor. Chat requests go to LiveChatCenter,
 * uploads go to FileUploadCenter with a fixed type constant, and downloads go to
 * FileDownLoadCenter. A single instance is created lazily from the application context and then
 * shared by every caller, so all callers also share the three helpers. No method here adds logic;
 * each returns exactly what its helper returns.
 */
package com.ss.android.livechat.chat.net;

import android.content.Context;

import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.net.business.FileDownLoadCenter;
import com.ss.android.livechat.chat.net.business.FileUploadCenter;
import com.ss.android.livechat.chat.net.business.LiveChatCenter;
import com.ss.android.livechat.chat.net.model.AudioData;
import com.ss.android.livechat.chat.net.model.FileData;
import com.ss.android.livechat.chat.net.model.ImageData;
import com.ss.android.livechat.chat.net.model.ResponseData;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.model.VideoData;
import com.ss.android.livechat.chat.net.parameter.ChatFollowParameters;
import com.ss.android.livechat.chat.net.parameter.ChatInfoParameters;
import com.ss.android.livechat.chat.net.parameter.ChatLikeParameters;
import com.ss.android.livechat.chat.net.parameter.ChatMessageParameters;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;
import com.ss.android.livechat.chat.net.parameter.ShareParameters;
import com.ss.android.livechat.filedownload.FileDownload;
import com.ss.android.livechat.fileupload.FileUpload;
import com.ss.android.livechat.fileupload.FileUploadCallBack;

public class DataController {

    private static final String TAG = DataController.class.getSimpleName();

    /**
     * Stays null until the first getInstance call creates the instance, and is never reset after
     * that.
     */
    private static DataController mInstance = null;

    private Context mContext;

    private LiveChatCenter mLiveChatCenter;

    private FileUploadCenter mFileUploadCenter;

    private FileDownLoadCenter mFileDownLoadCenter;

    /**
     * The constructor is private so instances come only from getInstance, which passes in the
     * application context.
     */
    private DataController(Context context) {
        this.mContext = context;
        mLiveChatCenter = new LiveChatCenter(mContext);
        mFileUploadCenter = new FileUploadCenter(mContext);
        mFileDownLoadCenter = new FileDownLoadCenter(mContext);
    }

    /**
     * Synchronized so two threads racing on the first call still create only one instance. On
     * every later call the context argument is ignored.
     */
    public static synchronized DataController getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept rather than the caller's context, so the long-lived
            // singleton does not hold on to a short-lived component.
            mInstance = new DataController(context.getApplicationContext());
        }
        return mInstance;
    }

    public ResultData<ChatInfo> getChatInfo(ChatInfoParameters params) {
        return mLiveChatCenter.getChatInfo(params);
    }

    public ResultData<ResponseData.Msg> sendChatMessage(ChatMessageParameters params) {
        return mLiveChatCenter.sendChatMessage(params);
    }

    public ResultData<Stream> getChatStream(ChatStreamParameters params) {
        return mLiveChatCenter.getChatStream(params);
    }

    public ResultData<ResponseData.Data> follow(ChatFollowParameters params) {
        return mLiveChatCenter.follow(params);
    }

    public ResultData<ResponseData.Data> like(ChatLikeParameters params) {
        return mLiveChatCenter.like(params);
    }

    public ResultData<ResponseData.WeiBoShareMsg> share(ShareParameters params) {
        return mLiveChatCenter.share(params);
    }

    /**
     * Sends TYPE_AUDIO (1) to the upload helper. The helper returns null if the path is empty or
     * the file does not exist.
     */
    public ResultData<AudioData> uploadAudioFile(String path , FileUpload.UploadProcessListener listener, FileUploadCallBack fileUploadCallBack) {
        return mFileUploadCenter.uploadFile(FileUploadCenter.TYPE_AUDIO , path , listener, fileUploadCallBack);
    }

    /**
     * Sends TYPE_VIDEO (2). The helper returns null for an empty path or a missing file.
     */
    public ResultData<VideoData> uploadVideoFile(String path , FileUpload.UploadProcessListener listener , FileUploadCallBack fileUploadCallBack) {
        return mFileUploadCenter.uploadFile(FileUploadCenter.TYPE_VIDEO , path , listener, fileUploadCallBack);
    }

    public ResultData<FileData> uploadFile(String path , FileUpload.UploadProcessListener listener , FileUploadCallBack fileUploadCallBack) {
        return mFileUploadCenter.uploadFile(FileUploadCenter.TYPE_FILE , path , listener, fileUploadCallBack);
    }

    /**
     * Sends TYPE_IMAGE (3). The helper returns null for an empty path or a missing file.
     */
    public ResultData<ImageData> uploadImageFile(String path , FileUpload.UploadProcessListener listener , FileUploadCallBack fileUploadCallBack) {
        return mFileUploadCenter.uploadFile(FileUploadCenter.TYPE_IMAGE , path , listener, fileUploadCallBack);
    }

    /**
     * The url is fetched as a JSON descriptor, not as the audio itself. The result is true only if
     * the main or the backup audio URL downloads.
     */
    public boolean downLoadAudioFile(String url , String dir , String name, FileDownload.FileDownloadListener listener) {
        return mFileDownLoadCenter.downLoadAudioFile(url,dir,name,listener);
    }

    /**
     * Fetches and parses only the video descriptor; no file is written.
     */
    public ResultData<FileDownload.Video> downLoadVideoInfo(String url , FileDownload.FileDownloadListener listener) {
        return mFileDownLoadCenter.downLoadVideoInfo(url,listener);
    }

    /**
     * Downloads the url directly into dir/name, with no descriptor step.
     */
    public boolean downLoadFile(String url , String dir , String name) {
        return mFileDownLoadCenter.downLoadFile(url,dir,name);
    }

}
