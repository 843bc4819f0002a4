/*
 * Base for the type-specific body of a chat row, a vertical LinearLayout that is built once and
 * then rebound to many messages. init fixes the mine and reply flags and the long-click listener,
 * then calls initData, initView and initSkin in that order. After that, bind stores each message
 * and has the subclass redraw through update. A message with a link makes the view an ad cell that
 * opens that link.
 */
package com.ss.android.livechat.chat.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.newmedia.app.AdsAppBaseActivity;
import com.ss.android.newmedia.util.AppUtil;

/**
 * The type-specific part of a chat row (image, audio, video, card); the row builds it for a
 * message that is mine or not and plain or quoted as a reply, then binds each message to it.
 */
public abstract class CustomMessageView extends LinearLayout implements View.OnClickListener {

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    // The view the type's own layout goes into; it sits in the row's LinearLayout body.
    protected LinearLayout mCustomRoot;
    protected ChatMessage mMessage;
    protected boolean mIsMineMessage;
    protected boolean mIsReply;
    protected View.OnLongClickListener mOnLongClickListener;

    public CustomMessageView(Context context) {
        this(context, null);
    }

    public CustomMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // By default the type's own layout goes straight into this view; a subclass can point the
        // field at another container instead, since it is protected.
        mCustomRoot = this;
        setOrientation(VERTICAL);
    }

    /**
     * Builds the views once the row knows whose message this is; must run after the view is
     * added to the row's body.
     */
    public void init(boolean isMine, boolean isReply, View.OnLongClickListener longClickListener) {
        mIsMineMessage = isMine;
        mIsReply = isReply;
        mOnLongClickListener = longClickListener;
        // The flags and listener are stored before the hooks run, so every hook can read them. The
        // hooks run in a fixed order: data, then views, then skin.
        initData();
        initView();
        initSkin();
    }

    public void bind(ChatMessage message) {
        mMessage = message;
        // A null message is still stored, but update is skipped, so the views go on showing the
        // previous message while getMessage returns null.
        if (message != null) {
            update();
        }
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initSkin();

    public abstract void update();

    public void showCustomView(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public ChatMessage getMessage() {
        return mMessage;
    }

    // A message carrying a link is an ad cell: a tap opens the link.
    public boolean isAdCell() {
        return mMessage != null && !StringUtils.isEmpty(mMessage.getLink());
    }

    public void openAdCell() {
        if (isAdCell()) {
            // Does nothing when the message has no link. Otherwise the link's scheme is converted
            // where possible before the ads activity starts with it.
            AppUtil.startAdsAppActivity(getContext(), AdsAppBaseActivity.tryConvertScheme(mMessage.getLink()));
        }
    }

    /**
     * Taps do nothing here; a subclass that wants them overrides this.
     */
    @Override
    public void onClick(View v) {
    }
}
