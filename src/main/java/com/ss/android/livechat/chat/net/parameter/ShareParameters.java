/*
 * Share request parameters: the caller supplies the comment text, platform and shared item id, and
 * build adds them alongside fixed tracking values.
 */
package com.ss.android.livechat.chat.net.parameter;

import com.ss.android.common.util.UrlBuilder;

/**
 * 直播间分享的请求参数
 */

public class ShareParameters extends Parameters {
    private String commentContent;//观点内容
    private String platForm;//分享平台
    private long group_id;//分享观点的id

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setId(long id) {
        this.group_id = id;
    }

    /**
     * The utm values, item_id, aggr_type and share_type are constant; group_id is sent as a
     * decimal string, so setId(42) gives "42".
     */
    public void build(UrlBuilder ub) {
        ub.addParam("text", commentContent);
        ub.addParam("utm_campaign", "client_share");
        ub.addParam("utm_medium", "toutiao_android");
        ub.addParam("utm_source", "sinaweibo");
        ub.addParam("platform", platForm);
        ub.addParam("item_id", "0");
        ub.addParam("group_id", String.valueOf(group_id));
        ub.addParam("aggr_type", "0");
        ub.addParam("share_type", "1");

    }

}
