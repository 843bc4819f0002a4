/*
 * Parsed by Gson from the data object; both fields are null when their keys are missing, so check
 * url before uploading.
 */
package com.ss.android.livechat.chat.net.model;

/**
 * Where to upload one voice file (data of /live_talk/upload_audio_url/); the message then names
 * the audio by id.
 */
public class AudioData {

    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
