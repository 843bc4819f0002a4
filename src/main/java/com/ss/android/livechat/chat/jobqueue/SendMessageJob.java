/*
 * Sends one chat message on a worker thread: builds request parameters, uploads any image, audio
 * or video file first, then posts the message and reports the outcome. Progress reaches the
 * listener as START, then upload percentages capped at 95, then END, followed by onSendEnd with a
 * result whose original data is the message. A failed upload, a message not marked sending, or an
 * id of -1 skips the post and yields a locally built failed result. When a media type has no media
 * object, the method returns right after START, so no END or onSendEnd follows and the sending
 * flag stays set.
 */
package com.ss.android.livechat.chat.jobqueue;

import android.content.Context;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.model.AudioData;
import com.ss.android.livechat.chat.net.model.ImageData;
import com.ss.android.livechat.chat.net.model.ResponseData;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.model.VideoData;
import com.ss.android.livechat.chat.net.parameter.ChatMessageParameters;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;
import com.ss.android.livechat.constant.ChatConstants;
import com.ss.android.livechat.fileupload.FileUpload;
import com.ss.android.livechat.fileupload.FileUploadCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself into each upload call so that upload progress arrives through onProcess.
 */
public class SendMessageJob extends SendJob implements FileUpload.UploadProcessListener{

    private ChatMessage mChatMessage;
    private long mLiveId;
    private FileUploadCallBack mFileUploadCallBack;
    public SendMessageJob(Context context, SendMessageListener listener, ChatMessage chatMessage,
                          long liveId, FileUploadCallBack fileUploadCallBack) {
        super(context, listener);
        mChatMessage = chatMessage;
        mLiveId = liveId;
        mFileUploadCallBack = fileUploadCallBack;
    }

    @Override
    public void run() {
        sendChatMessage();
    }

    private void sendChatMessage() {
        // Stays null for text-free paths that never set it; types 2 and 3 set it only after a
        // successful upload, while type 4 sets it before uploading.
        String monitorServiceName = null;
        // True means the post goes ahead; a failed upload or a message not marked sending turns it
        // off.
        boolean flag = true;
        ChatMessageParameters parameters = new ChatMessageParameters();
        parameters.setLiveId(mLiveId);
        if (mChatMessage.getReply() != null) {
            parameters.setReply(mChatMessage.getReply().getId());
        }

        if (mSendMessageProcessListener != null) {
            mSendMessageProcessListener.onProcess(SendMessageListener.START);
        }

        if (mChatMessage.isSending()) {
            // 1: text, 2: image, 3: audio, 4: video
            switch (mChatMessage.getMessageType()) {
                case 1:
                    flag = true;
                    monitorServiceName = "ttlive_message_upload";
                    parameters.setText(mChatMessage.getText());
                    break;

                case 2:
                    if (mChatMessage.getImage() != null) {
                        // The upload blocks this worker thread; on success, the returned id is
                        // wrapped in a one-element JSON array.
                        ResultData<ImageData> imageData = DataController.getInstance(mContext).uploadImageFile(mChatMessage.getImage().local_uri, this, mFileUploadCallBack);
                        if(imageData != null && imageData.isSuccess()) {
                            JSONArray array = new JSONArray();
                            array.put(imageData.getData().getId());
                            parameters.setPicture(array);
                            monitorServiceName = "ttlive_photo_upload";
                        } else {
                            flag = false;
                        }

                    } else {
                        // Leaves before any END or onSendEnd callback, and without clearing the
                        // sending flag.
                        return;
                    }
                    break;
                case 3:
                    if (mChatMessage.getAudio() != null) {
                        ResultData<AudioData> audioData = DataController.getInstance(mContext).uploadAudioFile(mChatMessage.getAudio().getLocalPath(), this, mFileUploadCallBack);
                        if(audioData != null && audioData.isSuccess()) {
                            JSONArray array = new JSONArray();
                            array.put(audioData.getData().getId());
                            parameters.setAudio(array);
                            monitorServiceName = "ttlive_audio_upload";
                        } else {
                            flag = false;
                        }
                    }else {
                        return;
                    }
                    break;

                case 4:
                    if (mChatMessage.getVideo() != null) {
                        monitorServiceName = "ttlive_video_upload";
                        ResultData<VideoData> videoData = DataController.getInstance(mContext).uploadVideoFile( mChatMessage.getVideo().getLocalPath(),this, mFileUploadCallBack);
                        if(videoData != null && videoData.isSuccess()) {
                            JSONArray array = new JSONArray();
                            array.put(videoData.getData().getId());
                            parameters.setVideo(array);
                        } else {
                            flag = false;
                        }
                    } else {
                        return;
                    }
                    break;

                // Any other type keeps flag true and posts with only the live id and the optional
                // reply id set.
                default:
                    break;
            }
        } else {
            flag = false;
        }

        ResultData<ResponseData.Msg> resultData;
        // A message whose id is -1 is never posted, even when its upload succeeded.
        if (flag && mChatMessage.isSending() && mChatMessage.getId() != -1) {
            resultData = DataController.getInstance(mContext).sendChatMessage(parameters);
            if (resultData.isSuccess() && resultData.getData() != null) {
                // Replaces the local id with the one the server returned.
                mChatMessage.setId(resultData.getData().getId());
            } else {
                // On a failed post, records a zero status under the service name chosen above,
                // tagged with the current live id.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("live_id", ChatInfoDataManager.getInstance().getLiveId());
                    MonitorToutiao.monitorStatusRate(monitorServiceName, 0, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // Builds a failed result that still carries the chat URL and the parameters, so the
            // listener sees what would have been sent.
            resultData = new ResultData<>(ChatConstants.CHAT_TALK_URL);
            resultData.setParameters(parameters);
            resultData.setSuccess(false);
        }
        // Cleared before the callbacks so the listener sees a message that is no longer sending.
        mChatMessage.setSending(false);
        resultData.setOriginalData(mChatMessage);

        if (mSendMessageProcessListener != null) {
            mSendMessageProcessListener.onProcess(SendMessageListener.END);
            mSendMessageProcessListener.onSendEnd(resultData);
        }
    }

    @Override
    public void onProcess(int process) {
        if (mSendMessageProcessListener != null) {
            // Caps upload progress at 95; for example, 100 is reported as 95, so only END reports
            // 100.
            mSendMessageProcessListener.onProcess(process > 95 ? 95 : process);
        }
    }

    public ChatMessage getMessage() {
        return mChatMessage;
    }
}
