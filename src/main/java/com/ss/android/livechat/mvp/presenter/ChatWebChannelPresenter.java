/*
 * Connects a channel page's presenter to the shared ChatDataProvider. It registers for streams in
 * onCreate and unregisters in detachView. It forwards each stream to the screen's listener only
 * while its fragment is visible to the user. When it becomes the shown page, it records the tab
 * names and channel id in ChatInfoDataManager. Subclasses read mDataProvider and
 * mMsgRetrieveListener directly.
 */
package com.ss.android.livechat.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.android.livechat.chat.app.IBaseTabFragment;
import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;
import com.ss.android.livechat.mvp.listener.OnLiveStateChangeListener;
import com.ss.android.livechat.mvp.listener.OnRetrieveChatMsgListener;
import com.ss.android.livechat.mvp.model.ChatDataProvider;

/**
 * A channel page's presenter: it gets each stream of the pull from the data provider while its
 * page lives, and hands it on to the screen's listener while its page is the one shown.
 */
public class ChatWebChannelPresenter extends LiveChatMvpPresenter<IBaseTabFragment>
        implements OnLiveStateChangeListener {

    protected ChatDataProvider mDataProvider;
    protected OnRetrieveChatMsgListener mMsgRetrieveListener;
    private OnLiveStateChangeListener mLiveStateChangeListener;

    public ChatWebChannelPresenter(Context context) {
        super(context);
        // Every presenter shares the one provider instance.
        mDataProvider = ChatDataProvider.inst(context);
    }

    @Override
    public void onCreate(Bundle args, Bundle savedInstanceState) {
        super.onCreate(args, savedInstanceState);
        // Registered here and removed in detachView, so a detached presenter gets no more streams;
        // adding twice has no effect.
        mDataProvider.addLiveStateChangeListener(this);
    }

    @Override
    public void detachView() {
        mDataProvider.removeLiveStateChangeListener(this);
        super.detachView();
    }

    public void setMsgRetrieveListener(OnRetrieveChatMsgListener listener) {
        // Set by the screen; ChatChannelPresenter calls it with both new and older messages.
        mMsgRetrieveListener = listener;
    }

    public void setLiveStateChangeListener(OnLiveStateChangeListener listener) {
        mLiveStateChangeListener = listener;
    }

    /**
     * The page the pager shows (its fragment is visible to the user).
     */
    protected boolean isPrimaryPage() {
        IBaseTabFragment view = getMvpView();
        // False when there is no view or the view is not a Fragment.
        return view instanceof Fragment && ((Fragment) view).getUserVisibleHint();
    }

    @Override
    public void onStateChange(Stream stream) {
        // only the shown page hands the stream on, so the screen gets each one once
        if (mLiveStateChangeListener != null && isPrimaryPage()) {
            mLiveStateChangeListener.onStateChange(stream);
        }
    }

    /**
     * The page became the one shown: the room's current and last tab follow it.
     */
    public void onSetAsPrimaryPage() {
        IBaseTabFragment view = getMvpView();
        if (view == null) {
            return;
        }
        ChatInfoDataManager manager = ChatInfoDataManager.getInstance();
        // The last tab must be saved before the current one is overwritten.
        manager.setLastTabName(manager.getCurrTabName());
        manager.setCurrTabName(view.getChannelName());
        manager.setCurChannelID(view.getChannelId());
    }
}
