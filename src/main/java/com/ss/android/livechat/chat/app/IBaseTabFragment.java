/*
 * Contract between the channel pager and each channel page that shows chat messages.
 * ChatTabAdapter configures new pages through setInfo and setOnLongMenuClickListener. The other
 * methods let the host ask a page about its scroll position, data and unread tips, and tell it to
 * load, reset or scroll.
 */
package com.ss.android.livechat.chat.app;

import android.view.View;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.message.widget.BaseMessageView;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.mvp.listener.OnLiveStateChangeListener;
import com.ss.android.livechat.mvp.listener.OnRetrieveChatMsgListener;

import java.util.List;

public interface IBaseTabFragment extends MvpView {

    /**
     * Possible triggerType values passed to handleRefreshClick.
     */
    public static final int TRIGGER_TYPE_CLICK_OTHER = 0x00;
    public static final int TRIGGER_TYPE_CLICK_TITLE = 0x01;

    /**
     * In ListBaseFragment this is true when the list can no longer scroll down.
     */
    public boolean isBottom();

    public void refresh();

    public boolean request(boolean showLoadingView, boolean isNewPoll);

    public List<ChatMessage> getData();

    /**
     * ChatTabAdapter passes the ChatInfo background type as liveType.
     */
    public void setInfo(long liveId, ChatInfo.Channel channel, int liveType);

    public View getStubView();

    public void resetView();

    public void backToBottom(boolean isBottom);

    public void setMsgRetrieveListener(OnRetrieveChatMsgListener onRetrieveListener);

    public void setNoNetTipViewContainer(View noNetTipView);

    public void jumpToAnchorPos(List<ChatMessage> currData);

    public void setLiveStateChangeListener(OnLiveStateChangeListener listener);

    public boolean hasMsgsPollByOtherChannel();

    public void onSetAsPrimaryPage();

    public void handleRefreshClick(int triggerType);

    public void showLastMessage();

    public int getChannelId();

    public long getLiveId();

    public boolean isNeedFirstRefresh();

    public String getChannelName();

    /**
     * ListBaseFragment returns null here when it has no presenter.
     */
    public String getUnreadMsgTip();

    public boolean isShowMsgTip();

    public void updateLoadingState(int state);

    public void showLoadingHeader(boolean isShow);

    public void setOnLongMenuClickListener(BaseMessageView.OnLongMenuClickListener onLongMenuClickListener);

    public boolean isReady();

    public void setOnScrollListener(IOnScrollListener listener);


    /**
     * Lets a listener receive a page once that page reports it is ready, with the page as the
     * argument.
     */
    public interface OnReadyListener {
        public void onReady(IBaseTabFragment fragment);
    }

}
