/*
 * Declares the operations a live chat screen exposes as an MvpView, so a presenter can drive it:
 * set it up from a ChatInfo, switch and mark tabs, show messages, follow state, likes, loading and
 * no-network states, and share or guide dialogs.
 */
package com.ss.android.livechat.mvp.view;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.model.Stream;

public interface ILiveChatActivity extends MvpView {

    void init(ChatInfo chatInfo);

    void changeTab(int position);

    void updateTabDotView(int position, int status, boolean animate);

    void updateFollowStatus(boolean isFollow);

    void showChatMessage(ChatMessage chatMessage);

    void showLiveUnshelveTips(String tips);

    void showConcernGuideDialog();

    void showNoNetView();

    void hideNoNetView();

    void updateStateByStream(Stream stream);

    void updateLikeNum(long numLike);

    void performOtherLike(int num);

    void showLoadingView();

    void hideLoadingView();

    void showLikeAnimation();

    void showShareMenu();
}
