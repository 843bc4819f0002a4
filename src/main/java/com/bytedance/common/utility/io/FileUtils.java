/*
 * Copies an input stream into a file, creating the folder first, and closes the stream on every
 * path.
 */
package com.bytedance.common.utility.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Writes the stream into dir/name, creating dir when needed, and closes the stream.
     * Returns whether the whole stream was written.
     */
    public static boolean saveInputStream(InputStream is, String dir, String name) {
        if (is == null || dir == null || name == null) {
            return false;
        }
        File folder = new File(dir);
        // An existing folder is used as it is; if it is missing and can't be made, the stream is
        // still closed before returning false.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            closeQuietly(is);
            return false;
        }
        File file = new File(folder, name);
        OutputStream os = null;
        try {
            // An existing file with that name is overwritten.
            os = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            // Copies in 8 KB chunks until read signals the end with -1.
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            // Leave no partial file behind
            closeQuietly(os);
            // Cleared so the finally block doesn't close it a second time.
            os = null;
            file.delete();
            return false;
        } finally {
            closeQuietly(os);
            // The input stream is closed on success and failure alike, so the caller must not
            // reuse it.
            closeQuietly(is);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
