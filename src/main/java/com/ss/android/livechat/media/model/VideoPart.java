/*
 * Tracks one recorded piece of a video. prepare clears old files and makes the folder. stop
 * freezes the duration from the start and end times and resets the cut to the whole piece.
 * getDuration reports the elapsed time while recording is still going on.
 */
package com.ss.android.livechat.media.model;

import com.ss.android.livechat.utils.FileUtils;

import java.io.File;

/**
 * One recorded piece of a video (a VideoObject is made of them): its encoded file, its cover
 * picture, when it was recorded and the cut of it that is kept. Times are in ms.
 */
public class VideoPart {

    public int index;
    /**
     * Where the part starts within the whole video.
     */
    public int position;
    public String mediaPath;
    public String thumbPath;
    /**
     * Volatile so a write made on one thread is seen by getDuration and stop running on another.
     */
    public volatile boolean recording;
    public long startTime;
    public long endTime;
    public int duration;
    public int cutStartTime;
    public int cutEndTime;
    /**
     * 10 is normal speed.
     */
    public int speed = 10;
    public int yuvWidth;
    public int yuvHeight;

    /**
     * Clears what an earlier recording left under this part's names and makes its folder.
     */
    public void prepare() {
        delete();
        FileUtils.makesureParentExist(new File(mediaPath));
    }

    /**
     * Ends the part's recording time, if it is still recording.
     */
    public void stop() {
        if (recording) {
            recording = false;
            endTime = System.currentTimeMillis();
            // For example, startTime 1000 and endTime 4500 give a duration of 3500, with the cut
            // set to 0..3500.
            duration = (int) (endTime - startTime);
            cutStartTime = 0;
            cutEndTime = duration;
        }
    }

    public void delete() {
        FileUtils.deleteFiles(mediaPath);
        FileUtils.deleteFiles(thumbPath);
    }

    /**
     * The recorded length; while recording, the length so far.
     */
    public int getDuration() {
        return recording ? (int) (System.currentTimeMillis() - startTime) : duration;
    }
}
