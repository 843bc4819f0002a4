/*
 * Holds, in one shared instance, the media a user has picked for sending: a single
 * MediaAttachmentList of image and video attachments plus a flag for sending images at original
 * quality. Callers add attachments from album entries, ready-made image or video attachments, or
 * whole image lists, and remove them by path. The list is recreated on demand if it was set to
 * null, so the getter never hands back null. The send-original flag can be pushed onto every
 * selected image or pulled back from them, which keeps the flag and the per-image state in step.
 */
package com.ss.android.livechat.media;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.media.album.AlbumHelper;
import com.ss.android.livechat.media.model.ImageAttachment;
import com.ss.android.livechat.media.model.ImageAttachmentList;
import com.ss.android.livechat.media.model.MediaAttachment;
import com.ss.android.livechat.media.model.MediaAttachmentList;
import com.ss.android.livechat.media.model.VideoAttachment;

/**
 * 媒体信息管理
 */
public class MediaInfoManager {

    private static final String TAG = MediaInfoManager.class.getSimpleName();

    /**
     * Created lazily by getInstance under the class lock; all callers share its list and flag.
     */
    private static MediaInfoManager instance;

    private MediaInfoManager() {

    }

    public static synchronized MediaInfoManager getInstance() {
        if (instance == null) {
            instance = new MediaInfoManager();
        }
        return instance;
    }


    /**
     * Shared selection; setSelectedMediaAttachmentList can replace it or set it to null, so most
     * methods reach it through getSelectedMediaAttachmentList.
     */
    private MediaAttachmentList mSelectedMediaAttachmentList = new MediaAttachmentList();

    /**
     * 是否发送原图
     */
    private boolean mSendOriginal;

    /**
     * 初始化
     */
    public void init() {
        // Resets only the send-original flag; the selected list is left as it is, so clear is
        // needed as well for a fresh selection.
        mSendOriginal = false;
    }

    public void clear() {
        // The field can hold null after setSelectedMediaAttachmentList(null), hence the check
        // instead of the lazy getter.
        if (mSelectedMediaAttachmentList != null) {
            mSelectedMediaAttachmentList.clear();
        }
        Logger.d(TAG, "clear");
    }

    public void clearVideo() {
        if (mSelectedMediaAttachmentList != null) {
            mSelectedMediaAttachmentList.clearVideo();
        }
    }

    public void clearImage() {
        if (mSelectedMediaAttachmentList != null) {
            mSelectedMediaAttachmentList.clearImage();
        }
    }

    /**
     * Copies the album entry's display path, width and height into a new image attachment and
     * appends it to the selection.
     */
    public void addImageAttachment(AlbumHelper.ImageInfo imageInfo) {
        ImageAttachment picAttachment = new ImageAttachment();
        picAttachment.setOriginImageUri(imageInfo.getShowImagePath());
        picAttachment.setWidth(imageInfo.getImageWidth());
        picAttachment.setHeight(imageInfo.getImageHeight());
        getSelectedMediaAttachmentList().getMediaAttachments().add(picAttachment);
    }

    public void addImageAttachment(ImageAttachment imageAttachment) {
        if (null == imageAttachment) {
            return;
        }
        getSelectedMediaAttachmentList().getMediaAttachments().add(imageAttachment);
    }

    public void addImageAttachment(ImageAttachmentList picAttachmentList) {
        if (null == picAttachmentList) {
            return;
        }
        // Appends every attachment of the given list; a null list is ignored.
        getSelectedMediaAttachmentList().getMediaAttachments().addAll(picAttachmentList.getImageAttachments());
    }

    public void addVideoAttachment(VideoAttachment videoAttachment) {
        if (null == videoAttachment) {
            return;
        }
        getSelectedMediaAttachmentList().getMediaAttachments().add(videoAttachment);
    }

    /**
     * Matching by path is left to MediaAttachmentList.remove, and whatever it reports as removed
     * is returned.
     */
    public MediaAttachment removeAttachment(String path) {
        return getSelectedMediaAttachmentList().remove(path);
    }

    public void setSelectedMediaAttachmentList(MediaAttachmentList mediaAttachmentList) {
        mSelectedMediaAttachmentList = mediaAttachmentList;
    }

    /**
     * Replaces a null list with an empty one, so callers can chain on the result.
     */
    public MediaAttachmentList getSelectedMediaAttachmentList() {
        if (mSelectedMediaAttachmentList == null) {
            mSelectedMediaAttachmentList = new MediaAttachmentList();
        }
        return mSelectedMediaAttachmentList;
    }

    /**
     * 是否选择原图
     *
     * @return true 选择原图，false压缩过的图
     */
    public boolean isSendOriginal() {
        return mSendOriginal;
    }

    /**
     * 设置发送原图状态
     *
     * @param sendOriginal 发送原图状态。true 选择原图， false压缩过的图
     */
    public void setSendOriginal(boolean sendOriginal) {
        mSendOriginal = sendOriginal;
    }

    /**
     * 根据发送原图结果，更新图片的发送原图状态
     */
    public void updateSelectedPicSendOriginalStatus() {
        // Copies the global flag onto each selected image; getInstance here is this same
        // singleton.
        for (ImageAttachment picAttachment : getSelectedMediaAttachmentList().getImageAttachmentList().getImageAttachments()) {
            picAttachment.setSendOriginal(getInstance().isSendOriginal());
        }
    }

    /**
     * 通过选择图片的发送原图状态所有和更新原图发送的发送状态
     */
    public void updatePicSendOriginalStatusBySelectedPics() {
        // Sets the global flag to true as soon as one selected image is marked original; it never
        // sets it back to false, so an earlier true survives when no image is marked.
        for (ImageAttachment picAttachment : getSelectedMediaAttachmentList().getImageAttachmentList().getImageAttachments()) {
            if (picAttachment.isSendOriginal()) {
                mSendOriginal = true;
                break;
            }
        }
    }
}
