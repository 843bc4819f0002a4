/*
 * Microphone capture thread. It sizes an AudioRecord from the platform minimum for mono 16-bit
 * PCM, then reads into one reused short buffer and passes each filled chunk to receiveAudioData
 * until interrupted or a read fails. Every failure goes to onAudioError with a VideoRecorder code,
 * and the finally block stops and releases any record it created.
 */
package com.ss.android.livechat.media.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.constant.MediaConstants;

/**
 * Reads the microphone (mono 16-bit PCM at MediaConstants.AUDIO_SAMPLERATE) and hands what it
 * reads to the recorder until interrupted.
 */
public class AudioRecorder extends Thread {

    private static final String TAG = AudioRecorder.class.getSimpleName();

    private final IMediaRecorder mMediaRecorder;

    public AudioRecorder(IMediaRecorder mediaRecorder) {
        super(TAG);
        mMediaRecorder = mediaRecorder;
    }

    @Override
    public void run() {
        int sampleRate = MediaConstants.AUDIO_SAMPLERATE;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // ERROR_BAD_VALUE means the rate or format is unsupported; any other non-positive result
        // means no size could be had.
        if (minSize == AudioRecord.ERROR_BAD_VALUE) {
            mMediaRecorder.onAudioError(VideoRecorder.AUDIO_RECORD_ERROR_SAMPLERATE_NOT_SUPPORT,
                    "sample rate " + sampleRate + " not supported");
            return;
        } else if (minSize <= 0) {
            mMediaRecorder.onAudioError(VideoRecorder.AUDIO_RECORD_ERROR_GET_MIN_BUFFER_SIZE_NOT_SUPPORT,
                    "no minimum buffer size");
            return;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                mMediaRecorder.onAudioError(VideoRecorder.AUDIO_RECORD_ERROR_CREATE_FAILED, "microphone not initialized");
                return;
            }
            // minSize counts bytes and a short holds two, so each read takes at most one minimum's
            // worth: 3584 bytes gives 1792 shorts.
            short[] buffer = new short[minSize / 2];
            record.startRecording();
            while (!isInterrupted()) {
                int read = record.read(buffer, 0, buffer.length);
                // A read of zero simply loops again; only a negative result is an error, and it
                // ends recording.
                if (read > 0) {
                    // The same array is reused on every pass, so only the first read entries are
                    // valid, and the receiver has to use them before the next read.
                    mMediaRecorder.receiveAudioData(buffer, read);
                } else if (read < 0) {
                    mMediaRecorder.onAudioError(VideoRecorder.AUDIO_RECORD_ERROR_UNKNOWN, "read failed: " + read);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "audio record failed", e);
            mMediaRecorder.onAudioError(VideoRecorder.AUDIO_RECORD_ERROR_CREATE_FAILED, String.valueOf(e.getMessage()));
        } finally {
            if (record != null) {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    record.stop();
                }
                record.release();
            }
        }
    }
}
