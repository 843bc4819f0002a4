/*
 * Pauses media while a phone call rings and resumes it once the line goes idle, and exposes
 * audio-focus requests through AudioManagerHelper. A call-state listener is registered in onResume
 * and dropped in onPause, so only calls that happen while the screen is in the foreground are
 * seen. Playback goes through the isPlaying, startPlayer and pausePlayer hooks, which do nothing
 * here until a subclass overrides them. The gain and loss focus callbacks are empty.
 */
package com.ss.android.livechat.media.camera.app;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ss.android.livechat.media.AudioFoucsChangeListener;
import com.ss.android.livechat.media.AudioManagerHelper;
import com.ss.android.livechat.media.app.BaseMediaActivity;

public class MediaActivity extends BaseMediaActivity implements AudioFoucsChangeListener {
    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener mPhoneListener;
    /**
     * True only between a ringing call that paused playback and the next idle state.
     */
    private boolean mNeedRestart;
    private AudioManagerHelper mAudioManagerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioManagerHelper = new AudioManagerHelper(getApplicationContext(), this);
        mPhoneListener = new MyPhoneStateListener();
        mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTelephonyManager != null && mPhoneListener != null) {
            mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mTelephonyManager != null && mPhoneListener != null) {
            // LISTEN_NONE unregisters the listener, so a call that arrives while the screen is
            // paused never triggers a pause or a restart.
            mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With these nulled, the null guards in onResume and onPause skip the listen calls.
        mPhoneListener = null;
        mTelephonyManager = null;
    }

    private class MyPhoneStateListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Resume only if a ringing call paused playback; idle without a call, as
                    // reported on every register in onResume, leaves the player alone.
                    if (mNeedRestart) {
                        startPlayer();
                        mNeedRestart = false;
                    }
                    break;
                // Playback is paused and flagged for restart only if it was running, so a call
                // during an already-stopped preview never causes a later auto-start.
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isPlaying()) {
                        pausePlayer();
                        mNeedRestart = true;
                    }
                    break;
            }
        }
    }

    //==============AudioFoucs================
    public void requestAudioFocus() {
        // Relies on onCreate having built mAudioManagerHelper, so it must not be called before
        // onCreate.
        mAudioManagerHelper.requestAudioFocus(getApplicationContext());
    }

    public void abandonAudioFocus() {
        mAudioManagerHelper.abandonAudioFocus(getApplicationContext());
    }

    @Override
    public void gain() {

    }

    @Override
    public void loss() {

    }

    /**
     * The default reports not playing, so without an override a ringing call never pauses
     * anything.
     */
    protected boolean isPlaying() {
        return false;
    }

    protected void startPlayer() {
    }

    protected void pausePlayer() {
    }
}
