/*
 * Builds chat rows through ChatListAdapter from ChatMessage JSON parsed by Gson. It checks the
 * view-type encoding, the content each kind of row shows, and that binding an unsent message posts
 * it. bind() inflates every row fresh without convert views, so each assertion sees exactly one
 * message's row. The send test waits for an id to be assigned, and tearDown stops the shared
 * SendMessageManager so its work does not run on into the next test.
 */
package com.ss.android.livechat.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.jobqueue.SendMessageManager;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.message.widget.AudioMessageView;
import com.ss.android.livechat.chat.message.widget.CardMessageView;
import com.ss.android.livechat.chat.message.widget.ChatMessageView;
import com.ss.android.livechat.chat.message.widget.ChatMessageViewHelper;
import com.ss.android.livechat.chat.message.widget.ImageMessageView;
import com.ss.android.livechat.chat.message.widget.TextMessageView;
import com.ss.android.proxy.AccountManagerProxy;
import com.ss.android.proxy.SpipeDataProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chat list rows: view types, what each row shows, and a row that sends its message to room 104
 * of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageRowTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SendMessageManager.getInstance(mApp).stop();
    }

    private static ChatMessage message(String json) {
        // Gson maps fields by name, so the JSON keys must match ChatMessage's serialized names
        // such as uid and user_name.
        return new Gson().fromJson(json, ChatMessage.class);
    }

    private List<View> bind(ChatMessage... messages) {
        ChatListAdapter adapter = new ChatListAdapter(mApp);
        adapter.setInfo(104);
        for (ChatMessage m : messages) {
            // Messages keep the order they were added in, which is the row order read back below.
            adapter.addData(m, true);
        }
        FrameLayout parent = new FrameLayout(mApp);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < messages.length; i++) {
            // A null convert view forces a newly built row for each position.
            rows.add(adapter.getView(i, null, parent));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void viewTypesByTypeSenderAndReply() {
        // Logging in supplies a current user id, so isMine can be checked against it.
        AccountManagerProxy.instance().loginWithMobile(mApp, null, -1);
        long me = SpipeDataProxy.getInstance().getUserId();
        Set<Integer> seen = new HashSet<>();
        for (int type = 1; type <= 7; type++) {
            // me + 1 stands for any sender other than the current user.
            for (long uid : new long[]{me, me + 1}) {
                for (boolean reply : new boolean[]{false, true}) {
                    ChatMessage m = message("{\"type\":" + type + ",\"uid\":" + uid + "}");
                    if (reply) {
                        m.setReply(message("{\"type\":1,\"id\":5}"));
                    }
                    int viewType = ChatMessageViewHelper.getViewType(m);
                    // 7 types × 2 senders × 2 reply states gives 28 combinations. Each gets a
                    // distinct code in 1..28 that decodes back to its type, sender and reply flag.
                    assertTrue(viewType >= 1 && viewType <= 28);
                    assertEquals(type, ChatMessageViewHelper.getMessageType(viewType));
                    assertEquals(uid == me, ChatMessageViewHelper.isMine(viewType));
                    assertEquals(reply, ChatMessageViewHelper.isReply(viewType));
                    seen.add(viewType);
                }
            }
        }
        assertEquals(28, seen.size());
        // 0 means no usable view type, both for a null message and for type 8, which is outside
        // 1..7.
        assertEquals(0, ChatMessageViewHelper.getViewType(null));
        assertEquals(0, ChatMessageViewHelper.getViewType(message("{\"type\":8}")));
    }

    @Test
    public void rowsShowTheirMessages() {
        ChatMessage text = message("{\"id\":1,\"type\":1,\"uid\":7,\"user_name\":\"Ann\","
                + "\"time\":\"1700000000\",\"text\":\"Goal!\"}");
        ChatMessage image = message("{\"id\":2,\"type\":2,\"uid\":7,\"user_name\":\"Ann\","
                + "\"image\":{\"url\":\"http://img.example/a.jpg\",\"width\":300,\"height\":300}}");
        ChatMessage audio = message("{\"id\":3,\"type\":3,\"uid\":8,\"user_name\":\"Bo\","
                + "\"audio\":{\"id\":\"a3\",\"url\":\"http://img.example/a3\",\"length\":5}}");
        ChatMessage card = message("{\"id\":4,\"type\":5,\"uid\":8,\"user_name\":\"Bo\","
                + "\"profile\":{\"id\":\"p\",\"name\":\"Coach\",\"summary\":\"Team coach\",\"vip\":1}}");
        ChatMessage reply = message("{\"id\":5,\"type\":1,\"uid\":8,\"user_name\":\"Bo\",\"text\":\"Yes\"}");
        reply.setReply(text);
        List<View> rows = bind(text, image, audio, card, reply);

        ChatMessageView textRow = (ChatMessageView) rows.get(0);
        assertTrue(textRow.getCustomMessageView() instanceof TextMessageView);
        // The text row hides its custom view; the text itself appears elsewhere in the row, where
        // hasText finds it below.
        assertEquals(View.GONE, textRow.getCustomMessageView().getVisibility());
        assertEquals("Ann", text(textRow, R.id.message_name));
        // time is in seconds, so 1700000000 becomes 1700000000000 ms, formatted as HH:mm in the
        // default time zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(1700000000000L)),
                text(textRow, R.id.message_time));
        assertTrue(hasText(textRow, "Goal!"));

        ImageMessageView imageView = (ImageMessageView) ((ChatMessageView) rows.get(1)).getCustomMessageView();
        assertEquals(View.VISIBLE, imageView.getVisibility());
        // A 300×300 image is shown as a 180 dp square: 180 px at density 1.0, 360 px at 2.0.
        int square = Math.round(180 * mApp.getResources().getDisplayMetrics().density);
        assertEquals(square, imageView.getChildAt(0).getLayoutParams().width);
        assertEquals(square, imageView.getChildAt(0).getLayoutParams().height);

        View audioRow = rows.get(2);
        assertTrue(((ChatMessageView) audioRow).getCustomMessageView() instanceof AudioMessageView);
        // A length of 5 is shown as 5 followed by a double quote.
        assertEquals("5\"", text(audioRow, R.id.chat_voice_duration));
        // not mine and not downloaded yet: unread
        assertEquals(View.VISIBLE, audioRow.findViewById(R.id.unread).getVisibility());

        View cardRow = rows.get(3);
        assertTrue(((ChatMessageView) cardRow).getCustomMessageView() instanceof CardMessageView);
        assertEquals("Coach", text(cardRow, R.id.chat_message_card_name));
        assertEquals("Team coach", text(cardRow, R.id.chat_message_card_summary));
        // The description line comes from a string resource, not from the message JSON.
        assertEquals(mApp.getString(R.string.profile_card), text(cardRow, R.id.chat_message_card_desc));

        // the reply row shows its own text and the quoted one under the quoted sender's name
        View replyRow = rows.get(4);
        assertTrue(hasText(replyRow, "Yes"));
        assertTrue(hasText(replyRow, "Goal!"));
        assertTrue(hasText(replyRow, "Ann"));
    }

    private static boolean hasText(View row, String s) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains s, ignoring case, so a search for
        // "Ann" would also match a longer name.
        row.findViewsWithText(found, s, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Only the found view's own visibility is checked, not that of its parents.
            if (v.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void boundNeedSendRowPostsItsMessage() throws Exception {
        ChatMessage text = message("{\"type\":1,\"text\":\"Who scored?\"}");
        text.setNeedSend(true);
        List<View> rows = bind(text);
        // Binding alone clears needSend, so getView starts the send instead of leaving it for
        // later.
        assertFalse(text.isNeedSend());
        // Allows up to 30 seconds of real time, polling every 50 ms and draining the main looper
        // so the send result is delivered.
        long deadline = System.currentTimeMillis() + 30000;
        while ((text.isSending() || text.getId() == 0) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(text.isSending());
        // A non-zero id shows the send finished with an id assigned to the message.
        assertNotEquals(0, text.getId());
        assertTrue(hasText(rows.get(0), "Who scored?"));
    }
}
