/*
 * Holds the live room id for the chat info request and writes it as the live_id parameter.
 */
package com.ss.android.livechat.chat.net.parameter;

import com.ss.android.common.util.UrlBuilder;

/**
 * 获取直播间信息的参数
 */
public class ChatInfoParameters extends Parameters {

    private long liveId;

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    @Override
    public void build(UrlBuilder ub) {
        ub.addParam("live_id", liveId);
    }

}
