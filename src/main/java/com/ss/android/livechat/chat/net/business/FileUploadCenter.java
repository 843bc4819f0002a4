/*
 * Uploads a local chat file whose kind is chosen by an int type. uploadFile checks that the path
 * exists, stores it in mPath and dispatches on the type. Audio and video first GET an upload
 * descriptor from a fixed URL and map its data into AudioData or VideoData. Audio then posts the
 * whole file to the descriptor's url, while video hands the descriptor's id, url and chunk to
 * FileUpload. Images are posted in one request to a fixed URL. The progress listener gets 0, then
 * 20 after the descriptor step, then 100; images get only 0 and 100.
 */
package com.ss.android.livechat.chat.net.business;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.http.IRequestHolder;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.json.GsonDependManager;
import com.ss.android.livechat.chat.net.model.AudioData;
import com.ss.android.livechat.chat.net.model.FileData;
import com.ss.android.livechat.chat.net.model.ImageData;
import com.ss.android.livechat.chat.net.model.ResponseData;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.model.VideoData;
import com.ss.android.livechat.constant.ChatConstants;
import com.ss.android.livechat.fileupload.FileMessage;
import com.ss.android.livechat.fileupload.FileUpload;
import com.ss.android.livechat.fileupload.FileUploadCallBack;
import com.ss.android.newmedia.AbsConstants;
import com.ss.android.proxy.NetworkUtilsProxy;

import java.io.File;

import org.json.JSONObject;

public class FileUploadCenter extends Business {

	/**
	 * These are the type codes DataController passes to uploadFile. Any other value reaches the
	 * default branch and the result is null.
	 */
	public static final int TYPE_FILE = 0;
	public static final int TYPE_AUDIO = 1;

	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_IMAGE = 3;

	/**
	 * Shared instance state set by uploadFile and read by the private upload methods, so uploads
	 * on the shared singleton run one at a time.
	 */
	private String mPath;

	public FileUploadCenter(Context context) {
		super(context);
	}

	/**
	 * Returns null for an empty path, a missing file or an unknown type. In those cases no request
	 * is made and the listener is never called.
	 */
	public synchronized ResultData uploadFile(int type , String path, FileUpload.UploadProcessListener listener , FileUploadCallBack fileUploadCallBack) {
		ResultData resultData = null;
		if(!TextUtils.isEmpty(path)){
			
			File file = new File(path);
			
			if(file != null && file.exists()) {
				// mPath is set only after the existence check, so the private methods can rely on
				// it naming an existing file.
				mPath = path;
				Logger.d(TAG, "path:" + mPath);
				switch (type) {
				case TYPE_FILE:
					resultData = uploadFile(listener, fileUploadCallBack);
					break;
					case TYPE_AUDIO:
						resultData = uploadAudio(listener, fileUploadCallBack);
						break;
				case TYPE_VIDEO:
					resultData = uploadVideo(listener, fileUploadCallBack);
					break;
				case TYPE_IMAGE:
					resultData = uploadImage(listener, fileUploadCallBack);
					break;
				default:
					break;
				}
			}
		}
		return resultData;
	}
	
	private ResultData<AudioData> uploadAudio(FileUpload.UploadProcessListener listener , FileUploadCallBack fileUploadCallBack) {
	
		// The descriptor URL is also stored as the result's key.
		ResultData<AudioData> resultData = new ResultData<AudioData>(ChatConstants.CHAT_UPLOAD_AUDIO_URL);

        UrlBuilder ub = new UrlBuilder(ChatConstants.CHAT_UPLOAD_AUDIO_URL);
        ub.getUrl();
        String url1 = ub.build();
        setProcess(listener , 0);
        try {
            // parseResponse may set success to true here, based only on the descriptor's message.
            String result = NetworkUtilsProxy.getInstance().executeGet(-1, url1);
            ResponseData responseData = parseResponse(result, resultData);
            resultData.setResponseData(responseData);

            if (responseData != null && responseData.getData() != null) {
            	AudioData audioData = GsonDependManager.inst().fromJson(responseData.getData().toString(), AudioData.class);
                resultData.setData(audioData);
            }
        } catch (Throwable e) {
            resultData.setSuccess(false);
            Logger.e(TAG, "catch", e);
        }
        
        // Progress 20 is reported whether or not the descriptor step succeeded.
        setProcess(listener,20);
        
        AudioData audioData = resultData.getData();
        // Without a descriptor, success is forced to false and nothing is posted. This also covers
        // a "success" message that carried no "data".
        if (null == audioData) {
            resultData.setSuccess(false);
        } else {
            try {
                File file = new File(mPath);
                // The length is cast to int, so it is exact only for files shorter than
                // Integer.MAX_VALUE bytes.
                int contentLength = (int) file.length();
                // The file at mPath is posted under the form field "file" to the url taken from
                // the descriptor.
                String result = NetworkUtils.postFile(contentLength, audioData.getUrl() , "file" ,mPath);
                // Only the flags this call records on resultData matter. The parsed media object
                // is dropped, so getData still returns the AudioData descriptor.
                parseMediaResponse(result,resultData);
            } catch (Exception e) {
                resultData.setSuccess(false);
                Logger.e(TAG, "catch", e);
            }
        }
       
       
        setProcess(listener , 100);

        return resultData;
	
	}

	private ResultData<VideoData> uploadVideo(FileUpload.UploadProcessListener listener , FileUploadCallBack fileUploadCallBack) {

		
		// Follows the same descriptor step as uploadAudio, but uses the video upload URL and maps
		// the data into VideoData.
		ResultData<VideoData> resultData = new ResultData<VideoData>(ChatConstants.CHAT_UPLOAD_VIDEO_URL);

        UrlBuilder ub = new UrlBuilder(ChatConstants.CHAT_UPLOAD_VIDEO_URL);
        ub.getUrl();
        String url1 = ub.build();
        setProcess(listener , 0);
        try {
            String result = NetworkUtilsProxy.getInstance().executeGet(-1, url1);
            ResponseData responseData = parseResponse(result, resultData);
            resultData.setResponseData(responseData);

            if (responseData != null && responseData.getData() != null) {
                VideoData videoData = GsonDependManager.inst().fromJson(responseData.getData().toString(), VideoData.class);
                resultData.setData(videoData);
            }
        } catch (Throwable e) {
            resultData.setSuccess(false);
            Logger.e(TAG, "catch", e);
        }
        
        setProcess(listener,20);
        
        VideoData videoData = resultData.getData();
        
        if (null == videoData) {
            resultData.setSuccess(false);
        } else {
            // The descriptor's id, url and chunk, plus the local path and the type "video", are
            // everything FileUpload is given.
            FileMessage fileMessage = new FileMessage();
            fileMessage.setPath(mPath);
            fileMessage.setType("video");
            fileMessage.setId(videoData.getId());
            fileMessage.setUrl(videoData.getUrl());
            fileMessage.setChunk(videoData.getChunk());
            FileUpload fileUpload = new FileUpload(mContext,fileMessage);
            
            if(fileUploadCallBack!=null){    	
            	// When a callback is supplied, it receives the FileUpload before upload() starts.
            	fileUploadCallBack.setFileUploadListener(fileUpload);
            }
            fileUpload.setUploadProcessListener(listener);
            boolean  isSuccess = fileUpload.upload();
            // The return value of upload() replaces any success flag set by the descriptor step.
            resultData.setSuccess(isSuccess);
        }
       
       
        setProcess(listener , 100);
        

        return resultData;
	}

	private ResultData<ImageData> uploadImage(FileUpload.UploadProcessListener listener , FileUploadCallBack fileUploadCallBack) {
		IRequestHolder[] mRequestHolder = new IRequestHolder[1];
		// Unlike audio and video, there is no descriptor step: the image goes out in a single
		// request.
		ResultData<ImageData> resultData = new ResultData<ImageData>(AbsConstants.UGC_UPLOAD_IMAGE);

        setProcess(listener , 0);
        try {
            // The file at mPath is posted under the field "image". The response body is then
            // parsed like a descriptor, and its "data" is mapped into ImageData.
            String result = NetworkUtils.postFile(20480,
                    AbsConstants.UGC_UPLOAD_IMAGE, "image", mPath, null, mRequestHolder);

            ResponseData responseData = parseResponse(result, resultData);
            resultData.setResponseData(responseData);

            if (responseData != null && responseData.getData() != null) {
                JSONObject dataObj = responseData.getData();
                ImageData imageData = GsonDependManager.inst().fromJson(dataObj.toString(), ImageData.class);
                resultData.setData(imageData);
            }

        } catch (Exception e) {
            resultData.setSuccess(false);
            Logger.e(TAG, "catch", e);
        }

        // There is no intermediate 20 step for images; progress goes straight from 0 to 100.
        setProcess(listener , 100);

        return resultData;
	
	}

	private ResultData<FileData> uploadFile(FileUpload.UploadProcessListener listener,FileUploadCallBack fileUploadCallBack) {
	
		
		ResultData<FileData> resultData = null;
		
	
		return resultData;
	}

	/**
	 * Does nothing when no listener was given, so every caller can pass null.
	 */
	private void setProcess(FileUpload.UploadProcessListener listener,int process){
		if(listener!=null){
			listener.onProcess(process);
		}
	}

}
