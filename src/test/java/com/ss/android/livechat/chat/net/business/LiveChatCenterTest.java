/*
 * Exercises the live chat network layer end to end: each test fills a parameter object, passes it
 * to the DataController, and checks the ResultData that comes back, both its success flag and its
 * parsed model. The info and stream helpers wrap the two read requests so that tests can chain
 * them. A room's info supplies the follow state and the share id, and a stream page's cursors
 * drive the next page request. Writes such as follow and like change what later reads return, so
 * those checks compare against a value read just before instead of a fixed number. The last test
 * calls Business.parseResponse directly to cover empty, non-JSON, refused and successful bodies.
 */
package com.ss.android.livechat.chat.net.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.model.ResponseData;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.parameter.ChatFollowParameters;
import com.ss.android.livechat.chat.net.parameter.ChatInfoParameters;
import com.ss.android.livechat.chat.net.parameter.ChatLikeParameters;
import com.ss.android.livechat.chat.net.parameter.ChatMessageParameters;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;
import com.ss.android.livechat.chat.net.parameter.ShareParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The live chat requests through DataController and LiveChatCenter against the stand-in server
 * (rooms 101-104 of chat_rooms.json, background types 1-4).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatCenterTest {

    /**
     * Every request in these tests goes through the controller that getInstance returns for the
     * Robolectric application.
     */
    static DataController controller() {
        return DataController.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the raw ResultData without asserting anything, so callers can check failures as
     * well; the unknown-room test relies on this.
     */
    public static ResultData<ChatInfo> info(long liveId) {
        ChatInfoParameters parameters = new ChatInfoParameters();
        parameters.setLiveId(liveId);
        return controller().getChatInfo(parameters);
    }

    /**
     * Adds exactly one channel, so index 0 of the returned channels is that channel. Success is
     * asserted here so that callers can read getData without a null check.
     */
    static Stream.Channel stream(long liveId, int channel, long cursor, int history) {
        ChatStreamParameters parameters = new ChatStreamParameters();
        parameters.setLiveId(liveId);
        parameters.addChannel(channel, cursor, history);
        ResultData<Stream> result = controller().getChatStream(parameters);
        assertTrue(result.isSuccess());
        return result.getData().getChannels().get(0);
    }

    @Test
    public void infoOfEachBackgroundType() {
        // Room ids are 100 plus the background type, so type 1 maps to room 101 and type 4 to room
        // 104.
        for (int type = 1; type <= 4; type++) {
            ResultData<ChatInfo> result = info(100 + type);
            assertTrue(result.isSuccess());
            ChatInfo info = result.getData();
            assertEquals(type, info.getBackgroundType());
            ChatInfo.Background background = info.getBackground();
            // The four variants are listed in type order so that shown[type - 1] picks the one the
            // type selects. For example, type 2 checks getMatch. Only that entry is asserted
            // non-null.
            Object[] shown = {background.getStar(), background.getMatch(), background.getVideo(), background.getSimple()};
            assertNotNull(shown[type - 1]);
            List<ChatInfo.Channel> channels = info.getChannels();
            assertEquals(1, channels.get(0).getId());
            assertEquals(2, channels.get(1).getId());
            // The third channel must carry a page config whose URL points under the server's live
            // talk page path.
            assertTrue(channels.get(2).getConfig().getUrl().startsWith("http://ib.host.example/live_talk/page/"));
        }
        // Room 102 has background type 2, the match variant, so its nested score and video source
        // are checked once, outside the loop.
        ChatInfo.Match match = info(102).getData().getBackground().getMatch();
        assertEquals(2, match.getTeam1().getScore());
        assertEquals("Channel 5", match.getMatchVideo().getLive().getSources().get(0).getName());
    }

    @Test
    public void streamCursorsAndTalk() {
        // room 101's channel 1 holds 7 messages and the server's pages are 5 long
        Stream.Channel latest = stream(101, 1, 0, ChatStreamParameters.NEW);
        // Seven messages with pages of five means the first NEW page holds five messages and
        // reports more. The last entry is the newest one.
        assertEquals(5, latest.getMessages().size());
        assertTrue(latest.hasMore());
        assertEquals("We are back", latest.getMessages().get(4).getText());
        // Paging back with OLD from the first page's min cursor returns the remaining 7 - 5 = 2
        // messages and no more. All of their cursors lie below the newer page's.
        Stream.Channel older = stream(101, 1, latest.getMinCursor(), ChatStreamParameters.OLD);
        assertEquals(2, older.getMessages().size());
        assertFalse(older.hasMore());
        assertTrue(older.getMaxCursor() < latest.getMinCursor());

        // Channel 2's current max cursor marks the point after which the message sent below must
        // appear.
        long cursor = stream(101, 2, 0, ChatStreamParameters.NEW).getMaxCursor();
        ChatMessageParameters talk = new ChatMessageParameters();
        talk.setLiveId(101);
        talk.setText("Which song is next?");
        // The reply points at the first message of channel 1's latest page; the posted message's
        // reply text is checked against it later.
        talk.setReply(latest.getMessages().get(0).getId());
        ResultData<ResponseData.Msg> sent = controller().sendChatMessage(talk);
        assertTrue(sent.isSuccess());
        // The new id is above the earlier cursor, which is what lets a NEW request from that
        // cursor return it.
        assertTrue(sent.getData().getId() > cursor);

        // Although the reply target came from channel 1, the posted message is read back from
        // channel 2.
        Stream.Channel newer = stream(101, 2, cursor, ChatStreamParameters.NEW);
        ChatMessage posted = newer.getMessages().get(newer.getMessages().size() - 1);
        assertEquals(sent.getData().getId(), posted.getId());
        assertEquals("Which song is next?", posted.getText());
        assertEquals(latest.getMessages().get(0).getText(), posted.getReply().getText());
        // The max cursor equals the last message's id, and a NEW request from it returns nothing,
        // so a cursor excludes the message it names.
        assertEquals(posted.getId(), newer.getMaxCursor());
        assertTrue(stream(101, 2, newer.getMaxCursor(), ChatStreamParameters.NEW).getMessages().isEmpty());
    }

    @Test
    public void followLikeAndShare() {
        // The current follow state is read and then flipped, so the check holds whichever state
        // earlier requests left behind.
        boolean followed = info(103).getData().isFollowed();
        ChatFollowParameters follow = new ChatFollowParameters();
        follow.setLiveId(103);
        follow.setFollow(!followed);
        ResultData<ResponseData.Data> followed2 = controller().follow(follow);
        assertTrue(followed2.isSuccess());
        assertNotNull(followed2.getData());
        assertEquals(!followed, info(103).getData().isFollowed());

        // A stream request with only the live id and no channel is enough to read the room's like
        // count.
        ChatStreamParameters state = new ChatStreamParameters();
        state.setLiveId(103);
        long likes = controller().getChatStream(state).getData().getInfiniteLike();
        ChatLikeParameters like = new ChatLikeParameters();
        like.setLiveId(103);
        assertNotNull(controller().like(like).getData());
        // One like request raises the count by exactly one.
        assertEquals(likes + 1, controller().getChatStream(state).getData().getInfiniteLike());

        ShareParameters share = new ShareParameters();
        share.setCommentContent("A great race");
        share.setPlatForm("weibo");
        // The room's group_id is the id the server accepts for sharing; the same request with id 1
        // is refused.
        share.setId(info(103).getData().group_id);
        ResultData<ResponseData.WeiBoShareMsg> shared = controller().share(share);
        assertTrue(shared.isSuccess());
        assertNotNull(shared.getData());
        share.setId(1);
        assertFalse(controller().share(share).isSuccess());
    }

    @Test
    public void unknownRoomAnswersFailureWithTips() {
        // An id outside the served rooms gives a failed result with null data, yet the server's
        // message and tips stay reachable through getResponseData.
        ResultData<ChatInfo> result = info(999);
        assertFalse(result.isSuccess());
        assertNull(result.getData());
        assertEquals("error", result.getResponseData().getMessage());
        assertFalse(result.getResponseData().getTips().isEmpty());
        ChatMessageParameters talk = new ChatMessageParameters();
        talk.setLiveId(999);
        talk.setText("hello");
        // Sending a message to the same unknown room fails too.
        assertFalse(controller().sendChatMessage(talk).isSuccess());
    }

    @Test
    public void parseResponseBranches() {
        // Each case gets a fresh ResultData so that one case's success flag cannot carry into the
        // next.
        Business business = new Business(RuntimeEnvironment.getApplication());
        ResultData empty = new ResultData("u");
        // An empty body and a non-JSON body both return null and leave the result unsuccessful.
        assertNull(business.parseResponse("", empty));
        assertFalse(empty.isSuccess());
        ResultData broken = new ResultData("u");
        assertNull(business.parseResponse("<html>", broken));
        assertFalse(broken.isSuccess());
        ResultData refused = new ResultData("u");
        // A body whose message is "error" still parses and returns its tips, but the result stays
        // unsuccessful.
        ResponseData response = business.parseResponse("{\"message\":\"error\",\"tips\":\"closed\"}", refused);
        assertEquals("closed", response.getTips());
        assertFalse(refused.isSuccess());
        ResultData ok = new ResultData("u");
        // A "success" message marks the result successful, and its data is exposed as a JSON
        // object read here with optInt.
        assertEquals(7, business.parseResponse("{\"message\":\"success\",\"data\":{\"id\":7}}", ok).getData().optInt("id"));
        assertTrue(ok.isSuccess());
        // a later failed step of the same request (the audio file's post) ends the success
        business.parseMediaResponse("{\"message\":\"error\"}", ok);
        assertFalse(ok.isSuccess());
    }
}
