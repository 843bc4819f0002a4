/*
 * File helpers that never throw on null input. The string versions treat a null or empty path as
 * missing and return false or 0. Deletion walks directories depth first.
 */
package com.ss.android.livechat.utils;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File checks and clean-up for the chat's local media (a different class from the utility
 * library's io.FileUtils).
 */
public class FileUtils {

    /**
     * Whether the path names an existing file or directory; false for null or empty.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Whether the path names an existing regular file.
     */
    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean doesExisted(File file) {
        return file != null && file.exists();
    }

    /**
     * Length in bytes, 0 when the file is missing.
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // isFile is used, so a directory also gives 0.
        return file.isFile() ? file.length() : 0;
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static boolean deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // listFiles gives null on an I/O error; the children are then skipped and the delete
            // below fails for a non-empty directory.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete removes only empty directories. Their
                    // results are ignored, so a failed child shows up only as a false from the
                    // parent's delete.
                    deleteFiles(child);
                }
            }
        }
        // The result is true only if this file or directory itself was removed.
        return file.delete();
    }

    public static boolean deleteFiles(String path) {
        return !TextUtils.isEmpty(path) && deleteFiles(new File(path));
    }

    /**
     * Creates the missing directories above the file.
     */
    public static boolean makesureParentExist(File file) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        // True when there is no parent (a bare file name) or it is already a directory. Otherwise
        // it is the result of creating the whole chain.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                // Exceptions from close are swallowed, so callers can call this in finally blocks
                // without another try.
                stream.close();
            } catch (IOException e) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
