/*
 * Records a video as an ordered list of VideoPart segments, each with a .ts media file and a .jpg
 * thumbnail named by its index in the cache directory. buildVideoPart appends a new recording part
 * and makes it current. removePart stops a part and repoints the current part to the last
 * remaining one. getDuration sums the raw part lengths, while getCutDuration sums the trimmed
 * ranges scaled by playback speed. The output .mp4 path is fixed at construction, and delete stops
 * every part and clears the cache directory.
 */
package com.ss.android.livechat.media.model;

import com.ss.android.livechat.utils.FileUtils;

import java.io.File;
import java.util.LinkedList;

/**
 * 视频存储实体，一个实例代表一个视频块
 * 视频文件会分割为多个片段
 * 每个片段以 ts 格式存储
 */
public class VideoObject {

    private LinkedList<VideoPart> mPartList;
    /**
     * When null, getCurrentPart lazily re-derives it from the last part in the list.
     */
    private transient volatile VideoPart mCurrentPart;

    private int mVideoBitrate;
    private String mKey;
    private String mVideoCacheDirectory;
    private String mOutputVideoPath;
    private int mMaxDuration;

    public VideoObject(String key, String videoCacheDirectory, String outputDirectory, int videoBitrate) {
        mPartList = new LinkedList<VideoPart>();
        mKey = key;
        mVideoCacheDirectory = videoCacheDirectory;
        mVideoBitrate = videoBitrate;
        // The directory is concatenated without a separator, so outputDirectory must already end
        // with one.
        mOutputVideoPath = outputDirectory + "VID_" + mKey + "_toutiao.mp4";
        // Defaults to 60 s; setMaxDuration ignores any value below 1000 ms.
        mMaxDuration = 60 * 1000;
    }

    public VideoObject(String key, String videoCacheDirectory, String outputDirectory) {
        this(key, videoCacheDirectory, outputDirectory, 2400);
    }

    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    public int getMaxDuration() {
        return mMaxDuration;
    }

    public void setMaxDuration(int d) {
        if (d >= 1000) {
            mMaxDuration = d;
        }
    }

    public String getOutputVideoPath() {
        return mOutputVideoPath;
    }

    public int getDuration() {
        int realDuration = 0;
        if (mPartList != null) {
            for (VideoPart part : mPartList) {
                realDuration += part.getDuration();
            }
        }
        // 400 ms is taken off the total only when the total exceeds it; parts of 1500 and 2000 ms
        // report 3100.
        if (realDuration > 400) {
            realDuration -= 400;
        }
        return realDuration;
    }

    public int getCutDuration() {
        int realDuration = 0;
        if (mPartList != null) {
            for (VideoPart part : mPartList) {
                int cutos = part.cutEndTime - part.cutStartTime;
                // A speed of 10 is normal speed and the factor is 10/speed, so a 2000 ms cut at
                // speed 20 counts 1000 ms and at speed 5 counts 4000 ms.
                if (part.speed != 10) {
                    cutos = (int) ((10.0f / part.speed) * cutos);
                }
                realDuration += cutos;
            }
        }
        return realDuration;
    }

    public void removePart(VideoPart part, boolean removeFile) {
        if (part != null) {
            part.stop();
            if (removeFile) {
                part.delete();
            }
            // The current part is reset only when the part was really in the list; it then becomes
            // the new last part, or null if the list is empty.
            if (mPartList != null && mPartList.remove(part)) {
                mCurrentPart = null;
                if (mPartList.size() > 0) {
                    mCurrentPart = mPartList.get(mPartList.size() - 1);
                }
            }
        }
    }

    public VideoPart buildVideoPart(int width, int height) {
        mCurrentPart = new VideoPart();
        // Starts at the adjusted total of the earlier parts. The index is the list size before
        // adding, so the first part's files are 0.ts and 0.jpg.
        mCurrentPart.position = getDuration();
        mCurrentPart.index = mPartList.size();

        mCurrentPart.mediaPath = mVideoCacheDirectory + File.separator + mCurrentPart.index + ".ts";
        mCurrentPart.thumbPath = mVideoCacheDirectory + File.separator + mCurrentPart.index + ".jpg";
        mCurrentPart.prepare();

        mCurrentPart.recording = true;
        mCurrentPart.startTime = System.currentTimeMillis();
        mCurrentPart.yuvWidth = width;
        mCurrentPart.yuvHeight = height;
        mPartList.add(mCurrentPart);
        return mCurrentPart;
    }

    public VideoPart getCurrentPart() {
        if (mCurrentPart != null) {
            return mCurrentPart;
        } else if (mPartList != null && mPartList.size() > 0) {
            mCurrentPart = mPartList.get(mPartList.size() - 1);
        }
        return mCurrentPart;
    }

    public int getCurrentIndex() {
        VideoPart part = getCurrentPart();
        return part != null ? part.index : 0;
    }

    public VideoPart getPart(int position) {
        // Returns null when no current part is set, even if the list has parts, and also when the
        // position is past the end.
        if (mCurrentPart != null && position < mPartList.size()) {
            return mPartList.get(position);
        }
        return null;
    }

    /**
     * Stops every part before its files go away; the part list itself is left as it is.
     */
    public void delete() {
        if (mPartList != null) {
            for (VideoPart part : mPartList) {
                part.stop();
            }
        }
        FileUtils.deleteFiles(mVideoCacheDirectory);
    }

    public LinkedList<VideoPart> getPartList() {
        return mPartList;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (mPartList != null) {
            buffer.append("[" + mPartList.size() + "]");
            for (VideoPart part : mPartList) {
                buffer.append(part.mediaPath + ":" + part.duration + "\n");
            }
        }
        return buffer.toString();
    }
}
