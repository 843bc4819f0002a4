/*
 * A single-method hook that hands the running upload a FileUploadListener.
 */
package com.ss.android.livechat.fileupload;

/**
 * Told the running upload before it starts sending, so the sender can cancel it.
 */
public interface FileUploadCallBack {

    void setFileUploadListener(FileUploadListener listener);
}
