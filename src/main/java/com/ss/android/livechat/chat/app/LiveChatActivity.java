/*
 * Runs one live chat room screen. onCreate stores the room's id in ChatInfoDataManager, builds the
 * views and asks the presenter for the room's info; the presenter answers through init, which
 * makes the header once, fills the tab pager and places the like animation. Tab fragments appear
 * only after the pager lays out, so wireTabs gives them their listeners then, and changeTab does
 * the per-tab work when a page becomes current. The presenter pulls only between onResume and
 * onPause, MessageBus events open or close the collapsing header, and the room-wide singletons are
 * cleared in onDestroy.
 */
package com.ss.android.livechat.chat.app;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.app.ConcernGuideDialog;
import com.ss.android.article.common.view.PagerSlidingTabStrip;
import com.ss.android.article.news.base.ui.NoDataView;
import com.ss.android.article.news.base.ui.NoDataViewFactory;
import com.ss.android.auto.repluginprovidedjar.coordinator.hostaction.IVideoFullscreen;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.app.AbsActivity;
import com.ss.android.common.view.ScrollDownLayout;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.event.OpenTitleHeadEvent;
import com.ss.android.livechat.chat.event.ScrollDownEnabledEvent;
import com.ss.android.livechat.chat.event.TitleStatusChangedEvent;
import com.ss.android.livechat.chat.jobqueue.SendMessageManager;
import com.ss.android.livechat.chat.listener.TitleActionListener;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.message.widget.BaseMessageView;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.parameter.ShareParameters;
import com.ss.android.livechat.chat.share.ChatShareUtil;
import com.ss.android.livechat.chat.utils.ActorHelper;
import com.ss.android.livechat.chat.utils.AudioModeHelper;
import com.ss.android.livechat.chat.utils.AudioPlayManager;
import com.ss.android.livechat.chat.utils.AudioPlayer;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;
import com.ss.android.livechat.chat.utils.LikeAnimationManager;
import com.ss.android.livechat.chat.utils.ModelAdapterHelper;
import com.ss.android.livechat.chat.videolive.IAudioRecordListener;
import com.ss.android.livechat.chat.videolive.ILiveStatusListener;
import com.ss.android.livechat.chat.widget.ChatChannelView;
import com.ss.android.livechat.chat.widget.ChatHeader;
import com.ss.android.livechat.chat.widget.HeaderMatchView;
import com.ss.android.livechat.chat.widget.HeaderSimpleView;
import com.ss.android.livechat.chat.widget.HeaderStarView;
import com.ss.android.livechat.chat.widget.HeaderVideoLiveView;
import com.ss.android.livechat.chat.widget.TextChatBarWithLike;
import com.ss.android.livechat.media.model.ImageAttachment;
import com.ss.android.livechat.media.model.MediaAttachment;
import com.ss.android.livechat.media.model.MediaAttachmentList;
import com.ss.android.livechat.media.model.MediaChooserConstants;
import com.ss.android.livechat.media.model.VideoAttachment;
import com.ss.android.livechat.mvp.listener.OnRetrieveChatMsgListener;
import com.ss.android.livechat.mvp.presenter.LiveChatPresenter;
import com.ss.android.livechat.mvp.view.ILiveChatActivity;
import com.ss.android.livechat.utils.UiUtils;
import com.ss.android.messagebus.MessageBus;
import com.ss.android.messagebus.Subscriber;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The live chat room: the header of the room's kind, a tab per channel (native chat lists and web
 * pages), the chat bar with likes, and the room's pull while it is in front. The room's id is the
 * long extra "extra_live_id".
 */
public class LiveChatActivity extends AbsActivity implements ILiveChatActivity, TitleActionListener,
        ILiveStatusListener, OnRetrieveChatMsgListener, IOnScrollListener, IVideoFullscreen,
        BaseMessageView.OnLongMenuClickListener<ChatMessage> {

    private static final String TAG = LiveChatActivity.class.getSimpleName();
    /**
     * Read as a long; a missing extra gives live id 0.
     */
    public static final String EXTRA_LIVE_ID = "extra_live_id";
    /**
     * onActivityResult acts only on results that carry this code or REQUEST_ALBUM, and only with
     * RESULT_OK.
     */
    private static final int REQUEST_CAMERA = 8194;
    private static final int REQUEST_ALBUM = 8195;

    /**
     * Created in onCreate; it receives the chat bar's actions and the tabs' live-state changes,
     * and it runs the pull.
     */
    private LiveChatPresenter mPresenter;
    /**
     * Null until the presenter's first init call; share, follow and media results do nothing
     * before then.
     */
    private ChatInfo mChatInfo;
    /**
     * Made on the first init only, from the room's background type; every lifecycle call checks it
     * for null.
     */
    private ChatHeader mHeader;
    private ViewGroup mHeaderContainer;
    private ScrollDownLayout mScrollDownLayout;
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ChatTabAdapter mTabAdapter;
    private TextChatBarWithLike mChatBar;
    private TextView mUnreadTip;
    private View mLoadingView;
    private FrameLayout mNoDataContainer;
    private NoDataView mNoDataView;
    private LikeAnimationManager mLikeAnimationManager;
    // the message the next one sent replies to
    private ChatMessage mReplyTo;
    /**
     * Fragments that already got their listeners, so the repeated layout callbacks wire each one
     * only once.
     */
    private final Set<Fragment> mWiredTabs = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat);
        // Stored before the presenter exists so init can hand the same id to the tab adapter.
        ChatInfoDataManager.getInstance().setLiveId(getIntent().getLongExtra(EXTRA_LIVE_ID, 0));
        mHeaderContainer = (ViewGroup) findViewById(R.id.header_container);
        mScrollDownLayout = (ScrollDownLayout) findViewById(R.id.scroll_down_layout);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_strip);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mChatBar = (TextChatBarWithLike) findViewById(R.id.chat_bar);
        mUnreadTip = (TextView) findViewById(R.id.unread_tip);
        mLoadingView = findViewById(R.id.loading_view);
        mNoDataContainer = (FrameLayout) findViewById(R.id.no_data_container);

        // The two heights the collapsing layout moves between: the retracted header and the full
        // one.
        mScrollDownLayout.setHeaderHeights(getResources().getDimensionPixelSize(R.dimen.chat_retract_height),
                getResources().getDimensionPixelSize(R.dimen.chat_header_height));
        // Every open or close is passed to the tabs as a TitleStatusChangedEvent.
        mScrollDownLayout.setOnStatusChangedListener(new ScrollDownLayout.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(boolean closed) {
                postTitleStatus(closed);
            }
        });
        mLikeAnimationManager = new LikeAnimationManager(this);
        // Like animations are drawn into the like_overlay container.
        mLikeAnimationManager.setRootView((ViewGroup) findViewById(R.id.like_overlay));
        // Tapping the tip takes the shown tab back to its bottom and hides the tip.
        mUnreadTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IBaseTabFragment tab = getTabFragment(mViewPager.getCurrentItem());
                if (tab != null) {
                    tab.backToBottom(true);
                }
                mUnreadTip.setVisibility(View.GONE);
            }
        });

        mTabAdapter = new ChatTabAdapter(getSupportFragmentManager(), mViewPager, this);
        mTabAdapter.setOnLongMenuClickListener(this);
        // The pager makes its fragments during layout, so they are wired from here; the listener
        // stays registered, and tabs not ready yet are picked up on a later layout.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wireTabs();
            }
        });
        // Page changes reported by the strip go to changeTab.
        mTabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }
        });
        // Registers the @Subscriber methods below; onDestroy unregisters them.
        MessageBus.getInstance().register(this);

        mPresenter = new LiveChatPresenter(this);
        // The view is attached and the chat bar wired before getPageInfo, since the answer arrives
        // through this activity's view methods.
        mPresenter.attachView(this);
        mChatBar.setChatBarListener(mPresenter);
        mPresenter.onCreate(getIntent().getExtras(), savedInstanceState);
        mPresenter.getPageInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pull runs only while the room is in front and stops in onPause.
        mPresenter.startPull();
        if (mHeader != null) {
            mHeader.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.stopPull();
        if (mHeader != null) {
            mHeader.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBus.getInstance().unregister(this);
        mPresenter.stopPull();
        mPresenter.detachView();
        if (mHeader != null) {
            mHeader.onActivityFinish();
        }
        // All audio is stopped before the players are released.
        AudioPlayer.getInstance(this).stopAll(true);
        AudioPlayer.getInstance(this).releaseAll();
        SendMessageManager.getInstance(this).stop();
        // These managers are process-wide singletons; clearing them keeps this room's tabs and
        // info out of the next room opened.
        TabDataManager.getInstance().clear();
        ChatInfoDataManager.getInstance().clear();
        mLikeAnimationManager.clear();
    }

    @Override
    public void onBackPressed() {
        // The header gets the press first; a true from onPressBack keeps the activity open.
        if (mHeader == null || !mHeader.onPressBack()) {
            super.onBackPressed();
        }
    }

    /**
     * May run more than once: the header is made on the first call only and updated on every call,
     * while the tab adapter, pager and strip are set up again each time.
     */
    @Override
    public void init(ChatInfo chatInfo) {
        mChatInfo = chatInfo;
        // The current status and the status at entry both start from the room's status;
        // updateStateByStream later changes only the current one.
        ChatInfoDataManager.getInstance().setStatus(chatInfo.getStatus());
        ChatInfoDataManager.getInstance().setEnterStatus(chatInfo.getStatus());
        if (mHeader == null) {
            mHeader = createHeader(chatInfo.getBackgroundType());
            mHeaderContainer.addView(mHeader, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A header that is also an IAudioRecordListener hears about the chat bar's audio
            // recording.
            if (mHeader instanceof IAudioRecordListener) {
                mChatBar.setAudioRecordListener((IAudioRecordListener) mHeader);
            }
            mHeader.setTitleActionListener(this);
            mHeader.setLiveStatusListener(this);
            // the player holds its listener weakly: the room itself is the listener
            mHeader.setFullScreenListener(this);
        }
        mHeader.update(chatInfo);
        // The share button shows only when ActorHelper says the user is a viewer.
        mHeader.showShare(ActorHelper.isViewer(chatInfo));
        mHeader.updateFollow(chatInfo.isFollowed());
        List<String> likeIcons = chatInfo.getLikeIcons();
        // With no like icons, the animation and the chat bar keep what they had.
        if (likeIcons != null && !likeIcons.isEmpty()) {
            mLikeAnimationManager.setLikeIcons(likeIcons.toArray(new String[likeIcons.size()]));
            mChatBar.bindLikeIcon(likeIcons.get(0));
        }

        mTabAdapter.updateData(chatInfo, ChatInfoDataManager.getInstance().getLiveId());
        // Keeps every page alive: 3 tabs give a limit of 2, so no tab fragment is destroyed while
        // swiping; the max keeps the limit at 1 or more.
        mViewPager.setOffscreenPageLimit(Math.max(1, mTabAdapter.getCount() - 1));
        mViewPager.setAdapter(mTabAdapter);
        // The strip takes its tabs from the pager, so the adapter must be set first.
        mTabStrip.setViewPager(mViewPager);
        // Posted so the like anchor is read after the chat bar has been laid out.
        mChatBar.post(new Runnable() {
            @Override
            public void run() {
                mLikeAnimationManager.setStartPos(mChatBar.getLikeAnchorPoint(), ActorHelper.isViewer(mChatInfo));
            }
        });
    }

    /**
     * The full screen video takes the whole screen: the tabs, the pages and the chat bar step
     * aside and the header fills the room, the collapsing held off meanwhile.
     */
    @Override
    public void onFullscreen(boolean fullscreen) {
        mLikeAnimationManager.setFullScreen(fullscreen);
        int visibility = fullscreen ? View.GONE : View.VISIBLE;
        mTabStrip.setVisibility(visibility);
        findViewById(R.id.pager_container).setVisibility(visibility);
        mChatBar.setVisibility(visibility);
        // Collapsing is turned off while full screen and back on when it ends.
        mScrollDownLayout.setEnable(!fullscreen);
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Leaving full screen restores the fixed header height from chat_header_height.
        lp.height = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT
                : getResources().getDimensionPixelSize(R.dimen.chat_header_height);
        mHeaderContainer.setLayoutParams(lp);
    }

    /**
     * background type 1 star, 2 match, 3 live video, 4 simple.
     */
    private ChatHeader createHeader(int backgroundType) {
        switch (backgroundType) {
            case 1:
                return new HeaderStarView(this);
            case 2:
                return new HeaderMatchView(this);
            case 3:
                // the one-argument constructor lays the views out twice
                return new HeaderVideoLiveView(this, null);
            // Any other type, unknown ones included, gets the simple header.
            default:
                return new HeaderSimpleView(this);
        }
    }

    /**
     * Hands each tab made by the pager its listeners once.
     */
    private void wireTabs() {
        for (int i = 0; i < mTabAdapter.getCount(); i++) {
            Fragment fragment = mTabAdapter.getFragment(i);
            // Skips fragments that are not chat tabs, ones already wired, and ones whose isReady
            // is still false; the last are retried on the next layout.
            if (!(fragment instanceof IBaseTabFragment) || mWiredTabs.contains(fragment)
                    || !((IBaseTabFragment) fragment).isReady()) {
                continue;
            }
            mWiredTabs.add(fragment);
            IBaseTabFragment tab = (IBaseTabFragment) fragment;
            tab.setMsgRetrieveListener(this);
            tab.setLiveStateChangeListener(mPresenter);
            tab.setOnScrollListener(this);
            // The fragment's root view hosts the tab's no-network tip.
            tab.setNoNetTipViewContainer(fragment.getView());
            // Only a tab whose stub view is a list and whose fragment takes scroll callbacks
            // drives the collapsing header.
            if (tab.getStubView() instanceof AbsListView && fragment instanceof ScrollDownLayout.OnScrollCallBack) {
                mScrollDownLayout.setAssociatedListView((AbsListView) tab.getStubView(),
                        (ScrollDownLayout.OnScrollCallBack) fragment);
            }
            // The current page may have been selected before its tab was wired, so its changeTab
            // work runs now.
            if (i == mViewPager.getCurrentItem()) {
                changeTab(i);
            }
        }
    }

    private IBaseTabFragment getTabFragment(int position) {
        Fragment fragment = mTabAdapter.getFragment(position);
        return fragment instanceof IBaseTabFragment ? (IBaseTabFragment) fragment : null;
    }

    /**
     * Linear search of the tab categories by id; returns -1 when no tab has that channel.
     */
    private int getTabPosition(int channelId) {
        for (int i = 0; i < mTabAdapter.getCount(); i++) {
            if (mTabAdapter.getCategory(i).getId() == channelId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The page at position became the one shown.
     */
    @Override
    public void changeTab(int position) {
        // When the pager is elsewhere, only the page is switched; the rest runs when changeTab is
        // called with the position already current.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
            return;
        }
        // AudioPlayManager hears of every tab change.
        AudioPlayManager.getInstance(this).onTabChanged();
        // The dot of the tab now shown is hidden, without animation.
        updateTabDotView(position, 0, false);
        IBaseTabFragment tab = getTabFragment(position);
        if (tab != null) {
            tab.onSetAsPrimaryPage();
            mScrollDownLayout.setCurrentView(tab.getStubView());
        }
        updateUnreadTip(tab);
        // Resends the header state so the tab now shown learns it.
        postTitleStatus(mScrollDownLayout.isClosed());
    }

    /**
     * A null tab, or one with no tip to show, hides the tip.
     */
    private void updateUnreadTip(IBaseTabFragment tab) {
        if (tab != null && tab.isShowMsgTip()) {
            mUnreadTip.setText(tab.getUnreadMsgTip());
            mUnreadTip.setVisibility(View.VISIBLE);
        } else {
            mUnreadTip.setVisibility(View.GONE);
        }
    }

    /**
     * status 1 shows the tab's dot (new messages), 0 hides it.
     */
    @Override
    public void updateTabDotView(int position, int status, boolean animate) {
        PagerSlidingTabStrip.Tab tab = mTabAdapter.getTab(position);
        if (tab != null && tab.getView() instanceof ChatChannelView) {
            ChatChannelView view = (ChatChannelView) tab.getView();
            // Any status but 1 hides the dot.
            view.setDotVisible(status == 1);
            if (animate) {
                // Fades the tab view from 0.3 to full opacity over 300 ms.
                view.setAlpha(0.3f);
                view.animate().alpha(1f).setDuration(300).start();
            }
        }
    }

    @Override
    public void onRetrieveChatMsg(int channelId, List<ChatMessage> messages, boolean isNew) {
        // Messages not flagged new change nothing.
        if (!isNew) {
            return;
        }
        int position = getTabPosition(channelId);
        if (position < 0) {
            return;
        }
        // A background tab gets its dot with a fade; the shown tab refreshes its unread tip
        // instead.
        if (position != mViewPager.getCurrentItem()) {
            updateTabDotView(position, 1, true);
        } else {
            updateUnreadTip(getTabFragment(position));
        }
    }

    @Override
    public void onScroll(boolean isBottom) {
        // Reaching the bottom hides the tip; scrolling away from it never shows the tip here.
        if (isBottom) {
            mUnreadTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateFollowStatus(boolean isFollow) {
        if (mHeader != null) {
            mHeader.updateFollow(isFollow);
        }
    }

    /**
     * The user's own message goes to the audience chat (channel 2, else the chat shown) and is
     * sent from there.
     */
    @Override
    public void showChatMessage(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }
        // Channel 2 comes first; when the room has no such tab, the message goes to the current
        // page.
        int position = getTabPosition(2);
        if (position < 0) {
            position = mViewPager.getCurrentItem();
        }
        IBaseTabFragment tab = getTabFragment(position);
        // Only a ListBaseFragment can take the message; otherwise it is dropped and a pending
        // reply is kept.
        if (tab instanceof ListBaseFragment) {
            // A pending reply is used by exactly one message and then cleared.
            if (mReplyTo != null) {
                chatMessage.setReply(mReplyTo);
                mReplyTo = null;
            }
            // Switches to the target tab before adding; when that tab is not current, changeTab
            // only moves the pager.
            changeTab(position);
            ((ListBaseFragment) tab).addData(chatMessage, true, true);
        }
    }

    @Override
    public void showLiveUnshelveTips(String tips) {
        // Loading gives way to a not-found view with the given text and no button.
        hideLoadingView();
        showNoDataView(NoDataViewFactory.ImgType.NOT_FOUND, tips, null);
    }

    @Override
    public void showConcernGuideDialog() {
        new ConcernGuideDialog(this, "live").show();
    }

    @Override
    public void showNoNetView() {
        NoDataViewFactory.ButtonBuilder retry = new NoDataViewFactory.ButtonBuilder();
        retry.mText = getString(R.string.chat_retry);
        // Retry repeats the first request, getPageInfo.
        retry.mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getPageInfo();
            }
        };
        NoDataViewFactory.ButtonOption button = new NoDataViewFactory.ButtonOption();
        button.mButton = retry;
        showNoDataView(NoDataViewFactory.ImgType.NOT_NETWORK, getString(R.string.not_network_tip), button);
    }

    private void showNoDataView(NoDataViewFactory.ImgType type, String text, NoDataViewFactory.ButtonOption button) {
        // The no-data view is built once and set up again on later calls, so one view serves both
        // the no-network and the not-found case.
        if (mNoDataView == null) {
            mNoDataView = NoDataViewFactory.createView(this, mNoDataContainer,
                    NoDataViewFactory.ImgOption.build(type), NoDataViewFactory.TextOption.build(text), button);
        } else {
            mNoDataView.initView(button, NoDataViewFactory.ImgOption.build(type), NoDataViewFactory.TextOption.build(text));
        }
        mNoDataView.setVisibility(View.VISIBLE);
        mNoDataContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoNetView() {
        // Hides the container, and with it whichever no-data view it shows.
        mNoDataContainer.setVisibility(View.GONE);
    }

    @Override
    public void updateStateByStream(Stream stream) {
        // Only the current status changes; the header redraws from the stored mChatInfo and is
        // skipped before init.
        ChatInfoDataManager.getInstance().setStatus(stream.getStatus());
        if (mHeader != null) {
            mHeader.update(mChatInfo);
        }
    }

    @Override
    public void updateLikeNum(long numLike) {
        // Stored in ChatInfoDataManager as well as shown.
        ChatInfoDataManager.getInstance().setCurLikeNum(numLike);
        mChatBar.updateLikeNum(numLike);
    }

    @Override
    public void performOtherLike(int num) {
        mLikeAnimationManager.performOtherLike(num);
    }

    @Override
    public void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLikeAnimation() {
        mLikeAnimationManager.performSelfLike();
    }

    @Override
    public void showShareMenu() {
        if (mChatInfo != null) {
            ChatShareUtil.shareChart(this, mChatInfo.getShare(), "live");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only camera or album results that succeeded and carry data, and only after init.
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) || resultCode != RESULT_OK
                || data == null || mChatInfo == null) {
            return;
        }
        Object list = data.getSerializableExtra(MediaChooserConstants.EXTRA_MEDIA_ATTACHMENT_LIST);
        if (!(list instanceof MediaAttachmentList)) {
            return;
        }
        // Each image or video becomes its own message, sent in list order through showChatMessage;
        // other attachment types are skipped.
        for (MediaAttachment attachment : ((MediaAttachmentList) list).getMediaAttachments()) {
            if (attachment instanceof ImageAttachment) {
                showChatMessage(ModelAdapterHelper.getImageMessage(mChatInfo, (ImageAttachment) attachment));
            } else if (attachment instanceof VideoAttachment) {
                showChatMessage(ModelAdapterHelper.getVideoMessage(mChatInfo, (VideoAttachment) attachment));
            }
        }
    }

    private void postTitleStatus(boolean closed) {
        TitleStatusChangedEvent event = new TitleStatusChangedEvent();
        event.isClosed = closed;
        // the pages resize with the header, so nothing of them is hidden below
        event.bottomMargin = 0;
        MessageBus.getInstance().post(event);
    }

    @Subscriber
    public void onOpenTitleHead(OpenTitleHeadEvent event) {
        if (event.open) {
            mScrollDownLayout.open();
        } else {
            mScrollDownLayout.close();
        }
    }

    @Subscriber
    public void onScrollDownEnabled(ScrollDownEnabledEvent event) {
        // Lets any component turn the header collapsing on or off through the bus.
        mScrollDownLayout.setEnable(event.enabled);
    }

    @Override
    public void onClickBack() {
        onBackPressed();
    }

    @Override
    public void onClickBackToLive() {
        mScrollDownLayout.open();
    }

    @Override
    public void onClickShare() {
        mPresenter.onClickShare();
    }

    @Override
    public void onClickFollow(boolean isTop) {
        // Nothing happens before init has stored the room's info.
        if (mChatInfo != null) {
            // the button shows the new state at once; a refused request puts it back
            mHeader.updateFollow(!mChatInfo.isFollowed());
            mPresenter.onClickFollow(isTop, mChatInfo);
        }
    }

    /**
     * on: play voice over the loudspeaker (else the earpiece).
     */
    @Override
    public void onClickMenuAudio(boolean on) {
        // Saved through AudioModeHelper and applied to the AudioManager right away.
        AudioModeHelper.saveMode(this, on);
        AudioModeHelper.changeAudioMode((AudioManager) getSystemService(AUDIO_SERVICE), on);
    }

    @Override
    public void onClickMenuReply(ChatMessage message) {
        // Kept until showChatMessage attaches it to the next message sent.
        mReplyTo = message;
    }

    /**
     * Shares the message's text to Weibo.
     */
    @Override
    public void onClickMenuShare(ChatMessage message) {
        final ShareParameters parameters = new ShareParameters();
        parameters.setCommentContent(message.getText());
        parameters.setPlatForm("sina_weibo");
        parameters.setId(message.getId());
        // The network call runs on its own thread; the toast is posted back with runOnUiThread.
        new AbsApiThread() {
            @Override
            public void run() {
                final boolean done = DataController.getInstance(LiveChatActivity.this).share(parameters).isSuccess();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(LiveChatActivity.this,
                                done ? R.string.chat_share_message_done : R.string.chat_share_message_error);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onLiveWait() {
        // While waiting for the live to start, and after the video ends, the pull restarts with
        // the interval from ChatInfoDataManager when restartPullIfNeed finds that it is needed.
        mPresenter.restartPullIfNeed(ChatInfoDataManager.getInstance().getPollInterval());
    }

    @Override
    public void onVideoLivePlay() {
        Logger.d(TAG, "video live plays");
    }

    @Override
    public void onVideoLiveComplete() {
        mPresenter.restartPullIfNeed(ChatInfoDataManager.getInstance().getPollInterval());
    }

    @Override
    public void onVideoLiveContinue() {
        Logger.d(TAG, "video live goes on");
    }
}
