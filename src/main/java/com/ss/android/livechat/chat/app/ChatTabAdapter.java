/*
 * Supplies the pages and tab headers of a live chat's channel pager from a ChatInfo. updateData
 * stores the channel list and live id, then rebuilds one Tab per channel and notifies the pager.
 * Each Tab has a ChatChannelView labelled with the channel's name and is keyed by the channel id
 * as a string. getItem builds a new fragment for a channel and, when the fragment implements
 * IBaseTabFragment, passes it the live id, the channel, the ChatInfo background type and the
 * long-press menu listener. setOnLongMenuClickListener must therefore be called before pages are
 * created to reach them.
 */
package com.ss.android.livechat.chat.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.common.view.PagerSlidingTabStrip;
import com.ss.android.common.app.FragmentPagerAdapter;
import com.ss.android.livechat.chat.message.widget.BaseMessageView;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.widget.ChatChannelView;

import java.util.ArrayList;
import java.util.List;

public class ChatTabAdapter extends FragmentPagerAdapter implements
		PagerSlidingTabStrip.Tab.Provider {

	private static final String TAG = "ChatTabAdapter";

	/**
	 * Channels from the last updateData; null until then, which getCount reports as zero pages.
	 */
	private List<ChatInfo.Channel> mList;
	/**
	 * Tab headers, index-aligned with mList so getTab(i) belongs to channel i.
	 */
	private List<PagerSlidingTabStrip.Tab> mChannelLists;
	private ChatInfo mChatInfo;
	private ViewPager mPager;
	private Context mContext;
	private long mLiveId;
	/**
	 * Read only when getItem creates a fragment, so a later change does not reach fragments
	 * already built.
	 */
	private BaseMessageView.OnLongMenuClickListener mOnLongMenuClickListener;

	public void setOnLongMenuClickListener(
			BaseMessageView.OnLongMenuClickListener onLongMenuClickListener) {
		mOnLongMenuClickListener = onLongMenuClickListener;
	}

	public ChatTabAdapter(FragmentManager fm, ViewPager pager, Context context) {
		super(fm);
		mPager = pager;
		mContext = context;
	}

	public void updateData(ChatInfo info, long liveId) {
		mChatInfo = info;
		mList = info.getChannels();
		mLiveId = liveId;
		// initChannelTabs reads mList and getPageTitle, so it must run after mList is replaced;
		// the pager is notified only once the tabs match the new channels.
		initChannelTabs();
		notifyDataSetChanged();
	}

	/**
	 * The existing tab list is cleared before tabs are added, so calling updateData again keeps
	 * getTab positions matching the channels.
	 */
	private void initChannelTabs() {
		if (mChannelLists == null) {
			mChannelLists = new ArrayList<>();
		} else {
			mChannelLists.clear();
		}
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				ChatInfo.Channel channel = mList.get(i);
				ChatChannelView chatChannelView = new ChatChannelView(mContext);
				chatChannelView.setChannelName(getPageTitle(i));
				PagerSlidingTabStrip.Tab tab = new PagerSlidingTabStrip.Tab(String.valueOf(channel.getId()), chatChannelView);
				mChannelLists.add(tab);
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if (mList == null) {
			return null;
		} else {
			ChatInfo.Channel channel = mList.get(position);
			// Channel ids 1 and 2 get a ChatFragment; any other id, for example 5, gets a
			// WebFragment.
			switch (channel.getId()) {
			case 1:
			case 2:
				fragment = new ChatFragment();
				break;
			default:
				fragment = new WebFragment();
				break;
			}
			if (fragment instanceof IBaseTabFragment) {
				((IBaseTabFragment) fragment).setInfo(mLiveId, channel, mChatInfo.getBackgroundType());
				((IBaseTabFragment) fragment).setOnLongMenuClickListener(mOnLongMenuClickListener);
			}
			Logger.d(TAG, "getitem");
			return fragment;
		}
	}

    /**
     * Looks up the fragment already attached under the superclass's tag for this pager's view id
     * and position, instead of creating one; returns null if that page has not been instantiated
     * yet.
     */
    public Fragment getFragment(int position) {
        int viewId = mPager.getId();
        String name = makeFragmentName(viewId, position);
        return mFragmentManager.findFragmentByTag(name);
    }

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public String getPageTitle(int position) {
		return (position < 0 || position >= mList.size()) ? ""
				: mList.get(position).getName();
	}

	public ChatInfo.Channel getCategory(int position) {
		return (position < 0 || position >= mList.size()) ? null : mList
				.get(position);
	}

	@Override
	public PagerSlidingTabStrip.Tab getTab(int position) {
		// Null for a negative index, an index at or past the end, or before the first updateData.
		return (mChannelLists == null ||  mChannelLists.size() <= position || position < 0 ) ? null : mChannelLists
				.get(position);
	}

	@Override
	public PagerSlidingTabStrip.Tab getTab(String id) {
		return null;
	}

	@Override
	public int getTabPositionById(String id) {
		return 0;
	}

	@Override
	public String getTabIdByPosition(int position) {
		return null;
	}
}
