/*
 * Chat list tab that inflates fragment_chat. On every resume it stores the current time in
 * milliseconds as the tab's enter time in ChatInfoDataManager.
 */
package com.ss.android.livechat.chat.app;

import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;

public class ChatFragment extends ListBaseFragment {

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatInfoDataManager.getInstance().setEnterTabTime(System.currentTimeMillis());
    }
}
