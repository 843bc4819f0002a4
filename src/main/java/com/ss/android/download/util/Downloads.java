/*
 * Constants shared by the provider and its readers: the authority and content uri of the download
 * table, its column names, status codes and visibility, plus range tests on status codes. The
 * tests go by ranges, so any code from 200 to 299 counts as success and 400 to 599 as error. The
 * pending, running, paused and waiting codes (190 to 196) are neither, so isStatusCompleted is
 * false for them.
 */
package com.ss.android.download.util;

import android.net.Uri;

/**
 * The download table of DownloadProvider: its uri, columns, statuses and visibilities.
 */
public final class Downloads {

    /**
     * Private, so no instance can be made; only the nested constants are used.
     */
    private Downloads() {
    }

    public static final class Impl {
        public static final String AUTHORITY = "com.ss.android.livechat.downloads";
        /**
         * Single-row uris append the row id to this, as in CONTENT_URI/7.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

        public static final String _ID = "_id";
        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_MIME_TYPE = "mimetype";
        /** The path of the file, once known. */
        public static final String _DATA = "_data";
        /** The request headers, as a JSON object. */
        public static final String COLUMN_HEADERS = "headers";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_VISIBILITY = "visibility";
        public static final String COLUMN_TOTAL_BYTES = "total_bytes";
        public static final String COLUMN_CURRENT_BYTES = "current_bytes";

        public static final int STATUS_PENDING = 190;
        public static final int STATUS_RUNNING = 192;
        public static final int STATUS_PAUSED_BY_APP = 193;
        public static final int STATUS_WAITING_TO_RETRY = 194;
        public static final int STATUS_WAITING_FOR_NETWORK = 195;
        public static final int STATUS_QUEUED_FOR_WIFI = 196;
        public static final int STATUS_SUCCESS = 200;
        public static final int STATUS_HTTP_DATA_ERROR = 495;

        /** Shown while running and when complete. */
        public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;

        public static boolean isStatusSuccess(int status) {
            return status >= 200 && status < 300;
        }

        public static boolean isStatusError(int status) {
            return status >= 400 && status < 600;
        }

        public static boolean isStatusCompleted(int status) {
            return isStatusSuccess(status) || isStatusError(status);
        }
    }
}
