/*
 * Uploads the file named in a FileMessage to that message's URL, one chunk per POST, and reports
 * progress to an optional listener. upload runs on the calling thread. It sizes the chunks, reads
 * each one with FileReader at offset index × chunkSize, and sends it with a content-range header.
 * It moves to the next chunk only when the JSON reply has message "success". Three failures in a
 * row, whether a bad reply or an exception, abort the upload. cancel clears isNeedSend and aborts
 * the request held in mRequestHolder, which every postData call receives.
 */
package com.ss.android.livechat.fileupload;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.http.IRequestHolder;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.HeaderElement;
import com.ss.android.http.legacy.ParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FileUpload implements FileUploadListener {
    private static final String TAG = FileUpload.class.getSimpleName();
    /**
     * Counted against mRetry, the number of failures since the last successful chunk. A success
     * resets it to 0.
     */
    private static final int MAX_RETRY_TIME = 3;
    private Context mContext;
    private FileMessage mFileMessage;
    private String mPath;
    private String mUrl;
    private File mFile;
    private FileReader mFileReader;
    public static final String TYPE_FILE = "file";
    public static final String TYPE_VIDEO = "video";
    private UploadProcessListener mUploadProcessListener;
    /**
     * Passed to every postData call. cancel aborts any non-null holder it finds here.
     */
    private IRequestHolder[] mRequestHolder = new IRequestHolder[1];
    /**
     * Checked before each chunk. Once cancel clears it, the loop stops, and a later upload call on
     * this instance sends nothing.
     */
    private boolean isNeedSend = true;
    private int mRetry;

    public FileUpload(Context context, FileMessage fileMessage) {
        this.mContext = context;
        mFileMessage = fileMessage;
    }

    /**
     * Returns false for an empty path or URL, a missing file, or a third consecutive failure.
     * Returns true after the last chunk succeeds or when the loop ends through cancel. A
     * zero-length file gives 0 chunks, so nothing is posted and progress jumps to 100.
     */
    public boolean upload() {
        boolean ret = false;
        mPath = mFileMessage.getPath();
        mUrl = mFileMessage.getUrl();
        if (TextUtils.isEmpty(mPath) || TextUtils.isEmpty(mUrl)) {
            return ret;
        }
        mFile = new File(mPath);
        if (mFile == null || !mFile.exists()) {
            return ret;
        }
        setProcess(UploadProcessListener.GETURL);
        mFileReader = new FileReader(mFile);
        int mOffset = 0;
        int chunkSize = mFileMessage.getChunk();
        // A chunk size of 0 in the message means unset, so the reader's 512000-byte default is
        // used.
        if (chunkSize == 0) {
            chunkSize = FileReader.CHUNK_SIZE_DEFAULT;
        }
        mFileReader.setChunkSize(chunkSize);
        int chunkCount = calculateChunkCount(mFile, chunkSize);
        Map<String, String> params = new HashMap<>();

        List<Header> header = new ArrayList<>();
        while (isNeedSend && mOffset < chunkCount) { //isNeedSend为false时终止发送任务
            boolean isCompleted = false;
            if (mOffset + 1 == chunkCount) { //文件最后一块
                isCompleted = true;
            }
            // A failed chunk leaves mOffset unchanged, so the next pass rereads and resends the
            // same byte range.
            int offset = mOffset * chunkSize;
            mFileReader.setOffset(offset);
            // Spreads 0–80 percent across the chunks after the earlier GETURL value of 20.
            // Example: with 4 chunks it reports 20, 40, 60, 80, then 100 after the loop.
            int process = (mOffset + 1) * 80 / chunkCount;
            setProcess(process);
            byte[] data = mFileReader.readChunk();
            header.clear();
            // 续传断点
            buildHeader(header, "content-range", "bytes " + offset + "-" + (data.length + offset - 1) + "/" + mFile.length());
            try {
                String str = NetworkUtils.postData(data.length, mUrl, "file", data, mFile.getName(), params, mRequestHolder, header.toArray(new Header[header.size()]));
                JSONObject json = new JSONObject(str);
                String message = json.optString("message");
                // Any other message, including a missing one (optString gives ""), counts as a
                // failure.
                if ("success".equals(message)) {
                    mOffset++;
                    mRetry = 0;
                    if (isCompleted) {
                        Logger.d(TAG, "upload file success:" + mPath);
                    }
                } else {
                    mRetry++;
                    if (mRetry >= MAX_RETRY_TIME) {
                        Logger.d(TAG, "upload file failed:" + mPath);
                        return false;
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "catch", e);
                // Exceptions from the network call or JSON parsing use the same retry budget as a
                // non-success reply.
                mRetry++;
                if (mRetry >= MAX_RETRY_TIME) {
                    Logger.d(TAG, "upload file failed:" + mPath);
                    return false;
                }
            }
        }
        setProcess(100);
        return true;
    }

    /**
     * Rounds up so the final short chunk is counted, and returns 0 for an empty file. Example:
     * 1200000 / 512000 = 2.34, which rounds up to 3.
     */
    private static int calculateChunkCount(File file, int chunkSize) {
        long totalSize = file.length();
        int chunks = 0;

        if (totalSize == 0) {
            return chunks;
        }

        chunks = (int) Math.ceil((double) totalSize / chunkSize);
        if (chunks < 1) {
            chunks = 1;
        }

        return chunks;
    }

    /**
     * Wraps a name/value pair as a Header with no parsed elements, for postData's header array.
     */
    private void buildHeader(List<Header> list, final String name, final String value) {
        list.add(new Header() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return new HeaderElement[0];
            }
        });
    }


    /**
     * Does nothing when no listener is set.
     */
    private void setProcess(int process) {
        if (mUploadProcessListener != null) {
            mUploadProcessListener.onProcess(process);
        }
    }

    public void setUploadProcessListener(UploadProcessListener uploadProcessListener) {
        this.mUploadProcessListener = uploadProcessListener;
    }

    /**
     * Stops the send loop before its next chunk and aborts the request in progress, ignoring any
     * error from abort. If the abort makes postData throw, upload counts one failure, then leaves
     * the loop and returns true unless that was the third failure in a row.
     */
    @Override
    public void cancel() {
        isNeedSend = false;
        for (int i = 0; i < mRequestHolder.length; i++) {
            if (mRequestHolder[i] != null) {
                try {
                    mRequestHolder[i].abort();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Receives progress from 0 to 100. upload reports GETURL (20) before the first chunk,
     * per-chunk values up to 80, then 100 at the end.
     */
    public interface UploadProcessListener {
        int START = 0;
        int GETURL = 20;
        int END = 100;

        void onProcess(int process);
    }
}
