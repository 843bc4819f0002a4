/*
 * Base for picked media: subclasses report TYPE_IMAGE or TYPE_VIDEO and say whether they match a
 * file path, which MediaAttachmentList uses to find them.
 */
package com.ss.android.livechat.media.model;

/**
 * A picked photo or video.
 */
public abstract class MediaAttachment extends Attachment {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public abstract int getAttachmentType();

    /**
     * Whether this attachment is the file at path.
     */
    abstract boolean hasPath(String path);
}
