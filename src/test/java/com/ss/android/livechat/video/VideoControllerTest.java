/*
 * Drives VideoController through a chat video on Robolectric's main looper: the play-url fetch,
 * playback, pause, seek, fullscreen, a network change, errors and release. The controller fetches
 * and plays on other threads, so every wait goes through until, which lets real time pass in short
 * sleeps while it moves the looper clock. Shadow media players are captured in mPlayers as they
 * are created. play is the common path: it registers the url's media info, asks for the video,
 * creates the surface by hand and waits for the first frame. Status reports and fullscreen changes
 * arrive through the listeners set in setUp.
 */
package com.ss.android.livechat.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.auto.repluginprovidedjar.coordinator.hostaction.IVideoFullscreen;
import com.ss.android.livechat.R;
import com.ss.android.newmedia.activity.BaseActivity;
import com.ss.android.proxy.BaseAppDataProxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The chat header's player, driven as HeaderVideoLiveView drives it, against the stand-in play-url
 * server (rooms 105 live, 103 ended with a replay). The device decodes the stream URLs: each is
 * registered with Robolectric's media player, which shows the first frame at once.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoControllerTest {
    /**
     * These are the urls the play-url service returns for v105 live and v103 replay. Media info
     * must be registered under exactly these urls for the shadow player to play them.
     */
    private static final String STREAM = "http://media.host.example/live/v105.flv";
    private static final String REPLAY = "http://media.host.example/replay/v103.mp4";

    private BaseActivity mActivity;
    private ViewGroup mContainer;
    private VideoController mController;
    /**
     * Live statuses passed to onGetChatLiveStatus, in arrival order.
     */
    private final List<Integer> mStatuses = new ArrayList<>();
    private final List<Boolean> mFullscreens = new ArrayList<>();
    /**
     * Every shadow player the controller creates, oldest first; the last one belongs to the latest
     * play.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();
    /**
     * Records each fullscreen change the controller reports, in order.
     */
    private final IVideoFullscreen mFullscreenListener = mFullscreens::add;

    @Before
    public void setUp() {
        // Registered before any controller exists, so no player is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
        // Each test starts on wifi; the mobile-data test switches networks later.
        network(ConnectivityManager.TYPE_WIFI);
        mActivity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        mContainer = new RelativeLayout(mActivity);
        mActivity.addContentView(mContainer, new ViewGroup.LayoutParams(-1, -1));
        // The player's views are built inside mContainer, where view() looks up its children by
        // id.
        mController = new VideoController(mActivity, mContainer, false,
                EnumSet.of(IMediaViewLayout.CtrlFlag.hideCloseBtn, IMediaViewLayout.CtrlFlag.fixedSize));
        mController.setChatVideoListener(new StatusListener());
        mController.clSetFullScreenListener(mFullscreenListener);
    }

    @Test
    public void playsAChatLiveStreamFromThePlayUrl() throws Exception {
        ShadowMediaPlayer player = play("v105", true, STREAM, new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The first status reported for live v105 is 3, the status the play-url service gives that
        // room as live.
        assertEquals(3, (int) mStatuses.get(0));
        assertEquals(SSMediaPlayerWrapper.TYPE_PLAYER_ANDROID, SSMediaPlayerWrapper.mediaPlayerType);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The loading/retry layout is gone once the first frame has shown.
        assertEquals(View.GONE, view(R.id.video_loading_retry_layout).getVisibility());
    }

    @Test
    public void playPauseSeekAndFullScreen() throws Exception {
        ShadowMediaPlayer player = play("v103", false, REPLAY, new ShadowMediaPlayer.MediaInfo(120000, 0));
        // The play button toggles between pause and start.
        view(R.id.video_play).performClick();
        await(player, ShadowMediaPlayer.State.PAUSED);
        view(R.id.video_play).performClick();
        await(player, ShadowMediaPlayer.State.STARTED);

        SeekBar seekBar = (SeekBar) view(R.id.video_seekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        // With the bar running to 100, 90 of a 120000 ms replay is 108000 ms, so after the seek
        // the position must reach at least that.
        seekBar.setProgress(90);
        seek.onStopTrackingTouch(seekBar);
        until(() -> player.getCurrentPositionRaw() >= 108000);

        // Fullscreen turns the activity to landscape. The back key leaves fullscreen and turns it
        // back to portrait, and the listener sees both changes in order.
        view(R.id.video_full_screen).performClick();
        assertTrue(mController.clIsFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        mController.handleChatPressBackKey();
        assertFalse(mController.clIsFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        assertEquals("[true, false]", mFullscreens.toString());
    }

    @Test
    public void onMobileDataTheDialogAsksToPlayOrStop() throws Exception {
        // Playing on mobile data is not yet allowed, so moving to a mobile network must bring up
        // the question.
        BaseAppDataProxy.getInstance().setAllowPlay(false);
        ShadowMediaPlayer player = play("v105", true, STREAM, new ShadowMediaPlayer.MediaInfo(600000, 0));
        network(ConnectivityManager.TYPE_MOBILE);

        AlertDialog dialog = networkChangedDialog();
        // The player pauses while the dialog waits for an answer.
        await(player, ShadowMediaPlayer.State.PAUSED);
        // The positive button stores the permission and resumes playback.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(BaseAppDataProxy.getInstance().getAllowPlay());
        await(player, ShadowMediaPlayer.State.STARTED);

        // Clearing the permission again makes the next connectivity broadcast ask again; the
        // negative answer releases the player and hides the video.
        BaseAppDataProxy.getInstance().setAllowPlay(false);
        click(networkChangedDialog(), DialogInterface.BUTTON_NEGATIVE);
        await(player, ShadowMediaPlayer.State.END);
        assertFalse(mController.clIsVideoVisible());
    }

    @Test
    public void aPlayerErrorReleasesAndAFailedFetchOffersRetry() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
        // An IO error is scheduled 3000 ms into playback.
        info.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer player = play("v105", true, STREAM, info);
        // play already moved the clock 2000 ms past the start, so 2000 more crosses the 3000 ms
        // error. The player is then released and a codec-error toast shows with the suffix -975.
        run(2000);
        await(player, ShadowMediaPlayer.State.END);
        assertEquals(mActivity.getString(R.string.video_mobile_codec_error) + "-975", toastText());
        assertFalse(mController.clIsVideoVisible());

        // The service does not know v999, so the fetch fails; the retry button appears and the
        // toast shows the fetch-failure text with -980.
        mController.tryGetChatLiveInfo(params("v999", true));
        until(() -> view(R.id.video_loading_retry).getVisibility() == View.VISIBLE);
        assertEquals(mActivity.getString(R.string.video_fetch_url_fail) + "-980", toastText());
    }

    @Test
    public void releasingWhileTheVideoLoadsReleasesItsPlayer() throws Exception {
        // No surface is ever created in this test, so releaseMedia arrives while the video is
        // still loading.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
        mController.tryGetChatLiveInfo(params("v105", true));
        // Waits only until the controller has created its player.
        until(() -> !mPlayers.isEmpty());
        mController.releaseMedia();
        await(mPlayers.get(0), ShadowMediaPlayer.State.END);
        assertFalse(mController.clIsVideoVisible());
    }

    /**
     * Asks for the video as the header does, makes its surface once the player shows, and returns
     * the player once it has started and shown the first frame (the loading view goes away).
     */
    private ShadowMediaPlayer play(String videoId, boolean live, String url, ShadowMediaPlayer.MediaInfo info)
            throws Exception {
        // Rendering start at 1 ms makes the first frame show almost as soon as the player starts,
        // and that is what ends the loading view.
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        mStatuses.clear();
        mController.tryGetChatLiveInfo(params(videoId, live));
        // A status report means the fetch has answered; the loading progress is then showing while
        // no surface exists yet.
        until(() -> !mStatuses.isEmpty());
        assertEquals(View.VISIBLE, view(R.id.video_loading_progress).getVisibility());
        SurfaceView surface = (SurfaceView) view(R.id.video_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder only stores its callbacks, so surfaceCreated is delivered by hand to let
        // the controller attach the player.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The newest player is the one this play created, and its data source shows the url came
        // from the fetch.
        ShadowMediaPlayer player = mPlayers.get(mPlayers.size() - 1);
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        await(player, ShadowMediaPlayer.State.STARTED);
        until(() -> view(R.id.video_loading_retry_layout).getVisibility() == View.GONE);
        // Lets playback run 2000 ms so that later steps start from a playing position.
        run(2000);
        return player;
    }

    private static String params(String videoId, boolean live) throws Exception {
        // Live and replay are told apart both by is_chat_video_live and by status, 2 or 3.
        return new JSONObject().put("live_id", 105).put("video_id", videoId).put("width", 640)
                .put("height", 360).put("is_chat_video_live", live).put("status", live ? 2 : 3).toString();
    }

    private AlertDialog networkChangedDialog() {
        // The controller reacts to the connectivity broadcast; idle delivers it, and the newest
        // dialog must then be showing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int which) {
        // Idle runs whatever the click posts, such as resuming or releasing the player.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Sets the active network that Robolectric's ConnectivityManager reports: connected and of
        // the given type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private View view(int id) {
        return mContainer.findViewById(id);
    }

    private static String toastText() {
        ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
        // The toast's view is a group whose last child holds the text.
        return ((TextView) toast.getChildAt(toast.getChildCount() - 1)).getText().toString();
    }

    private static void await(ShadowMediaPlayer player, ShadowMediaPlayer.State state) throws Exception {
        until(() -> player.getState() == state);
    }

    /**
     * Lets the player's and the fetch's threads work while the main looper's clock moves on.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        // The wait is capped at ten seconds of real time; on timeout the final call asserts the
        // condition, so the test fails there.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            run(20);
        }
        assertTrue(done.call());
    }

    private static void run(long millis) throws InterruptedException {
        // Each 20 ms step sleeps 5 ms of real time for the worker threads, then advances the main
        // looper 20 ms. millis is covered in whole steps, so 2000 is 100 steps, about half a
        // second of wall time.
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Only the status callback is recorded; these tests use none of the others.
     */
    private class StatusListener implements IVideoController.IChatVideoLiveListener {
        @Override
        public void onGetChatLiveStatus(int status) {
            mStatuses.add(status);
        }

        @Override public void onComplete() {}
        @Override public void onShare() {}
        @Override public void onFollow() {}
        @Override public void onExit() {}
        @Override public void onVideoLiveContinue() {}
        @Override public void cancelPlayWhenNoWifi() {}
        @Override public void onPlayError() {}
    }
}
