/*
 * Base bar that inflates its layout and applies its skin during construction, then passes user
 * actions to a listener set later. The like methods do nothing here, and a bar with a like button
 * overrides them.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the room's bottom bars: inflates getLayout() and hands what the user does to its
 * ChatBarListener.
 */
public abstract class BaseChatBar extends FrameLayout {

    protected ChatBarListener mListener;

    public BaseChatBar(Context context) {
        super(context);
        // Runs from the constructor, before a subclass's own field initializers. getLayout, init
        // and initSkin must therefore not rely on fields the subclass declares.
        init();
        initSkin();
    }

    public BaseChatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initSkin();
    }

    public abstract int getLayout();

    public void init() {
        // Inflates the layout into this bar, so its views become children of the FrameLayout.
        inflate(getContext(), getLayout(), this);
    }

    /**
     * Empty by default; a subclass overrides it to style the views that init created.
     */
    public void initSkin() {
    }

    public void setChatBarListener(ChatBarListener listener) {
        mListener = listener;
    }

    /**
     * A bar without a like button ignores the like calls.
     */
    public void bindLikeIcon(String url) {
    }

    public void updateLikeNum(long num) {
    }

    public void updateLikeColor(boolean animation) {
    }

    public void showOrHideLikeView(boolean show) {
    }

    public interface ChatBarListener {

        /**
         * type 0 camera, 1 album, 2 voice.
         */
        void onClickMenu(int type);

        /**
         * Returns true when the message was taken (shown and sent), false when it was not.
         */
        boolean onSendMessage(String message);

        /**
         * AudioRecodeView calls this with isStart true when recording begins, and with false and
         * the rounded duration once a recording of at least half a second ends.
         */
        void onRecodeVoiceMessage(AudioRecodeView.AudioInfo audioInfo, boolean isStart);

        void onClickShare();

        void onLike();
    }
}
