/*
 * Reads one fixed-size window of a file into memory. A caller sets the byte offset and the chunk
 * size, then calls readChunk. Each call opens the file again, skips to the offset and copies up to
 * chunkSize bytes through a 10240-byte buffer, then closes the stream, so no file handle is held
 * between chunks.
 */
package com.ss.android.livechat.fileupload;

import com.bytedance.common.utility.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileReader {

    private static final String TAG = FileReader.class.getSimpleName();
    /**
     * Size of each single read. The last read of a chunk is shortened so the chunk never goes past
     * chunkSize.
     */
    private static final int BUFFER_SIZE = 10240;

    public static final int CHUNK_SIZE_DEFAULT = 512000;

    private File file;
    private int offset;
    private int chunkSize = CHUNK_SIZE_DEFAULT;

    public FileReader(File file) {
        this.file = file;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Returns null when the file is null or missing, and an empty array when the offset is at or
     * past the end. After an IOException it still returns whatever bytes were copied before the
     * failure. Example: with chunkSize 25000, two full reads give 20480 bytes, and the third read
     * asks for only 4520.
     */
    public byte[] readChunk() {
        byte[] mImgBuff = null;
        if (file != null && file.exists()) {
            ByteArrayOutputStream bis = new ByteArrayOutputStream();
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                byte[] buffer = new byte[BUFFER_SIZE];
                int len = 0; //读取到文件尾的标志
                int mUploadOffset = 0;
                if (offset > 0) {
                    // Moves the read start to the chunk's byte position. With offset 0 the stream
                    // already starts at the beginning, so nothing is skipped.
                    in.skip(offset); //拉动文件读取的起始位置
                }
                // Stops at end of file (len -1) or once exactly chunkSize bytes are collected.
                // With the default 512000, that is 50 full 10240-byte reads.
                while (len != -1 && mUploadOffset < chunkSize) {
                    int readSize = buffer.length;
                    if (chunkSize - mUploadOffset < readSize) {
                        readSize = chunkSize - mUploadOffset;
                    }
                    len = in.read(buffer, 0, readSize);
                    if (len > -1) {
                        mUploadOffset += len;
                        bis.write(buffer, 0, len);
                    }
                }
            } catch (IOException e) {
                Logger.e(TAG, "catch", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "catch", e);
                    }
                }
            }
            // Runs after the finally block, so a partial read caused by an IOException is still
            // handed back.
            mImgBuff = bis.toByteArray();
        }
        return mImgBuff;
    }
}
