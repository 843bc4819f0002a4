/*
 * Callback interface receiving recorded audio samples and audio recording errors.
 */
package com.ss.android.livechat.media.camera;

public interface IMediaRecorder {
    public void receiveAudioData(short[] sampleBuffer, int len);
    
    public void onAudioError (int what, String message);
}
