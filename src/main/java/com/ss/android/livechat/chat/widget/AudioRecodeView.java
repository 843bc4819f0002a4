/*
 * Drives one MediaRecorder per press from touch events. ACTION_DOWN builds and starts a recorder
 * that writes AMR-NB to a generated path; ACTION_UP or ACTION_CANCEL stops and releases it.
 * mRecorder also works as the recording flag, so a release after a failed start does nothing. The
 * record listener hears start and end. The chat bar listener gets the AudioInfo at start, and
 * again at stop with its duration, but only for recordings of at least half a second.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.chat.utils.MediaPathHelper;
import com.ss.android.livechat.chat.videolive.IAudioRecordListener;

/**
 * Hold to record a voice message: pressing starts the microphone into a new file, letting go
 * stops it and hands the file and its length (seconds) to the chat bar's listener.
 */
public class AudioRecodeView extends TextView {

    private static final String TAG = AudioRecodeView.class.getSimpleName();

    private BaseChatBar.ChatBarListener mListener;
    private IAudioRecordListener mRecordListener;
    private MediaRecorder mRecorder;
    private AudioInfo mAudioInfo;
    private long mStartTime;

    public AudioRecodeView(Context context) {
        super(context);
    }

    public AudioRecodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChatBarListener(BaseChatBar.ChatBarListener listener) {
        mListener = listener;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        mRecordListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture, so the matching UP or CANCEL is also
                // delivered here.
                startRecord();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRecord();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecord() {
        // A new AudioInfo for each press. The chat bar listener receives this same object at start
        // and again at stop.
        mAudioInfo = new AudioInfo();
        mAudioInfo.path = MediaPathHelper.generateRecordAudioPath();
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The output format and the encoder must agree. MediaRecorder also needs this order of
            // calls (source, format, encoder, file, prepare, start), or it throws.
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mAudioInfo.path);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            Logger.e(TAG, "record failed", e);
            // Clearing both on failure turns the coming release into a no-op, and no path is kept
            // for a recording that never started.
            mRecorder = null;
            mAudioInfo = null;
            return;
        }
        // Taken only after start succeeds, so setup time is not counted in the duration.
        mStartTime = System.currentTimeMillis();
        if (mRecordListener != null) {
            mRecordListener.onRecordStart();
        }
        if (mListener != null) {
            mListener.onRecodeVoiceMessage(mAudioInfo, true);
        }
    }

    private void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        try {
            // stop can throw when almost nothing was captured, such as a release right after the
            // press. The error is only logged, so release and the rest of the method still run.
            mRecorder.stop();
        } catch (Exception e) {
            Logger.e(TAG, "stop failed", e);
        }
        mRecorder.release();
        mRecorder = null;
        // Rounded to whole seconds: 400 ms gives 0, and 1600 ms gives 2.
        mAudioInfo.duration = Math.round((System.currentTimeMillis() - mStartTime) / 1000.0);
        if (mRecordListener != null) {
            mRecordListener.onRecordEnd();
        }
        // A recording under 500 ms rounds to 0 and is not passed on, although onRecordEnd has
        // already fired.
        if (mListener != null && mAudioInfo.duration > 0) {
            mListener.onRecodeVoiceMessage(mAudioInfo, false);
        }
    }

    public static class AudioInfo {
        /**
         * seconds
         */
        public long duration;
        public String path;
    }
}
