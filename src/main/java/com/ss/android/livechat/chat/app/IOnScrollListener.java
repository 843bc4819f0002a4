package com.ss.android.livechat.chat.app;

/**
 * Callback for scroll changes of a chat list.
 */
public interface IOnScrollListener {

    /**
     * Called when the content is scrolled.
     *
     * @param isBottom        content is scrolled to bottom.
     */
    public void onScroll(boolean isBottom);
}
