/*
 * Gson model classes for media metadata, plus a url helper and a progress listener type. The
 * nested classes mirror the JSON nesting, so Gson fills them by field name. Renaming a field
 * breaks parsing of that key, and any level is null when its key is absent.
 */
package com.ss.android.livechat.filedownload;

/**
 * The metadata of downloadable media (Gson, data of the media's url) and the download's listener.
 */
public class FileDownload {

    /**
     * The download url of a file url the metadata gives: surrounding spaces dropped, and a
     * scheme-relative url ("//host/path") made http.
     */
    public static String getUrl(String url) {
        if (url == null) {
            return null;
        }
        // Trimming happens first, so leading spaces do not hide a scheme-relative prefix.
        url = url.trim();
        // Any other url, including one with a scheme, an empty one or a relative path, comes back
        // trimmed but otherwise unchanged.
        return url.startsWith("//") ? "http:" + url : url;
    }

    public interface FileDownloadListener {
        void onProcess(int process);

        void onEnd(boolean success);
    }

    /**
     * A voice file: {"audio_list":{"audio":{"main_url":..., "backup_url":...}}}.
     */
    public static class Audio {
        private AudioList audio_list;

        public AudioList getAudioList() {
            return audio_list;
        }
    }

    public static class AudioList {
        private AudioUrl audio;

        public AudioUrl getAudio() {
            return audio;
        }
    }

    public static class AudioUrl {
        private String main_url;
        private String backup_url;

        public String getMainUrl() {
            return main_url;
        }

        public String getBackupUrl() {
            return backup_url;
        }
    }

    /**
     * A video's metadata; nothing of it is read yet.
     */
    public static class Video {
    }
}
