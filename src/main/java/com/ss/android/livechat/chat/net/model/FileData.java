package com.ss.android.livechat.chat.net.model;

/**
 * The result type of a plain file upload, which the upload center does not offer (it answers
 * null).
 */
public class FileData {
}
