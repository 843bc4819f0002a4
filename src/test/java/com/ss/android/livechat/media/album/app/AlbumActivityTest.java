/*
 * Tests the album picker against a media store held in an in-memory ContentProvider registered
 * under the "media" authority. The add helper writes a small file to external storage and appends
 * a row with a rising DATE_ADDED, so the order of add calls sets each item's age. The first test
 * launches AlbumActivity, polls until the grid fills, then taps cells to check the selection
 * limits and the returned MediaAttachmentList. The second test calls AlbumHelper directly to check
 * folder grouping, and the third exercises MediaInfoManager's selection on its own. The static
 * tables are cleared whenever setupContentProvider creates the provider, which isolates the tests.
 */
package com.ss.android.livechat.media.album.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.livechat.R;
import com.ss.android.livechat.media.MediaInfoManager;
import com.ss.android.livechat.media.album.AlbumHelper;
import com.ss.android.livechat.media.model.ImageAttachment;
import com.ss.android.livechat.media.model.MediaAttachmentList;
import com.ss.android.livechat.media.model.VideoAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * The device's media store: rows kept per table (images, video) and answered as inserted.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * These are static so that add and the provider share the same rows; onCreate empties
         * both.
         */
        public static final List<ContentValues> IMAGES = new ArrayList<>();
        public static final List<ContentValues> VIDEOS = new ArrayList<>();

        /**
         * The table is chosen by the second path segment, so a media-store video URI such as
         * external/video/media selects VIDEOS and anything else selects IMAGES. A URI with fewer
         * than two segments would throw.
         */
        static List<ContentValues> table(Uri uri) {
            return "video".equals(uri.getPathSegments().get(1)) ? VIDEOS : IMAGES;
        }

        @Override
        public boolean onCreate() {
            IMAGES.clear();
            VIDEOS.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection, which must not be null, and a column missing
            // from a row is filled with null. Selection, arguments and sort order are ignored, so
            // rows come back in insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : table(uri)) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    builder.add(row.get(column));
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts return the table URI itself, not a per-row URI.
            table(uri).add(values);
            return uri;
        }

        /**
         * Type lookup, delete and update do nothing.
         */
        public String getType(Uri uri) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The counter is shared across all tests and rises by one with each add, so every later row is
     * strictly newer than every earlier one.
     */
    private static int sDate = 1000;

    /**
     * A media file on external storage and its media store row; each one newer than the last.
     */
    private static String add(List<ContentValues> table, String folder, String name, long duration) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A few bytes make the file exist with a non-zero SIZE.
        out.write(new byte[]{1, 2, 3});
        out.close();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.WIDTH, 30);
        row.put(MediaStore.MediaColumns.HEIGHT, 40);
        row.put(MediaStore.MediaColumns.DATE_ADDED, sDate++);
        // The bucket id is the folder path's hash, so files in the same folder group together. The
        // display name is the last segment, for example "DCIM/Camera" gives "Camera".
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID, folder.hashCode());
        row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(folder).getName());
        // Every row gets a duration, and image rows pass 0.
        row.put(MediaStore.Video.VideoColumns.DURATION, duration);
        table.add(row);
        return file.getPath();
    }

    @Test
    public void picksUpToNinePhotosAndOneLongEnoughVideo() throws Exception {
        // Creating the provider here clears the tables before rows are added.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        List<String> images = new ArrayList<>();
        images.add(add(MediaStoreProvider.IMAGES, "Pictures/Screenshots", "s.png", 0));
        String longVideo = add(MediaStoreProvider.VIDEOS, "DCIM/Camera", "long.mp4", 8000);
        String secondVideo = add(MediaStoreProvider.VIDEOS, "DCIM/Camera", "second.mp4", 4000);
        String shortVideo = add(MediaStoreProvider.VIDEOS, "DCIM/Camera", "short.mp4", 2000);
        // Altogether 1 + 3 + 9 + 1 = 14 items are added, which is the grid's count once loaded.
        for (int i = 0; i < 9; i++) {
            images.add(add(MediaStoreProvider.IMAGES, "DCIM/Camera", "img" + i + ".png", 0));
        }
        add(MediaStoreProvider.IMAGES, "Download", "d.png", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("album_select_number", 9).putExtra("media_type", 3);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.album_grid);
        // Polls at most 250 times, 20 ms apart (about five seconds), idling the main looper each
        // time so that loaded results reach the adapter.
        for (int i = 0; i < 250 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // folders: everything, the videos, then the camera folder moved to the third place
        ListAdapter buckets = ((ListView) activity.findViewById(R.id.album_bucket_list)).getAdapter();
        String rows = "";
        for (int i = 0; i < buckets.getCount(); i++) {
            rows += ((TextView) buckets.getView(i, null, null).findViewById(R.id.photo_album_listview_item_name)).getText() + ",";
        }
        // After Camera, the folders follow by their newest item: Download was added last and
        // Screenshots first.
        assertEquals("All photos and videos,All videos,Camera,Download,Screenshots,", rows);
        assertEquals(14, grid.getAdapter().getCount());

        int pickVideo = R.id.video_album_grideview_item_select_click_region;
        int pick = R.id.photo_album_grideview_item_select_click_region;
        // one video; a second is refused; a short one is disabled and says why
        tapSelect(grid, longVideo, pickVideo);
        tapSelect(grid, secondVideo, pickVideo);
        // Only one video may be picked, so the second pick is refused with a toast.
        assertEquals(activity.getString(R.string.video_album_max_message), ShadowToast.getTextOfLatestToast());
        View cover = cell(grid, shortVideo).findViewById(R.id.video_album_grideview_item_disable_bg);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The short video's disabled cover takes the click and explains why it cannot be picked.
        cover.performClick();
        assertEquals(activity.getString(R.string.album_upload_video_duration_too_short), ShadowToast.getTextOfLatestToast());
        // The 8000 ms duration is shown as minutes and seconds.
        assertEquals("0:08", ((TextView) cell(grid, longVideo).findViewById(R.id.video_album_gridview_item_duration)).getText());

        // nine photos besides the video; the tenth is refused; unpicking and picking again keeps one entry
        for (String image : images.subList(0, 9)) {
            tapSelect(grid, image, pick);
        }
        // The tenth photo would exceed the limit of 9 passed in the intent.
        tapSelect(grid, images.get(9), pick);
        assertEquals(activity.getString(R.string.album_max_message, 9), ShadowToast.getTextOfLatestToast());
        // Unpicking and re-picking moves this photo to the end of the selection, which is why it
        // is the last image in the result.
        tapSelect(grid, images.get(3), pick);
        tapSelect(grid, images.get(3), pick);
        TextView finish = (TextView) activity.findViewById(R.id.album_finish);
        // Nine photos plus one video gives the count of 10.
        assertEquals("Done (10)", finish.getText().toString());
        // the folders holding a pick show the tick; Download holds none
        assertEquals(View.GONE, buckets.getView(3, null, null).findViewById(R.id.photo_album_listeview_item_select).getVisibility());
        assertEquals(View.VISIBLE, buckets.getView(4, null, null).findViewById(R.id.photo_album_listeview_item_select).getVisibility());

        finish.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MediaAttachmentList result = (MediaAttachmentList) shadowOf(activity).getResultIntent()
                .getSerializableExtra("media_attachment_list");
        assertEquals(10, result.size());
        assertEquals(longVideo, result.getVideoAttachment().getVideoPath());
        // The result keeps the duration taken from the store's DURATION column.
        assertEquals(8000, result.getVideoAttachment().getDuration());
        assertEquals(9, result.getImageAttachmentList().size());
        assertEquals(images.get(3), result.getImageAttachmentList().getImageAttachments().get(8).getOriginImageUri());
    }

    @Test
    public void foldersGroupByBucketWithTheNewestAsCover() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Folder A gets an older and a newer photo, and folder B gets one video added between
        // them.
        add(MediaStoreProvider.IMAGES, "A", "1.png", 0);
        String video = add(MediaStoreProvider.VIDEOS, "B", "2.mp4", 5000);
        String newest = add(MediaStoreProvider.IMAGES, "A", "3.png", 0);
        AlbumHelper helper = new AlbumHelper(RuntimeEnvironment.getApplication());
        // merge combines images and videos into one list; getBuckets takes the names used for the
        // all-media and all-videos buckets.
        List<AlbumHelper.MediaInfo> media = AlbumHelper.merge(helper.getImages(), helper.getVideos());
        List<AlbumHelper.BucketInfo> buckets = AlbumHelper.getBuckets(media, "all", "videos");
        String rows = "";
        for (AlbumHelper.BucketInfo bucket : buckets) {
            rows += bucket.getName() + bucket.getCount() + ":" + new File(bucket.getCover().getShowImagePath()).getName() + " ";
        }
        // Every bucket's cover is its newest item, so both the all bucket and A show 3.png, and
        // the bucket counts are 3, 1, 2 and 1.
        assertEquals("all3:3.png videos1:2.mp4 A2:3.png B1:2.mp4 ", rows);
        // A bucket's path is the folder that holds its files.
        assertEquals(new File(newest).getParent(), buckets.get(2).getPath());
        assertEquals(video, AlbumHelper.getBucketMedia(media, AlbumHelper.BUCKET_ID_ALL_VIDEO).get(0).getShowImagePath());
        assertEquals(1, AlbumHelper.getBucketMedia(media, AlbumHelper.BUCKET_ID_ALL_VIDEO).size());
        // Folder A's id selects both of its photos.
        assertEquals(2, AlbumHelper.getBucketMedia(media, buckets.get(2).getId()).size());
        // no videos: no video folder
        assertEquals(2, AlbumHelper.getBuckets(AlbumHelper.merge(helper.getImages(),
                new ArrayList<AlbumHelper.VideoInfo>()), "all", "videos").size());
    }

    @Test
    public void selectionFindsAVideoByItsCoverAndClearsByType() {
        // The manager holds selection state shared across tests, so it is reset before items are
        // added.
        MediaInfoManager manager = MediaInfoManager.getInstance();
        manager.setSelectedMediaAttachmentList(null);
        ImageAttachment image = new ImageAttachment();
        image.setOriginImageUri("/a.jpg");
        VideoAttachment video = new VideoAttachment();
        video.setVideoPath("/v.mp4");
        video.setCoverPath("/v.jpg");
        manager.addImageAttachment(image);
        // A null image is not added, so the list holds two items.
        manager.addImageAttachment((ImageAttachment) null);
        manager.addVideoAttachment(video);
        MediaAttachmentList list = manager.getSelectedMediaAttachmentList();
        assertEquals(2, list.size());
        // indexOf finds a video by its cover path or its video path; the image at index 0 puts the
        // video at 1.
        assertEquals(1, list.indexOf("/v.jpg"));
        assertEquals(1, list.indexOf("/v.mp4"));
        // Removing a path that matches nothing returns null.
        assertNull(manager.removeAttachment("/b.jpg"));
        // clearImage drops only images, and the same list object reflects the change.
        manager.clearImage();
        assertSame(video, list.getVideoAttachment());
        // Removing by the cover path returns the removed video and leaves the list empty.
        assertSame(video, manager.removeAttachment("/v.jpg"));
        assertEquals(0, list.size());
    }

    /**
     * Builds a fresh view for the first adapter item whose show path matches, so clicks act
     * through the adapter's state. It throws an AssertionError naming the path when no item
     * matches.
     */
    private static View cell(GridView grid, String path) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (path.equals(((AlbumHelper.MediaInfo) grid.getAdapter().getItem(i)).getShowImagePath())) {
                return grid.getAdapter().getView(i, null, grid);
            }
        }
        throw new AssertionError(path);
    }

    private static void tapSelect(GridView grid, String path, int region) {
        cell(grid, path).findViewById(region).performClick();
    }
}
