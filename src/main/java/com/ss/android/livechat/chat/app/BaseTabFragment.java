/*
 * Abstract base for native chat tabs. It holds the live id, live type and channel that setInfo
 * supplies and exposes them through getters. The live id and channel survive recreation:
 * onSaveInstanceState writes them and onActivityCreated reads them back under the same keys. The
 * message-retrieval and live-state listeners are forwarded to the presenter, while the long-press
 * menu listener is kept for subclasses.
 */
package com.ss.android.livechat.chat.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.livechat.chat.message.widget.BaseMessageView;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.mvp.listener.OnLiveStateChangeListener;
import com.ss.android.livechat.mvp.listener.OnRetrieveChatMsgListener;
import com.ss.android.livechat.mvp.presenter.ChatChannelPresenter;
import com.ss.android.livechat.mvp.view.ChatMvpFragment;

public abstract class BaseTabFragment extends ChatMvpFragment<ChatChannelPresenter> implements IBaseTabFragment {
    protected static final String TAG = BaseTabFragment.class.getSimpleName();
    protected ChatInfo.Channel mChannel;
    protected BaseMessageView.OnLongMenuClickListener mOnLongMenuClickListener;
    protected long mLiveId;
    /**
     * Declared long, while setInfo receives an int that is widened on assignment.
     */
    protected long mLiveType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key names must match those read in onActivityCreated. Only the live id and channel
        // are written, so mLiveType keeps its field default after recreation unless setInfo runs
        // again.
        outState.putLong("extra_live_id", mLiveId);
        outState.putParcelable("extra_chnnel", mChannel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Using the current mLiveId as the default keeps an id already set by setInfo when the
            // key is missing.
            mLiveId = savedInstanceState.getLong("extra_live_id", mLiveId);
            // The containsKey check keeps a channel set by setInfo when the bundle lacks the key.
            // A key saved with a null channel still restores null.
            if (savedInstanceState.containsKey("extra_chnnel")) {
                mChannel = savedInstanceState.getParcelable("extra_chnnel");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean isReady() {
        return isViewValid();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destruction, getChannelId returns 0 and getChannelName returns null.
        mChannel = null;
    }

    @Override
    public void setInfo(long Id, ChatInfo.Channel channel, int liveType) {
        mLiveId = Id;
        mChannel = channel;
        mLiveType = liveType;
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
        // If the presenter does not exist yet, the listener is dropped rather than queued, so
        // callers must set it once the presenter has been created.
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
    public void setOnLongMenuClickListener(BaseMessageView.OnLongMenuClickListener
                                                   onLongMenuClickListener) {
        // Only stored here; subclasses read the protected field.
        this.mOnLongMenuClickListener = onLongMenuClickListener;
    }
}
