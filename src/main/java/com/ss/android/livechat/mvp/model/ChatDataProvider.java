/*
 * Runs a single, app-wide source of room data. getChatInfo resets the room state and fetches the
 * room's info; on success this seeds TabDataManager's channels before the result goes on to the
 * caller's handler. Each PullManager tick posts to the main thread and starts one stream request
 * with every channel's max cursor, unless a request is already out. The matching reply moves the
 * cursors, queues messages per channel for takeMessages, raises the like count and tells the
 * listeners. Like and follow run on worker threads and report back through the main-thread
 * handler.
 */
package com.ss.android.livechat.mvp.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.livechat.chat.app.TabDataManager;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.parameter.ChatFollowParameters;
import com.ss.android.livechat.chat.net.parameter.ChatInfoParameters;
import com.ss.android.livechat.chat.net.parameter.ChatLikeParameters;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;
import com.ss.android.livechat.chat.presenter.ChatInfoThread;
import com.ss.android.livechat.chat.presenter.ChatStreamThread;
import com.ss.android.livechat.chat.pull.PullManager;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;
import com.ss.android.livechat.constant.ChatConstants;
import com.ss.android.livechat.mvp.listener.OnLiveStateChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The room's data for the screens, for the live id in ChatInfoDataManager: the room's info, the
 * pull loop that asks the stream for the channels' new messages (kept per channel until a channel
 * takes them, the cursors moved on in TabDataManager), likes and follow. Results reach the callers
 * on the main thread, where the cursors and the kept messages are only touched.
 */
public class ChatDataProvider implements WeakHandler.IHandler, PullManager.OnWorkListener {

    private static final String TAG = ChatDataProvider.class.getSimpleName();

    /**
     * Created once by inst from the first caller's application context, so it outlives any screen.
     */
    private static ChatDataProvider sInstance;

    private Context mContext;
    /**
     * Bound to the main looper, so info and stream replies, pull ticks and like/follow callbacks
     * all run on the main thread.
     */
    private WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    private PullManager mPullManager = new PullManager();
    /**
     * The handler from the latest getChatInfo call; only that caller gets info results.
     */
    private Handler mInfoHandler;
    /**
     * The parameters of the stream request that is out, or null. Replies are matched to it by
     * identity, so a reply to an older request is dropped.
     */
    private ChatStreamParameters mPendingStream;
    /**
     * Copy-on-write so listeners can add or remove themselves while onStream walks the list.
     */
    private final List<OnLiveStateChangeListener> mLiveStateChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * Messages per channel id waiting for takeMessages, in arrival order.
     */
    private final SparseArray<List<ChatMessage>> mChannelMessages = new SparseArray<>();

    private ChatDataProvider(Context context) {
        // Keeps the application context so the singleton holds no Activity.
        mContext = context.getApplicationContext();
        mPullManager.setOnWorkListener(this);
    }

    /**
     * Synchronized so two threads calling first get the same instance; later context arguments are
     * ignored.
     */
    public static synchronized ChatDataProvider inst(Context context) {
        if (sInstance == null) {
            sInstance = new ChatDataProvider(context);
        }
        return sInstance;
    }

    /**
     * Fetches the room's info; handler gets MSG_CHAT_INFO_SUCCESS (ResultData with the ChatInfo)
     * or MSG_CHAT_INFO_ERROR, after the room's native channels got their cursors. The like count
     * seen is the next stream's.
     */
    public void getChatInfo(Handler handler) {
        mInfoHandler = handler;
        // a room opens: a stream still out and what was kept belong to the one before
        mPendingStream = null;
        mChannelMessages.clear();
        // Resets the like count so the rising check in onStream takes the new room's count from
        // its first stream.
        ChatInfoDataManager.getInstance().setCurLikeNum(0);
        ChatInfoParameters parameters = new ChatInfoParameters();
        // The live id is read from ChatInfoDataManager now, so it must be set before this call.
        parameters.setLiveId(ChatInfoDataManager.getInstance().getLiveId());
        new ChatInfoThread(mContext, mHandler, parameters).start();
    }

    public void startPull() {
        mPullManager.start();
    }

    public void stopPull() {
        mPullManager.stop();
    }

    /**
     * interval is in seconds.
     */
    public void restartPullIfNeed(long interval) {
        mPullManager.restartPullIfNeed(interval);
    }

    public void addLiveStateChangeListener(OnLiveStateChangeListener listener) {
        // Adding the same listener twice is ignored, so it is told of each stream once.
        if (listener != null && !mLiveStateChangeListeners.contains(listener)) {
            mLiveStateChangeListeners.add(listener);
        }
    }

    public void removeLiveStateChangeListener(OnLiveStateChangeListener listener) {
        mLiveStateChangeListeners.remove(listener);
    }

    /**
     * The messages the pull brought for the channel since the last call, oldest first; they are
     * then no longer kept. Main thread only.
     */
    public List<ChatMessage> takeMessages(int channelId) {
        List<ChatMessage> messages = mChannelMessages.get(channelId);
        // Removing the entry is what stops the same messages being handed out twice; a channel
        // with no messages gets a new empty list, never null.
        mChannelMessages.remove(channelId);
        return messages != null ? messages : new ArrayList<ChatMessage>();
    }

    /**
     * Likes the room once; callback gets true or false on the main thread.
     */
    public void performLike(final SSCallback callback) {
        final ChatLikeParameters parameters = new ChatLikeParameters();
        parameters.setLiveId(ChatInfoDataManager.getInstance().getLiveId());
        new AbsApiThread() {
            @Override
            public void run() {
                // The own like is already in the count shown (the last_infinite_like the stream
                // gets), so the others' likes leave it out.
                ResultData result = DataController.getInstance(mContext).like(parameters);
                callBackOnMain(callback, result.isSuccess());
            }
        }.start();
    }

    /**
     * Follows the room when chatInfo is not followed yet, else stops following it; callback gets
     * true or false on the main thread. isTop (where the button is) only matters to the caller.
     */
    public void performFollow(boolean isTop, ChatInfo chatInfo, final SSCallback callback) {
        final ChatFollowParameters parameters = new ChatFollowParameters();
        parameters.setLiveId(ChatInfoDataManager.getInstance().getLiveId());
        // The action is the opposite of chatInfo's current state, so chatInfo must not be null.
        parameters.setFollow(!chatInfo.isFollowed());
        new AbsApiThread() {
            @Override
            public void run() {
                ResultData result = DataController.getInstance(mContext).follow(parameters);
                callBackOnMain(callback, result.isSuccess());
            }
        }.start();
    }

    private void callBackOnMain(final SSCallback callback, final boolean success) {
        // Posting to the main handler brings the worker thread's result to callback on the main
        // thread; with a null callback the result is dropped.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCallback(success);
                }
            }
        });
    }

    /**
     * A tick of the pull loop (on the timer's thread): the request is made on the main thread,
     * where the cursors live, and skipped while the previous one has not come back.
     */
    @Override
    public void onWork() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips this tick while a request is out, so at most one stream request is ever
                // out; a slow reply drops ticks instead of piling up requests.
                if (mPendingStream != null) {
                    return;
                }
                ChatStreamParameters parameters = new ChatStreamParameters();
                parameters.setLiveId(ChatInfoDataManager.getInstance().getLiveId());
                parameters.setPoll(true);
                for (TabDataManager.TabData tabData : TabDataManager.getInstance().getChannel().values()) {
                    // Every known channel asks for messages newer than its max cursor; with no
                    // channels yet, the request carries none.
                    parameters.addChannel(tabData.getChannelId(), tabData.getMaxCursor(), ChatStreamParameters.NEW);
                }
                // Recorded before the thread starts so the reply can be matched to this request.
                mPendingStream = parameters;
                new ChatStreamThread(mContext, mHandler, parameters).start();
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case ChatConstants.MSG_CHAT_INFO_SUCCESS:
                ChatInfo chatInfo = (ChatInfo) ((ResultData) msg.obj).getData();
                TabDataManager tabDataManager = TabDataManager.getInstance();
                // Channels are set up only when TabDataManager has none, so a repeated info reply
                // does not replace cursors the pull has already moved.
                if (chatInfo != null && tabDataManager.getChannel().isEmpty()) {
                    tabDataManager.initTabData(chatInfo);
                }
                // fall through: the caller gets the result too
            case ChatConstants.MSG_CHAT_INFO_ERROR:
                if (mInfoHandler != null) {
                    // A new Message is sent because msg is recycled once this dispatch ends; what
                    // and obj stay the same.
                    mInfoHandler.sendMessage(Message.obtain(mInfoHandler, msg.what, msg.obj));
                }
                break;
            case ChatConstants.MSG_CHAT_STREAM_SUCCESS:
            case ChatConstants.MSG_CHAT_STREAM_ERROR:
                // A reply to a request that getChatInfo cleared, or that is otherwise not the one
                // out, is ignored and leaves mPendingStream as it is.
                if (((ResultData) msg.obj).getParameters() != mPendingStream) {
                    break;
                }
                // Cleared for errors too, so the next tick can ask again.
                mPendingStream = null;
                if (msg.what == ChatConstants.MSG_CHAT_STREAM_ERROR) {
                    Logger.d(TAG, "stream request failed");
                    break;
                }
                Stream stream = (Stream) ((ResultData) msg.obj).getData();
                if (stream != null) {
                    onStream(stream);
                }
                break;
            default:
                break;
        }
    }

    private void onStream(Stream stream) {
        if (stream.getChannels() != null) {
            TabDataManager tabDataManager = TabDataManager.getInstance();
            for (Stream.Channel channel : stream.getChannels()) {
                TabDataManager.TabData tabData = tabDataManager.getTabData(channel.getChannelId());
                if (tabData == null) {
                    // A channel in the stream that TabDataManager did not have is added with both
                    // of its cursors.
                    tabDataManager.addTabData(channel.getChannelId(), channel.getMaxCursor(), channel.getMinCursor());
                } else {
                    // The max cursor only moves forward, so an older reply cannot pull it back.
                    if (channel.getMaxCursor() > tabData.getMaxCursor()) {
                        tabData.setMaxCursor(channel.getMaxCursor());
                    }
                    // The oldest cursor, where history goes on from, is the first pull's.
                    if (tabData.getMinCursor() == 0) {
                        tabData.setMinCursor(channel.getMinCursor());
                    }
                }
                List<ChatMessage> messages = channel.getMessages();
                if (messages != null && !messages.isEmpty()) {
                    // Messages add up across streams until the channel's presenter takes them; for
                    // example, streams of 3 and then 2 messages leave 5 queued.
                    List<ChatMessage> kept = mChannelMessages.get(channel.getChannelId());
                    if (kept == null) {
                        kept = new ArrayList<>();
                        mChannelMessages.put(channel.getChannelId(), kept);
                    }
                    kept.addAll(messages);
                }
            }
        }
        ChatInfoDataManager manager = ChatInfoDataManager.getInstance();
        // The like count only rises: a stream reporting 40 when 50 is set leaves 50.
        if (stream.getInfiniteLike() > manager.getCurLikeNum()) {
            manager.setCurLikeNum(stream.getInfiniteLike());
        }
        // Listeners are told after the cursors and queues are updated, so a takeMessages call
        // inside onStateChange sees this stream's messages.
        for (OnLiveStateChangeListener listener : mLiveStateChangeListeners) {
            listener.onStateChange(stream);
        }
    }
}
