/*
 * Parsed by Gson. A missing key leaves message null, which does not equal "success".
 */
package com.ss.android.livechat.chat.net.model;

/**
 * The answer of a file upload url: {"message":"success"} when the server took the file.
 */
public class MediaResponseData {

    private String message;

    public String getMessage() {
        return message;
    }
}
