/*
 * Holds picked photos in a list that callers fill and read through the getter, which hands out the
 * list itself rather than a copy.
 */
package com.ss.android.livechat.media.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picked photos in the order they were picked.
 */
public class ImageAttachmentList implements Serializable {

    private List<ImageAttachment> mImageAttachments = new ArrayList<>();

    public List<ImageAttachment> getImageAttachments() {
        return mImageAttachments;
    }

    public int size() {
        return mImageAttachments.size();
    }
}
