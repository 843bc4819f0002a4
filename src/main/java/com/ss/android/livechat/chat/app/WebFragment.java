/*
 * Web-based chat tab that leaves BaseWebFragment's list callbacks as no-ops and always reports it
 * is not at the bottom. refresh delegates to refreshWeb, and each resume records the current time
 * as the tab entry time.
 */
package com.ss.android.livechat.chat.app;

import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;

import java.util.List;

public class WebFragment extends BaseWebFragment {

    @Override
    public boolean isBottom() {
        return false;
    }

    @Override
    public void showLastMessage() {

    }

    @Override
    public void jumpToAnchorPos(List<ChatMessage> data) {

    }

    @Override
    public void refresh() {
        refreshWeb();
    }

    @Override
    public void updateLoadingState(int state) {

    }

    @Override
    public void showLoadingHeader(boolean isShow) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so every return to this tab resets the entry time.
        ChatInfoDataManager.getInstance().setEnterTabTime(System.currentTimeMillis());
    }
}
