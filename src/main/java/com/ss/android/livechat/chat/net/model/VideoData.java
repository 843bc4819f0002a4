/*
 * Parsed by Gson. chunk is 0 both when the server sends 0 and when the key is missing, and either
 * way it means the client's default size.
 */
package com.ss.android.livechat.chat.net.model;

/**
 * Where to upload one video (data of /live_talk/upload_video_url/) and in chunks of how many bytes
 * (0: the client's default).
 */
public class VideoData {

    private String id;
    private String url;
    private int chunk;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getChunk() {
        return chunk;
    }
}
