/*
 * Loads the device's photos and videos through the ContentResolver and shapes them for the album
 * screen. getImages and getVideos each query the media store sorted newest first and fill one info
 * object per row. merge joins both lists, keeping newest first. getBuckets builds the folder list
 * from the merged list, and getBucketMedia picks one folder's items from it; the two pseudo-folder
 * ids select all items or all videos. The static helpers format durations and check video file
 * types.
 */
package com.ss.android.livechat.media.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bytedance.common.utility.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the device's photos and videos from the media store and groups them into folders.
 */
public class AlbumHelper {

    private static final String TAG = AlbumHelper.class.getSimpleName();

    /**
     * Folder ids of the two folders that are not on disk: all photos and videos, all videos.
     */
    public static final int BUCKET_ID_ALL_MEDIA = 4096;
    public static final int BUCKET_ID_ALL_VIDEO = 4097;

    /**
     * These are matched against the end of the lower-cased path in isVideoFormatSupported.
     */
    private static final String[] VIDEO_FORMATS = {".mp4", ".3gp", ".mov", ".m4v"};

    /**
     * Order matters: read takes each value by its position in this array, and getVideos appends
     * DURATION after these seven columns, at index 7.
     */
    private static final String[] IMAGE_COLUMNS = {
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

    private final ContentResolver mResolver;

    public AlbumHelper(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * The photos, newest first.
     */
    public List<ImageInfo> getImages() {
        List<ImageInfo> images = new ArrayList<>();
        // A null cursor, from a failed query, gives an empty list.
        Cursor cursor = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ImageInfo info = new ImageInfo();
                    read(cursor, info);
                    images.add(info);
                }
            } finally {
                // The cursor is closed in finally, so a failing read does not leak it.
                cursor.close();
            }
        }
        return images;
    }

    /**
     * The videos, newest first.
     */
    public List<VideoInfo> getVideos() {
        List<VideoInfo> videos = new ArrayList<>();
        // These are the image columns plus DURATION at the end, so read still finds indexes 0 to 6
        // unchanged.
        String[] columns = new String[IMAGE_COLUMNS.length + 1];
        System.arraycopy(IMAGE_COLUMNS, 0, columns, 0, IMAGE_COLUMNS.length);
        columns[IMAGE_COLUMNS.length] = MediaStore.Video.VideoColumns.DURATION;
        Cursor cursor = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    VideoInfo info = new VideoInfo();
                    read(cursor, info);
                    // IMAGE_COLUMNS.length is 7, the index of the appended DURATION column.
                    info.mDuration = cursor.getLong(IMAGE_COLUMNS.length);
                    videos.add(info);
                }
            } finally {
                cursor.close();
            }
        }
        return videos;
    }

    private Cursor query(Uri uri, String[] columns) {
        try {
            // Sorting by DATE_ADDED descending in the query is what makes both lists newest first.
            // There is no selection, so every row of the store is read.
            return mResolver.query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        } catch (RuntimeException e) {
            // no media store, or no permission to read it
            Logger.e(TAG, "query " + uri + " failed", e);
            return null;
        }
    }

    /**
     * Indexes 0 to 6 follow IMAGE_COLUMNS; reordering that array without changing this method
     * mixes up the fields.
     */
    private static void read(Cursor cursor, MediaInfo info) {
        info.mPath = cursor.getString(0);
        info.mSize = cursor.getLong(1);
        info.mImageWidth = cursor.getInt(2);
        info.mImageHeight = cursor.getInt(3);
        info.mDateAdded = cursor.getLong(4);
        info.mBucketId = cursor.getInt(5);
        info.mBucketName = cursor.getString(6);
    }

    /**
     * Photos and videos in one list, newest first.
     */
    public static List<MediaInfo> merge(List<? extends MediaInfo> images, List<? extends MediaInfo> videos) {
        // A new list is built, so the input lists are not reordered.
        List<MediaInfo> media = new ArrayList<>(images);
        media.addAll(videos);
        Collections.sort(media, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo lhs, MediaInfo rhs) {
                // Descending: a larger date added sorts first. Collections.sort is stable, so at
                // equal dates images stay ahead of videos.
                return lhs.mDateAdded == rhs.mDateAdded ? 0 : lhs.mDateAdded > rhs.mDateAdded ? -1 : 1;
            }
        });
        return media;
    }

    /**
     * The folders of the media (newest first): all of it, all videos (if there are any), then one
     * per folder on disk in the order of its newest item. Each shows its newest item as cover.
     */
    public static List<BucketInfo> getBuckets(List<MediaInfo> media, String allName, String videoName) {
        List<BucketInfo> buckets = new ArrayList<>();
        // No media means no folders at all, not even the two pseudo folders.
        if (media.isEmpty()) {
            return buckets;
        }
        BucketInfo all = new BucketInfo(BUCKET_ID_ALL_MEDIA, allName, "");
        BucketInfo videos = new BucketInfo(BUCKET_ID_ALL_VIDEO, videoName, "");
        Map<Integer, BucketInfo> folders = new LinkedHashMap<>();
        // Nothing here sorts; the cover and the order come from iteration. BucketInfo.add keeps
        // the first item as cover, and the LinkedHashMap keeps folders in the order first seen, so
        // the input must already be newest first.
        for (MediaInfo info : media) {
            all.add(info);
            if (info instanceof VideoInfo) {
                videos.add(info);
            }
            BucketInfo folder = folders.get(info.mBucketId);
            if (folder == null) {
                // String.valueOf turns a null path into the text "null", whose File has no parent,
                // so the folder path becomes empty instead of throwing.
                File parent = new File(String.valueOf(info.mPath)).getParentFile();
                folder = new BucketInfo(info.mBucketId, info.mBucketName, parent != null ? parent.getPath() : "");
                folders.put(info.mBucketId, folder);
            }
            folder.add(info);
        }
        buckets.add(all);
        // The all-videos folder is left out when there are no videos, as in photo-only mode.
        if (videos.mCount > 0) {
            buckets.add(videos);
        }
        buckets.addAll(folders.values());
        return buckets;
    }

    /**
     * The items of one folder, in the order given.
     */
    public static List<MediaInfo> getBucketMedia(List<MediaInfo> media, int bucketId) {
        if (bucketId == BUCKET_ID_ALL_MEDIA) {
            // This returns a copy, so changes to the result do not touch the caller's list.
            return new ArrayList<>(media);
        }
        List<MediaInfo> result = new ArrayList<>();
        for (MediaInfo info : media) {
            // The all-videos id filters by type; any other id matches against the folder id read
            // from the store.
            if (bucketId == BUCKET_ID_ALL_VIDEO ? info instanceof VideoInfo : info.mBucketId == bucketId) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * ms as m:ss, or h:mm:ss from an hour on; 65000 gives "1:05".
     */
    public static String getFormatedDuration(long duration) {
        // Negative input counts as 0. Example: 3725000 ms is 3725 s, which is 1 hour, 62 % 60 = 2
        // minutes and 5 s, giving "1:02:05".
        long seconds = Math.max(0, duration) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        // Under an hour the minutes are not padded: 5000 gives "0:05" and 600000 gives "10:00".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Whether the chat can send a video of this file type.
     */
    public static boolean isVideoFormatSupported(String path) {
        if (path == null) {
            return false;
        }
        // Locale.US keeps lower-casing independent of the device language. For example, "clip.MP4"
        // matches, while "clip.mkv" and a name without an extension do not.
        String lower = path.toLowerCase(Locale.US);
        for (String format : VIDEO_FORMATS) {
            if (lower.endsWith(format)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A photo or video of the media store.
     */
    public static class MediaInfo {
        /**
         * These fields are package-private so AlbumHelper's read can fill them directly; width and
         * height also have setters.
         */
        String mPath;
        long mSize;
        long mDateAdded;
        int mBucketId;
        String mBucketName;
        private int mImageWidth;
        private int mImageHeight;
        /**
         * This selection flag is set by callers; nothing in this class reads it.
         */
        private boolean mSelect;

        /**
         * The file the album shows for this item.
         */
        public String getShowImagePath() {
            return mPath;
        }

        public int getImageWidth() {
            return mImageWidth;
        }

        public void setImageWidth(int imageWidth) {
            mImageWidth = imageWidth;
        }

        public int getImageHeight() {
            return mImageHeight;
        }

        public void setImageHeight(int imageHeight) {
            mImageHeight = imageHeight;
        }

        public boolean isSelect() {
            return mSelect;
        }

        public void setSelect(boolean select) {
            mSelect = select;
        }
    }

    public static class ImageInfo extends MediaInfo {
        /**
         * An empty file cannot be sent.
         */
        public boolean isValid() {
            // mSize comes from the media store's SIZE column, so a row reporting 0 also counts as
            // invalid.
            return mSize > 0;
        }
    }

    public static class VideoInfo extends MediaInfo {
        /**
         * This comes from the DURATION column and is filled only for rows read by getVideos.
         */
        long mDuration;

        public String getVideoPath() {
            return mPath;
        }

        /**
         * In ms.
         */
        public long getDuration() {
            return mDuration;
        }
    }

    /**
     * A folder of the album.
     */
    public static class BucketInfo {
        private final int mId;
        private final String mName;
        private final String mPath;
        private int mCount;
        private int mPosition;
        private MediaInfo mCover;

        public BucketInfo(int id, String name, String path) {
            mId = id;
            mName = name;
            mPath = path;
        }

        /**
         * The first item added becomes the cover and stays; each call adds one to the count.
         */
        void add(MediaInfo info) {
            if (mCover == null) {
                mCover = info;
            }
            mCount++;
        }

        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        /**
         * The folder on disk; empty for the folders that are not on disk.
         */
        public String getPath() {
            return mPath;
        }

        public int getCount() {
            return mCount;
        }

        /**
         * This overwrites the count built up by add.
         */
        public void setCount(int count) {
            mCount = count;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        public MediaInfo getCover() {
            return mCover;
        }
    }
}
