/*
 * Grid cell that shows one local photo and lets the user tick it into the shared selection held by
 * MediaInfoManager. A host binds it through updateView with the photo, the maximum number of
 * photos allowed and an ItemPhotoAgent that loads the thumbnail and hears about tick changes. With
 * a maximum of 1 or less the tick box is hidden. Otherwise a click on the tick region adds or
 * removes the photo in MediaInfoManager, keeps the photo's own select flag in step, and redraws
 * the tick and selected cover. Photos marked invalid get an overlay that swallows taps.
 */
package com.ss.android.livechat.media.album.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.livechat.R;
import com.ss.android.livechat.media.MediaInfoManager;
import com.ss.android.livechat.media.album.AlbumHelper;
import com.ss.android.livechat.media.model.ImageAttachmentList;
import com.ss.android.livechat.media.model.MediaAttachmentList;
import com.ss.android.livechat.utils.FileUtils;
import com.ss.android.livechat.utils.UiUtils;

/**
 * Grid item showing a local photo in the album.
 */
public class ItemPhotoView extends ImageSquareGrideViewItem {

    private Context mContext;
    /**
     * Defaults to 1, so a cell never bound with a photo counts as single mode.
     */
    private int mMaxPicNumber = 1;

    private ImageView mImage;
    private ImageView mImageSelectedBg;
    private ImageView mItemDisableBg;
    private TextView mSelectIcon;
    private View mSelectClickRegion;
    /**
     * Last photo bound; the tick listener reads this field at click time rather than the argument
     * passed to updateView.
     */
    private AlbumHelper.ImageInfo mImageInfo;

    public interface ItemPhotoAgent{
        void loadItemImage(ImageView imageView, AlbumHelper.ImageInfo imageInfo);

        void onItemPhotoSelectedBoxClicked(boolean isSelected);
    }

    public ItemPhotoView(Context context) {
        super(context);
        init(context);
    }

    public ItemPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors, so the layout is inflated and skinned the same way
     * whichever one the framework uses.
     */
    private void init(Context context) {
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_album_photo_gridview, this, true);
        mImage = (ImageView) findViewById(R.id.photo_album_grideview_item_image);
        mImageSelectedBg = (ImageView) findViewById(R.id.photo_album_grideview_item_image_select_cover);
        mItemDisableBg = (ImageView) findViewById(R.id.photo_album_grideview_item_disable_bg);
        mSelectIcon = (TextView) findViewById(R.id.photo_album_grideview_item_select);
        mSelectClickRegion = findViewById(R.id.photo_album_grideview_item_select_click_region);

        initSkin();
    }

    @SuppressWarnings("deprecation")
    private void initSkin() {
        mSelectIcon.setTextColor(getResources().getColor(R.color.ssxinzi1));
        mSelectIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.hookicon_photo_normal));
    }

    /**
     * The loading placeholder goes in first so a recycled cell does not flash its previous photo;
     * a null photo stops there and leaves the stored photo, limit and tick state unchanged.
     */
    public void updateView(AlbumHelper.ImageInfo imageInfo, int maxNumber, final ItemPhotoAgent itemPhotoAgent){
        mImage.setImageDrawable(getResources().getDrawable(R.drawable.image_loading));
        if(imageInfo != null) {
            mImageInfo = imageInfo;
            mMaxPicNumber = maxNumber;
            if(itemPhotoAgent != null) {
                itemPhotoAgent.loadItemImage(mImage, mImageInfo);
            }
            if(isSingleMode()) {
                mSelectIcon.setVisibility(View.GONE);
                mSelectClickRegion.setOnClickListener(null);
            } else {
                mSelectIcon.setVisibility(View.VISIBLE);
                mSelectClickRegion.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A photo deleted since the album was read only produces a toast, and its
                        // selection is left as it was.
                        if (!FileUtils.isFileExist(mImageInfo.getShowImagePath())){
                            UiUtils.showToast(mContext, R.string.album_image_delete, Toast.LENGTH_SHORT);
                        }else{
                            // Counts only selected images, so a selected video does not use up the
                            // photo limit.
                            ImageAttachmentList attachmentList = MediaInfoManager.getInstance().getSelectedMediaAttachmentList().getImageAttachmentList();
                            if (mImageInfo.isSelect()){
                                mImageInfo.setSelect(mImageInfo.isSelect() ? false : true);
                                MediaInfoManager.getInstance().removeAttachment(mImageInfo.getShowImagePath());
                                setSelectState(mSelectIcon, mImageInfo.isSelect(), mImageInfo.getShowImagePath());
                                mImageSelectedBg.setVisibility(mImageInfo.isSelect() ? View.VISIBLE : View.GONE);
                                if (itemPhotoAgent != null){
                                    itemPhotoAgent.onItemPhotoSelectedBoxClicked(false);
                                }
                            }else{
                                // With a limit of 9 and 9 photos already chosen, 9 < 9 fails and
                                // the limit toast shows instead.
                                if(attachmentList.size() < mMaxPicNumber) {
                                    mImageInfo.setSelect(!mImageInfo.isSelect());
                                    // The attachment is added before setSelectState runs, because
                                    // the tick shows pressed only once the path is found in the
                                    // selected list.
                                    MediaInfoManager.getInstance().addImageAttachment(mImageInfo);
                                    setSelectState(mSelectIcon, mImageInfo.isSelect(), mImageInfo.getShowImagePath());
                                    mImageSelectedBg.setVisibility(mImageInfo.isSelect() ? View.VISIBLE : View.GONE);
                                    if (itemPhotoAgent != null){
                                        itemPhotoAgent.onItemPhotoSelectedBoxClicked(true);
                                    }
                                } else {
                                    showMaxNumberLimitMessage();
                                }
                            }
                        }
                    }
                });
                // Sets the tick for this bind; single mode skips it since the tick is hidden
                // there.
                setSelectState(mSelectIcon, mImageInfo.isSelect(), mImageInfo.getShowImagePath());
            }
            // Set in both modes, so a selected photo stays marked even when its tick is hidden.
            mImageSelectedBg.setVisibility(mImageInfo.isSelect() ? View.VISIBLE : View.GONE);
            // A recycled cell may have been invalid before, so a valid photo clears both the
            // overlay and its listener.
            if(imageInfo.isValid()) {
                mItemDisableBg.setVisibility(View.GONE);
                mItemDisableBg.setOnClickListener(null);
            } else {
                mItemDisableBg.setVisibility(View.VISIBLE);
                mItemDisableBg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 防止用户点击穿透事件触发了底层的点击事件
                    }
                });
            }
        }
    }

    /**
     * Protected so a subclass can redefine single mode; a limit of 0 or below also counts as
     * single.
     */
    protected boolean isSingleMode(){
        return mMaxPicNumber <= 1;
    }

    /**
     * Shows the pressed tick only when the flag says selected and the path is present in
     * MediaInfoManager's list; any other case shows the normal tick. The text is cleared either
     * way, so the index found serves only as a presence check.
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
     * Fills the current mMaxPicNumber into the string, e.g. a limit of 9 shows 9 in the message.
     */
    private void showMaxNumberLimitMessage() {
        UiUtils.showToast(mContext, String.format(mContext.getString(R.string.album_max_message), mMaxPicNumber), Toast.LENGTH_SHORT);
    }

}
