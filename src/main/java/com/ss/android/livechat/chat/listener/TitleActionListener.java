/*
 * Callbacks for the title's back, back-to-live, share and follow actions; follow passes a boolean
 * flag.
 */
package com.ss.android.livechat.chat.listener;

public interface TitleActionListener extends ActionListener{
    public void onClickBack();

    public void onClickBackToLive();

    public void onClickShare();

    public void onClickFollow(boolean follow);
}
