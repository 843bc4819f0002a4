/*
 * Converts between chat message models and media attachment models. Each builder creates a
 * ChatMessage with a type code (1 text, 2 image, 3 audio, 4 video) and fills in its payload. It
 * then stamps it through addCommonInfo with the current user's id, name, avatar and role, zero
 * likes, the current time, and a flag marking it as needing to be sent. getVideoAttachment goes
 * the other way, turning a video message back into an attachment.
 */
package com.ss.android.livechat.chat.utils;

import com.ss.android.image.Image;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.widget.AudioRecodeView;
import com.ss.android.livechat.media.model.ImageAttachment;
import com.ss.android.livechat.media.model.VideoAttachment;
import com.ss.android.livechat.utils.FileUtils;
import com.ss.android.proxy.SpipeDataProxy;

public class ModelAdapterHelper {

    /**
     * A message without video yields an empty attachment. When video is present, its cover must
     * not be null.
     */
    public static VideoAttachment getVideoAttachment(ChatMessage msg) {
        VideoAttachment attachment = new VideoAttachment();
        ChatMessage.Video v = msg.getVideo();
        if (v != null) {
            attachment.setVideoPath(v.getLocalPath());
            attachment.setCoverPath(v.getCover().local_uri);
            attachment.setWidth(v.getCover().width);
            attachment.setHeight(v.getCover().height);
            // The length in seconds is converted to whole milliseconds; the reverse conversion in
            // getVideoMessage divides the duration by 1000.
            attachment.setDuration(Math.round(v.getLength() * 1000));
        }
        return attachment;
    }

    public static ChatMessage getVideoMessage(ChatInfo chatInfo, VideoAttachment attachment) {
        ChatMessage msg = new ChatMessage();
        // short video
        msg.setMessageType(4);
        ChatMessage.Video video = new ChatMessage.Video();
        video.setLocalPath(attachment.getVideoPath());
        // The duration in milliseconds is divided as a long, which truncates: 2700 ms becomes 2,
        // and converting it back gives 2000.
        video.setLength(attachment.getDuration() / 1000L);
        video.setSize(FileUtils.getFileSize(attachment.getVideoPath()));
        Image image = new Image();
        image.width = attachment.getWidth();
        image.height = attachment.getHeight();
        // The cover's local uri is the video file's own path, not a separate image.
        image.local_uri = attachment.getVideoPath();
        video.setCover(image);
        msg.setVideo(video);
        addCommonInfo(chatInfo, msg);
        return msg;
    }

    public static ChatMessage getImageMessage(ChatInfo chatInfo, ImageAttachment attachment) {
        ChatMessage msg = new ChatMessage();
        // image
        msg.setMessageType(2);
        Image image = new Image();
        image.local_uri = attachment.getOutPutPicPath();
        image.height = attachment.getHeight();
        image.width = attachment.getWidth();
        msg.setImage(image);
        addCommonInfo(chatInfo, msg);
        return msg;
    }

    public static ChatMessage getAudioMessage(ChatInfo chatInfo, AudioRecodeView.AudioInfo info) {
        ChatMessage msg = new ChatMessage();
        // audio
        msg.setMessageType(3);
        ChatMessage.Audio audio = new ChatMessage.Audio();
        audio.setLength(info.duration);
        audio.setLocalPath(info.path);
        msg.setAudio(audio);
        addCommonInfo(chatInfo, msg);
        return msg;
    }

    public static ChatMessage getTextMessage(ChatInfo chatInfo, String text) {
        ChatMessage msg = new ChatMessage();
        // plain text
        msg.setMessageType(1);
        msg.setText(text);
        addCommonInfo(chatInfo, msg);
        return msg;
    }

    /**
     * The time is stored as whole seconds in a string, for example 12345678 ms becomes "12345".
     * The role comes from ActorHelper for the given chat.
     */
    private static void addCommonInfo(ChatInfo info, ChatMessage msg) {
        msg.setLiked(false);
        msg.setLikeCount(0);
        msg.setNeedSend(true);
        msg.setTime("" + System.currentTimeMillis() / 1000);
        msg.setUid(SpipeDataProxy.getInstance().getUserId());
        msg.setUserName(SpipeDataProxy.getInstance().getUserName());
        msg.setUserPic(SpipeDataProxy.getInstance().getAvatarUrl());
        msg.setRole(ActorHelper.getRoleName(info));
    }
}
