/*
 * Drives the live chat room activity end to end through the inherited open, waitFor, showing,
 * texts and tab helpers, and reaches the server only through the DataController singleton. Each
 * test opens a room by id and waits until known room text is displayed. It then acts on views, or
 * on the server as another viewer, and waits until the screen reflects the change. The page helper
 * reads the server's own copy of a channel, so assertions can compare what is displayed with what
 * is held. Tests change shared state such as connectivity and the current live id, so each one
 * opens its room afresh before relying on it.
 */
package com.ss.android.livechat.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.parameter.ChatInfoParameters;
import com.ss.android.livechat.chat.net.parameter.ChatMessageParameters;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;
import com.ss.android.livechat.chat.widget.ChatChannelView;
import com.ss.android.livechat.chat.widget.HeaderMatchView;
import com.ss.android.livechat.chat.widget.HeaderSimpleView;
import com.ss.android.livechat.chat.widget.HeaderStarView;
import com.ss.android.livechat.chat.widget.HeaderVideoLiveView;
import com.ss.android.livechat.mvp.model.ChatDataProvider;
import com.ss.android.proxy.SpipeDataProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The room screen's jobs through the real activity against the stand-in server: open a room, live
 * updates, older messages, sending text.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatRoomTest extends RoomTestBase {

    /**
     * Reads one page of a channel straight from the server, bypassing the screen. addChannel takes
     * the channel number, a cursor and NEW or OLD; cursor 0 with NEW gives the newest page.
     */
    private static List<ChatMessage> page(long liveId, int channel, long cursor, int history) {
        ChatStreamParameters parameters = new ChatStreamParameters();
        parameters.setLiveId(liveId);
        parameters.addChannel(channel, cursor, history);
        // Only the first channel of the answer is read, so one channel is requested per call; an
        // empty channel list would throw here.
        return DataController.getInstance(RuntimeEnvironment.getApplication()).getChatStream(parameters)
                .getData().getChannels().get(0).getMessages();
    }

    @Test
    public void opensEachKindOfRoomTheNoNetworkViewAndARefusedRoomsTips() throws Exception {
        open(101);
        // Checked at once, before any wait, because the loading view must appear before the room
        // data arrives.
        assertTrue(mLoadingShown);
        waitFor(showing("We are back"));
        // Once a room message is displayed, the loading view must have been hidden.
        assertEquals(View.GONE, mActivity.findViewById(R.id.loading_view).getVisibility());
        // The checks below rely on each view's text in the dump being followed by a '|' separator,
        // so a bare count shows up as digits, a space and a '|'.
        String screen = texts(mActivity.getWindow().getDecorView());
        // title, status, participants (the info request itself counts one), one tab per channel
        assertTrue(screen, screen.contains("Evening with Lena Park|") && screen.contains("Live|")
                && screen.matches("(?s).*\\|\\d+ \\|.*") && screen.contains("Live|Chat|About|"));
        ViewGroup header = (ViewGroup) mActivity.findViewById(R.id.header_container);
        // Room 101 is expected to get the star header.
        assertTrue(header.getChildAt(0) instanceof HeaderStarView);

        // kinds is indexed by type - 2, so room 102 expects HeaderMatchView, 103
        // HeaderVideoLiveView and 104 HeaderSimpleView.
        Class<?>[] kinds = {HeaderMatchView.class, HeaderVideoLiveView.class, HeaderSimpleView.class};
        for (int type = 2; type <= 4; type++) {
            open(100 + type);
            // These rooms are awaited by a header label rather than by a chat message.
            waitFor(showing("关注"));
            header = (ViewGroup) mActivity.findViewById(R.id.header_container);
            assertEquals(kinds[type - 2], header.getChildAt(0).getClass());
        }

        // An id the server does not know must end in the refusal tip instead of a room.
        open(999);
        waitFor(showing("This live room does not exist or has been taken down"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so opening the room must show the
        // no-data container with the no-network tip. Idling the main looper is enough because no
        // server answer is awaited.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(101);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.no_data_container).getVisibility());
        assertTrue(texts(mActivity.getWindow().getDecorView()).contains(mActivity.getString(R.string.not_network_tip)));
    }

    @Test
    public void liveUpdatesReachTheChatTabTheHeaderAndTheHiddenTabsDot() throws Exception {
        open(101);
        waitFor(showing("We are back"));
        // Tab 1 of the pager's adapter is the audience chat; its tab view carries the unread dot
        // as its right compound drawable, which is index 2 of getCompoundDrawables.
        ChatChannelView chatTabView = (ChatChannelView) ((ChatTabAdapter) ((android.support.v4.view.ViewPager)
                mActivity.findViewById(R.id.view_pager)).getAdapter()).getTab(1).getView();
        // the audience chat (channel 2) is not shown: its first page raised the dot
        assertTrue(chatTabView.getCompoundDrawables()[2] != null);

        // Size of the newest page of channel 2 before the new post; the unread tip must count
        // these messages plus the new one.
        final int firstPage = page(101, 2, 0, ChatStreamParameters.NEW).size();
        // another viewer enters and posts into the audience chat
        DataController server = DataController.getInstance(RuntimeEnvironment.getApplication());
        ChatInfoParameters info = new ChatInfoParameters();
        info.setLiveId(101);
        // Read before the post; the screen is expected to come to show exactly this participant
        // count followed by " |".
        long participants = server.getChatInfo(info).getData().getParticipated();
        ChatMessageParameters message = new ChatMessageParameters();
        message.setLiveId(101);
        message.setText("Hello from the back row");
        assertTrue(server.sendChatMessage(message).isSuccess());
        waitFor(showing(participants + " |"));
        // The expected tip is chat_unread_tip formatted with firstPage + 1; a first page of 4
        // messages, for example, makes it 5.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.getString(R.string.chat_unread_tip, firstPage + 1).equals(tab(1).getUnreadMsgTip());
            }
        });

        // shown, the tab takes its messages into its list and its dot goes
        mActivity.changeTab(1);
        waitFor(showing("Hello from the back row"));
        // The dot drawable is cleared and the tab's message tip flag is off once the tab is shown.
        assertTrue(chatTabView.getCompoundDrawables()[2] == null);
        assertFalse(tab(1).isShowMsgTip());
        String screen = texts(mActivity.getWindow().getDecorView());
        // A message from this server-side sender is labelled Guest.
        assertTrue(screen, screen.contains("Guest|"));
    }

    @Test
    public void aPullAtTheTopLoadsOlderMessagesUntilThereAreNoMore() throws Exception {
        open(101);
        waitFor(showing("We are back"));
        final ListBaseFragment live = tab(0);
        // Tab 0 starts with 5 messages. One top pull prepends the 2 older ones, making 7, and the
        // oldest becomes index 0.
        assertEquals(5, live.getData().size());
        ChatMessage firstShown = live.getData().get(0);

        live.onTopRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return live.getData().size() == 7;
            }
        });
        assertEquals("Hello everyone, we start in a minute", live.getData().get(0).getText());
        // the reading position stays on the message that was first (below the loading header)
        final AbsListView list = (AbsListView) live.getStubView();
        // The reading position is restored after the data changes, so the test waits until the
        // list has moved off the top before checking it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getFirstVisiblePosition() > 0;
            }
        });
        // One loading-header row plus the 2 prepended messages put the formerly first message at
        // adapter position 3, which must stay on screen.
        int anchor = 1 + 2;
        assertEquals(firstShown, list.getAdapter().getItem(anchor));
        assertTrue(list.getFirstVisiblePosition() <= anchor && anchor <= list.getLastVisiblePosition());

        // at the top again, the next pull finds the end
        list.setSelection(0);
        // Server holds nothing older: the no-more tip shows, the presenter records the end and the
        // size stays 7.
        live.onTopRefresh();
        waitFor(showing(mActivity.getString(R.string.no_more_history_message)));
        assertTrue(live.getPresenter().isNoMoreHistoryMessage());
        assertEquals(7, live.getData().size());
    }

    @Test
    public void aPullAtTheTopWithoutNetworkToastsAndEndsSoALaterPullLoads() throws Exception {
        open(101);
        waitFor(showing("We are back"));
        final ListBaseFragment live = tab(0);
        AbsListView list = (AbsListView) live.getStubView();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored later in this test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        // Reaching the top and reporting an idle scroll state triggers the top load here, not a
        // direct onTopRefresh call.
        live.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(mActivity.getString(R.string.not_network_tip), ShadowToast.getTextOfLatestToast());
        // Offline, the load ends at once with a no-network toast and an empty loading header,
        // leaving no load pending.
        assertEquals("", texts(live.mLoadingHeader));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the same idle scroll loads the 2 older messages, taking 5 to 7,
        // which shows the failed attempt did not block later loads.
        live.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> live.getData().size() == 7);
    }

    @Test
    public void sendingTextAsksForSignInFirstThenShowsAndPostsTheMessage() throws Exception {
        open(101);
        waitFor(showing("We are back"));
        final EditText input = (EditText) mActivity.findViewById(R.id.chat_bar_input);
        View send = mActivity.findViewById(R.id.chat_bar_send);
        // Read before the click; it decides whether the first click is expected to go through
        // sign-in instead of sending.
        boolean signedIn = SpipeDataProxy.getInstance().isLogin();
        input.setText("Is there an encore?");
        send.performClick();
        if (!signedIn) {
            // the sign-in stand-in signed a local account in; the text stays to be sent
            assertTrue(SpipeDataProxy.getInstance().isLogin());
            assertEquals("Is there an encore?", input.getText().toString());
            // Now signed in, the second click sends the text that was kept.
            send.performClick();
        }
        // The input is cleared as soon as the message is sent, before the server answers.
        assertEquals("", input.getText().toString());
        waitFor(showing("Is there an encore?"));
        // it went to the audience chat, which is shown now, and the server holds it with its id
        assertEquals(1, ((android.support.v4.view.ViewPager) mActivity.findViewById(R.id.view_pager)).getCurrentItem());
        // Waits until the local copy at the end of the list carries a positive id, the server's id
        // for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ChatMessage> mine = tab(1).getData();
                return mine.get(mine.size() - 1).getId() > 0;
            }
        });
        // The server's newest channel 2 page must end with the same text under the same id as the
        // local copy.
        List<ChatMessage> held = page(101, 2, 0, ChatStreamParameters.NEW);
        ChatMessage last = held.get(held.size() - 1);
        assertEquals("Is there an encore?", last.getText());
        List<ChatMessage> mine = tab(1).getData();
        assertEquals(last.getId(), mine.get(mine.size() - 1).getId());

        // the stream brings it back under its id, with what came after it: it stays shown once
        ChatMessageParameters after = new ChatMessageParameters();
        after.setLiveId(101);
        after.setText("Encore!");
        assertTrue(DataController.getInstance(RuntimeEnvironment.getApplication()).sendChatMessage(after).isSuccess());
        waitFor(showing("Encore!"));
        int times = 0;
        for (ChatMessage message : tab(1).getData()) {
            times += "Is there an encore?".equals(message.getText()) ? 1 : 0;
        }
        assertEquals(1, times);
    }
    @Test
    public void aLikeCountsAtOnceAndGoesBackWhenTheServerRefuses() throws Exception {
        open(101);
        waitFor(showing("We are back"));
        final TextView likes = (TextView) mActivity.findViewById(R.id.like_number);
        // The count is only filled in after the room info arrives, so parsing waits for non-empty
        // text.
        waitFor(() -> likes.getText().length() > 0);
        final long before = Long.parseLong(likes.getText().toString());
        View like = mActivity.findViewById(R.id.like_container);

        like.performClick();
        // The count rises at once on click, before any server answer.
        assertEquals(String.valueOf(before + 1), likes.getText().toString());
        // the server takes it: after its answer the count stays
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertEquals(String.valueOf(before + 1), likes.getText().toString());

        // a room the server does not know refuses the like: the count goes back
        com.ss.android.livechat.chat.utils.ChatInfoDataManager.getInstance().setLiveId(999);
        like.performClick();
        // The second like shows at once as before + 2; the refusal then undoes only this like,
        // back to before + 1.
        assertEquals(String.valueOf(before + 2), likes.getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(before + 1).equals(likes.getText().toString());
            }
        });
    }
}
