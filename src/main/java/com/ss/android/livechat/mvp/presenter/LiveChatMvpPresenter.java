/*
 * Keeps the context a presenter was made with and a weak link to its view. The view attaches
 * first, the presenter reads it through getMvpView, and detaching drops the link so later reads
 * give null.
 */
package com.ss.android.livechat.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.frameworks.base.mvp.MvpView;

import java.lang.ref.WeakReference;

/**
 * Base of the chat presenters: the context it was made with (the screen itself, not the
 * application) and the view attached to it, held weakly so a gone screen is not kept.
 */
public abstract class LiveChatMvpPresenter<V extends MvpView> {

    private Context mContext;
    private WeakReference<V> mViewRef;

    public LiveChatMvpPresenter(Context context) {
        mContext = context;
    }

    /**
     * The base keeps nothing of the screen's arguments or saved state; subclasses read theirs.
     */
    public void onCreate(Bundle args, Bundle savedInstanceState) {
    }

    public void attachView(V view) {
        // A second attach replaces the earlier view; nothing checks that a view was already
        // attached.
        mViewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    public Context getContext() {
        return mContext;
    }

    public V getMvpView() {
        // Null before attachView, after detachView, or once the view object has been collected, so
        // callers check hasMvpView before using it.
        return mViewRef != null ? mViewRef.get() : null;
    }

    public boolean hasMvpView() {
        return getMvpView() != null;
    }
}
