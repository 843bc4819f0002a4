/*
 * Share targets (Share) and dialog actions such as favor, report or thread moderation (Feature)
 * behind one interface, so a ShareType array like the rows of ShareDialogBuilder.ShareTypeSupports
 * can mix both. Every constant is built with zero text, icon and item ids.
 */
package com.ss.android.share;

/**
 * 分享的类型
 */
public interface ShareType {
    /**
     * 默认支持的分享类型
     */
    enum Share implements ShareType {
        WX_TIMELINE (0, 0, 0),
        WX (0, 0, 0),
        QQ (0, 0, 0),
        QZONE(0, 0, 0),
        WEIBO_XL(0, 0, 0),
        WEIBO_TX(0, 0, 0),

        MESSAGE(0, 0, 0),
        MAIL(0, 0, 0),
        LINK(0, 0, 0),
        TEXT(0, 0, 0),
        LINK_COPY(0, 0, 0),

        ALIPAY(0, 0, 0),
        ALIPAY_SHQ(0, 0, 0),
        DINGDING(0, 0, 0);

        /**
         * Public non-final fields on enum constants: each constant is a single shared instance, so
         * a write, e.g. setting QQ.mStatus, is seen by every user of that constant.
         */
        public int mTextResId = 0;
        public int mIconResId = 0;
        public int mItemId = 0;
        public String mIconUrl = "";
        public boolean mStatus = false;

        /**
         * Also resets mStatus and mIconUrl to the same values their initializers already set.
         */
        private Share(int textResId, int iconResId, int itemId) {
            mTextResId = textResId;
            mIconResId = iconResId;
            mItemId = itemId;
            mStatus = false;
            mIconUrl = "";
        }
    }

    /**
     * 默认支持的功能
     */
    enum Feature  implements ShareType {
        MY_UPDATE(0, 0, 0),
        VIEW_PGC(0, 0, 0),
        FAVOR (0, 0, 0),
        NIGHT_THEME (0, 0, 0),
        DISPLAY_SETTING (0, 0, 0),
        REPORT (0, 0, 0),
        SPREAD(0, 0, 0),
        ADD_PGC_DESKTOP(0, 0, 0),

        ASK_BAN_COMMENT(0, 0, 0),//禁止回答
        ASK_ALLOW_COMMENT(0, 0, 0),//开启回答
        ASK_DELETE_ANSWER(0, 0, 0),//删除

        FOLLOW(0, 0, 0),//关注
        UN_FOLLOW(0, 0, 0),//取消关注
        BLACK_USER(0, 0, 0),//拉黑
        UNBLACK_USER(0, 0, 0),//取消黑名单
        DELETE_SELF_POST(0, 0, 0),//删除自身贴
        THREAD_SET_RATE(0, 0, 0),//加精
        THREAD_CANCEL_RATE(0, 0, 0),//取消加精
        THREAD_SET_STAR(0, 0, 0),//置顶
        THREAD_CANCEL_STAR(0, 0, 0),//取消置顶
        THREAD_SET_TOP(0, 0, 0),//顶帖
        THREAD_CANCEL_TOP(0, 0, 0),//取消顶帖
        THREAD_DELETE(0, 0, 0),//删除贴


        DIGDOWN(0, 0, 0),//踩
        DIGUP(0,0,0),//赞
        DISLIKE(0,0,0),//不感兴趣

        FOLLOW_PGC(0, 0, 0),// follow pgc
        EDIT(0,0,0); //编辑

        public int mTextResId = 0;
        public int mIconResId = 0;
        public int mItemId = 0;
        public String mIconUrl = "";
        public boolean mStatus = false;
        /**
         * Only Feature has this field; the constructor does not touch it, so it stays "" until
         * assigned.
         */
        public String mTextStr = "";

        private Feature(int textResId, int iconResId, int itemId) {
            mTextResId = textResId;
            mIconResId = iconResId;
            mItemId = itemId;
            mStatus = false;
            mIconUrl = "";
        }
    }
}
