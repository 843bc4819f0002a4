/*
 * Keeps picked photos and videos in pick order, and finds, removes or filters them. Lookups by
 * path go through each attachment's hasPath, so a video matches by either its video path or its
 * cover path. Type filters use getAttachmentType or instanceof. The getter returns the live list,
 * so changes callers make to it show here.
 */
package com.ss.android.livechat.media.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What the user picked, photos and videos, in the order picked.
 */
public class MediaAttachmentList implements Serializable {

    private List<MediaAttachment> mMediaAttachments = new ArrayList<>();

    public List<MediaAttachment> getMediaAttachments() {
        return mMediaAttachments;
    }

    public int size() {
        return mMediaAttachments.size();
    }

    public void clear() {
        mMediaAttachments.clear();
    }

    public void clearVideo() {
        removeType(MediaAttachment.TYPE_VIDEO);
    }

    public void clearImage() {
        removeType(MediaAttachment.TYPE_IMAGE);
    }

    /**
     * Removes through the iterator so the list can shrink during the walk; calling List.remove
     * inside a for-each loop would throw ConcurrentModificationException.
     */
    private void removeType(int type) {
        for (Iterator<MediaAttachment> it = mMediaAttachments.iterator(); it.hasNext(); ) {
            if (it.next().getAttachmentType() == type) {
                it.remove();
            }
        }
    }

    /**
     * The position of the attachment of the file at path, or -1.
     */
    public int indexOf(String path) {
        // Returns the first match, so when two attachments match the same path only the earlier
        // one is found.
        for (int i = 0; i < mMediaAttachments.size(); i++) {
            if (mMediaAttachments.get(i).hasPath(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the attachment of the file at path and returns it; null when there is none.
     */
    public MediaAttachment remove(String path) {
        int index = indexOf(path);
        // Removing by index keeps the remaining attachments in pick order.
        return index >= 0 ? mMediaAttachments.remove(index) : null;
    }

    /**
     * The picked photos, as a new list.
     */
    public ImageAttachmentList getImageAttachmentList() {
        ImageAttachmentList list = new ImageAttachmentList();
        for (MediaAttachment attachment : mMediaAttachments) {
            // Filters by class rather than by getAttachmentType; the new list holds the same
            // attachment objects as this one.
            if (attachment instanceof ImageAttachment) {
                list.getImageAttachments().add((ImageAttachment) attachment);
            }
        }
        return list;
    }

    /**
     * The picked video (at most one is picked); null when there is none.
     */
    public VideoAttachment getVideoAttachment() {
        for (MediaAttachment attachment : mMediaAttachments) {
            if (attachment instanceof VideoAttachment) {
                return (VideoAttachment) attachment;
            }
        }
        return null;
    }
}
