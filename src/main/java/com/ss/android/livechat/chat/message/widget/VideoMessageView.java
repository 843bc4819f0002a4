/*
 * Shows a video chat message as a cover picture with a play icon and a duration label, inflated
 * into mCustomRoot. Tapping the layout starts VideoActivity. update clears the cover and sizes it
 * from the video's cover Image. It then either decodes a thumbnail from the local file on a
 * background AsyncTask or loads the cover Image, and shows the formatted length. When the task
 * finishes it checks that the view still shows the same video before setting the bitmap. Playback
 * prefers the local file, falls back to the remote URL, and logs a play event whenever the message
 * has a video, even if neither source is usable.
 */
package com.ss.android.livechat.chat.message.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.utils.ChatHelper;
import com.ss.android.livechat.chat.utils.ModelAdapterHelper;
import com.ss.android.livechat.media.ThumbnailHelper;
import com.ss.android.livechat.media.album.AlbumHelper;
import com.ss.android.livechat.media.app.VideoActivity;
import com.ss.android.livechat.media.model.VideoAttachment;
import com.ss.android.livechat.utils.EventHelper;
import com.ss.android.livechat.utils.FileUtils;

/**
 * 视频消息
 */
public class VideoMessageView extends BaseImageMessageView {

    private AsyncImageView mCover;
    private ImageView mIcon;
    private TextView mDuration;

    public VideoMessageView(Context context) {
        super(context);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        showCustomView(true);

        // attachToRoot is true, so the layout becomes a child of mCustomRoot and the findViewById
        // calls below reach its views.
        mLayoutInflater.inflate(R.layout.message_video_view, mCustomRoot, true);
        mCover = (AsyncImageView) findViewById(R.id.message_video_view_cover);
        mIcon = (ImageView) findViewById(R.id.message_video_view_icon);
        mDuration = (TextView) findViewById(R.id.message_video_view_duration);

        // The click and long-click handlers go on the layout's root; onClick matches this same id
        // to start playback.
        findViewById(R.id.message_video_view).setOnClickListener(this);
        findViewById(R.id.message_video_view).setOnLongClickListener(mOnLongClickListener);
    }

    @Override
    protected void initSkin() {
        mIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_play_video));
        mCover.setPlaceHolderImage(R.color.ssxinmian2);
        ChatHelper.setColorFilter(mCover);
        UIUtils.setViewBackgroundWithPadding(mDuration, R.drawable.video_time_background);
        mDuration.setTextColor(getResources().getColor(R.color.ssxinzi12));
    }

    @Override
    public void update() {
        // Resets the cover first; if the message has no video the view keeps its current
        // visibility and nothing else is bound.
        mCover.setUrl(null);
        if (mMessage.getVideo() != null) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }

            Image cover = mMessage.getVideo().getCover();
            if (cover != null) {
                updateImageSize(cover, mCover);

                if (FileUtils.exists(cover.local_uri)) {
                    // The path travels in the task's field, so execute is called with no arguments
                    // and doInBackground ignores params.
                    new LoadVideoCoverPicTask(cover.local_uri).execute();
                } else {
                    mCover.setImage(cover);
                }
            }

            updateDurationAndSize(mMessage.getVideo().getLength(), mMessage.getVideo().getSize());
        }
    }

    private class LoadVideoCoverPicTask extends AsyncTask<String, Void, Bitmap> {
        private String videoPath;
        public LoadVideoCoverPicTask(String videoPath) {
            this.videoPath = videoPath;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            return ThumbnailHelper.getVideoThumbnail(videoPath);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Sets the bitmap only if it decoded, is not recycled, and the message's cover still
            // has the decoded path. A bound message that changed during decoding therefore does
            // not get another video's frame.
            if (!(result == null || result.isRecycled())
                    && mMessage != null && mMessage.getVideo() != null
                    && (mMessage.getVideo().getCover() != null)
                    && videoPath.equals(mMessage.getVideo().getCover().local_uri)) {
                mCover.setImageBitmap(result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.message_video_view) {
            startPlay();
        }
    }

    private void updateDurationAndSize(double duration, long size) {
        if (mDuration != null) {
            // The length is treated as seconds and turned into milliseconds, e.g. 12.5 gives 12500
            // passed to getFormatedDuration.
            mDuration.setText(AlbumHelper.getFormatedDuration((long)(1000 * duration)));
        }
    }

    private void startPlay() {
        if (mMessage != null && mMessage.getVideo() != null) {
            String localUrl = mMessage.getVideo().getLocalPath();
            // An existing local file is played through an attachment built from the whole message.
            // Otherwise a bare attachment carries only the remote URL, and with neither nothing is
            // started.
            if (FileUtils.exists(localUrl)) {
                VideoAttachment attachment = ModelAdapterHelper.getVideoAttachment(mMessage);
                startPlay(attachment);
            } else if (!TextUtils.isEmpty(mMessage.getVideo().getUrl())) {
                VideoAttachment attachment = new VideoAttachment();
                attachment.setVideoPath(mMessage.getVideo().getUrl());
                startPlay(attachment);
            }

            EventHelper.onEvent(getContext(), "livecell", "video_play", 0, 1);
        }
    }

    private void startPlay(VideoAttachment attachment) {
        Intent intent = new Intent(getContext(), VideoActivity.class);
        intent.putExtra("extra_tag_in_out_anim", false);
        // The cast selects the Parcelable overload of putExtra; it throws ClassCastException
        // unless VideoAttachment is Parcelable.
        intent.putExtra("video_preview_attachment", (Parcelable) attachment);
        getContext().startActivity(intent);
    }
}
