/*
 * Drives a list footer through display states (hidden, loading, error, load-more prompt, plain
 * text, sofa) by toggling the same child views, which the constructor finds once. mLastStatus
 * records the current state: hide, showLoading, showMore and showSofa return early when already in
 * their state, while showError, showError2 and showText always reapply so new text is shown. Taps
 * on the retry button or the more view both call the subclass's loadMore. mShowingError is true
 * only after showError or showError2, and the other state methods clear it.
 */
package com.ss.android.newmedia.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ss.android.common.R;

public abstract class ListFooter {
	
	public static final int STATUS_NONE = 0;
	public static final int STATUS_HIDE = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_MORE = 3;
	public static final int STATUS_SOFA = 4;
	public static final int STATUS_TEXT = 5;
	public static final int STATUS_LOADING = 6;
	
	public final View mTopDivider;
	public final View mBottomDivider;
	
	protected boolean mShowingError;
	protected TextView mMoreView;
	protected TextView mText;
	protected View mLoadingView;
	protected View mAltView;
	public Button mRetry;
	protected View mView;
	protected int mLastStatus = STATUS_NONE;
	public View mSofaView;

	/**
	 * Looks up every child by id in the given view. The retry button and more view are
	 * dereferenced at once, so the layout must contain them. The loading, text and alt views are
	 * dereferenced by the show methods, while the sofa view and dividers may be absent and are
	 * null-checked wherever they are used.
	 */
	public ListFooter(View view) {
		mView = view;
		mLoadingView = mView.findViewById(R.id.ss_loading);
		mText = (TextView) mView.findViewById(R.id.ss_text);
		mRetry = (Button) mView.findViewById(R.id.ss_retry);
		mRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		mAltView = mView.findViewById(R.id.ss_alt_view);
		mMoreView = (TextView) mView.findViewById(R.id.ss_more);
		mMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		mSofaView = view.findViewById(R.id.ss_sofa);
		mTopDivider = view.findViewById(R.id.ss_footer_top_divider);
		mBottomDivider = view.findViewById(R.id.ss_footer_bottom_divider);
	}
	
	public boolean isShowingError() {
        return mShowingError;
    }

	/**
	 * Runs on a tap of either the retry button or the more view; the subclass decides what a tap
	 * does.
	 */
	protected abstract void loadMore();
	
	/**
	 * Only the root view is hidden, and the children keep their last visibility until a later show
	 * call sets them again.
	 */
	public void hide() {
		if(mLastStatus == STATUS_HIDE)
			return;
		mLastStatus = STATUS_HIDE;
		mView.setVisibility(View.GONE);
		mShowingError = false;
	}
	
	/**
	 * Shared by every non-sofa state, because the sofa view replaces the dividers and leaving it
	 * must bring them back.
	 */
	protected void hideSofaAndShowDivider(){
		if(mSofaView != null) {
			mSofaView.setVisibility(View.GONE);	
		}
		if(mTopDivider != null){
			mTopDivider.setVisibility(View.VISIBLE);
		}
		if(mBottomDivider != null){
			mBottomDivider.setVisibility(View.VISIBLE);
		}
	}
	
	public void showLoading() {
		if(mLastStatus == STATUS_LOADING)
			return;
		mLastStatus = STATUS_LOADING;
		mView.setVisibility(View.VISIBLE);
		mMoreView.setVisibility(View.GONE);
		mAltView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		mRetry.setVisibility(View.GONE);
		mText.setText(R.string.ss_loading);
		hideSofaAndShowDivider();
		mShowingError = false;
	}
	
	public void showNoConnection() {
		showError(R.string.ss_error_no_connections);
	}
	
	public void showNetworkError() {
		showError(R.string.ss_error_network_error);
	}
	
	public void showNetworkTimeout() {
		showError(R.string.ss_error_network_timeout);
	}
	
	public void showError() {
		showError(R.string.ss_error_unknown);
	}
	
	/**
	 * Has no early return, so a second call with a different resId updates the message; the retry
	 * button is shown so the user can call loadMore again.
	 */
	public void showError(int resId) {
		mLastStatus = STATUS_ERROR;
		mText.setText(resId);
		mView.setVisibility(View.VISIBLE);
		mMoreView.setVisibility(View.GONE);
		mAltView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mRetry.setVisibility(View.VISIBLE);
		hideSofaAndShowDivider();
		mShowingError = true;
	}
	
	/**
	 * Same as showError except that the retry button stays hidden, so this error offers no retry
	 * tap.
	 */
	public void showError2(int resId) {
		mLastStatus = STATUS_ERROR;
		mText.setText(resId);
		mView.setVisibility(View.VISIBLE);
		mMoreView.setVisibility(View.GONE);
		mAltView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mRetry.setVisibility(View.GONE);
		hideSofaAndShowDivider();
		mShowingError = true;
	}
	
	/**
	 * Collapses the alt view as a whole and shows only the more prompt; the text set by
	 * setMoreText is kept across calls.
	 */
	public void showMore() {
		if(mLastStatus == STATUS_MORE)
			return;
		mLastStatus = STATUS_MORE;
		mView.setVisibility(View.VISIBLE);
		mMoreView.setVisibility(View.VISIBLE);
		mAltView.setVisibility(View.GONE);
		hideSofaAndShowDivider();
		mShowingError = false;
	}
	
	public void setMoreText(int resId) {
		mMoreView.setText(resId);
	}
	
	/**
	 * Resolves the string through the root view's context and then follows the unguarded String
	 * path.
	 */
	public void showText(int resId) {
		showText(mView.getContext().getString(resId));
	}
	
	public void showText(String text) {
		mLastStatus = STATUS_TEXT;
		mView.setVisibility(View.VISIBLE);
		mMoreView.setVisibility(View.GONE);
		mAltView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mRetry.setVisibility(View.GONE);
		mText.setText(text);
		hideSofaAndShowDivider();
		mShowingError = false;
	}
	
	/**
	 * The inverse of hideSofaAndShowDivider: the sofa view is shown, the dividers are hidden and
	 * every other row is hidden.
	 */
	public void showSofa() {
	    if(mLastStatus == STATUS_SOFA)
            return;
	    mLastStatus = STATUS_SOFA;
        mView.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
        if (mSofaView != null) {
            mSofaView.setVisibility(View.VISIBLE);
        }
        if (mTopDivider != null) {
            mTopDivider.setVisibility(View.GONE);
        }
        if (mBottomDivider != null) {
            mBottomDivider.setVisibility(View.GONE);
        }
        mShowingError = false;
    }
	
	public View getView() {
		return mView;
	}
	
	/**
	 * Hides the children but leaves mView visible and leaves mLastStatus and mShowingError
	 * unchanged. As a result, a later guarded call for the same status returns early without
	 * showing them again, for example showLoading while the status is still STATUS_LOADING.
	 */
	public void dismissNoNetworkError(){
	    mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
	}
	
	public int getStatus() {
	    return mLastStatus;
	}
}
