/*
 * Checks the chat player's play-url path against the play-url service. GetPlayUrlThread builds a
 * signed url, fetches it and posts one message back; the test itself is the WeakHandler's IHandler
 * and copies that message into mMessages. The parsing test feeds VideoDataContainer.extractFields
 * a literal answer and checks each section. The last test checks which VideoInfo
 * VideoRef.getSelectedVideoInfo returns as its definitions, an explicit selection and the cached
 * clarity change.
 */
package com.ss.android.livechat.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.constant.Constants;
import com.ss.android.livechat.chat.model.VideoDataContainer;
import com.ss.android.livechat.chat.model.VideoInfo;
import com.ss.android.livechat.chat.model.VideoRef;
import com.ss.android.proxy.BaseAppDataProxy;
import com.ss.android.proxy.NetworkUtilsProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the player's jobs rest on: the signed play url and what the play-url service answers
 * for it, the parsing of that answer, and which definition of a video is played.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayUrlTest implements WeakHandler.IHandler {
    /**
     * Filled by handleMsg; fetch clears it before each run, so it holds only that fetch's
     * messages.
     */
    private final List<Message> mMessages = new ArrayList<>();

    @Test
    public void theSignedUrlFetchesTheRoomsStreamsOrFails() throws Exception {
        // The url is the V2 prefix followed by slash-separated values, which are read below by
        // index.
        String url = GetPlayUrlThread.getBytedangcePlayUrl("v105");
        assertTrue(url.startsWith(Constants.BYTEDANCE_GET_PLAY_URL_V2));
        // version/user/ts/sign/vtype/video; the sign covers the values in key order plus the secret
        String[] path = url.substring(Constants.BYTEDANCE_GET_PLAY_URL_V2.length()).split("/");
        assertEquals("1,YOUR_USER_NAME,mp4,v105", path[0] + "," + path[1] + "," + path[4] + "," + path[5]);
        // ts is in seconds, so it is compared with the clock divided by 1000 and may drift by up
        // to a minute.
        assertTrue(Math.abs(Long.parseLong(path[2]) - System.currentTimeMillis() / 1000) < 60);
        assertEquals(DigestUtils.md5Hex("ts" + path[2] + "userYOUR_USER_NAMEversion1videov105vtypemp4YOUR_VIDEO_SECRET"),
                path[3]);
        // The sign covers the video id, so swapping the id while keeping the old sign leaves a
        // request that no longer matches its signature; the service answers code 1001 instead of
        // streams.
        String otherVideo = url.replace("/v105", "/v103") + "?play_type=2";
        assertEquals(1001, new JSONObject(NetworkUtilsProxy.getInstance().executeGet(1024, otherVideo)).getInt("code"));

        // Play type 2 for v105 succeeds with what 10. The message carries the parsed container as
        // obj, and its data holds the video id and the requested url.
        Message live = fetch("v105", 2);
        assertEquals(10, live.what);
        VideoDataContainer stream = (VideoDataContainer) live.obj;
        assertEquals(3, stream.liveVideoRef.mLiveStatus);
        assertEquals("http://media.host.example/live/v105.flv", stream.liveVideoRef.mLiveVideo1.mMainUrl);
        assertEquals("http://media-b.host.example/live/v105.flv", stream.liveVideoRef.mLiveVideo1.mBackupUrl);
        assertEquals("v105", live.getData().getString("video_id"));
        assertTrue(live.getData().getString("url").endsWith("/v105?play_type=2"));

        // v103 as live reports status 1 with no stream. The same room as replay (type 3) reports
        // status 3 and the replay mp4, and v105 as replay reports status 2.
        VideoDataContainer ended = (VideoDataContainer) fetch("v103", 2).obj;
        assertEquals(1, ended.liveVideoRef.mLiveStatus);
        assertNull(ended.liveVideoRef.mLiveVideo1);
        VideoDataContainer replay = (VideoDataContainer) fetch("v103", 3).obj;
        assertEquals(3, replay.liveVideoRef.mLiveStatus);
        assertEquals("http://media.host.example/replay/v103.mp4", replay.liveVideoRef.mLiveVideo1.mMainUrl);
        assertEquals(2, ((VideoDataContainer) fetch("v105", 3).obj).liveVideoRef.mLiveStatus);

        // An unknown video fails with what 11, and both the first and the second error entries
        // hold the service's message.
        Message unknown = fetch("v999", 2);
        assertEquals(11, unknown.what);
        assertEquals("api fail", unknown.getData().getString(GetPlayUrlThread.FIRST_ERROR));
        assertEquals("api fail", unknown.getData().getString(GetPlayUrlThread.SECOND_ERROR));
    }

    @Test
    public void theAnswerIsParsedSectionBySection() throws Exception {
        VideoDataContainer container = new VideoDataContainer();
        // The answer has three sections: video_info with a video_list of up to three definitions,
        // video_ad_list as an array, and live_info.
        container.extractFields(new JSONObject("{\"code\":0,"
                + "\"video_info\":{\"data\":{\"video_id\":\"v1\",\"video_list\":{"
                + "\"video_1\":{\"main_url\":\"aHR0cDovL2EvMzYw\",\"definition\":\"360p\",\"vwidth\":\"640\",\"size\":1000},"
                + "\"video_2\":{\"main_url\":\"aHR0cDovL2EvNzIw\",\"definition\":\"720p\",\"vheight\":\"x\"}}}},"
                + "\"video_ad_list\":[{\"id\":7,\"patch_position\":1,\"video_list\":{\"video_1\":{\"definition\":\"480p\"}}},"
                + "\"not an ad\",{\"id\":8,\"patch_position\":2}],"
                + "\"live_info\":{\"data\":{\"live_status\":2}}}"));
        VideoRef ref = container.videoRef;
        assertEquals("v1", ref.mVideoId);
        // The definition is mapped to its label, here 360p to 极速, and numeric fields sent as
        // strings are parsed, so vwidth "640" becomes 640.
        assertEquals("极速", ref.mVideo1.mDefinitionStr);
        assertEquals(640, ref.mVideo1.mVWidth);
        assertEquals(1000, ref.mVideo1.mSize);
        // main_url is kept as the service sends it; getVideoSource turns it into the plain url.
        assertEquals("http://a/720", LiveVideoHelper.getVideoSource(ref.mVideo2.mMainUrl));
        // A vheight that is not a number yields 0 and does not fail the parse.
        assertEquals(0, ref.mVideo2.mVHeight);
        // There is no video_3 key, so mVideo3 stays null.
        assertNull(ref.mVideo3);
        // the entry that is no object is skipped
        assertEquals(2, container.videoAdRefList.size());
        assertEquals("流畅", container.videoAdRefList.get(0).mVideo1.mDefinitionStr);
        // The second ad has no video_list, so it is kept but has no video.
        assertNull(container.videoAdRefList.get(1).mVideo1);
        assertEquals(2, container.liveVideoRef.mLiveStatus);
        // A live_info without a stream gives a status but no mLiveVideo1.
        assertNull(container.liveVideoRef.mLiveVideo1);

        VideoDataContainer empty = new VideoDataContainer();
        // With none of the three keys present, each section stays null rather than empty.
        empty.extractFields(new JSONObject("{\"code\":0}"));
        assertTrue(empty.videoRef == null && empty.videoAdRefList == null && empty.liveVideoRef == null);
    }

    @Test
    public void theClarityPlayedIsTheCachedOneElseTheFastestElseTheClearest() {
        VideoRef ref = new VideoRef();
        ref.mVideo1 = video("480p");
        ref.mVideo2 = video("720p");
        // With only 480p and 720p present, the clearer 720p is picked.
        assertEquals("720p", ref.getSelectedVideoInfo().mDefinition);
        ref.mVideo3 = video("360p");
        // Once a 360p entry exists it is picked over both.
        assertEquals("360p", ref.getSelectedVideoInfo().mDefinition);
        ref.setSelectedVideoInfo(ref.mVideo2);
        // An explicit selection overrides that default pick.
        assertEquals("720p", ref.getSelectedVideoInfo().mDefinition);

        // A cached clarity label takes precedence even over the explicit selection; 流畅 is the
        // label of the 480p entry.
        BaseAppDataProxy.getInstance().setVideoCacheClarity("流畅");
        assertEquals("480p", ref.getSelectedVideoInfo().mDefinition);
    }

    /**
     * Builds a VideoInfo whose label comes from definitionToString, so the cached-clarity match in
     * the last test compares labels made the same way.
     */
    private static VideoInfo video(String definition) {
        VideoInfo info = new VideoInfo();
        info.mDefinition = definition;
        info.mDefinitionStr = VideoInfo.definitionToString(definition);
        return info;
    }

    /**
     * Runs a chat video's url fetch (play type 2 live, 3 replay) and returns the message it sends.
     */
    private Message fetch(String videoId, int playType) {
        mMessages.clear();
        // run() is called on the test thread, so the fetch happens inline; its result is posted to
        // the main looper, and idle delivers it to handleMsg.
        new GetPlayUrlThread(new WeakHandler(this), 0, videoId, 0, "", playType, 0, true).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Each fetch sends exactly one message, whether it succeeds or fails.
        assertEquals(1, mMessages.size());
        return mMessages.get(0);
    }

    @Override
    public void handleMsg(Message msg) {
        // Message.obtain copies the message because Android recycles the original once dispatch
        // returns.
        mMessages.add(Message.obtain(msg));
    }
}
