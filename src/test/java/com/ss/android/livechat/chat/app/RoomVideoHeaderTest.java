/*
 * Drives the room screen with Robolectric's fake media players. setUp records every shadow player
 * as it is created and gives every source the same media info: 600 seconds long, reporting that
 * video rendering has started. network sets the active connection type. playing waits for the
 * header's surface, fires its callbacks as the device would, and waits until the newest player for
 * the url is started. mPlayers is in creation order, so newest scans it from the end to skip
 * players that were replaced.
 */
package com.ss.android.livechat.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.parameter.ChatMessageParameters;
import com.ss.android.livechat.chat.utils.AudioPlayer;
import com.ss.android.livechat.mvp.model.ChatDataProvider;
import com.ss.android.proxy.BaseAppDataProxy;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The live video header of the rooms 103 (ended, with a replay) and 105 (live) through the running
 * room: the stream from the play-url stand-in plays in the header, full screen, leaving the room
 * and a voice message starting.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomVideoHeaderTest extends RoomTestBase {
    private static final String STREAM = "http://media.host.example/live/v105.flv";
    private static final String REPLAY = "http://media.host.example/replay/v103.mp4";

    /**
     * Every shadow player made during the test, in order, including the one AudioPlayer uses for
     * voice messages.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void setUp() {
        // Registered before any room opens, so no player is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
        // the device decodes the streams and the voice messages' files
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // A duration of 600000 ms with no preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
            // One millisecond into playback the player reports MEDIA_INFO_VIDEO_RENDERING_START.
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }

    @Test
    public void onMobileDataTheLiveRoomAsksThenPlaysItsStreamInTheHeader() throws Exception {
        // a fresh install: nothing allowed playing on mobile data yet
        network(ConnectivityManager.TYPE_MOBILE);
        open(105);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // While the prompt shows, no player has a data source, so nothing loads before the user
        // agrees.
        for (ShadowMediaPlayer player : mPlayers) {
            assertEquals(null, player.getDataSource());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.video_mobile_play_dlg_content), shadowOf(dialog).getMessage().toString());
        // The positive button sets the allow-play flag that BaseAppDataProxy keeps.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(BaseAppDataProxy.getInstance().getAllowPlay());
        playing(STREAM);
        // Once playing, the title background is gone and the video container shows.
        assertEquals(View.GONE, mActivity.findViewById(R.id.title_background).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.video_live_container).getVisibility());
    }

    @Test
    public void aStreamDeclinedOnMobileDataStartsAtAPullOnWifi() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        open(105);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Declining leaves the stream unplayed for now.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // On wifi the stream starts on a later pull, and the waitFor inside playing gives pulls
        // their cycles.
        network(ConnectivityManager.TYPE_WIFI);
        playing(STREAM);
    }

    @Test
    public void theReplayStartsOnEachOpeningWhenTheStreamAnswersFirstAndReplacedPlayersEnd() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Three openings in a row. open closes the previous activity, and the list is cleared so
        // each round sees only its own players.
        for (int i = 0; i < 3; i++) {
            mPlayers.clear();
            open(103);
            // the room's pull as soon as the header shows: its answer asks for the replay again
            waitFor(() -> ((ViewGroup) mActivity.findViewById(R.id.header_container)).getChildCount() > 0);
            ChatDataProvider.inst(mActivity).onWork();
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            // Even with a second request, the newest player for the replay must reach STARTED.
            ShadowMediaPlayer replay = playing(REPLAY);
            // The voice player is read by reflection from the field mMediaPlayer, so it can be
            // left out of the check below.
            ShadowMediaPlayer voice = shadowOf((MediaPlayer) ReflectionHelpers.getField(AudioPlayer.getInstance(mActivity), "mMediaPlayer"));
            // Every other player this round, such as an earlier replay player the second answer
            // replaced, must reach END, that is, be released.
            for (ShadowMediaPlayer replaced : mPlayers) {
                if (replaced != replay && replaced != voice) {
                    waitFor(() -> replaced.getState() == ShadowMediaPlayer.State.END);
                }
            }
        }
    }

    @Test
    public void fullScreenGivesTheReplayTheWholeScreenAndBackGivesTheRoomBack() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        open(103);
        playing(REPLAY);
        View videoContainer = mActivity.findViewById(R.id.video_live_container);
        videoContainer.findViewById(R.id.chat_video_full_screen).performClick();
        ShadowLooper.idleMainLooper();
        // Full screen asks for landscape and hides the tab strip, pager and chat bar, while the
        // header takes the root's full height.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        int[] rest = {R.id.tab_strip, R.id.pager_container, R.id.chat_bar};
        for (int id : rest) {
            assertFalse(mActivity.findViewById(id).isShown());
        }
        View header = mActivity.findViewById(R.id.header_container);
        assertEquals(mActivity.findViewById(R.id.live_chat_root).getHeight(), header.getHeight());

        // Back leaves full screen instead of finishing the activity, and puts portrait and the
        // normal header height back.
        mActivity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(mActivity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        for (int id : rest) {
            assertTrue(mActivity.findViewById(id).isShown());
        }
        assertEquals(mActivity.getResources().getDimensionPixelSize(R.dimen.chat_header_height), header.getHeight());
    }

    @Test
    public void aVoiceMessagePausesTheLiveVideoAndLeavingTheRoomReleasesIt() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        open(105);
        ShadowMediaPlayer player = playing(STREAM);
        // another viewer posts a voice message into the room's chat
        File voice = File.createTempFile("voice", ".aac");
        voice.deleteOnExit();
        Files.write(voice.toPath(), new byte[]{1, 2, 3, 4});
        // Posts straight through DataController, as another viewer would: upload first, then send
        // the message with the uploaded audio id.
        DataController server = DataController.getInstance(RuntimeEnvironment.getApplication());
        ChatMessageParameters message = new ChatMessageParameters();
        message.setLiveId(105);
        message.setAudio(new JSONArray().put(server.uploadAudioFile(voice.getPath(), null, null).getData().getId()));
        assertTrue(server.sendChatMessage(message).isSuccess());
        // Tab 1 is the chat list where the voice row shows.
        mActivity.changeTab(1);
        waitFor(() -> voiceRow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        voiceRow().performClick();
        // Starting the voice message pauses the video player.
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.PAUSED);
        // a tap on it again stops it: the video goes on
        voiceRow().performClick();
        // Gives the stop 300 ms of looper time, then fires the surface callbacks again before
        // waiting for the video to start.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        makeSurface();
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);

        // Pausing the activity pauses the video, and destroying it must release the player to END.
        mController.pause();
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.PAUSED);
        mController.stop().destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        mController = null;
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.END);
    }

    private View voiceRow() {
        // The voice row is looked up inside the chat tab's stub view.
        return tab(1).getStubView().findViewById(R.id.chat_voice_view);
    }

    /**
     * Waits for the header's player to show, makes its surface as the device would, and returns
     * the player once it plays the url.
     */
    private ShadowMediaPlayer playing(String url) throws Exception {
        final DataSource source = DataSource.toDataSource(url);
        // Waits both for the surface to be shown and for a player given this url.
        waitFor(() -> mActivity.findViewById(R.id.video_surface) != null
                && mActivity.findViewById(R.id.video_surface).isShown() && newest(source) != null);
        makeSurface();
        // Takes the newest match, because older players for the same url may already exist.
        final ShadowMediaPlayer player = newest(source);
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        return player;
    }

    /**
     * Returns the latest player whose data source equals the given one, or null if none has it.
     */
    private ShadowMediaPlayer newest(DataSource source) {
        for (int i = mPlayers.size() - 1; i >= 0; i--) {
            if (source.equals(mPlayers.get(i).getDataSource())) {
                return mPlayers.get(i);
            }
        }
        return null;
    }

    /**
     * The device makes the player's surface once it shows.
     */
    private void makeSurface() {
        // The fake holder never calls its callbacks by itself, so surfaceCreated is called on each
        // one here.
        SurfaceView surface = (SurfaceView) mActivity.findViewById(R.id.video_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected, available network of the given type, with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
