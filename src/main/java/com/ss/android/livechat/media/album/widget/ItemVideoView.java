/*
 * Grid cell that shows one local video with its cover, duration and a tick box, and lets the user
 * pick it into MediaInfoManager's shared selection, which accepts at most one video. updateView
 * binds the video, stores the ItemVideoAgent used to load the cover and report tick changes, and
 * checks file size, duration and format. Unusable videos get an overlay and lose the tick box. The
 * cell is its own click listener for both the tick region and the overlay, and onClick tells them
 * apart by view id, either toggling the selection or explaining why the video cannot be used.
 */
package com.ss.android.livechat.media.album.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.livechat.R;
import com.ss.android.livechat.media.MediaInfoManager;
import com.ss.android.livechat.media.album.AlbumHelper;
import com.ss.android.livechat.media.model.MediaAttachmentList;
import com.ss.android.livechat.media.model.VideoAttachment;
import com.ss.android.livechat.utils.FileUtils;
import com.ss.android.livechat.utils.UiUtils;

public class ItemVideoView extends ImageSquareGrideViewItem implements View.OnClickListener {
    private Context mContext;
    private ImageView mVideoCover;
    private ImageView mImageSelectedBg;
    private ImageView mItemDisableBg;
    private TextView mDuration;
    private TextView mSelectIcon;
    private View mSelectClickRegion;
    private ImageView mVideoIcon;
    /**
     * Set only by a bind with a non-empty video path; onClick reads it, so clicks act on the most
     * recent such bind.
     */
    private AlbumHelper.VideoInfo mVideoInfo;
    /**
     * Kept so onClick can report tick changes; may be null, in which case nothing is reported.
     */
    private ItemVideoAgent mItemVideoAgent;

    public interface ItemVideoAgent{
        void loadItemImage(ImageView imageView, AlbumHelper.VideoInfo videoInfo);
        void onItemVideoSelectedBoxClicked(boolean isSelected);
    }

    public ItemVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ItemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemVideoView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_video_album_gridview, this, true);
        mVideoCover = (ImageView) findViewById(R.id.video_album_grideview_item_image);
        mImageSelectedBg = (ImageView) findViewById(R.id.video_album_grideview_item_image_select_cover);
        mItemDisableBg = (ImageView) findViewById(R.id.video_album_grideview_item_disable_bg);
        mSelectIcon = (TextView) findViewById(R.id.video_album_grideview_item_select);
        mSelectClickRegion = findViewById(R.id.video_album_grideview_item_select_click_region);
        mVideoIcon = (ImageView) findViewById(R.id.video_album_gridview_item_vedio_icon);
        mDuration = (TextView) findViewById(R.id.video_album_gridview_item_duration);

        initSkin();
    }

    @SuppressWarnings("deprecation")
    private void initSkin(){
        mSelectIcon.setTextColor(getResources().getColor(R.color.ssxinzi1));
        mSelectIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.hookicon_photo_normal));
        mVideoIcon.setImageDrawable(getResources().getDrawable(R.drawable.chatroom_video));
    }
    /**
     * Single mode comes from the caller here rather than from a count limit. A null video or empty
     * path leaves only the loading placeholder and keeps the previously bound video and agent.
     */
    public void updateView(AlbumHelper.VideoInfo videoInfo, boolean isSingleMode, ItemVideoAgent itemVideoAgent){
        mVideoCover.setImageDrawable(getResources().getDrawable(R.drawable.image_loading));
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getVideoPath())){
            return;
        }
        mVideoInfo = videoInfo;
        mItemVideoAgent = itemVideoAgent;
        if (mItemVideoAgent != null){
            mItemVideoAgent.loadItemImage(mVideoCover, mVideoInfo);
        }
        mDuration.setText(AlbumHelper.getFormatedDuration(videoInfo.getDuration()));
        // Set in both modes, so a selected video stays marked even when the tick is hidden.
        mImageSelectedBg.setVisibility(videoInfo.isSelect() ? View.VISIBLE : View.GONE);
        if (isSingleMode){
            mSelectIcon.setVisibility(View.GONE);
            mSelectClickRegion.setOnClickListener(null);
        }else{
            mSelectIcon.setVisibility(View.VISIBLE);
            mSelectClickRegion.setOnClickListener(this);
            setSelectState(mSelectIcon, videoInfo.isSelect(), videoInfo.getShowImagePath());

        }
        // Limits: size 250 MB, duration at least 3000 ms
        if(FileUtils.getFileSize(mVideoInfo.getVideoPath()) > 262144000L || mVideoInfo.getDuration() > 2147483647L || mVideoInfo.getDuration() < 3000L || !AlbumHelper.isVideoFormatSupported(mVideoInfo.getVideoPath())) {
            // Any one failed check disables the cell, so a 2000 ms clip is disabled however small
            // its file. Hiding the tick here overrides the visible tick set just above in multi
            // mode, and the overlay sends its taps to onClick for an explanation.
            mItemDisableBg.setVisibility(View.VISIBLE);
            mItemDisableBg.setOnClickListener(this);
            mSelectIcon.setVisibility(View.GONE);
        } else {
            // A recycled cell may have been disabled before, so the overlay and its listener are
            // cleared.
            mItemDisableBg.setVisibility(View.GONE);
            mItemDisableBg.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the tick region and the disabled overlay use this listener; the view id picks the
        // branch.
        int id = v.getId();
        if (id == R.id.video_album_grideview_item_select_click_region){
            // A video deleted since the album was read only gets a toast, and its selection is
            // left as it was.
            if (!FileUtils.isFileExist(mVideoInfo.getVideoPath())){
                UiUtils.showToast(mContext, R.string.album_image_delete, Toast.LENGTH_SHORT);
            }else{
                // At most one video can be selected: a new pick is accepted only while no video
                // attachment exists, otherwise the limit toast shows.
                VideoAttachment videoAttachment = MediaInfoManager.getInstance().getSelectedMediaAttachmentList().getVideoAttachment();
                if (mVideoInfo.isSelect()){
                    mVideoInfo.setSelect(mVideoInfo.isSelect() ? false : true);
                    MediaInfoManager.getInstance().removeAttachment(mVideoInfo.getVideoPath());
                    setSelectState(mSelectIcon, mVideoInfo.isSelect(), mVideoInfo.getShowImagePath());
                    mImageSelectedBg.setVisibility(mVideoInfo.isSelect() ? View.VISIBLE : View.GONE);
                    if (mItemVideoAgent != null){
                        mItemVideoAgent.onItemVideoSelectedBoxClicked(false);
                    }
                }else{
                    if (videoAttachment == null) {
                        mVideoInfo.setSelect(!mVideoInfo.isSelect());
                        // Builds the attachment from the video info and adds it before
                        // setSelectState, which shows the pressed tick only once the path is found
                        // in the selected list.
                        VideoAttachment attachment = VideoAttachment.createVideoAttachment(mVideoInfo);
                        MediaInfoManager.getInstance().addVideoAttachment(attachment);
                        setSelectState(mSelectIcon, mVideoInfo.isSelect(), mVideoInfo.getShowImagePath());
                        mImageSelectedBg.setVisibility(mVideoInfo.isSelect() ? View.VISIBLE : View.GONE);
                        if (mItemVideoAgent != null){
                            mItemVideoAgent.onItemVideoSelectedBoxClicked(true);
                        }
                    } else {
                        showMaxNumberLimitMessage();
                    }
                }
            }
        } else if (id == R.id.video_album_grideview_item_disable_bg){
            // Only the first failed check is reported, in this order: a 300 MB clip of 2000 ms
            // gets the size message, not the duration one. If no check fails, the tap is consumed
            // with no message.
            if(FileUtils.getFileSize(mVideoInfo.getVideoPath()) > 262144000L || mVideoInfo.getDuration() > 2147483647L) {
                UiUtils.showToastInCenter(mContext, R.string.album_upload_video_size_too_large, Toast.LENGTH_SHORT);
            }else if (!AlbumHelper.isVideoFormatSupported(mVideoInfo.getVideoPath())){
                UiUtils.showToastInCenter(mContext, R.string.album_upload_video_type_unsupported, Toast.LENGTH_SHORT);
            }else if (mVideoInfo.getDuration() < 3000L){
                UiUtils.showToastInCenter(mContext, R.string.album_upload_video_duration_too_short, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Shows the pressed tick only when the flag says selected and the path is present in
     * MediaInfoManager's list; otherwise the normal tick. The text is cleared in both cases, so
     * the index found is only a presence check.
     */
    private void setSelectState(TextView textView, boolean isSelect, String path) {
        MediaAttachmentList mediaAttachmentList = MediaInfoManager.getInstance().getSelectedMediaAttachmentList();
        int number = mediaAttachmentList.indexOf(path);
        @SuppressWarnings("deprecation")
        Drawable drawable = null;
        if (isSelect && number >= 0){
            textView.setText("");
            drawable = getResources().getDrawable(R.drawable.hookicon_photo_pressed);
            textView.setBackgroundDrawable(drawable);
        }else{
            textView.setText("");
            drawable = getResources().getDrawable(R.drawable.hookicon_photo_normal);
            textView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Fixed message with no count filled in, since the select branch allows only one video.
     */
    private void showMaxNumberLimitMessage(){
        UiUtils.showToast(mContext, R.string.video_album_max_message, Toast.LENGTH_SHORT);
    }
}
