/*
 * Lets a caller stop an upload in progress; FileUpload implements it.
 */
package com.ss.android.livechat.fileupload;

public interface FileUploadListener {
    //取消发送
    void cancel();
}
