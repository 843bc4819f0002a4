package com.ss.android.livechat.chat.message.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.utils.ActorHelper;
import com.ss.android.livechat.chat.utils.AudioPlayManager;
import com.ss.android.livechat.chat.utils.MediaPathHelper;
import com.ss.android.livechat.utils.EventHelper;
import com.ss.android.livechat.utils.FileUtils;

/**
 * Voice message bubble: its width grows with the audio length, it shows an unread dot, and it
 * plays the audio on tap.
 */
public class AudioMessageView extends CustomMessageView {
    private static final String TAG = AudioMessageView.class.getSimpleName();
    private TextView mVoiceDuration;
    private ImageView mUnRead;
    private TextView mVoicePlaceHolder;
    private ImageView mVoiceImage;
    private View mVoiceView;
    private AnimationDrawable mPlayAnim;
    private String mUrl;
    private String mPath;
    private AudioPlayManager mAudioPlayManager;

    public AudioMessageView(Context context) {
        super(context);
        mAudioPlayManager=AudioPlayManager.getInstance(context);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        showCustomView(true);
        if (mIsMineMessage) {
            mLayoutInflater.inflate(R.layout.chat_message_audio_out, mCustomRoot, true);
        } else {
            mLayoutInflater.inflate(R.layout.chat_message_audio_in, mCustomRoot, true);
        }
        mVoiceView = findViewById(R.id.chat_voice_view);
        mVoiceView.setOnClickListener(this);
        mVoiceView.setOnLongClickListener(mOnLongClickListener);
        mVoiceImage = (ImageView) findViewById(R.id.chat_voice_image);
        mVoicePlaceHolder = (TextView) findViewById(R.id.chat_voice_image_place);
        mUnRead = (ImageView) findViewById(R.id.unread);
        mVoiceDuration = (TextView) findViewById(R.id.chat_voice_duration);

    }

    @Override
    protected void initSkin() {
        Drawable voice= null;
        if (mIsMineMessage) {
            voice = getResources().getDrawable(R.drawable.chat_voice_bubble_background_out);
        } else {
            voice = getResources().getDrawable(R.drawable.chat_voice_bubble_background_in);
        }
        UIUtils.setViewBackgroundWithPadding(mVoiceView,voice);
        updateVoiceState();
        mVoicePlaceHolder.setTextColor(getResources().getColor(R.color.ssxinzi12));
        mUnRead.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_unread_point_background));
        mVoiceDuration.setTextColor(getResources().getColor(R.color.ssxinzi3));
    }

    /**
     * Shows the animated play icon while the message is marked playing and the static icon
     * otherwise, starting or stopping the animation to match.
     */
    public void updateVoiceState() {
        if (mMessage != null && mMessage.isPlaying()) {
            mVoiceImage.setImageDrawable(getResources().getDrawable(mIsMineMessage ? R.drawable.chat_room_voice_play_right : R.drawable.chat_room_voice_play));
            // The play drawable is assumed to be an AnimationDrawable; any other drawable type
            // would throw ClassCastException here.
            mPlayAnim = (AnimationDrawable) mVoiceImage.getDrawable();
            if (mPlayAnim != null && !mPlayAnim.isRunning()) {
                mPlayAnim.start();
            }
        } else {
            mVoiceImage.setImageDrawable(getResources().getDrawable(mIsMineMessage ? R.drawable.chatroom_voice_right3 : R.drawable.chatroom_voice3));
            if (mPlayAnim != null && mPlayAnim.isRunning()) {
                mPlayAnim.stop();
            }
        }
    }

    /**
     * Requires mMessage to be non-null, because setPlaying is called on it without a check.
     */
    public void updatePlayView(boolean isPlaying) {
        mMessage.setPlaying(isPlaying);
        updateVoiceState();
    }

    public void updateReadStatus(boolean isUnread) {
        mUnRead.setVisibility(isUnread ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void update() {
        // Resolves mPath before the unread dot is decided, since that decision depends on whether
        // the file exists.
        updataReadStatus(mMessage);

        int durationSeconds = 0;
        String msgID = "";
        if(mMessage!=null&&mMessage.getAudio()!=null){
            msgID=mMessage.getAudio().getId();
        }
        // The playing state is only trusted when the player reports this message's audio id as
        // current, so a stale playing flag on a recycled view falls back to the idle icon.
        if (!StringUtils.isEmpty(msgID) && mMessage.isPlaying() && msgID.equals(mAudioPlayManager.getCurrentPlayingMsgID())) { // 正在播放.
            Logger.d(TAG, "update() message is playing");
            updateReadStatus(false); // 正在读的话将标记改成已读
            mVoiceImage.setImageDrawable(getResources().getDrawable(mIsMineMessage ? R.drawable.chat_room_voice_play_right : R.drawable.chat_room_voice_play));
            mPlayAnim = (AnimationDrawable) mVoiceImage.getDrawable();
            if (mPlayAnim != null && !mPlayAnim.isRunning()) {
                mPlayAnim.start();
            }
        } else {
            Logger.d(TAG, "update() message is not playing");
            mVoiceImage.setImageDrawable(getResources().getDrawable(mIsMineMessage ? R.drawable.chatroom_voice_right3 : R.drawable.chatroom_voice3));
            if (mPlayAnim != null && mPlayAnim.isRunning()) {
                mPlayAnim.stop();
            }
        }

        // mMessage is dereferenced here without a null check, so update assumes a message has been
        // bound.
        if(mMessage.getAudio()!=null){
            durationSeconds = (int) mMessage.getAudio().getLength();
        }

        mVoiceDuration.setText(durationSeconds + "\"");
        int width = processSoundTimeLength(durationSeconds);
        // Lengths of 60 s or more use the fixed maximum width, with a smaller maximum for reply
        // bubbles, and this overrides the computed width.
        if(durationSeconds>=60){ // 最长音频长度只有 60 秒，超过这个长度就设自定义最大值.
            if(mIsReply){
                // 带回复的音频消息最长只能有像素这么长.
                width=getResources().getDimensionPixelSize(R.dimen.audio_max_length_reply);
            }else{
                width = getResources().getDimensionPixelSize(R.dimen.audio_max_length);
            }
        }
        // The placeholder width sets the bubble length; requestLayout applies the new width.
        mVoicePlaceHolder.getLayoutParams().width = width;
        mVoicePlaceHolder.requestLayout();
    }

    /**
     * Maps seconds to a text-area width in three straight-line segments: from the minimum to the
     * 10 s width over 0–10 s, from the 10 s width to the 31 s width over 10–30 s, and from the 31
     * s width to the maximum over 31–60 s. Icon width and both paddings are subtracted from each
     * dimension first.
     */
    private int processSoundTimeLength(int soundTime) {
        // 最小像素长度.
        int minLengthTotal = getResources().getDimensionPixelSize(R.dimen.audio_min_length);
        // 最大像素长度.
        int maxLengthTotal = getResources().getDimensionPixelSize(R.dimen.audio_max_length);

        // 1. 传入的秒数转化为像素.
        // 因为像素数据是包括文本框的icon,所以要做此转化.语音条的icon色块宽度.
        int audioIconWidth = getResources().getDimensionPixelSize(R.dimen.message_audio_icon_width);
        // 音频方块(不是icon)的水平 padding 宽度.
        int padding = getResources().getDimensionPixelSize(R.dimen.message_audio_image_margin);

        int width10 = getResources().getDimensionPixelSize(R.dimen.audio_length_10);
        int width31 = getResources().getDimensionPixelSize(R.dimen.audio_length_31);

        int textWidthMin = minLengthTotal - audioIconWidth - padding * 2;
        int textWidthMax = maxLengthTotal - audioIconWidth - padding * 2;
        int textWidth10 = width10 - audioIconWidth - padding * 2;
        int textWidth31 = width31 - audioIconWidth - padding * 2;

        mVoicePlaceHolder.setMaxWidth(textWidthMax);
        mVoicePlaceHolder.setMinWidth(textWidthMin);

        int width = textWidthMin;
        if (soundTime <= 10) {
            // Dividing by 9 rather than 10 makes 10 s go beyond textWidth10; 9 s lands exactly on
            // it. Example: min 40, w10 130 gives 40 + 9·90/9 = 130 for 9 s, but 140 for 10 s.
            width += (int) (1.0f * soundTime * (textWidth10 - textWidthMin) / 9.0f);
        } else if (soundTime > 10 && soundTime <= 30) {
            // Dividing by 21 means 30 s stops short of textWidth31 (20/21 of the span).
            width = textWidth10 + (int) (1 * 1.0f * (soundTime - 10) * (textWidth31 - textWidth10) / 21.0f);
        } else if (soundTime > 30) {
            // Inputs above 60 s are clamped, so the width never exceeds textWidthMax.
            soundTime = soundTime > 60 ? 60 : soundTime; // 最多只有 60 秒.
            width = textWidth31 + (int) (1.0f * (soundTime - 31) * (textWidthMax - textWidth31) / 29.0f);
        }
        return width;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.chat_voice_view:
                // 6.0 以上需要权限授予.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // On API 23 and above, playback waits for storage permission. The context must
                    // be an Activity or this cast fails.
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            AudioPlayManager.getInstance(mContext).playAudio(mMessage, false,mIsReply);
                        }

                        @Override
                        public void onDenied(String permission) {
                            Logger.d(TAG, "request permission denied");
                            // A denial is only logged and reported as an analytics event; nothing
                            // is played.
                            EventHelper.onEvent(mContext, "livecell", "audio_play_fail", 0);
                        }
                    });
                }else{
                    AudioPlayManager.getInstance(mContext).playAudio(mMessage, false,mIsReply);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads mMessage instead of the argument, and assumes getAudio() is non-null whenever the
     * message is non-null.
     */
    private void updataReadStatus(ChatMessage message) {
        if (message != null) {
            // 如果有本地路径.
            String localPath = mMessage.getAudio().getLocalPath();
            if (FileUtils.exists(localPath)) {
                mPath = localPath;
            } else {
                mUrl = mMessage.getAudio().getUrl();
                String id = mMessage.getAudio().getId();
                Logger.d(TAG, "audio id " + id);
                if (!TextUtils.isEmpty(id)) {
                    // With no usable local file, the path falls back to the download location
                    // derived from the audio id; with an empty id, mPath keeps its previous value.
                    mPath = MediaPathHelper.generateDownloadAudioPath(id);
                }
            }

            // 根据本地的音频文件或者有无发送方就是自己的情况下标记语音已读/未读的状态.
            if (ActorHelper.isMine(mMessage) || FileUtils.exists(mPath)) {
                mUnRead.setVisibility(View.INVISIBLE);
            } else {
                mUnRead.setVisibility(View.VISIBLE);
            }
        }
    }

}
