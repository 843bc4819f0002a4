/*
 * Checks four rules of the room screen under Robolectric, all against the one parsed room INFO.
 * The tab adapter turns channels 1 and 2 into chat lists and every other id into web pages.
 * TabDataManager keeps cursors only for those chat channels and hands out a new instance after
 * clear. Both header kinds swap the follow button's label and background with the follow state. A
 * text made as a reply to a voice message is classed as the user's own reply and quotes the voice
 * message with an audio view.
 */
package com.ss.android.livechat.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.message.widget.AudioMessageView;
import com.ss.android.livechat.chat.message.widget.ChatMessageView;
import com.ss.android.livechat.chat.message.widget.ChatMessageViewHelper;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.utils.ModelAdapterHelper;
import com.ss.android.livechat.chat.widget.ChatHeader;
import com.ss.android.livechat.chat.widget.HeaderSimpleView;
import com.ss.android.livechat.chat.widget.HeaderVideoLiveView;
import com.ss.android.proxy.AccountManagerProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the room screen rests on: which page a channel gets, the channels' cursors, the follow
 * button's labels and a reply's row.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomRulesTest {

    /**
     * Four channels in this order: ids 1, 2, 3 and 0, with only channel 3 carrying a config url.
     * Channel 0 shows that an id outside 1 and 2 falls to a web page too.
     */
    private static final ChatInfo INFO = new Gson().fromJson("{\"background_type\":4,\"channels\":["
            + "{\"id\":1,\"name\":\"Live\"},{\"id\":2,\"name\":\"Chat\"},"
            + "{\"id\":3,\"name\":\"About\",\"config\":{\"url\":\"http://ib.host.example/about\"}},"
            + "{\"id\":0,\"name\":\"Odd\"}]}", ChatInfo.class);

    @Test
    public void channelsOneAndTwoGetChatListsAndTheOthersWebPages() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // A view made in code has no id until one is set, so the pager gets one before the adapter
        // is built on it.
        ViewPager pager = new ViewPager(activity);
        pager.setId(7);
        ChatTabAdapter adapter = new ChatTabAdapter(activity.getSupportFragmentManager(), pager, activity);
        // The adapter holds no pages until updateData gives it a room.
        assertEquals(0, adapter.getCount());
        // 104 is the live id that the chat fragments carry, checked below.
        adapter.updateData(INFO, 104);

        // One page per channel, in the order of INFO, channel 0 included.
        assertEquals(4, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof ChatFragment);
        assertTrue(adapter.getItem(1) instanceof ChatFragment);
        WebFragment about = (WebFragment) adapter.getItem(2);
        assertTrue(adapter.getItem(3) instanceof WebFragment);
        // a web page opens the channel's url, a chat list knows its room and channel
        assertEquals("http://ib.host.example/about", about.getArguments().getString("bundle_url"));
        // A web page still knows its channel id, here 3.
        assertEquals(3, about.getChannelId());
        ChatFragment chat = (ChatFragment) adapter.getItem(1);
        assertEquals(104, chat.getLiveId());
        assertEquals("Chat", chat.getChannelName());
        // the tabs carry the channel ids and names, out of range there is none
        assertEquals("3", adapter.getTab(2).getId());
        assertEquals("About", ((android.widget.TextView) adapter.getTab(2).getView()).getText().toString());
        // Index 4 equals the count, so it is past the end and gives null. A negative position
        // gives an empty title rather than throwing.
        assertNull(adapter.getTab(4));
        assertEquals("", adapter.getPageTitle(-1));
    }

    @Test
    public void onlyNativeChannelsGetCursorsWhichMoveAndClear() {
        // A singleton, so the state it holds lasts until clear below.
        TabDataManager manager = TabDataManager.getInstance();
        manager.initTabData(INFO);
        // Of the four channels only 1 and 2 get entries.
        assertEquals(2, manager.getChannel().size());
        // A fresh entry starts with a max cursor of 0.
        assertEquals(0, manager.getTabData(1).getMaxCursor());
        assertNull(manager.getTabData(3));

        TabDataManager.TabData chat = manager.getTabData(2);
        // Arguments are channel, max cursor, then min cursor. The entry is updated in place, and
        // its other-pull max follows the new max.
        manager.addTabData(2, 40, 12);
        // the same entry, both cursors and the other-pull cursor set
        assertTrue(chat == manager.getTabData(2));
        assertEquals(40, chat.getMaxCursor());
        assertEquals(12, chat.getMinCursor());
        assertEquals(40, chat.getOtherPullMaxCursor());

        // Clear drops the singleton, so the next getInstance builds a new, empty one, and a
        // reference kept from before is no longer the current instance.
        manager.clear();
        TabDataManager fresh = TabDataManager.getInstance();
        assertNotSame(manager, fresh);
        assertTrue(fresh.getChannel().isEmpty());
    }

    @Test
    public void theFollowButtonOffersToUnfollowOnlyWhenFollowed() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Both header kinds must hold a TextView with the id retract_title_follow; the video
        // header is built with a null second argument.
        for (ChatHeader header : new ChatHeader[]{new HeaderSimpleView(activity), new HeaderVideoLiveView(activity, null)}) {
            TextView follow = (TextView) header.findViewById(R.id.retract_title_follow);
            // Followed shows the unfollow label with no background; not followed shows the follow
            // label with a background.
            header.updateFollow(true);
            assertEquals(activity.getString(R.string.unfollow), follow.getText().toString());
            assertNull(follow.getBackground());
            header.updateFollow(false);
            assertEquals(activity.getString(R.string.follow), follow.getText().toString());
            assertNotNull(follow.getBackground());
        }
    }

    @Test
    public void aTextMadeAsAReplyIsMineAndQuotesItsTargetWithTheTargetsBody() {
        Application app = RuntimeEnvironment.getApplication();
        // The account is logged in before the message is made, since the row's mine flag is
        // asserted below.
        AccountManagerProxy.instance().loginWithMobile(app, null, -1);
        // A voice message, type 3, from uid 5 with an audio id.
        ChatMessage voice = new Gson().fromJson("{\"id\":7,\"type\":3,\"uid\":5,\"audio\":{\"id\":\"a7\"}}", ChatMessage.class);
        // getTextMessage builds an outgoing text for INFO's room, and isNeedSend marks it as not
        // yet sent.
        ChatMessage text = ModelAdapterHelper.getTextMessage(INFO, "Me too");
        text.setReply(voice);
        assertTrue(text.isNeedSend());
        // The view type packs the message type together with the mine and reply flags, and the
        // helpers unpack each one; type 1 is text.
        int viewType = ChatMessageViewHelper.getViewType(text);
        assertEquals(1, ChatMessageViewHelper.getMessageType(viewType));
        assertTrue(ChatMessageViewHelper.isMine(viewType) && ChatMessageViewHelper.isReply(viewType));
        // The row built for the packed type picks its reply view by the quoted message's type, so
        // type 3 gives an AudioMessageView.
        ChatMessageView row = new ChatMessageView(app, viewType);
        row.update(text);
        assertTrue(row.getReplyCustomMessageView() instanceof AudioMessageView);
        AccountManagerProxy.instance().refreshUserInfo();
    }
}
