/*
 * Coordinates playback of chat voice messages shown in a list view, on top of the shared
 * AudioPlayer singleton. playAudio stops any current clip, picks the message's local file or a
 * download path, then either plays at once or downloads on a background thread and posts the
 * result back through mHandler before playing. AudioPlayer's stop callbacks start the end tone,
 * and the end tone's callback chains into autoPlay, which walks mAudioMessages by
 * mCurPlayMessageIndex to play the next clip. The current message, its on-screen view and the
 * auto-play flags are shared state that reset() and the callbacks update; view lookups find
 * nothing until setAssociateView has supplied a list.
 */
package com.ss.android.livechat.chat.utils;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.livechat.chat.app.ChatListAdapter;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.message.widget.AudioMessageView;
import com.ss.android.livechat.chat.message.widget.ChatMessageView;
import com.ss.android.livechat.chat.message.widget.CustomMessageView;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.utils.EventHelper;
import com.ss.android.livechat.utils.FileUtils;
import com.ss.android.livechat.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class AudioPlayManager implements WeakHandler.IHandler
{
    private static final String TAG = AudioPlayManager.class.getSimpleName();

    /**
     * Held weakly so the singleton does not keep the Context alive; playAudio, startPlay,
     * downLoadAndPlay and sendStopStatisticEvent return early once it is cleared.
     */
    private WeakReference<Context> mCtxRef;

    private ChatMessage mCurPlayMessage;

    /**
     * Audio id of the current message, set only when its local file is missing, so after a locally
     * cached clip starts it can still hold an earlier message's id.
     */
    private String mCurPlayMessageID;

    /**
     * File to play: the message's local path if that file exists, otherwise the download target
     * generated from the audio id.
     */
    private String mCurPlayMessagePath;

    /**
     * Remote URL, set only when the local file is missing.
     */
    private String mCurPlayMessageUrl;

    /**
     * Queue for sequential auto-play, taken from ChatListDataManager.getAudioListForPlay; reset()
     * clears it in place rather than replacing it.
     */
    private List<ChatMessage> mAudioMessages;

    /**
     * Index of the next queued message autoPlay will take; autoPlay increments it after starting
     * each one.
     */
    private int mCurPlayMessageIndex;

    private AudioPlayer mAudioPlayer;

    /**
     * Decided per message in playAudio: true only for a message not yet played that is not a
     * reply; the player's stop callback turns it off on forced stops.
     */
    private boolean mAllowAutoPlay = true;

    /**
     * True while playback was started from autoPlay; while set, playAudio keeps the existing queue
     * so the index stays valid.
     */
    private boolean mInAutoPlayStatus = false;

    private boolean mAutoPlay = false;
    private static volatile AudioPlayManager sInstance = null;

    /**
     * Row view of the current message when it is among the list's visible children, else null;
     * looked up again lazily by updatePlayView and onPlay.
     */
    private AudioMessageView mCurMessageView;

    private ChatListDataManager mDataManager;
    /**
     * Used by downLoadAndPlay to run the download result on the handler's thread instead of the
     * download thread.
     */
    private WeakHandler mHandler = new WeakHandler(this);

    /**
     * Told when a clip starts, and when it is stopped by force or the user setting ends auto-play;
     * held weakly.
     */
    public interface IPlayStatusListener {
        void onAudioPlayStart();
        void onAudioPlayStop();
    }

    private WeakReference<IPlayStatusListener> mStatusListener;

    /**
     * Synchronized lazy singleton; the Context from the first call is kept, and later arguments
     * are ignored.
     */
    public static synchronized AudioPlayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioPlayManager(context);
        }

        return sInstance;
    }

    private AudioPlayManager(Context context) {
        mCtxRef = new WeakReference<>(context);
        mAudioPlayer = AudioPlayer.getInstance(context);
        mCurPlayMessageIndex = 0;
        mDataManager = ChatListDataManager.getInstance();
    }

    private WeakReference<ListView> mListViewRef;
    /**
     * User setting from setAllowAutoPlay; when false, autoPlay ends the chain regardless of
     * mAllowAutoPlay.
     */
    private boolean mAllowAutoPlayBySet = true;

    /**
     * Records the message as current and picks its source. If the local file exists it is played
     * directly and the URL and id keep their old values; otherwise the URL and id are taken and,
     * for a non-empty id, the path becomes the generated download path. With an empty id,
     * mCurPlayMessagePath keeps its previous value.
     */
    private void initMessageInfo(ChatMessage message) {
        if (message == null || message.getAudio() == null) {
            return;
        }
        mCurPlayMessage = message;
        // Looked up here because matching is by equality with mCurPlayMessage, which has just
        // changed.
        mCurMessageView = getCurrentPlayingView();
        String path = mCurPlayMessage.getAudio().getLocalPath();
        if (FileUtils.exists(path)) {
            mCurPlayMessagePath = path;
        } else {
            mCurPlayMessageUrl = mCurPlayMessage.getAudio().getUrl();
            mCurPlayMessageID = mCurPlayMessage.getAudio().getId();
            if (!TextUtils.isEmpty(mCurPlayMessageID)) {
                mCurPlayMessagePath =
                        MediaPathHelper.generateDownloadAudioPath(mCurPlayMessageID);
            }
        }
    }

    /**
     * Scans only the list's currently attached children, checking each row's main content view and
     * then its reply view for a message equal to mCurPlayMessage; returns null when the list is
     * gone or the message is scrolled off screen.
     */
    private AudioMessageView getCurrentPlayingView() {
        AudioMessageView view = null;
        if (mListViewRef != null && mListViewRef.get() != null) {
            int count;
            ListView listView = mListViewRef.get();
            count = listView.getChildCount();
            for (int i = 0; i < count; i++ ) {
                View temp =  listView.getChildAt(i);
                if (temp instanceof ChatMessageView) {
                    CustomMessageView customView =
                            ((ChatMessageView) temp).getCustomMessageView();
                    if (customView != null) {
                        ChatMessage message;
                        message = customView.getMessage();
                        if (message != null && message.equals(mCurPlayMessage)) {
                            view = (AudioMessageView) customView;
                            break;
                        }

                        // Reached only when the main content view exists and did not match.
                        customView = ((ChatMessageView) temp).getReplyCustomMessageView();
                        if (customView != null) {
                            message = customView.getMessage();
                            if (message != null && message.equals(mCurPlayMessage)) {
                                view = (AudioMessageView) customView;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return view;
    }

    public void playAudio(ChatMessage message, boolean isAutoPlay, boolean isReply) {
        if (mCtxRef == null || mCtxRef.get() == null) {
            return;
        }
        Context context = mCtxRef.get();
        if (message == null) {
            EventHelper.onEvent(context, "livecell", "audio_play_fail", 0L);
            return;
        }

        // 结束上一次播放
        if (mCurPlayMessage != null && mCurPlayMessage.isPlaying()) {
            // stopAll(false) reports a forced stop, so the player callback clears mAllowAutoPlay
            // and the end-tone callback calls reset(); no end tone or chaining follows for the
            // stopped clip.
            AudioPlayer.getInstance(context).stopAll(false);
            updatePlayView(false);
            sendStopStatisticEvent();
            // Stopping during auto-play ends the chain, dropping the queue and index.
            if (mInAutoPlayStatus) {
                reset();
            }

            // 点击正在播放的消息时只停止播放
            if (mCurPlayMessage.equals(message)) {
                return;
            }
        }

        if (mDataManager == null) {
            mDataManager = ChatListDataManager.getInstance();
        }
        // Only a message not yet played that is not a reply may chain into the next one; during
        // auto-play the queue is kept, otherwise a fresh one is built for this message.
        if (!(mDataManager.hasPlayed(message))  && !isReply) {
            mAllowAutoPlay = true;
            if (!mInAutoPlayStatus) {
                //set up auto play message list
                mAudioMessages = mDataManager.getAudioListForPlay(message);
            }
        } else {
            mAllowAutoPlay = false;
        }

        // 开始本次播放
        initMessageInfo(message);
        // A cached file plays at once; otherwise the clip must be fetched, so with no network the
        // chain is reset and a failure event is logged.
        if (FileUtils.exists(mCurPlayMessagePath)) {
            startPlay();
        } else { //Download and play
            if (!Utils.checkNetworkAvailable(context)){
                reset();
                EventHelper.onEvent(context, "livecell", "audio_play_fail", 0L);
                return;
            }
            downLoadAndPlay(mCurPlayMessageUrl, mCurPlayMessagePath);
        }

        // Done before the download or the delayed start finishes. When no row is visible,
        // updatePlayView sets the message's playing flag directly, and both the delayed start in
        // AudioPlayer and the download result check that flag before going on.
        updateRedDot(false);
        updatePlayView(true);
        // Event name depends on whether AudioModeHelper reports normal mode.
        if (AudioModeHelper.isNormal(context)) {
            EventHelper.onEvent(context, "livecell", "audio_play_spe", 0L, 1);
        } else {
            EventHelper.onEvent(context, "livecell", "audio_play_ear", 0L, 1);
        }
    }

    /**
     * Runs after the end tone: a forced stop, or a message for which ActorHelper.isMine is true,
     * ends the chain; otherwise autoPlay picks the next queued message.
     */
    private AudioPlayer.EndPlayerCallBack mEndPlayCallBack =
            new AudioPlayer.EndPlayerCallBack() {
                @Override
                public void onStop(boolean forceStop) {
                    if (forceStop || ActorHelper.isMine(mCurPlayMessage)) {
                        reset();
                    } else {
                        autoPlay();
                    }
                }
            };

    /**
     * Hands the current message and path to AudioPlayer; while the app is in the background it
     * clears the playing state and the chain instead. The callback maps player events onto the
     * view, the listener and the auto-play state.
     */
    private void startPlay() {
        if (mCtxRef == null || mCtxRef.get() == null) {
            return;
        }
        final Context context = mCtxRef.get();
        if (mCurPlayMessage.getAudio() == null) {
            return;
        }

        if (Utils.isAppBackground(context)) {
            //Do not start play when in Background
            updatePlayView(false);
            reset();
            return;
        }

        AudioPlayer.getInstance(context).play(
                mCurPlayMessage,mCurPlayMessagePath, new AudioPlayer.PlayerCallBack() {

                    @Override
                    public void onStart() {
                        Logger.d(TAG, "onstart----");
                        if (mStatusListener != null) {
                            IPlayStatusListener l = mStatusListener.get();
                            if (l != null) {
                                l.onAudioPlayStart();
                            }
                        }
                    }

                    @Override
                    public void onPlay() {
                        Logger.d(TAG, "onPlay----");
                        // The row may have scrolled into sight since initMessageInfo, so it is
                        // looked up again if it was missing.
                        if (mCurMessageView == null) {
                            mCurMessageView = getCurrentPlayingView();
                        }

                        updateRedDot(false);
                        updatePlayView(true);
                    }

                    @Override
                    public void onStop(boolean forceStop, ChatMessage message,
                                       boolean isExit) {
                        // AudioPlayer.play reports the stop of an earlier clip through the earlier
                        // callback with the earlier message, after mCurPlayMessage has already
                        // moved on, so the message here may differ from the current one.
                        if (mCurPlayMessage.equals(message)) {
                            // Exit clears the view and the chain; a plain forced stop keeps the
                            // queue but tells the listener.
                            if (forceStop || isExit) {
                                mAllowAutoPlay = false;
                                if (isExit) {
                                    updatePlayView(false);
                                    reset();
                                } else {
                                    updatePlayView(false);
                                    if (mStatusListener != null) {
                                        IPlayStatusListener l =
                                                mStatusListener.get();
                                        if (l != null) {
                                            l.onAudioPlayStop();
                                        }
                                    }
                                }
                            } else {
                                // playback finished normally, play the end sound
                                if (mCurPlayMessage.isPlaying()) {
                                    // The end tone's completion calls mEndPlayCallBack, which is
                                    // what advances auto-play; a clip no longer marked playing
                                    // gets neither tone nor chaining.
                                    updatePlayView(false);
                                    AudioPlayer.getInstance(context)
                                            .playAudioEndSound(
                                                    context,
                                                    mEndPlayCallBack);
                                    if (AudioModeHelper.isNormal(context)) {
                                        EventHelper.onEvent(context,
                                                "livecell", "audio_fin_spe", 0L, 1);
                                    } else {
                                        EventHelper.onEvent(context,
                                                "livecell", "audio_fin_ear", 0L, 1);
                                    }
                                }
                            }
                        } else {
                            // A different message that finished normally while still marked
                            // playing also gets the end tone and re-enables chaining; a forced
                            // stop of it disables chaining.
                            if (!forceStop && message.isPlaying()) {
                                mAllowAutoPlay = true;
                                AudioPlayer.getInstance(context)
                                        .playAudioEndSound(
                                                context,
                                                mEndPlayCallBack);
                            } else if (forceStop){
                                mAllowAutoPlay = false;
                            }
                        }
                        // Runs for every stop event, so the reported message is not left marked
                        // playing.
                        message.setPlaying(false);
                    }
                });
    }

    /**
     * Fetches the clip on a new thread into the parent directory of path under path's file name,
     * then posts the result to mHandler; an empty URL or cleared Context returns without
     * downloading.
     */
    private void downLoadAndPlay(final String url, final String path) {
        if (mCtxRef == null || mCtxRef.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Context context = mCtxRef.get();
        Logger.d(TAG, "downLoadAndPlay()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "downLoadAndPlay() run()");
                File file = new File(path);
                final boolean success = DataController.getInstance(context)
                        .downLoadAudioFile(url, file.getParentFile()
                                .getAbsolutePath(), file.getName(), null);
                // The result is used only if the current message is still playing and has this
                // same URL, so a tap on another clip or a stop during the download makes it be
                // ignored.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Check is playing message again for the same one
                        if (mCurPlayMessage != null && mCurPlayMessage.isPlaying() &&
                                mCurPlayMessage.getAudio() != null &&
                            url.equals(mCurPlayMessage.getAudio().getUrl())) {
                            if (success) {
                                Logger.d(TAG, "downLoadAndPlay() success");
                                // File exists, start playing
                                startPlay();
                            } else {
                                updatePlayView(false);
                                EventHelper.onEvent(context, "livecell",
                                        "audio_download_fail", 0L);
                                reset();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Ends the auto-play chain without touching playback or views.
     */
    private void reset() {
        if (mAudioMessages != null) {
            mAudioMessages.clear();
        }
        mInAutoPlayStatus = false;
        mCurPlayMessageIndex = 0;
    }

    /**
     * Starts the next queued clip. Example: queue of size 2, index 0: plays item 0 and sets the
     * index to 1; the next call plays item 1 and sets 2; the call after that finds 2 >= size,
     * rebuilds the queue from the current message and plays from 0. The index rises after
     * playAudio, which sees mInAutoPlayStatus true and keeps the queue.
     */
    private void autoPlay() {
        // The user setting is checked first, and only this path tells the listener about the stop.
        if (!mAllowAutoPlayBySet) {
            mInAutoPlayStatus = false;
            reset();
            if (mStatusListener != null) {
                IPlayStatusListener l = mStatusListener.get();
                if (l != null) {
                    l.onAudioPlayStop();
                }
            }
            return;
        }
        if (!mAllowAutoPlay) {
            mInAutoPlayStatus = false;
            reset();
            return;
        }

        // An empty or used-up queue is rebuilt from the current message.
        if (mAudioMessages == null || mAudioMessages.size() <= 0 ||
                mCurPlayMessageIndex >= mAudioMessages.size()) {
            reset();
            mAudioMessages = ChatListDataManager.getInstance()
                    .getAudioListForPlay(mCurPlayMessage);
        }

        // Nothing left to play, so the chain stays idle.
        if (mAudioMessages == null || mAudioMessages.size() <= 0) {
            mCurPlayMessageIndex  = 0;
            mInAutoPlayStatus = false;
            return;
        }
        mInAutoPlayStatus = true;
        ChatMessage message = mAudioMessages.get(mCurPlayMessageIndex);
        playAudio(message, true, false);
        ++mCurPlayMessageIndex;
    }

    /**
     * Updates the row if visible; otherwise sets the flag on mCurPlayMessage directly, so
     * mCurPlayMessage must be set whenever no row is found.
     */
    private void updatePlayView(boolean isPlay) {
        if (mCurMessageView == null) {
            mCurMessageView = getCurrentPlayingView();
        }
        if (mCurMessageView != null) {
            mCurMessageView.updatePlayView(isPlay);
        } else {
            // no visible view for the message, update its state directly
            mCurPlayMessage.setPlaying(isPlay);
        }
    }

    /**
     * Only a visible row is updated; no read state is stored on the message here.
     */
    private void updateRedDot(boolean show) {
        if (mCurMessageView != null) {
            mCurMessageView.updateReadStatus(show);
        }
    }


    /**
     * Required by the handler interface; this class posts runnables instead of sending messages.
     */
    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * True while either the clip player or the end-tone player is running.
     */
    public boolean isPlaying() {
        return  mAudioPlayer != null && mAudioPlayer.isPlaying();
    }

    public String getCurrentPlayingMsgID() {
        return mCurPlayMessageID;
    }

    /**
     * Held weakly, so the caller must keep its own reference for callbacks to arrive; a later call
     * replaces the listener.
     */
    public void setStatusListener(IPlayStatusListener l) {
        mStatusListener = new WeakReference<>(l);
    }

    /**
     * Remembers the list for row lookups and, when its adapter is a header wrapper around
     * ChatListAdapter, asks that adapter to redraw; a null list keeps the previous reference.
     */
    public void setAssociateView(ListView listView) {
        if (listView != null) {
            mListViewRef = new WeakReference<>(listView);
            Adapter adapter = listView.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerViewAdapter = ((HeaderViewListAdapter)adapter);
                if (headerViewAdapter.getWrappedAdapter()
                        instanceof  ChatListAdapter) {
                    ChatListAdapter chatListAdapter =
                            (ChatListAdapter)headerViewAdapter.getWrappedAdapter();
                    chatListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void setAllowAutoPlay(boolean allow) {
        mAllowAutoPlayBySet = allow;
    }

    /**
     * Rebuilds the queue for a manually started clip that is still playing, leaving an active
     * auto-play chain and its index untouched.
     */
    public void onTabChanged() {
        if (mDataManager == null) {
            mDataManager = ChatListDataManager.getInstance();
        }
        if (mCurPlayMessage != null &&
                mCurPlayMessage.isPlaying() &&
                !mInAutoPlayStatus) {
            mAudioMessages = mDataManager.getAudioListForPlay(mCurPlayMessage);
        }
    }

    /**
     * Event name depends on whether AudioModeHelper reports normal mode.
     */
    private void sendStopStatisticEvent() {
        if (mCtxRef == null || mCtxRef.get() == null) {
            return;
        }
        Context context = mCtxRef.get();
        if (AudioModeHelper.isNormal(context)) {
            EventHelper.onEvent(context, "livecell", "audio_stop_spe", 0L, 1);
        } else {
            EventHelper.onEvent(context, "livecell", "audio_stop_ear", 0L, 1);
        }
    }
}
