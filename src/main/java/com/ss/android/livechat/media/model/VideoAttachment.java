/*
 * Describes a video attachment as two paths, a pixel size and a duration, built from an album
 * VideoInfo, through setters or from a Parcel. Its Parcelable form writes the five fields in a
 * fixed order, and CREATOR reads them back in that same order. It reports TYPE_VIDEO so
 * MediaAttachmentList can filter it.
 */
package com.ss.android.livechat.media.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ss.android.livechat.media.album.AlbumHelper;

/**
 * A picked or recorded video (or one to play from a url): its path, its cover picture, its size
 * in pixels and its duration in ms.
 */
public class VideoAttachment extends MediaAttachment implements Parcelable {

    private String mVideoPath;
    private String mCoverPath;
    private int mWidth;
    private int mHeight;
    private long mDuration;

    /**
     * The attachment of a video picked in the album, shown by its album picture.
     */
    public static VideoAttachment createVideoAttachment(AlbumHelper.VideoInfo videoInfo) {
        // Copies the five values from videoInfo; the width and height come from its image size,
        // and the cover is its shown image path.
        VideoAttachment attachment = new VideoAttachment();
        attachment.mVideoPath = videoInfo.getVideoPath();
        attachment.mCoverPath = videoInfo.getShowImagePath();
        attachment.mWidth = videoInfo.getImageWidth();
        attachment.mHeight = videoInfo.getImageHeight();
        attachment.mDuration = videoInfo.getDuration();
        return attachment;
    }

    @Override
    public int getAttachmentType() {
        return TYPE_VIDEO;
    }

    /**
     * The album shows a video by its cover, so either path names it.
     */
    @Override
    boolean hasPath(String path) {
        // TextUtils.equals treats two nulls as equal, so a null path matches an attachment whose
        // video or cover path is unset.
        return TextUtils.equals(mVideoPath, path) || TextUtils.equals(mCoverPath, path);
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (video path, cover path, width, height, duration) must match the reads
        // in createFromParcel; changing either side alone mixes up the fields.
        dest.writeString(mVideoPath);
        dest.writeString(mCoverPath);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeLong(mDuration);
    }

    public static final Creator<VideoAttachment> CREATOR = new Creator<VideoAttachment>() {
        @Override
        public VideoAttachment createFromParcel(Parcel source) {
            // Uses the no-argument constructor and fills the fields directly, in the order
            // writeToParcel wrote them.
            VideoAttachment attachment = new VideoAttachment();
            attachment.mVideoPath = source.readString();
            attachment.mCoverPath = source.readString();
            attachment.mWidth = source.readInt();
            attachment.mHeight = source.readInt();
            attachment.mDuration = source.readLong();
            return attachment;
        }

        @Override
        public VideoAttachment[] newArray(int size) {
            return new VideoAttachment[size];
        }
    };
}
