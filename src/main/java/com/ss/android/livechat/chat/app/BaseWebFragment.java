/*
 * Abstract base for chat tabs that show a web page instead of a message list. setInfo turns the
 * channel's configured URL into fragment arguments, adding a night suffix when night mode is on.
 * onActivityCreated restores the live id and channel, sets the web view's bottom margin to the
 * chat header height and registers with MessageBus. onTitleStatusChanged then overwrites that
 * margin from events until onDestroy unregisters. The list-oriented parts of IBaseTabFragment
 * return fixed values or do nothing.
 */
package com.ss.android.livechat.chat.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.event.TitleStatusChangedEvent;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.message.widget.BaseMessageView;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.utils.ChatHelper;
import com.ss.android.livechat.mvp.listener.OnLiveStateChangeListener;
import com.ss.android.livechat.mvp.listener.OnRetrieveChatMsgListener;
import com.ss.android.livechat.mvp.presenter.ChatWebChannelPresenter;
import com.ss.android.livechat.mvp.view.ChatMvpWebFragment;
import com.ss.android.messagebus.MessageBus;
import com.ss.android.messagebus.Subscriber;

import java.util.List;

public abstract class BaseWebFragment extends ChatMvpWebFragment<ChatWebChannelPresenter> implements IBaseTabFragment {
    private static final String TAG = BaseWebFragment.class.getSimpleName();

    protected long mLiveId;
    protected int mLiveType;
    protected ChatInfo.Channel mChannel;
    protected WeakHandler mHandler = new WeakHandler(this);

    private boolean mIsVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("extra_live_id", mLiveId);
        outState.putParcelable("extra_chnnel", mChannel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back the keys written by onSaveInstanceState, keeping setInfo's values when a
            // key is absent.
            mLiveId = savedInstanceState.getLong("extra_live_id", mLiveId);
            if (savedInstanceState.containsKey("extra_chnnel")) {
                mChannel = savedInstanceState.getParcelable("extra_chnnel");
            }
        }
        // The cast requires the web view's parent to be a RelativeLayout; other LayoutParams types
        // throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebview.getLayoutParams();
        // Reserves the chat header height below the page; requestLayout applies the changed
        // params.
        layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.chat_header_height);
        mWebview.requestLayout();
        // Registered here and unregistered in onDestroy, so title events arrive only between these
        // two points.
        MessageBus.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setInfo(long Id, ChatInfo.Channel channel, int liveType) {
        mLiveId = Id;
        mChannel = channel;
        mLiveType = liveType;

        // the page url is passed on through the fragment arguments
        if(mChannel != null && mChannel.getConfig() != null){
            // Runs only when both the channel and its config exist; otherwise any arguments set
            // earlier stay unchanged.
            Bundle bundle = new Bundle();
            String url = mChannel.getConfig().getUrl();

            if (ChatHelper.isNightModeToggled()) {
                // Appends a fragment marker, so a configured URL "page.html" becomes
                // "page.html#night".
                url += "#night";
            }

            bundle.putString("bundle_url", url);
            // These flags turn off the toolbar and the web-view title and turn on day/night
            // styling.
            bundle.putBoolean("show_toolbar", false);
            bundle.putBoolean("bundle_user_webview_title", false);
            bundle.putBoolean("bundle_use_day_night", true);

            // setArguments replaces the whole bundle, so arguments set before this call are lost.
            setArguments(bundle);
            Logger.d(TAG, "tab url:" + url);
        }
    }

    @Override
    public void handleRefreshClick(int triggerType) {
        if (isViewValid()) {
            showLastMessage();
        }
    }

    @Override
    public boolean isNeedFirstRefresh() {
        return false;
    }


    public long getLiveId() {
        return mLiveId;
    }

    public int getChannelId() {
        return mChannel != null ? mChannel.getId() : 0;
    }

    public String getChannelName() {
        return mChannel != null ? mChannel.getName() : null;
    }

    @Override
    public void setMsgRetrieveListener(OnRetrieveChatMsgListener listener) {
        if (getPresenter() != null) {
            getPresenter().setMsgRetrieveListener(listener);
        }
    }

    @Override
    public void setLiveStateChangeListener(OnLiveStateChangeListener listener) {
        if (getPresenter() != null) {
            getPresenter().setLiveStateChangeListener(listener);
        }
    }

    @Override
    public boolean isReady() {
        return isViewValid();
    }

    @Override
    public boolean request(boolean refresh, boolean silentIfExist) {
        return true;
    }

    @NonNull
    @Override
    protected ChatWebChannelPresenter createPresenter(Context context) {
        return new ChatWebChannelPresenter(context);
    }

    @Override
    public boolean isShowMsgTip() {
        return false;
    }

    @Override
    public String getUnreadMsgTip() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, pairing the register call in onActivityCreated.
        MessageBus.getInstance().unregister(this);
    }

    @Override
    public void onSetAsPrimaryPage() {
        if (getPresenter() != null) {
            getPresenter().onSetAsPrimaryPage();
        }
    }

    @Override
    public void backToBottom(boolean clear) {

    }

    @Override
    public View getStubView() {
        // The web view serves as the stub view.
        return mWebview;
    }

    @Override
    public List<ChatMessage> getData() {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public void setOnLongMenuClickListener(BaseMessageView.OnLongMenuClickListener onLongMenuClickListener) {

    }

    @Subscriber
    public void onTitleStatusChanged(TitleStatusChangedEvent callBack) {
        // A null event is ignored. Otherwise the event's bottomMargin replaces the margin set in
        // onActivityCreated and the view is laid out again.
        if (callBack == null) {
            return;
        }
        boolean isClosed = callBack.isClosed;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebview.getLayoutParams();
        layoutParams.bottomMargin = callBack.bottomMargin;
        mWebview.requestLayout();
    }

    @Override
    public boolean hasMsgsPollByOtherChannel() {
        return false;
    }

    @Override
    public void setOnScrollListener(IOnScrollListener onScrollListener) {

    }

    @Override
    public void resetView() {

    }

    @Override
    public void setNoNetTipViewContainer(View noNetTipViewContainer) {

    }

}
