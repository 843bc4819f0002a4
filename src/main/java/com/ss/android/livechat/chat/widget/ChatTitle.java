/*
 * Abstract title bar for a chat room. Every constructor runs the same setup: the subclass layout
 * is inflated into this frame, then initView runs and then initSkin, so both hooks can find the
 * inflated views. update keeps the last non-null room info. canRefreshLivingStatus lets subclasses
 * redraw only when the room's status has changed since the last check.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ss.android.livechat.chat.model.ChatInfo;

/**
 * Base of the room's title bars: inflates getLayout(), then looks its views up and styles them;
 * update shows a room's info and remembers its status.
 */
public abstract class ChatTitle extends FrameLayout {

    protected ChatInfo mChatInfo;
    /**
     * This starts at 0, so a first info whose status is 0 does not count as a change.
     */
    private int mCurrentStatus;

    public ChatTitle(Context context) {
        super(context);
        init();
    }

    public ChatTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), getLayout(), this);
        initView();
        initSkin();
    }

    protected abstract int getLayout();

    protected void initView() {
    }

    protected void initSkin() {
    }

    public void update(ChatInfo info) {
        if (info != null) {
            mChatInfo = info;
        }
    }

    /**
     * True when the info's status differs from the one last shown, which it then becomes.
     */
    protected boolean canRefreshLivingStatus(ChatInfo info) {
        if (info == null || info.getStatus() == mCurrentStatus) {
            return false;
        }
        mCurrentStatus = info.getStatus();
        return true;
    }
}
