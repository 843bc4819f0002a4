/*
 * Exercises room 101's controls beyond the message list through the activity and the
 * DataController singleton: likes from others, follow, share targets and the long-press menu. menu
 * walks up from a displayed view to its long-clickable row, long-presses it and clicks an item in
 * the newest popup. find picks the first visible view with a text, and audienceChat reads channel
 * 2's newest page as the server holds it, so results can be checked on both sides. Tests change
 * sign-in, installed packages and the current live id, and reopen the room where the header must
 * be rebuilt.
 */
package com.ss.android.livechat.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.article.base.feature.app.ConcernGuideDialog;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.parameter.ChatInfoParameters;
import com.ss.android.livechat.chat.net.parameter.ChatLikeParameters;
import com.ss.android.livechat.chat.net.parameter.ChatMessageParameters;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;
import com.ss.android.livechat.chat.utils.AudioModeHelper;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;
import com.ss.android.proxy.AccountManagerProxy;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What a user does in a room beyond reading and writing: others' likes, follow, share, and the
 * long-press menu on a message; room 101 of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomInteractionsTest extends RoomTestBase {

    /**
     * Application and server singleton shared by the helpers and tests.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final DataController mServer = DataController.getInstance(mApp);

    @After
    public void signOut() {
        // Runs after every test, failed ones included, as JUnit does for @After methods.
        AccountManagerProxy.instance().refreshUserInfo();
    }

    private ViewGroup shareTargets() {
        // Items of the most recently shown dialog; child 0 is the first share target, which the
        // tests expect to be copy link when no share app is installed and a share app once one is.
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_items);
    }

    /**
     * Long-presses the row showing the view and clicks the menu item.
     */
    private void menu(View inRow, int item) {
        // The loop has no other stop, so the given view must sit inside a long-clickable row.
        while (!inRow.isLongClickable()) {
            inRow = (View) inRow.getParent();
        }
        // performLongClick returns true only when a listener handled the press, meaning the menu
        // opened.
        assertTrue(inRow.performLongClick());
        // The newest popup window is the row's menu; item is a view id inside its content.
        shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private List<ChatMessage> audienceChat() {
        ChatStreamParameters parameters = new ChatStreamParameters();
        parameters.setLiveId(101);
        // Channel 2 from cursor 0 with NEW: the audience chat's newest page as the server holds
        // it.
        parameters.addChannel(2, 0, ChatStreamParameters.NEW);
        return mServer.getChatStream(parameters).getData().getChannels().get(0).getMessages();
    }

    @Test
    public void otherViewersLikesFlyUpAndAddToTheCount() throws Exception {
        open(101);
        waitFor(showing("We are back"));
        TextView likes = (TextView) mActivity.findViewById(R.id.like_number);
        waitFor(() -> likes.getText().length() > 0);
        long before = Long.parseLong(likes.getText().toString());
        ViewGroup overlay = (ViewGroup) mActivity.findViewById(R.id.like_overlay);
        // the likes that flew out at the top
        final int[] flown = {0};
        overlay.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Only a like view removed above the overlay's top, with negative Y, counts as
                // flown; removals anywhere else do not.
                flown[0] += child.getY() < 0 ? 1 : 0;
            }
        });
        // another viewer likes the room three times
        ChatLikeParameters like = new ChatLikeParameters();
        like.setLiveId(101);
        // Three likes posted server-side must give exactly three flown views and a count of before
        // + 3.
        for (int i = 0; i < 3; i++) {
            assertTrue(mServer.like(like).isSuccess());
        }
        waitFor(() -> flown[0] == 3);
        assertEquals(String.valueOf(before + 3), likes.getText().toString());
    }

    @Test
    public void followFlipsTheButtonShowsTheGuideAndARefusalPutsItBack() throws Exception {
        open(101);
        String followLabel = mActivity.getString(R.string.follow);
        String unfollowLabel = mActivity.getString(R.string.unfollow);
        waitFor(showing(followLabel));
        TextView follow = (TextView) mActivity.findViewById(R.id.retract_title_follow);
        // The label flips at once; the guide dialog follows and the server records the room as
        // followed.
        follow.performClick();
        assertEquals(unfollowLabel, follow.getText().toString());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConcernGuideDialog);
        ChatInfoParameters info = new ChatInfoParameters();
        info.setLiveId(101);
        assertTrue(mServer.getChatInfo(info).getData().isFollowed());

        // a room the server does not know refuses to be unfollowed
        ChatInfoDataManager.getInstance().setLiveId(999);
        follow.performClick();
        // Flipped optimistically first; the refusal then brings the error toast and restores the
        // unfollow label.
        assertEquals(followLabel, follow.getText().toString());
        String error = mActivity.getString(R.string.live_chat_unfollow_error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(unfollowLabel, follow.getText().toString());
    }

    @Test
    public void theChatBarAndTheHostsHeaderShareTheRoom() throws Exception {
        open(101);
        waitFor(showing("We are back"));
        // a viewer: the chat bar's share, copy link (no share app is installed)
        mActivity.findViewById(R.id.chat_bar_share).performClick();
        shareTargets().getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        // The room's page link built from its id; both share paths must carry the same link.
        String url = "http://ib.host.example/live_talk/page/101";
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the room's host (uid 5001) has the header's share button; QQ is installed
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing this package adds a share app to the targets. Writing uid 5001 into the
        // account preferences and refreshing makes the app see the room's host, and the room is
        // opened again so the header is built for that user.
        shadowOf(mApp.getPackageManager()).installPackage(qq);
        mApp.getSharedPreferences("account_proxy", 0).edit().putLong("user_id", 5001).commit();
        AccountManagerProxy.instance().refreshUserInfo();
        open(101);
        waitFor(showing("We are back"));
        View share = mActivity.findViewById(R.id.retract_title_button_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        shareTargets().getChildAt(0).performClick();
        // The share app's intent is wrapped in EXTRA_INTENT of the started activity; its subject
        // is the room title and its text is a line and the link.
        Intent send = shadowOf(mApp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Evening with Lena Park", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Live now\n" + url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void longPressRepliesSharesAndSwitchesTheVoiceRoute() throws Exception {
        // Signs in first so the reply is sent without the sign-in step.
        AccountManagerProxy.instance().loginWithMobile(mApp, null, -1);
        // another viewer sends a voice message
        File voice = File.createTempFile("voice", ".amr");
        // The voice file is 64 zero bytes; only the uploaded file's id goes into the message.
        Files.write(voice.toPath(), new byte[64]);
        ChatMessageParameters audio = new ChatMessageParameters();
        audio.setLiveId(101);
        audio.setAudio(new JSONArray().put(mServer.uploadAudioFile(voice.getPath(), null, null).getData().getId()));
        assertTrue(mServer.sendChatMessage(audio).isSuccess());
        open(101);
        waitFor(showing("Questions after the break"));
        View decor = mActivity.getWindow().getDecorView();
        menu(find(decor, "Questions after the break"), R.id.reply_menu_item);
        ((EditText) mActivity.findViewById(R.id.chat_bar_input)).setText("See you after it");
        mActivity.findViewById(R.id.chat_bar_send).performClick();
        // sent as a reply: the server's stream holds it with the message it replies to
        waitFor(() -> {
            ChatMessage last = audienceChat().get(audienceChat().size() - 1);
            return "See you after it".equals(last.getText()) && last.getReply() != null
                    && "Questions after the break".equals(last.getReply().getText());
        });
        List<ChatMessage> mine = tab(1).getData();
        final ChatMessage reply = mine.get(mine.size() - 1);
        // The share menu needs the reply's local copy to hold its server id.
        waitFor(() -> reply.getId() > 0);

        menu(find(decor, "See you after it"), R.id.share_menu_item);
        String shared = mActivity.getString(R.string.chat_share_message_done);
        waitFor(() -> shared.equals(ShadowToast.getTextOfLatestToast()));

        // the voice message's menu switches to the earpiece and back
        AudioManager audioManager = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        ListView chat = (ListView) tab(1).getStubView();
        // Selects the adapter position one past the header rows so the voice message's row is
        // drawn and its duration view exists.
        chat.setSelection(chat.getHeaderViewsCount() + 1);
        waitFor(() -> mActivity.findViewById(R.id.chat_voice_duration) != null);
        View voiceRow = mActivity.findViewById(R.id.chat_voice_duration);
        menu(voiceRow, R.id.audio_menu_item);
        // The first audio menu click switches to the earpiece: not normal mode, speaker off and
        // MODE_IN_COMMUNICATION; the second click switches back to normal with the speaker on.
        assertFalse(AudioModeHelper.isNormal(mApp));
        assertFalse(audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        menu(voiceRow, R.id.audio_menu_item);
        assertTrue(AudioModeHelper.isNormal(mApp));
        assertTrue(audioManager.isSpeakerphoneOn());
    }

    /**
     * findViewsWithText matches any view whose text contains the string, ignoring case. Views in
     * hidden tabs or off screen are skipped by isShown, and no match fails the test naming the
     * text.
     */
    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }
}
