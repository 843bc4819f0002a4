/*
 * Checks ChatDataProvider's chat info fetch, its timed pull of messages and live state, and its
 * like and follow calls, then the start, restart and stop rules of a bare PullManager. Every test
 * shares the one provider from inst() and the TabDataManager and ChatInfoDataManager singletons,
 * so setUp clears tab cursors and tearDown stops the loop. Results arrive on the main looper, and
 * waitFor idles it while polling. Live ids 101 and 102 give successful calls here, while 999 makes
 * both like and follow fail.
 */
package com.ss.android.livechat.mvp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.callback.SSCallback;
import com.ss.android.livechat.chat.app.TabDataManager;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.business.LiveChatCenterTest;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.parameter.ChatLikeParameters;
import com.ss.android.livechat.chat.net.parameter.ChatMessageParameters;
import com.ss.android.livechat.chat.pull.PullManager;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;
import com.ss.android.livechat.mvp.listener.OnLiveStateChangeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ChatDataProvider's info, pull loop, likes and follow against the stand-in server, and the
 * PullManager under the loop. The pull interval (PullManager's, shared) is left at 5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDataProviderTest {

    /**
     * The same singleton in every test, so state set by one test, such as listeners or a running
     * loop, carries into the next unless it is undone.
     */
    private ChatDataProvider mProvider;
    /**
     * CopyOnWriteArrayList lets the listener add streams while the test thread reads the size,
     * whichever thread delivers them.
     */
    private final List<Stream> mStreams = new CopyOnWriteArrayList<>();
    /**
     * Records each Stream delivered, so the list's size counts the pull ticks that reached
     * listeners.
     */
    private final OnLiveStateChangeListener mListener = mStreams::add;

    @Before
    public void setUp() {
        // Drops cursors left by an earlier test; the getTabData checks below depend on starting
        // from none.
        TabDataManager.getInstance().clear();
        mProvider = ChatDataProvider.inst(RuntimeEnvironment.getApplication());
        // Added here and removed in tearDown; otherwise earlier tests' lists would keep receiving
        // from the shared provider.
        mProvider.addLiveStateChangeListener(mListener);
    }

    @After
    public void tearDown() {
        // Stops the loop first, so the restart call after it starts no ticks (as
        // pullManagerRestartRules shows for a stopped PullManager).
        mProvider.stopPull();
        mProvider.restartPullIfNeed(5);
        mProvider.removeLiveStateChangeListener(mListener);
    }

    /**
     * Runs the main looper (where results are posted) until condition holds, at most 10 s.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times, idling the main looper and then sleeping 20 ms. The final assert
        // checks once more, so a timeout fails as an assertion rather than passing silently.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void pullKeepsPostedMessageForItsChannel() throws Exception {
        ChatInfoDataManager.getInstance().setLiveId(101);
        final List<Message> infos = new ArrayList<>();
        mProvider.getChatInfo(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the Looper recycles the original after handleMessage
                // returns, clearing what and obj.
                infos.add(Message.obtain(msg));
            }
        });
        waitFor(() -> !infos.isEmpty());
        // Live 101's info arrives with what 1001 and background type 1.
        assertEquals(1001, infos.get(0).what);
        assertEquals(1, ((ChatInfo) ((ResultData) infos.get(0).obj).getData()).getBackgroundType());
        // the native channels got cursors, the web channel none
        assertNotNull(TabDataManager.getInstance().getTabData(2));
        assertNull(TabDataManager.getInstance().getTabData(3));

        // The loop's first tick comes at once, producing the single Stream waited for next.
        mProvider.startPull();
        waitFor(() -> mStreams.size() == 1);
        // Channel 1 holds five messages after the first pull, and taking them empties the channel.
        assertEquals(5, mProvider.takeMessages(1).size());
        // Empties channel 2 and records its cursor after the first pull, so the next pull can only
        // add what is sent below.
        mProvider.takeMessages(2);
        long cursor = TabDataManager.getInstance().getTabData(2).getMaxCursor();

        DataController controller = DataController.getInstance(RuntimeEnvironment.getApplication());
        ChatMessageParameters talk = new ChatMessageParameters();
        talk.setLiveId(101);
        talk.setText("Hello from the back row");
        // The sent message's id is what the next pull must deliver and what the cursor must move
        // to.
        long id = controller.sendChatMessage(talk).getData().getId();
        ChatLikeParameters like = new ChatLikeParameters();
        like.setLiveId(101);
        // Two likes, which the next Stream reports as animate like number 2.
        controller.like(like);
        controller.like(like);

        // a new interval restarts the loop, whose first tick comes at once
        mProvider.restartPullIfNeed(6);
        // The second Stream comes from the restarted loop's immediate tick.
        waitFor(() -> mStreams.size() == 2);
        List<ChatMessage> kept = mProvider.takeMessages(2);
        assertEquals(1, kept.size());
        assertEquals(id, kept.get(0).getId());
        assertEquals("Hello from the back row", kept.get(0).getText());
        // takeMessages drains, so a second take right after returns nothing.
        assertTrue(mProvider.takeMessages(2).isEmpty());
        assertEquals(id, TabDataManager.getInstance().getTabData(2).getMaxCursor());
        assertTrue(cursor < id);
        Stream stream = mStreams.get(1);
        assertEquals(2, stream.getAnimateLikeNum());
        // The Stream's total like count and ChatInfoDataManager's current count must agree after
        // the pull.
        assertEquals(stream.getInfiniteLike(), ChatInfoDataManager.getInstance().getCurLikeNum());
    }

    @Test
    public void likeAndFollowCallBackOnMainThread() throws Exception {
        final List<Object> results = new CopyOnWriteArrayList<>();
        // Records args[0] only on the main thread; otherwise it records a marker string, so a
        // wrong thread shows up in the final list.
        SSCallback callback = args -> {
            results.add(Looper.myLooper() == Looper.getMainLooper() ? args[0] : "off main thread");
            return null;
        };
        ChatInfoDataManager manager = ChatInfoDataManager.getInstance();
        manager.setLiveId(102);
        mProvider.performLike(callback);
        waitFor(() -> results.size() == 1);

        ChatInfo info = LiveChatCenterTest.info(102).getData();
        mProvider.performFollow(true, info, callback);
        waitFor(() -> results.size() == 2);
        // Compared with the snapshot taken before the call: the server's follow state must have
        // flipped.
        assertEquals(!info.isFollowed(), LiveChatCenterTest.info(102).getData().isFollowed());

        // Live 999 makes both calls fail. Both expected results are false, so their order between
        // the two does not matter.
        manager.setLiveId(999);
        mProvider.performLike(callback);
        mProvider.performFollow(false, info, callback);
        waitFor(() -> results.size() == 4);
        assertEquals(java.util.Arrays.asList(true, true, false, false), results);
    }

    @Test
    public void pullManagerRestartRules() throws Exception {
        final AtomicInteger ticks = new AtomicInteger();
        // A fresh PullManager, separate from the provider's, with a listener counting ticks.
        PullManager pullManager = new PullManager();
        pullManager.setOnWorkListener(ticks::incrementAndGet);
        // The baseline is taken before start, so Timer threads left by other tests are not
        // counted.
        int timers = timerThreads();
        pullManager.start();
        waitFor(() -> ticks.get() == 1);
        // The same interval (5) and a shorter one (3) bring no new tick within 300 ms.
        pullManager.restartPullIfNeed(5);
        pullManager.restartPullIfNeed(3);
        Thread.sleep(300);
        assertEquals(1, ticks.get());
        // A longer interval restarts the loop with an immediate tick, bringing the count to 2.
        pullManager.restartPullIfNeed(7);
        waitFor(() -> ticks.get() == 2);
        pullManager.stop();
        // A stopped loop is not revived by a restart call: the count stays at 2.
        pullManager.restartPullIfNeed(5);
        Thread.sleep(300);
        assertEquals(2, ticks.get());
        // a stopped loop leaves no timer thread behind
        waitFor(() -> timerThreads() == timers);
    }

    /**
     * Counts live threads whose names start with "Timer-", the default naming of java.util.Timer
     * threads.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }
}
