/*
 * Drives two chat media screens under Robolectric. The first test registers a handler for
 * /chat_images/ on StandInServer that answers every request with the same 40x30 PNG. It then opens
 * ImagePagerActivity on the second of three image URLs, waits for the save button to be enabled,
 * and checks the saved file, paging and the finishing tap. The second test registers a media
 * length for a video URL with ShadowMediaPlayer, opens VideoActivity on it, and checks playback
 * through an idle call state, a pause-and-resume toggle and the back key.
 */
package com.ss.android.livechat.media.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bytedance.common.utility.DigestUtils;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.app.ImagePagerActivity;
import com.ss.android.livechat.media.model.VideoAttachment;
import com.ss.android.livechat.server.StandInServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaScreensTest {

    @Test
    public void imagePagerPagesFromTheIndexSavesAndClosesOnTap() throws Exception {
        final byte[] png = png();
        // the chat's image server
        StandInServer.get().handle("/chat_images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.reply(exchange, 200, "image/png", png);
            }
        });
        ArrayList<String> list = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            list.add("http://ib.host.example/chat_images/" + name + ".png");
        }
        // extra_index 1 opens the pager on the second URL, and list carries the three URLs; the
        // in-out animation is switched off for the test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra("show_choose_bar", false).putExtra("extra_tag_in_out_anim", false)
                .putExtra("extra_index", 1).putExtra("event_name", "").putStringArrayListExtra("list", list);
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.image_vp);
        TextView save = (TextView) activity.findViewById(R.id.save_textview);
        assertEquals(1, pager.getCurrentItem());
        // The page counter is 1-based, so index 1 of three reads "2/3".
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.page_number)).getText().toString());
        // The save button being enabled is taken as the sign that the current image has loaded;
        // this polls it for about 5 s, running main-thread tasks as it goes.
        for (int i = 0; i < 250 && !save.isEnabled(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(save.isEnabled());

        save.performClick();
        // The copy lands in the public Pictures directory, in a folder named after the package, as
        // the MD5 hex of the current page's URL (index 1) plus ".png".
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getPackageName() + "/" + DigestUtils.md5Hex(list.get(1)) + ".png");
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));

        pager.setCurrentItem(2);
        // The counter follows the page change at once, with no looper idling.
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.page_number)).getText().toString());
        // A tap on the last child of the pager finishes the activity.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPlaysPausesResumesAndBackFinishes() {
        String url = "http://ib.host.example/live_talk/file/v1";
        // Registers the URL with a duration of 5000 ms and no preparation delay, so the player is
        // ready as soon as it is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoAttachment attachment = new VideoAttachment();
        attachment.setVideoPath(url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("extra_tag_in_out_anim", false).putExtra("video_preview_attachment", (Parcelable) attachment);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Runs the posted prepare and start callbacks, after which playback must be running.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isPlaying());
        // no call: the idle state that the telephony reports leaves playback alone
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(activity.isPlaying());

        // The middle toolbar button toggles playback: the first tap pauses and the second resumes.
        activity.findViewById(R.id.media_toolbar_middle).performClick();
        assertFalse(activity.isPlaying());
        activity.findViewById(R.id.media_toolbar_middle).performClick();
        assertTrue(activity.isPlaying());

        // A single back ACTION_DOWN is enough to finish the activity, without an ACTION_UP.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /**
     * A solid 40x30 PNG whose bytes the saved file must match exactly.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3a8ee6);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
