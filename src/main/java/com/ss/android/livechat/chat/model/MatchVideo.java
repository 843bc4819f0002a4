/*
 * Gson fills each kind by its key. A kind the answer leaves out is null, and so is a missing
 * sources list, so callers check both levels before picking a source.
 */
package com.ss.android.livechat.chat.model;

import java.util.List;

/**
 * The videos of a match room (Gson): the live, its highlights and the replay, each offered by one
 * or more sources.
 */
public class MatchVideo {

    private MatchVideoObject live;
    private MatchVideoObject collection;
    private MatchVideoObject playback;

    public MatchVideoObject getLive() {
        return live;
    }

    public MatchVideoObject getCollection() {
        return collection;
    }

    public MatchVideoObject getPlayback() {
        return playback;
    }

    public static class MatchVideoObject {
        private String name;
        /**
         * Public as well as returned by getSources; both give the same list object, so a change
         * through one shows through the other.
         */
        public List<SourceItem> sources;

        public String getName() {
            return name;
        }

        public List<SourceItem> getSources() {
            return sources;
        }
    }

    public static class SourceItem {
        private String name;
        private String open_url;

        public String getName() {
            return name;
        }

        public String getOpenUrl() {
            return open_url;
        }
    }
}
