/*
 * Request parameters for liking a live room; build sends only live_id, taken from the last
 * setLiveId call, or 0 if never set.
 */
package com.ss.android.livechat.chat.net.parameter;

import com.ss.android.common.util.UrlBuilder;

/**
 * 直播间点赞的请求参数
 */

public class ChatLikeParameters extends Parameters {

    private long live_id;
    private int like_count;

    public void setLiveId(long mid) {
        live_id = mid;
    }

    public void build(UrlBuilder ub) {
        ub.addParam("live_id", live_id);
    }

}
