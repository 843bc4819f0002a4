/*
 * Drives one channel's message list on the main thread. On each stream it takes the channel's
 * queued messages from ChatDataProvider and drops those already in the adapter. It then either
 * appends them, when the page is shown and the list is at its end, or holds them in a cache that
 * the unread tip counts until showCachedMessage. request pages history back from the channel's min
 * cursor through its own stream thread. That reply, in handleMsg, moves the cursor back, adds the
 * older messages and updates the loading header and state.
 */
package com.ss.android.livechat.mvp.presenter;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.app.ChatListAdapter;
import com.ss.android.livechat.chat.app.IBaseTabFragment;
import com.ss.android.livechat.chat.app.TabDataManager;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;
import com.ss.android.livechat.chat.presenter.ChatStreamThread;
import com.ss.android.livechat.constant.ChatConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A chat channel's list: shows the channel's new messages from the pull, keeps them (with an
 * unread tip) while the list is not shown at its end, and pages older messages from the
 * channel's min cursor.
 */
public class ChatChannelPresenter extends ChatWebChannelPresenter implements WeakHandler.IHandler {

    /**
     * Bits of updateLoadingState: the spinner, and "load more" (else "no more history").
     */
    private static final int LOADING_PROGRESS = 1;
    private static final int LOADING_MORE_TIP = 1 << 1;

    private WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    private ChatListAdapter mAdapter;
    /**
     * Messages held back for the unread tip, oldest first.
     */
    private final List<ChatMessage> mCachedMessages = new ArrayList<>();
    /**
     * Set when messages were held while another page was shown; cleared by showCachedMessage.
     */
    private boolean mPolledWhileHidden;
    /**
     * Stops a second history request while one is out.
     */
    private boolean mLoadingHistory;
    /**
     * Set once a reply says the channel has no more history; request then does nothing.
     */
    private boolean mNoMoreHistory;

    public ChatChannelPresenter(Context context) {
        super(context);
    }

    /**
     * A list made again starts from the messages its channel had.
     */
    public void setAdapter(ChatListAdapter adapter) {
        mAdapter = adapter;
        if (hasMvpView()) {
            // Only fills an empty adapter, so messages already in the list are not added twice.
            List<ChatMessage> saved = TabDataManager.getInstance().getData(getMvpView().getChannelId());
            if (saved != null && !saved.isEmpty() && adapter.getData().isEmpty()) {
                adapter.refresh(saved);
            }
        }
    }

    @Override
    public void onStateChange(Stream stream) {
        super.onStateChange(stream);
        IBaseTabFragment view = getMvpView();
        if (view == null) {
            return;
        }
        // Taken even when there is no adapter, so this channel's queue in the provider is emptied
        // on every stream.
        List<ChatMessage> messages = mDataProvider.takeMessages(view.getChannelId());
        if (mAdapter != null) {
            // one's own messages are shown when sent and come back with the stream under their id
            Set<Long> shown = new HashSet<>();
            for (ChatMessage message : mAdapter.getData()) {
                shown.add(message.getId());
            }
            Iterator<ChatMessage> it = messages.iterator();
            while (it.hasNext()) {
                long id = it.next().getId();
                // Ids of 0 or less are never treated as duplicates.
                if (id > 0 && shown.contains(id)) {
                    it.remove();
                }
            }
        }
        if (messages.isEmpty()) {
            return;
        }
        boolean primary = isPrimaryPage();
        // Appending at once needs the page shown, the list at its end and no cached messages. Once
        // anything is cached, new messages queue behind it, which keeps their order.
        if (mAdapter != null && primary && view.isBottom() && mCachedMessages.isEmpty()) {
            mAdapter.addData(messages, true);
            view.showLastMessage();
        } else {
            mCachedMessages.addAll(messages);
            // The |= keeps the flag set until the cache is shown, even if later messages arrive
            // while the page is shown.
            mPolledWhileHidden |= !primary;
        }
        if (mMsgRetrieveListener != null) {
            mMsgRetrieveListener.onRetrieveChatMsg(view.getChannelId(), messages, true);
        }
    }

    /**
     * Moves the kept messages into the list.
     */
    public void showCachedMessage() {
        if (mAdapter == null || mCachedMessages.isEmpty()) {
            return;
        }
        // A copy is handed over because the cache is cleared right after.
        mAdapter.addData(new ArrayList<>(mCachedMessages), true);
        mCachedMessages.clear();
        mPolledWhileHidden = false;
    }

    public boolean hasMsgsPolledByOtherChannel() {
        return mPolledWhileHidden;
    }

    @Override
    public void onSetAsPrimaryPage() {
        super.onSetAsPrimaryPage();
        // Becoming the shown page flushes the cache and scrolls to the newest message.
        showCachedMessage();
        if (hasMvpView()) {
            getMvpView().showLastMessage();
        }
    }

    public boolean isShowMsgTip() {
        return !mCachedMessages.isEmpty();
    }

    public String getUnreadMsgTip() {
        // Null when nothing is cached; otherwise the tip string formatted with the number of
        // cached messages.
        return isShowMsgTip() ? getContext().getString(R.string.chat_unread_tip, mCachedMessages.size()) : null;
    }

    public boolean isNoMoreHistoryMessage() {
        return mNoMoreHistory;
    }

    /**
     * New messages come with the data provider's pull, so isNewPoll asks for nothing; else the
     * page before the channel's oldest message is asked for.
     */
    public void request(boolean showLoading, boolean isNewPoll) {
        IBaseTabFragment view = getMvpView();
        if (isNewPoll || view == null || mLoadingHistory || mNoMoreHistory) {
            return;
        }
        TabDataManager.TabData tabData = TabDataManager.getInstance().getTabData(view.getChannelId());
        // A min cursor of 0 or less leaves nothing to page from. With no tab data at all,
        // mNoMoreHistory stays false so a later request can try again.
        if (tabData == null || tabData.getMinCursor() <= 0) {
            // nothing shown yet, so nothing before it
            mNoMoreHistory = tabData != null;
            view.updateLoadingState(0);
            view.jumpToAnchorPos(null);
            return;
        }
        mLoadingHistory = true;
        view.showLoadingHeader(true);
        view.updateLoadingState(LOADING_PROGRESS | LOADING_MORE_TIP);
        ChatStreamParameters parameters = new ChatStreamParameters();
        parameters.setLiveId(view.getLiveId());
        // Asks for messages older than the channel's min cursor, for this channel only.
        parameters.addChannel(view.getChannelId(), tabData.getMinCursor(), ChatStreamParameters.OLD);
        new ChatStreamThread(getContext(), mHandler, parameters).start();
    }

    @Override
    public void handleMsg(Message msg) {
        // Cleared first so any reply, even one arriving after the view is gone, allows the next
        // request.
        mLoadingHistory = false;
        IBaseTabFragment view = getMvpView();
        if (view == null) {
            return;
        }
        Stream.Channel channel = null;
        if (msg.what == ChatConstants.MSG_CHAT_STREAM_SUCCESS) {
            Stream stream = (Stream) ((ResultData) msg.obj).getData();
            if (stream != null && stream.getChannels() != null) {
                for (Stream.Channel c : stream.getChannels()) {
                    // If the channel appears more than once, the last entry is used.
                    if (c.getChannelId() == view.getChannelId()) {
                        channel = c;
                    }
                }
            }
        }
        if (channel == null) {
            // failed: the header goes, a later pull at the top asks again
            view.updateLoadingState(LOADING_MORE_TIP);
            view.showLoadingHeader(false);
            view.jumpToAnchorPos(null);
            return;
        }
        List<ChatMessage> older = channel.getMessages() != null ? channel.getMessages() : new ArrayList<ChatMessage>();
        TabDataManager.TabData tabData = TabDataManager.getInstance().getTabData(view.getChannelId());
        if (tabData != null && !older.isEmpty()) {
            // The cursor moves back only when messages came, so an empty page leaves it where it
            // was.
            tabData.setMinCursor(channel.getMinCursor());
        }
        mNoMoreHistory = !channel.hasMore();
        if (mAdapter != null && !older.isEmpty()) {
            mAdapter.addData(older, false);
        }
        view.jumpToAnchorPos(older);
        view.updateLoadingState(mNoMoreHistory ? 0 : LOADING_MORE_TIP);
        // the end of the history stays told
        view.showLoadingHeader(mNoMoreHistory);
        if (mMsgRetrieveListener != null && !older.isEmpty()) {
            mMsgRetrieveListener.onRetrieveChatMsg(view.getChannelId(), older, false);
        }
    }
}
