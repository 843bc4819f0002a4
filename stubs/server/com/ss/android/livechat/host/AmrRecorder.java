package com.ss.android.livechat.host;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Host stand-in for the device's recorder (MediaRecorder), whose Robolectric shadow records
 * nothing: a Robolectric shadow, named in robolectric.properties. From start() to stop() it reads
 * the microphone through AudioRecord (Robolectric's audio source) and writes an AMR file at the
 * output path: the AMR header and one frame for each 20 ms read. It does not encode: every frame
 * is an empty 12.2 kbit/s one.
 */
@Implements(MediaRecorder.class)
public class AmrRecorder extends ShadowMediaRecorder {
    private static final int RATE = 8000;
    private static final int FRAME_SAMPLES = RATE / 50;
    private static final long FRAME_NANOS = 20000000L;

    private volatile boolean mRecording;
    private Thread mThread;

    @Implementation
    @Override
    protected void start() {
        super.start();
        // The rate is fixed at 8000 Hz and the file is always AMR, whatever sampling rate, output
        // format or encoder was set on the recorder, unlike MediaRecorder.
        final AudioRecord microphone = new AudioRecord(getAudioSource(), RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, FRAME_SAMPLES * 2 * 10);
        final String path = getOutputPath();
        microphone.startRecording();
        mRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(microphone, path);
            }
        }, "AmrRecorder");
        mThread.start();
    }

    @Implementation
    @Override
    protected void stop() {
        mRecording = false;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.stop();
    }

    private void record(AudioRecord microphone, String path) {
        short[] samples = new short[FRAME_SAMPLES];
        byte[] frame = new byte[32];
        // frame header: mode 7 (12.2 kbit/s), quality good
        frame[0] = 0x3c;
        long start = System.nanoTime();
        try (OutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            for (long n = 1; mRecording; n++) {
                // a microphone gives 20 ms of samples each 20 ms
                long wait = start + n * FRAME_NANOS - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                }
                // A short read writes no frame, so the file can hold fewer frames than the time
                // recorded.
                if (microphone.read(samples, 0, FRAME_SAMPLES) == FRAME_SAMPLES) {
                    out.write(frame);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("recording to " + path + " failed", e);
        } finally {
            microphone.stop();
            microphone.release();
        }
    }
}
