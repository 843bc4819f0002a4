/*
 * Holds the room description the server sends, parsed by key into this class and its nested types.
 * Only status, status text, participant count and followed have setters, so later updates to those
 * can be applied to the same object. Background carries one section per header kind, and
 * background_type picks which one to read. Leaders refer to roles by code, and Role maps that code
 * to a display name. Only Channel is Parcelable, so a tab can travel in an Intent or Bundle.
 */
package com.ss.android.livechat.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

import java.util.List;

/**
 * The live room as /live_talk/info/ describes it (Gson, keys are the field names). Times are epoch
 * seconds, the refresh interval is in seconds; status 1 not started, 2 live, 3 ended.
 */
public class ChatInfo {

    /**
     * One of the status codes listed above. setStatus lets a later answer replace it, for example
     * 2 becoming 3 when the live ends.
     */
    private int status;
    private String status_display;
    private long participated;
    private int refresh_interval;
    private String start_time;
    private String title;
    private boolean followed;
    /**
     * Public, unlike the other fields, so code can read it directly; Gson still fills it from the
     * group_id key.
     */
    public long group_id;
    /**
     * 1 star, 2 match, 3 live video, 4 simple: which part of background the header shows.
     */
    private int background_type;
    private Background background;
    /**
     * Gson leaves a list null when its key is missing, so check for null before iterating. The
     * same holds for leaders, roles and like_icons.
     */
    private List<Channel> channels;
    private List<Leader> leaders;
    /**
     * Look up a leader's role code in this list to get the role's display name.
     */
    private List<Role> roles;
    private Share share;
    /**
     * The images a like flies up as.
     */
    private List<String> like_icons;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDisplay() {
        return status_display;
    }

    public void setStatusDisplay(String statusDisplay) {
        this.status_display = statusDisplay;
    }

    public long getParticipated() {
        return participated;
    }

    public void setParticipated(long participated) {
        this.participated = participated;
    }

    public int getRefreshInterval() {
        return refresh_interval;
    }

    public String getStartTime() {
        return start_time;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public int getBackgroundType() {
        return background_type;
    }

    public Background getBackground() {
        return background;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public List<Leader> getLeaders() {
        return leaders;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public Share getShare() {
        return share;
    }

    public List<String> getLikeIcons() {
        return like_icons;
    }

    /**
     * A tab of the room: ids 1 and 2 are native chat lists, any other id is a web page at
     * config.url.
     */
    public static class Channel implements Parcelable {
        private int id;
        private String name;
        private Config config;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Config getConfig() {
            return config;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the flags are 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only id, name and config.url cross the Parcel. The writes here must stay in the same
            // order as the reads in CREATOR.
            dest.writeInt(id);
            dest.writeString(name);
            // A null config is written as a null string, which the reader turns back into a null
            // config.
            dest.writeString(config != null ? config.url : null);
        }

        public static final Creator<Channel> CREATOR = new Creator<Channel>() {
            @Override
            public Channel createFromParcel(Parcel source) {
                Channel channel = new Channel();
                channel.id = source.readInt();
                channel.name = source.readString();
                String url = source.readString();
                // A config is rebuilt only when a url came through. A channel sent with a config
                // whose url was null therefore comes back with no config at all.
                if (url != null) {
                    channel.config = new Config();
                    channel.config.url = url;
                }
                return channel;
            }

            @Override
            public Channel[] newArray(int size) {
                // The entries start as null; createFromParcel supplies the filled ones.
                return new Channel[size];
            }
        };
    }

    /**
     * The page a web channel shows, that is, a channel whose id is neither 1 nor 2.
     */
    public static class Config {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * background_type selects the section: 1 star, 2 match, 3 video, 4 simple. That value names
     * the section the header reads.
     */
    public static class Background {
        private Star star;
        private Match match;
        private Video video;
        private Simple simple;

        public Star getStar() {
            return star;
        }

        public Match getMatch() {
            return match;
        }

        public Video getVideo() {
            return video;
        }

        public Simple getSimple() {
            return simple;
        }
    }

    /**
     * Header data of a star room (background_type 1): one icon image and a list of cover images.
     */
    public static class Star {
        private String name;
        private String title;
        private String open_url;
        private List<Image> covers;
        private Image icon;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getOpenUrl() {
            return open_url;
        }

        public List<Image> getCovers() {
            return covers;
        }

        public Image getIcon() {
            return icon;
        }
    }

    /**
     * Header data of a match room (background_type 2): two teams, covers, and the match's videos
     * by kind.
     */
    public static class Match {
        private String sub_title;
        private Team team1;
        private Team team2;
        private List<Image> covers;
        private MatchVideo match_video;

        public String getSubTitle() {
            return sub_title;
        }

        public Team getTeam1() {
            return team1;
        }

        public Team getTeam2() {
            return team2;
        }

        public List<Image> getCovers() {
            return covers;
        }

        public MatchVideo getMatchVideo() {
            return match_video;
        }
    }

    /**
     * One side of a match. score is 0 when the key is missing, because Gson leaves an int at its
     * default.
     */
    public static class Team {
        private String name;
        private String url;
        private Image icon;
        private int score;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public Image getIcon() {
            return icon;
        }

        public int getScore() {
            return score;
        }
    }

    /**
     * Header data of a live video room (background_type 3). live_id is kept as a string, not a
     * number.
     */
    public static class Video {
        private List<Image> covers;
        private String live_id;
        /**
         * Not 0 when the ended live can be watched again.
         */
        private int play_back;
        private String open_url;

        public List<Image> getCovers() {
            return covers;
        }

        public String getLiveID() {
            return live_id;
        }

        public int getPlayBack() {
            return play_back;
        }

        public String getOpenUrl() {
            return open_url;
        }
    }

    /**
     * Header data of a simple room (background_type 4), which has nothing but covers.
     */
    public static class Simple {
        private List<Image> covers;

        public List<Image> getCovers() {
            return covers;
        }
    }

    /**
     * A user who hosts the room, with the code of his role in roles.
     */
    public static class Leader {
        private long uid;
        private int role;

        public long getUid() {
            return uid;
        }

        public int getRole() {
            return role;
        }
    }

    /**
     * Maps a role code, as Leader.role uses it, to its display name.
     */
    public static class Role {
        private int role;
        private String name;

        public int getRole() {
            return role;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The room's share content: image, title, summary and url, all kept as sent.
     */
    public static class Share {
        private String image;
        private String title;
        private String summary;
        private String url;

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getUrl() {
            return url;
        }
    }
}
