/*
 * Covers media messages in room 101's audience chat through the activity, the DataController
 * singleton and Robolectric's shadows for permissions, started activities and the media player.
 * postByOther uploads a file as another viewer and posts it, held reads the server's copy back by
 * id, shown finds the local copy in tab 1, and row scrolls the list until that copy's row is
 * drawn. lastSent waits for the newest local message of a type to get its server id. Camera and
 * album results are fed back as intents built by result, and native graphics mode gives the PNG
 * helper real bitmap data.
 */
package com.ss.android.livechat.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.message.widget.AudioMessageView;
import com.ss.android.livechat.chat.message.widget.ChatMessageView;
import com.ss.android.livechat.chat.message.widget.CustomMessageView;
import com.ss.android.livechat.chat.message.widget.ImageMessageView;
import com.ss.android.livechat.chat.message.widget.VideoMessageView;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.parameter.ChatMessageParameters;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;
import com.ss.android.livechat.chat.utils.MediaPathHelper;
import com.ss.android.livechat.media.album.app.AlbumActivity;
import com.ss.android.livechat.media.app.VideoActivity;
import com.ss.android.livechat.media.camera.app.CameraActivity;
import com.ss.android.livechat.media.model.ImageAttachment;
import com.ss.android.livechat.media.model.MediaAttachment;
import com.ss.android.livechat.media.model.MediaAttachmentList;
import com.ss.android.livechat.media.model.MediaChooserConstants;
import com.ss.android.livechat.media.model.VideoAttachment;
import com.ss.android.livechat.mvp.model.ChatDataProvider;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The room's media messages through the real activity against the stand-in server: voice messages
 * recorded, posted and played in a row, photos and videos from the camera and the album, and
 * image and video messages opened full screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomMediaMessagesTest extends RoomTestBase {

    /** An AMR file's header and 100 silent 12.2 kbit/s frames: 2 s. */
    private static final byte[] AMR = new byte[6 + 100 * 32];

    static {
        // The header text fills bytes 0 to 5. AMR.length is 6 + 3200 = 3206, and the loop writes
        // one byte at offsets 6, 38, 70 and so on, the first of each 32-byte frame, leaving the
        // rest zero.
        System.arraycopy("#!AMR\n".getBytes(), 0, AMR, 0, 6);
        for (int i = 6; i < AMR.length; i += 32) {
            AMR[i] = 0x3c;
        }
    }

    /**
     * Writes into the external cache dir, overwriting any file of that name, so the same name can
     * be reused within a test.
     */
    private static File file(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * A solid 40 by 30 bitmap written as PNG, which is lossless, so the quality argument has no
     * effect; the stream is closed before the path is handed out.
     */
    private static File png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Another viewer posts a message of type 2 image, 3 audio or 4 video into room 101; its id.
     */
    private static long postByOther(int type, File file) {
        // Each upload returns an id that goes into a one-element JSONArray on the message; any
        // type other than 2 or 3 takes the video branch. The result is the server's id for the
        // posted message.
        DataController server = DataController.getInstance(RuntimeEnvironment.getApplication());
        ChatMessageParameters message = new ChatMessageParameters();
        message.setLiveId(101);
        if (type == 2) {
            message.setPicture(new JSONArray().put(server.uploadImageFile(file.getPath(), null, null).getData().getId()));
        } else if (type == 3) {
            message.setAudio(new JSONArray().put(server.uploadAudioFile(file.getPath(), null, null).getData().getId()));
        } else {
            message.setVideo(new JSONArray().put(server.uploadVideoFile(file.getPath(), null, null).getData().getId()));
        }
        return server.sendChatMessage(message).getData().getId();
    }

    /**
     * The message the server holds under id in room 101's audience chat: the last of the page
     * before id + 1.
     */
    private static ChatMessage held(long id) {
        // An OLD page from cursor id + 1 holds the messages before id + 1, so its last one should
        // be id itself; for id 57 the cursor is 58 and the page ends with 57. The assertion fails
        // if it is not.
        ChatStreamParameters parameters = new ChatStreamParameters();
        parameters.setLiveId(101);
        parameters.addChannel(2, id + 1, ChatStreamParameters.OLD);
        List<ChatMessage> page = DataController.getInstance(RuntimeEnvironment.getApplication())
                .getChatStream(parameters).getData().getChannels().get(0).getMessages();
        ChatMessage held = page.get(page.size() - 1);
        assertEquals(id, held.getId());
        return held;
    }

    /**
     * Matches by id, so the local copy is found only once it carries the server's id.
     */
    private ChatMessage shown(long id) {
        for (ChatMessage message : tab(1).getData()) {
            if (message.getId() == id) {
                return message;
            }
        }
        throw new AssertionError("message " + id + " is not in the chat");
    }

    /**
     * Scrolls the audience chat to the message and hands back its row's body.
     */
    private CustomMessageView row(ChatMessage message) {
        // Selects every position whose item is this same instance, so a duplicate later in the
        // list wins. The 100 ms idle lets layout draw the rows before only the drawn
        // ChatMessageView children are searched; header rows are skipped.
        AbsListView list = (AbsListView) tab(1).getStubView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == message) {
                list.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ChatMessageView
                    && ((ChatMessageView) child).getCustomMessageView().getMessage() == message) {
                return ((ChatMessageView) child).getCustomMessageView();
            }
        }
        throw new AssertionError("no row shows message " + message.getId());
    }

    /**
     * Both conditions on the newest local message: the wanted type (2 image, 3 audio, 4 video) and
     * a positive server id.
     */
    private ChatMessage lastSent(final int type) throws Exception {
        waitFor(() -> {
            List<ChatMessage> mine = tab(1).getData();
            ChatMessage last = mine.get(mine.size() - 1);
            return last.getMessageType() == type && last.getId() > 0;
        });
        List<ChatMessage> mine = tab(1).getData();
        return mine.get(mine.size() - 1);
    }

    private static void grant(String... permissions) {
        // Grants on the application shadow, so later permission checks pass; a pending request is
        // not answered by this alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void aHeldVoiceButtonPostsTheRecordingAndATapPlaysAudioTheEndToneAndTheNextUnplayed() throws Exception {
        // Granted before the room opens; the voice button must then ask first for RECORD_AUDIO.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File theirs = file("theirs.amr", AMR);
        // The same file posted twice gives two distinct messages, first then second in the chat.
        long first = postByOther(3, theirs);
        long second = postByOther(3, theirs);
        final List<DataSource> played = new ArrayList<>();
        // Records each data source once in a row, so repeated lookups of the same source count
        // once. Every source reports 1000 ms of duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (played.isEmpty() || !played.get(played.size() - 1).equals(source)) {
                played.add(source);
            }
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        open(101);
        waitFor(showing("We are back"));

        // the voice button swaps the text box for the hold-to-talk button and asks for the microphone
        mActivity.findViewById(R.id.chat_bar_voice).performClick();
        View record = mActivity.findViewById(R.id.chat_bar_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        String[] asked = shadowOf(mActivity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        grant(asked);
        // Down and up share the down time; the up event is 1200 ms later, and the real sleep keeps
        // the recorder running that long.
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1200);
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, 10, 10, 0));

        // the host's recorder wrote a frame each 20 ms held, and the server tells its length
        ChatMessage mine = lastSent(3);
        // The local copy reports at least 1; the server's length for a 1.2 s hold must fall in
        // [1.2, 3).
        assertTrue(mine.getAudio().getLength() >= 1);
        ChatMessage posted = held(mine.getId());
        assertTrue(posted.getAudio().getId() != null);
        assertTrue(posted.getAudio().getLength() >= 1.2 && posted.getAudio().getLength() < 3);

        // a tap on the other viewer's first voice message downloads and plays it, then the end
        // tone, then the next one not yet played
        ChatMessage firstShown = shown(first);
        AudioMessageView firstRow = (AudioMessageView) row(firstShown);
        // The row shows the 2 s length of the posted file.
        assertTrue(texts(firstRow).contains("2\""));
        firstRow.findViewById(R.id.chat_voice_view).performClick();
        // Three sources in order: the first message's downloaded file, the end tone, which is
        // neither message's path, and then the second message's file, not yet played.
        waitFor(() -> played.size() >= 3);
        String firstPath = MediaPathHelper.generateDownloadAudioPath(firstShown.getAudio().getId());
        String secondPath = MediaPathHelper.generateDownloadAudioPath(shown(second).getAudio().getId());
        assertEquals(DataSource.toDataSource(firstPath), played.get(0));
        assertFalse(played.get(1).equals(DataSource.toDataSource(firstPath))
                || played.get(1).equals(DataSource.toDataSource(secondPath)));
        assertEquals(DataSource.toDataSource(secondPath), played.get(2));
        // The downloaded file is exactly the 3206 uploaded bytes.
        assertTrue(Files.readAllBytes(new File(secondPath).toPath()).length == AMR.length);
    }

    @Test
    public void cameraAndAlbumAskForPermissionsAndTheirPhotoAndVideoArePosted() throws Exception {
        open(101);
        waitFor(showing("We are back"));
        ShadowActivity screen = shadowOf(mActivity);

        mActivity.findViewById(R.id.chat_bar_camera).performClick();
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        // All three permissions are asked for in one request.
        assertEquals(3, asked.requestedPermissions.length);
        // the system's permission dialog opens, not yet the camera
        assertEquals(asked.requestCode, screen.getNextStartedActivityForResult().requestCode);
        grant(asked.requestedPermissions);
        // new int[3] is three zeros, PERMISSION_GRANTED for each; the callback is called directly
        // as the system would after its dialog.
        mActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(8194, camera.requestCode);
        assertEquals(3, camera.intent.getIntExtra("media_type", 0));
        ImageAttachment photo = new ImageAttachment();
        photo.setOriginImageUri(png("shot.png", Color.BLUE).getPath());
        photo.setWidth(40);
        photo.setHeight(30);
        // The photo's 40 by 30 size matches the PNG written for it; the result is sent as an image
        // message.
        screen.receiveResult(camera.intent, Activity.RESULT_OK, result(photo));
        ChatMessage image = lastSent(2);

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        mActivity.findViewById(R.id.chat_bar_album).performClick();
        ShadowActivity.IntentForResult album = screen.getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(8195, album.requestCode);
        assertEquals(9, album.intent.getIntExtra("album_select_number", 0));
        // six photos and a video picked: all are sent, the rows the list does not draw too
        MediaAttachment[] picked = new MediaAttachment[7];
        for (int i = 0; i < 6; i++) {
            ImageAttachment pick = new ImageAttachment();
            pick.setOriginImageUri(png("pick" + i + ".png", Color.rgb(40 * i, 0, 0)).getPath());
            pick.setWidth(40);
            pick.setHeight(30);
            picked[i] = pick;
        }
        VideoAttachment clip = new VideoAttachment();
        File video = file("clip.mp4", new byte[3000]);
        clip.setVideoPath(video.getPath());
        clip.setDuration(2000);
        picked[6] = clip;
        screen.receiveResult(album.intent, Activity.RESULT_OK, result(picked));
        final List<ChatMessage> shown = tab(1).getData();
        // Copied, because the tab's list keeps changing while the test waits for every one of the
        // seven to get its server id.
        final List<ChatMessage> sent = new ArrayList<>(shown.subList(shown.size() - 7, shown.size()));
        waitFor(() -> {
            for (ChatMessage message : sent) {
                if (message.getId() <= 0) {
                    return false;
                }
            }
            return true;
        });
        ChatMessage sentVideo = sent.get(6);
        assertEquals(4, sentVideo.getMessageType());
        // row scrolls down to the video, so this also shows the rows not drawn at first were built
        // correctly.
        assertTrue(row(sentVideo) instanceof VideoMessageView);

        // Each server copy keeps its type, the image's URL points into the file path, and the
        // video's size equals the 3000-byte file.
        assertTrue(held(image.getId()).getImage().url.contains("/live_talk/file/"));
        for (ChatMessage message : sent) {
            assertEquals(message.getMessageType(), held(message.getId()).getMessageType());
        }
        assertEquals(video.length(), held(sentVideo.getId()).getVideo().getSize());
    }

    private static Intent result(MediaAttachment... attachments) {
        // Packs the attachments under the extra key the activity reads from both camera and album
        // results.
        MediaAttachmentList list = new MediaAttachmentList();
        for (MediaAttachment attachment : attachments) {
            list.getMediaAttachments().add(attachment);
        }
        return new Intent().putExtra(MediaChooserConstants.EXTRA_MEDIA_ATTACHMENT_LIST, list);
    }

    @Test
    public void tappingAnImageOpensThePagerAtItAndAVideoOpensThePlayer() throws Exception {
        long red = postByOther(2, png("red.png", Color.RED));
        long green = postByOther(2, png("green.png", Color.GREEN));
        long clip = postByOther(4, file("theirs.mp4", new byte[2000]));
        open(101);
        waitFor(showing("We are back"));
        mActivity.changeTab(1);
        // The clip is posted last, so its arrival at the end of the list means all three posts
        // have arrived.
        waitFor(() -> tab(1).getData().size() > 0 && tab(1).getData().get(tab(1).getData().size() - 1).getId() == clip);

        ChatMessage greenShown = shown(green);
        ImageMessageView image = (ImageMessageView) row(greenShown);
        image.getChildAt(0).performClick();
        Intent pager = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager gets every image URL in chat order and an index: green sits at index and red,
        // posted just before it, at index - 1.
        ArrayList<String> list = pager.getStringArrayListExtra("list");
        int index = pager.getIntExtra("extra_index", -1);
        assertEquals(greenShown.getImage().url, list.get(index));
        assertEquals(shown(red).getImage().url, list.get(index - 1));

        ChatMessage clipShown = shown(clip);
        // The video view's click starts VideoActivity with an attachment whose path is the
        // message's video URL.
        row(clipShown).findViewById(R.id.message_video_view).performClick();
        Intent player = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        VideoAttachment attachment = player.getParcelableExtra("video_preview_attachment");
        assertEquals(clipShown.getVideo().getUrl(), attachment.getVideoPath());
    }

    @Test
    public void aRoomOpenedAgainWhileAPollIsOutStillGetsItsMessages() throws Exception {
        open(101);
        waitFor(showing("We are back"));
        // Starts a poll and sends it out before the room is opened again.
        ChatDataProvider.inst(mActivity).onWork();
        ShadowLooper.idleMainLooper();
        // the poll's answer comes after the room opened again: it is not the new room's
        open(101);
        // Real time for the earlier poll's answer to come back while the new room is open; the new
        // room must still reach its messages.
        Thread.sleep(300);
        waitFor(showing("We are back"));
    }
}
