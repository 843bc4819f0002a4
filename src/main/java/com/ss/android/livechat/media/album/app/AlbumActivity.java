/*
 * Album picker screen. onCreate reads the extras, resets the shared MediaInfoManager and wires up
 * the grid, the folder list and the buttons. It then starts LoadTask, which reads the media store
 * in the background and, once done, fills the folder list and shows the first folder. Item views
 * call back through the agent interfaces both to load thumbnails, which loadThumbnail does on the
 * thread pool, and to report selection changes, which refresh the Done button and the folder list.
 * mMedia holds every loaded item, and each folder's grid is filtered from it.
 */
package com.ss.android.livechat.media.album.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.livechat.R;
import com.ss.android.livechat.media.MediaInfoManager;
import com.ss.android.livechat.media.ThumbnailHelper;
import com.ss.android.livechat.media.album.AlbumHelper;
import com.ss.android.livechat.media.album.BucketListViewAdapter;
import com.ss.android.livechat.media.album.widget.ItemPhotoView;
import com.ss.android.livechat.media.album.widget.ItemVideoView;
import com.ss.android.livechat.media.app.BaseMediaActivity;
import com.ss.android.livechat.media.model.MediaChooserConstants;
import com.ss.android.livechat.media.utils.BitmapHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks photos and a video from the device's album: a grid of the current folder and a list of
 * the folders. The selection is kept in MediaInfoManager; Done returns it as a
 * MediaAttachmentList under EXTRA_MEDIA_ATTACHMENT_LIST.
 * Extras: album_select_number (how many photos at most), media_type (CHOOSER_MODE_PHOTO and/or
 * CHOOSER_MODE_VIDEO as bit flags).
 */
public class AlbumActivity extends BaseMediaActivity implements ItemPhotoView.ItemPhotoAgent,
        ItemVideoView.ItemVideoAgent, BucketListViewAdapter.IBucketAdapterAgent {

    public static final String EXTRA_SELECT_NUMBER = "album_select_number";
    public static final String EXTRA_MEDIA_TYPE = "media_type";

    private int mMaxNumber;
    private int mMediaType;
    private int mThumbSize;
    private TextView mTitleView;
    private TextView mFinishView;
    private ListView mBucketListView;
    private BucketListViewAdapter mBucketAdapter;
    private MediaAdapter mMediaAdapter;
    /**
     * This stays empty until LoadTask delivers, so anything filtered from it before then is empty.
     */
    private List<AlbumHelper.MediaInfo> mMedia = Collections.emptyList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // The defaults are DEFAULT_IMAGE_COUNT photos and photo mode only.
        mMaxNumber = getIntent().getIntExtra(EXTRA_SELECT_NUMBER, MediaChooserConstants.DEFAULT_IMAGE_COUNT);
        mMediaType = getIntent().getIntExtra(EXTRA_MEDIA_TYPE, MediaChooserConstants.CHOOSER_MODE_PHOTO);
        // The thumbnail size is a quarter of the screen width, 270 px on a 1080 px wide screen; it
        // bounds both the width and the height of each thumbnail.
        mThumbSize = getResources().getDisplayMetrics().widthPixels / 4;
        MediaInfoManager.getInstance().init();
        // init must run before clear, and both before any item view or updateFinishView reads the
        // selection from this shared instance.
        MediaInfoManager.getInstance().clear();

        mTitleView = (TextView) findViewById(R.id.album_title);
        mFinishView = (TextView) findViewById(R.id.album_finish);
        mBucketListView = (ListView) findViewById(R.id.album_bucket_list);
        GridView gridView = (GridView) findViewById(R.id.album_grid);
        mMediaAdapter = new MediaAdapter();
        gridView.setAdapter(mMediaAdapter);
        mBucketAdapter = new BucketListViewAdapter(this, this);
        mBucketListView.setAdapter(mBucketAdapter);
        mBucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a folder also closes the list, inside showBucket.
                showBucket((AlbumHelper.BucketInfo) mBucketAdapter.getItem(position));
            }
        });
        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title opens or closes the folder list.
                boolean shown = mBucketListView.getVisibility() == View.VISIBLE;
                mBucketListView.setVisibility(shown ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.album_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The selection is read from the shared manager when Done is tapped.
                data.putExtra(MediaChooserConstants.EXTRA_MEDIA_ATTACHMENT_LIST,
                        MediaInfoManager.getInstance().getSelectedMediaAttachmentList());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // This sets the button from the selection count before any media has loaded.
        updateFinishView();
        // The media store is read on LoadTask's background thread, and the result arrives in
        // onPostExecute on the main thread.
        new LoadTask().execute();
    }

    private void showBucket(AlbumHelper.BucketInfo bucket) {
        mBucketAdapter.setCurrentBucketId(bucket.getId());
        mTitleView.setText(bucket.getName());
        // getBucketMedia returns a new list each time, so the grid adapter never holds mMedia
        // itself.
        mMediaAdapter.setMedia(AlbumHelper.getBucketMedia(mMedia, bucket.getId()));
        mBucketListView.setVisibility(View.GONE);
    }

    private void updateFinishView() {
        int count = MediaInfoManager.getInstance().getSelectedMediaAttachmentList().size();
        // With 0 selected the button is disabled and shows the plain label; with 3 selected it is
        // enabled and the label is formatted with 3.
        mFinishView.setEnabled(count > 0);
        mFinishView.setText(count > 0 ? getString(R.string.album_finish_count, count) : getString(R.string.album_finish));
    }

    /**
     * Loads the thumbnail off the main thread; a view rebound meanwhile keeps its new item.
     */
    private void loadThumbnail(final ImageView imageView, final AlbumHelper.MediaInfo info) {
        // A null info, such as a folder with no cover, returns early, and the view keeps whatever
        // image it already had.
        if (info == null) {
            return;
        }
        // The tag records which item this view shows now; a recycled view gets a new tag before an
        // older task finishes.
        imageView.setTag(info);
        // The task runs on THREAD_POOL_EXECUTOR, so many thumbnails load in parallel instead of
        // one after another on AsyncTask's default serial executor.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                if (info instanceof AlbumHelper.VideoInfo) {
                    // Videos go through ThumbnailHelper and photos through BitmapHelper, both
                    // bounded by mThumbSize in each direction.
                    return ThumbnailHelper.getVideoThumbnail(((AlbumHelper.VideoInfo) info).getVideoPath(),
                            mThumbSize, mThumbSize);
                }
                return BitmapHelper.getBitmapFromFile(info, mThumbSize, mThumbSize, true, true);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The check compares by identity: a result for an item the view no longer shows is
                // dropped, and so is a null bitmap.
                if (bitmap != null && imageView.getTag() == info) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void loadItemImage(ImageView imageView, AlbumHelper.ImageInfo imageInfo) {
        loadThumbnail(imageView, imageInfo);
    }

    @Override
    public void loadItemImage(ImageView imageView, AlbumHelper.VideoInfo videoInfo) {
        loadThumbnail(imageView, videoInfo);
    }

    @Override
    public void loadBucketItemImage(ImageView imageView, AlbumHelper.BucketInfo bucketInfo) {
        // A folder's thumbnail is its cover, the first item added to it.
        loadThumbnail(imageView, bucketInfo.getCover());
    }

    @Override
    public void onItemPhotoSelectedBoxClicked(boolean isSelected) {
        // The selection changed, so the Done button's count and the folder rows are refreshed.
        updateFinishView();
        mBucketAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemVideoSelectedBoxClicked(boolean isSelected) {
        updateFinishView();
        mBucketAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the media store off the main thread, then shows the folder of everything.
     */
    private class LoadTask extends AsyncTask<Void, Void, List<AlbumHelper.MediaInfo>> {
        @Override
        protected List<AlbumHelper.MediaInfo> doInBackground(Void... params) {
            AlbumHelper helper = new AlbumHelper(AlbumActivity.this);
            // These are bit flags. With both set, both queries run; with only the photo flag, no
            // video query is made and the video list is empty.
            boolean photos = (mMediaType & MediaChooserConstants.CHOOSER_MODE_PHOTO) != 0;
            boolean videos = (mMediaType & MediaChooserConstants.CHOOSER_MODE_VIDEO) != 0;
            return AlbumHelper.merge(photos ? helper.getImages() : Collections.<AlbumHelper.ImageInfo>emptyList(),
                    videos ? helper.getVideos() : Collections.<AlbumHelper.VideoInfo>emptyList());
        }

        @Override
        protected void onPostExecute(List<AlbumHelper.MediaInfo> media) {
            // Results that arrive after the screen has started closing are dropped.
            if (isFinishing()) {
                return;
            }
            mMedia = media;
            List<AlbumHelper.BucketInfo> buckets = AlbumHelper.getBuckets(media,
                    getString(R.string.album_all_media), getString(R.string.album_all_video));
            mBucketAdapter.setBucketList(buckets);
            // With no media at all there are no folders, so the grid stays empty and the title
            // keeps its layout text.
            if (!buckets.isEmpty()) {
                showBucket(buckets.get(0));
            }
        }
    }

    private class MediaAdapter extends BaseAdapter {
        private List<AlbumHelper.MediaInfo> mItems = new ArrayList<>();

        /**
         * The list is stored as given, without copying; showBucket always passes a fresh one.
         */
        void setMedia(List<AlbumHelper.MediaInfo> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep photo and video views in separate recycle pools; each type must
            // match the instanceof branch in getView.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position) instanceof AlbumHelper.VideoInfo ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumHelper.MediaInfo info = mItems.get(position);
            if (info instanceof AlbumHelper.VideoInfo) {
                // A convertView of the other type is not reused; a new view is made instead.
                ItemVideoView view = convertView instanceof ItemVideoView
                        ? (ItemVideoView) convertView : new ItemVideoView(AlbumActivity.this);
                // The video view is told only whether the limit is 1 or less, while the photo view
                // gets the limit itself.
                view.updateView((AlbumHelper.VideoInfo) info, mMaxNumber <= 1, AlbumActivity.this);
                return view;
            }
            ItemPhotoView view = convertView instanceof ItemPhotoView
                    ? (ItemPhotoView) convertView : new ItemPhotoView(AlbumActivity.this);
            view.updateView((AlbumHelper.ImageInfo) info, mMaxNumber, AlbumActivity.this);
            return view;
        }
    }
}
