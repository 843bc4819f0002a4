/*
 * Image attachment model holding the picked file's path, its pixel size and the send-original
 * choice; the same path serves both for matching in hasPath and as the file to send.
 */
package com.ss.android.livechat.media.model;

import android.text.TextUtils;

/**
 * A picked photo: where it lies, its size in pixels and whether the original is to be sent.
 */
public class ImageAttachment extends MediaAttachment {

    private String mOriginImageUri;
    private int mWidth;
    private int mHeight;
    private boolean mSendOriginal;

    @Override
    public int getAttachmentType() {
        return TYPE_IMAGE;
    }

    @Override
    boolean hasPath(String path) {
        // TextUtils.equals treats two nulls as equal, so an attachment with no path matches a null
        // query.
        return TextUtils.equals(mOriginImageUri, path);
    }

    public String getOriginImageUri() {
        return mOriginImageUri;
    }

    public void setOriginImageUri(String originImageUri) {
        mOriginImageUri = originImageUri;
    }

    /**
     * The file that is sent: the photo as picked, since no smaller copy is made of it.
     */
    public String getOutPutPicPath() {
        return mOriginImageUri;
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

    public boolean isSendOriginal() {
        return mSendOriginal;
    }

    public void setSendOriginal(boolean sendOriginal) {
        mSendOriginal = sendOriginal;
    }
}
