/*
 * Holds one chat message both as the stream's data and as client-side state for sending and
 * playback. The nested Audio, Video, Profile, Media and Article bodies are filled according to the
 * message type, and reply nests a whole quoted ChatMessage. ChatMessageView reads these fields to
 * bind a row and flips needSend and sending when it queues a locally built message. The card
 * bodies and several sender fields have only getters, so they get their values from parsing.
 */
package com.ss.android.livechat.chat.message.model;

import com.ss.android.image.Image;

/**
 * A chat message as the stream carries it (Gson, keys are the field names); time is epoch seconds
 * as a string. The transient flags belong to this client only and are never sent or parsed.
 */
public class ChatMessage extends BaseChatMessage {

    /**
     * Optional text shown above the type's own body; the row hides its text line when this is null
     * or empty.
     */
    private String text;
    private Image image;
    private Audio audio;
    private Video video;
    /**
     * The quoted message is itself a full ChatMessage; when it is null, the row fills no quoted
     * part even if its view type has room for one.
     */
    private ChatMessage reply;
    private long uid;
    private String user_name;
    private String user_pic;
    private String role;
    private String time;
    private String tag;
    private int user_vip;
    private String link;
    private String open_url;
    /**
     * Like state has setters but no getters in this class; Gson still writes both fields whenever
     * the message is serialised.
     */
    private boolean liked;
    private int like_count;
    private Profile profile;
    private Media media;
    private Article article;

    /**
     * Marks a locally composed message that must still reach the server; ChatMessageView.send
     * clears it before queueing, so a message is queued at most once even if its row is bound
     * repeatedly.
     */
    private transient boolean needSend;
    /**
     * Set by ChatMessageView.send when the job is queued; nothing in this class clears it again.
     */
    private transient boolean sending;
    private transient boolean playing;
    /**
     * Records that the row has been displayed; note that its accessors are named hasShown and
     * setHasShow.
     */
    private transient boolean shown;

    /**
     * The id and type setters live here because the base class exposes only getters, which lets
     * client code fill in a message it builds itself.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setMessageType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public ChatMessage getReply() {
        return reply;
    }

    public void setReply(ChatMessage reply) {
        this.reply = reply;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String userName) {
        this.user_name = userName;
    }

    public String getUserPic() {
        return user_pic;
    }

    public void setUserPic(String userPic) {
        this.user_pic = userPic;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public int getUserVip() {
        return user_vip;
    }

    public String getLink() {
        return link;
    }

    public String getOpenUrl() {
        return open_url;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikeCount(int likeCount) {
        this.like_count = likeCount;
    }

    public Profile getProfile() {
        return profile;
    }

    public Media getMedia() {
        return media;
    }

    public Article getArticle() {
        return article;
    }

    public boolean isNeedSend() {
        return needSend;
    }

    public void setNeedSend(boolean needSend) {
        this.needSend = needSend;
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean hasShown() {
        return shown;
    }

    public void setHasShow(boolean shown) {
        this.shown = shown;
    }

    /**
     * A voice message: url is where its metadata (the file's main and backup urls) is fetched;
     * length is in seconds. local_path is the recorded file on this device.
     */
    public static class Audio {
        private String id;
        private String url;
        /**
         * Has a setter, so the client can point a recording made on this device at its file before
         * the message is sent.
         */
        private String local_path;
        /**
         * Kept as a double so fractional durations such as 2.5 seconds survive parsing.
         */
        private double length;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getLocalPath() {
            return local_path;
        }

        public void setLocalPath(String localPath) {
            this.local_path = localPath;
        }

        public double getLength() {
            return length;
        }

        public void setLength(double length) {
            this.length = length;
        }
    }

    /**
     * A short video: url plays it, cover is its first frame, length is in seconds and size in
     * bytes.
     */
    public static class Video {
        private String url;
        private String local_path;
        private double length;
        /**
         * A long, so byte counts above the int limit of about 2 GB still fit.
         */
        private long size;
        /**
         * The cover has a setter, so a locally recorded video can carry its own frame before it is
         * uploaded.
         */
        private Image cover;

        public String getUrl() {
            return url;
        }

        public String getLocalPath() {
            return local_path;
        }

        public void setLocalPath(String localPath) {
            this.local_path = localPath;
        }

        public double getLength() {
            return length;
        }

        public void setLength(double length) {
            this.length = length;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public Image getCover() {
            return cover;
        }

        public void setCover(Image cover) {
            this.cover = cover;
        }
    }

    /**
     * A user's card.
     */
    public static class Profile {
        /**
         * The card fields have only getters, so a profile card (type 5) gets its values solely
         * from Gson parsing.
         */
        private String id;
        private String name;
        private String icon;
        private String summary;
        private int vip;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getSummary() {
            return summary;
        }

        public int getVip() {
            return vip;
        }
    }

    /**
     * A media account's card.
     */
    public static class Media {
        /**
         * Same shape as Profile but without vip; read-only and filled by parsing for type 6.
         */
        private String id;
        private String name;
        private String icon;
        private String summary;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getSummary() {
            return summary;
        }
    }

    /**
     * An article's card with the icon and name of its source.
     */
    public static class Article {
        /**
         * Read-only and filled by parsing for type 7; the source getters keep the snake_case wire
         * names rather than camel case.
         */
        private String id;
        private String title;
        private String icon;
        private String source_icon;
        private String source_name;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getSource_icon() {
            return source_icon;
        }

        public String getSource_name() {
            return source_name;
        }
    }
}
