package com.ss.android.mediautils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the native video encoder of libmediautils, which the host app ships and this
 * build cannot have. It encodes nothing: it keeps what it is given. start opens a part file,
 * each preview frame (NV21, with its time in microseconds) and each audio frame (16-bit PCM)
 * becomes a record in it, stop closes it; a part that got nothing stays empty, as a native part
 * with nothing encoded does. finish joins the parts' records in order into the output file, on
 * one time line. A file is a header of the part's settings (width, height, camera facing, frame
 * rate, video bitrate, sample rate, audio bitrate, crop), then records: 'V' time length bytes,
 * or 'A' length samples.
 */
public class MediaRecoderHelper {

    public static final int CROP_DEFAULT = 0;
    public static final int CROP_MIDDLE = 1;
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private static final int MAGIC = 0x4d524831;
    private static final int HEADER_INTS = 8;
    private static final byte VIDEO = 'V';
    private static final byte AUDIO = 'A';

    private static MediaRecoderHelper sInstance;

    private String mPartPath;
    private int[] mHeader;
    private DataOutputStream mOut;

    private MediaRecoderHelper() {
    }

    public static synchronized MediaRecoderHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRecoderHelper();
        }
        return sInstance;
    }

    /**
     * Resets the encoder: a part left open is closed.
     */
    public synchronized int init(String config) {
        // config is never read here; init only closes a part left open and returns what stop
        // returns.
        return stop();
    }

    public synchronized int start(String path, int width, int height, int facing, int frameRate,
                                  int videoBitrate, int sampleRate, int audioBitrate, int crop) {
        stop();
        mPartPath = path;
        // These settings are only written into the part's header; no frame is scaled, cropped or
        // compressed to them, and the bitrates have no effect.
        mHeader = new int[]{width, height, facing, frameRate, videoBitrate, sampleRate, audioBitrate, crop};
        return 0;
    }

    public synchronized int appendVideoData(byte[] data, int len, long timeUs) {
        DataOutputStream out = open();
        if (out == null) {
            return -1;
        }
        try {
            out.writeByte(VIDEO);
            out.writeLong(timeUs);
            out.writeInt(len);
            out.write(data, 0, len);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized int appendAudioData(short[] samples, int len) {
        DataOutputStream out = open();
        if (out == null) {
            return -1;
        }
        try {
            out.writeByte(AUDIO);
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeShort(samples[i]);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized int stop() {
        int ret = 0;
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException e) {
                ret = -1;
            }
        }
        mOut = null;
        mPartPath = null;
        return ret;
    }

    /**
     * Joins the parts into output; the time of each part's frames goes on after the previous
     * part's last frame. Without audio the samples are left out. 0 on success.
     */
    public synchronized int finish(ArrayList<String> parts, String output, boolean audio) {
        if (parts == null || parts.isEmpty()) {
            return -1;
        }
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(output)));
            long offset = 0;
            boolean headerWritten = false;
            for (String part : parts) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(part)));
                try {
                    if (in.readInt() != MAGIC) {
                        return -2;
                    }
                    int[] header = new int[HEADER_INTS];
                    for (int i = 0; i < HEADER_INTS; i++) {
                        header[i] = in.readInt();
                    }
                    if (!headerWritten) {
                        writeHeader(out, header);
                        headerWritten = true;
                    }
                    long last = -1;
                    while (true) {
                        byte type;
                        try {
                            type = in.readByte();
                        } catch (EOFException e) {
                            break;
                        }
                        if (type == VIDEO) {
                            last = in.readLong();
                            byte[] frame = new byte[in.readInt()];
                            in.readFully(frame);
                            out.writeByte(VIDEO);
                            out.writeLong(offset + last);
                            out.writeInt(frame.length);
                            out.write(frame);
                        } else {
                            short[] samples = new short[in.readInt()];
                            for (int i = 0; i < samples.length; i++) {
                                samples[i] = in.readShort();
                            }
                            if (audio) {
                                out.writeByte(AUDIO);
                                out.writeInt(samples.length);
                                for (short sample : samples) {
                                    out.writeShort(sample);
                                }
                            }
                        }
                    }
                    if (last >= 0) {
                        // one frame interval after the part's last frame
                        offset += last + 1000000L / Math.max(1, header[3]);
                    }
                } finally {
                    in.close();
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the join already failed or finished
                }
            }
        }
    }

    /**
     * The open part's stream; the file is made with the first record.
     */
    private DataOutputStream open() {
        if (mOut == null && mPartPath != null) {
            try {
                mOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mPartPath)));
                writeHeader(mOut, mHeader);
            } catch (IOException e) {
                mOut = null;
                mPartPath = null;
            }
        }
        return mOut;
    }

    private static void writeHeader(DataOutputStream out, int[] header) throws IOException {
        out.writeInt(MAGIC);
        for (int value : header) {
            out.writeInt(value);
        }
    }
}
