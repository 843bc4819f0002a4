/*
 * Base for channel pages that show chat messages in a list with a load-history header and a
 * no-network view. Messages flow from a ChatChannelPresenter into the ChatListAdapter built in
 * onViewCreated; subclasses supply the layout, which must contain list_view. Idle scrolling drives
 * loading. Stopping at the top, when there are more rows than fit and the page is visible, shows
 * the header and asks the presenter for history once until jumpToAnchorPos clears mIsRefreshing.
 * Stopping at the bottom notifies mOnScrollListener and shows cached messages. When the view is
 * destroyed, adapter data is saved to TabDataManager per channel, and isNeedFirstRefresh is true
 * only when both that store and the adapter are empty.
 */
package com.ss.android.livechat.chat.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.news.base.ui.NoDataView;
import com.ss.android.article.news.base.ui.NoDataViewFactory;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.view.ScrollDownLayout;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.utils.AudioPlayManager;
import com.ss.android.livechat.chat.widget.TopAutoRefreshHeader;
import com.ss.android.livechat.mvp.presenter.ChatChannelPresenter;
import com.ss.android.livechat.mvp.view.InternalListView;
import com.ss.android.livechat.utils.UiUtils;
import com.ss.android.livechat.utils.Utils;

import java.util.List;

public abstract class ListBaseFragment extends BaseTabFragment implements
        ScrollDownLayout.OnScrollCallBack, InternalListView.OnTopRefreshListener {

    protected static final String TAG = ListBaseFragment.class.getSimpleName();
    protected View mNoNetViewContainer;
    protected ChatListAdapter mChatListAdapter;

    /**
     * Result of isBottom at the last idle scroll state.
     */
    private boolean mIsBottom;
    /**
     * Set when a history load starts from the top and cleared only in jumpToAnchorPos, so repeated
     * idle stops at the top don't send duplicate requests.
     */
    private boolean mIsRefreshing;
    /**
     * True when the list holds more rows than are visible, as set by onListScroll; a list that
     * fits on screen never loads history.
     */
    private boolean mCanLoadmore;
    protected NoDataView mNoNetView;
    protected InternalListView mListView;
    protected TopAutoRefreshHeader mLoadingHeader;
    protected View mRootView;
    protected IOnScrollListener mOnScrollListener;

    private static final int LIST_VIEW_DIVIDER_HEIGHT = 15;
    /**
     * Bit flags for updateLoadingState: bit 0 shows the progress, bit 1 selects the load-more
     * hint.
     */
    private static final int FLAG_LOADING_PROGRESS = 1;
    private static final int FLAG_LOADING_TIP = 1 << 1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getViewLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mListView = (InternalListView) mRootView.findViewById(R.id.list_view);
        mListView.setDividerHeight(Utils.dipToPX(getActivity(), LIST_VIEW_DIVIDER_HEIGHT));
        mListView.setHeaderDividersEnabled(true);
        mListView.setFooterDividersEnabled(true);
        mLoadingHeader = new TopAutoRefreshHeader(getContext());
        // The header is added before setAdapter, which older ListView versions require; it becomes
        // row 0 and is counted by getHeaderViewsCount.
        mListView.addHeaderView(mLoadingHeader);
        Space space = new Space(getContext());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 10);
        space.setLayoutParams(lp);
        mListView.addFooterView(space);
        mLoadingHeader.hide();

        mChatListAdapter = new ChatListAdapter(getActivity());
        mChatListAdapter.setOnLongMenuClickListener(mOnLongMenuClickListener);
        mListView.setAdapter(mChatListAdapter);
        // When a presenter exists, it writes messages into the same adapter the list shows.
        if (getPresenter() != null) {
            getPresenter().setAdapter(mChatListAdapter);
        }
        AudioPlayManager.getInstance(getActivity()).setAssociateView(mListView);
    }

    private void loadHistoryMessage() {
        // Without network, the header is hidden and jumpToAnchorPos(null) clears mIsRefreshing
        // without moving the list, so a later stop at the top can retry.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            UiUtils.showToastInCenter(getActivity(), R.string.not_network_tip, Toast.LENGTH_SHORT);
            showLoadingHeader(false);
            jumpToAnchorPos(null);
        } else {
            if (getPresenter() != null) {
                getPresenter().request(false, false);
            }
        }
    }

    public void createNoNetView(View parent) {
        if (mNoNetView == null) {
            // Created once and reused; every call reapplies day/night styling.
            mNoNetView = NoDataViewFactory.createView(getActivity(), parent, NoDataViewFactory.ImgOption.build(NoDataViewFactory.ImgType.NOT_NETWORK),
                    NoDataViewFactory.TextOption.build(getString(R.string.not_network_tip)), null);
        }
        mNoNetView.onDayNightModeChanged();
    }

    public void showNoNetView() {
        if (mNoNetView != null && mNoNetView.getVisibility() == View.GONE) {
            mNoNetView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoNetView() {
        if (mNoNetView != null && mNoNetView.getVisibility() == View.VISIBLE) {
            mNoNetView.setVisibility(View.GONE);
        }
    }

    public boolean checkNetworkAvailable(View parent, boolean showToastIfRequired) {
        boolean result = true;
        // The parent is remembered so addData and setData can check again later against the same
        // container.
        mNoNetViewContainer = parent;
        if (!NetworkUtils.isNetworkAvailable(getActivity())) { // No network
            createNoNetView(parent);
            // With messages already shown, only a toast (if requested) is used and the full-page
            // view stays hidden; with an empty list the no-network view is shown. Either way the
            // result is false.
            if (mChatListAdapter != null
                    && mChatListAdapter.getData() != null
                    && mChatListAdapter.getData().size() > 0) {
                if (showToastIfRequired) {
                    UiUtils.showToastInCenter(getActivity(), R.string.not_network_tip, Toast.LENGTH_SHORT);
                }
                hideNoNetView();
            } else {
                showNoNetView();
            }
            result = false;
        } else {
            hideNoNetView();
        }
        return result;
    }

    @Override
    public void setOnScrollListener(IOnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mChatListAdapter != null) {
            mChatListAdapter.setInfo(mLiveId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected abstract int getViewLayout();

    public void addData(ChatMessage chatMessage, boolean isNew, boolean needScroll) {
        if (mChatListAdapter != null) {
            mChatListAdapter.addData(chatMessage, isNew);
            if (needScroll) {
                showLastMessage();
            }
            // Checked again without a toast, so arriving data hides the no-network view once the
            // network is back or the list is no longer empty.
            checkNetworkAvailable(mNoNetViewContainer, false);
        }
    }

    public void setData(List<ChatMessage> data) {
        if (mChatListAdapter != null) {
            mChatListAdapter.refresh(data);
            checkNetworkAvailable(mNoNetViewContainer, false);
        }
    }

    public void notifyDataSetChanged() {
        if (mChatListAdapter != null) {
            mChatListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<ChatMessage> getData() {
        return mChatListAdapter == null ? null : mChatListAdapter.getData();
    }

    private void onScrollToBottom() {
        mOnScrollListener.onScroll(mIsBottom);
        if (getPresenter() != null) {
            getPresenter().showCachedMessage();
        }
    }

    @Override
    public void handleRefreshClick(int triggerType) {
        // triggerType is not read, so both trigger types flush cached messages and scroll to the
        // end.
        if (isViewValid() && getPresenter() != null) {
            getPresenter().showCachedMessage();
            showLastMessage();
        }
    }

    @Override
    public void refresh() {
        // no implementation required
    }

    @Override
    public boolean hasMsgsPollByOtherChannel() {
        return getPresenter() != null && getPresenter().hasMsgsPolledByOtherChannel();
    }

    @Override
    public boolean request(boolean showLoadingView, boolean isNewPoll) {
        return true;
    }

    @Override
    public boolean isNeedFirstRefresh() {
        List<ChatMessage> msgStore = TabDataManager.getInstance().getData(getChannelId());
        return ( msgStore == null || msgStore.isEmpty() )
                && (getData() == null || getData().isEmpty());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stores the data under this channel's id, so a page the pager recreates finds it and
        // isNeedFirstRefresh turns false.
        TabDataManager.getInstance().setData(getChannelId(), getData());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, every method that checks mChatListAdapter does nothing.
        mChatListAdapter = null;
    }

    @Override
    public void backToBottom(boolean tryShowCachedMessage) {
        if (isViewValid()) {
            // Only with the flag set are cached messages flushed and the listener told the list is
            // at the bottom; the scroll to the last row happens either way.
            if (tryShowCachedMessage) {
                if (getPresenter() != null) {
                    getPresenter().showCachedMessage();
                }
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(true);
                }
            }
            showLastMessage();
        }
    }

    @Override
    public View getStubView() {
        return mListView;
    }

    public void stopRefresh() {
        // no implementation required
    }

    @Override
    public void resetView() {
        if ((mNoNetView != null) && (mNoNetView.getVisibility() == View.VISIBLE)) {
            mNoNetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNoNetTipViewContainer(View view) {
        mNoNetViewContainer = view;
    }

    @Override
    public void showLastMessage() {
        if (mChatListAdapter != null) {
            Logger.d(TAG, "mChatListAdapter.getData().size() - 1 = " + (mChatListAdapter.getData().size() - 1));
            // Posted so the selection applies after the list has laid out the new rows. With
            // headers and footers added, getAdapter returns the ListView's wrapping adapter, so
            // count - 1 is the footer spacer at the very end.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getAdapter().getCount() - 1);
                }
            });
        }
    }

    @Override
    public void jumpToAnchorPos(List<ChatMessage> currData) {
        mIsRefreshing = false;
        if (currData != null && currData.size() > 0) {
            // For example, one header and 20 loaded messages give position 21, the row after the
            // new batch, placed 15dp plus the header height below the top.
            int pos = mListView.getHeaderViewsCount() + currData.size();
            int offsetY = (int) (UIUtils.dip2Px(getContext(), 15) + mLoadingHeader.getHeight());
            mListView.setSelectionFromTop(pos, offsetY);
        }
    }

    @Override
    protected ChatChannelPresenter createPresenter(Context context) {
        return new ChatChannelPresenter(context);
    }

    @Override
    public boolean isBottom() {
        // Direction 1 is downward; a list that cannot scroll down counts as at the bottom, which
        // also holds when it is shorter than the screen.
        return !ViewCompat.canScrollVertically(mListView, 1);
    }

    @Override
    public void onSetAsPrimaryPage() {
        if (getPresenter() != null) {
            getPresenter().onSetAsPrimaryPage();
        }
    }

    @Override
    public String getUnreadMsgTip() {
        return (getPresenter() != null) ? getPresenter().getUnreadMsgTip() : null;
    }

    @Override
    public boolean isShowMsgTip() {
        return getPresenter() != null && getPresenter().isShowMsgTip();
    }

    @Override
    public void updateLoadingState(int loadingFlag) {
        // For example, flag 3 shows the progress with the load-more hint, flag 2 gives that hint
        // without progress, and flag 0 hides the progress and shows the no-more-history hint.
        mLoadingHeader.showLoadingProgress((loadingFlag & FLAG_LOADING_PROGRESS) == FLAG_LOADING_PROGRESS);
        String loadingTip = ((loadingFlag & FLAG_LOADING_TIP) == FLAG_LOADING_TIP) ?
                getResources().getString(R.string.load_more) :
                getResources().getString(R.string.no_more_history_message);
        mLoadingHeader.setLoadingHint(loadingTip);
    }

    @Override
    public void showLoadingHeader(boolean isShow) {
         if (mLoadingHeader != null) {
            if (isShow) {
                mLoadingHeader.show();
            } else {
                mLoadingHeader.hide();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Row 0 is the loading header, so this means the top of the list is reached.
            if (view.getFirstVisiblePosition() == 0) {
                if (mCanLoadmore && getUserVisibleHint()) {
                    mLoadingHeader.show();
                    if (!mIsRefreshing) {
                        mIsRefreshing = true;
                        onTopRefresh();
                    }
                }
            }
            // The bottom check runs at every idle stop, including right after a top load starts.
            mIsBottom = isBottom();
            if (mIsBottom) {
                onScrollToBottom();
            }
        }
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Called while scrolling; both counts include the header and footer rows.
        mCanLoadmore = (visibleItemCount < totalItemCount);
    }

    @Override
    public void onTopRefresh() {
        // Stops requesting once the presenter reports that no more history exists.
        if (getPresenter() != null && !getPresenter().isNoMoreHistoryMessage()) {
            loadHistoryMessage();
        }
    }

}
