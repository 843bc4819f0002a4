/*
 * Gson fills id from the data object; it stays null when the key is missing.
 */
package com.ss.android.livechat.chat.net.model;

/**
 * An uploaded image (data of /2/data/upload_image/); the message names it by id.
 */
public class ImageData {

    private String id;

    public String getId() {
        return id;
    }
}
