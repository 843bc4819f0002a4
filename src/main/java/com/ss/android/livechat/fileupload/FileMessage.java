/*
 * A plain mutable holder for one chunked upload, with no checks. Each setter stores its value as
 * given, so the strings stay null and the chunk size stays 0 until a caller sets them.
 */
package com.ss.android.livechat.fileupload;

/**
 * One file to upload in chunks: the local path, the upload url and id the server gave, and the
 * chunk size in bytes (0: FileReader's default).
 */
public class FileMessage {

    private String mPath;
    private String mType;
    private String mId;
    private String mUrl;
    private int mChunk;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getChunk() {
        return mChunk;
    }

    public void setChunk(int chunk) {
        mChunk = chunk;
    }
}
