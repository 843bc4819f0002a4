/*
 * Callbacks through which the touch-competing views hand a gesture over to an outer container and
 * ask whether that container is at its bottom.
 */
package com.ss.android.article.base.ui;

/**
 * 滑动竞争事件监听器
 */
public interface CompeteListener {

	void onCompeteLose();
	
	/**
	 * 横向滑动
	 */
	void onSlideHorizontal();
	
	boolean isOnBottom();

	void onScrollFinish(int direction);
}
