/*
 * Does for a web page fragment what the chat fragment base does: it makes the presenter, attaches
 * this fragment as its view, and passes on the arguments and saved state.
 */
package com.ss.android.livechat.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.livechat.mvp.presenter.LiveChatMvpPresenter;

/**
 * A web page fragment with its presenter: made in onCreate with the fragment as its view, let go
 * in onDestroy.
 */
public abstract class ChatMvpWebFragment<P extends LiveChatMvpPresenter> extends BrowserFragment implements MvpView {

    private P mPresenter;

    /**
     * onCreate calls attachView on the result without a null check, so it must never be null.
     */
    @NonNull
    protected abstract P createPresenter(Context context);

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter(getActivity());
        mPresenter.attachView(this);
        mPresenter.onCreate(getArguments(), savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    public P getPresenter() {
        return mPresenter;
    }
}
