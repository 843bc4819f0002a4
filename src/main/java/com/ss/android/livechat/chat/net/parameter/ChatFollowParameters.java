/*
 * Supplies the query of the follow request: build adds live_id and the follow flag.
 */
package com.ss.android.livechat.chat.net.parameter;

import com.ss.android.common.util.UrlBuilder;

/**
 * 关注/取消关注直播间的请求参数
 */
public class ChatFollowParameters extends Parameters {

    private long liveId;
    private boolean follow;

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    /**
     * true to follow the room, false to stop following it.
     */
    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    @Override
    public void build(UrlBuilder ub) {
        ub.addParam("live_id", liveId);
        // The flag is sent as 1 or 0, not as true or false; for example, setFollow(false) adds
        // follow=0.
        ub.addParam("follow", follow ? 1 : 0);
    }
}
