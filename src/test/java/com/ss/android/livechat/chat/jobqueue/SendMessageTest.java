/*
 * Sends messages through SendMessageManager's queue as SendMessageJobs, then reads back through
 * DataController what the server holds. Recorder collects a job's progress values and its end
 * result and releases its latch when the job ends. send queues one job per message and live id,
 * and file writes bytes seeded by their size, so each file's content repeats from run to run. One
 * test reads channel 2's max cursor, queues a text, an image, an audio and a video together, then
 * reads the channel from that cursor and compares each post with its file. The other sends to room
 * 999, which is refused. tearDown stops the manager after each test.
 */
package com.ss.android.livechat.chat.jobqueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ss.android.image.Image;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.model.ResponseData;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;
import com.ss.android.proxy.NetworkUtilsProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Messages sent through SendMessageManager's queue to room 104 of the stand-in server, which
 * takes video in chunks of 65536 bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {

    /**
     * Relative to the working directory; files are written over on each run.
     */
    private final File mDir = new File("target/send-test");

    private class Recorder implements SendMessageListener {
        /**
         * Written from the manager's threads and read from the test thread.
         */
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        final CountDownLatch ended = new CountDownLatch(1);
        /**
         * Set before the latch counts down, so the test thread sees it once await returns.
         */
        ResultData<ResponseData.Msg> result;

        @Override
        public void onProcess(int process) {
            progress.add(process);
        }

        @Override
        public void onSendEnd(ResultData<ResponseData.Msg> responseData) {
            result = responseData;
            ended.countDown();
        }
    }

    @After
    public void tearDown() {
        SendMessageManager.getInstance(RuntimeEnvironment.getApplication()).stop();
    }

    private File file(String name, int size) throws Exception {
        mDir.mkdirs();
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(mDir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static ChatMessage message(int type) {
        ChatMessage message = new ChatMessage();
        message.setMessageType(type);
        // Marked as sending; the first test checks that the job clears the mark.
        message.setSending(true);
        return message;
    }

    private Recorder send(ChatMessage message, long liveId) {
        Recorder recorder = new Recorder();
        SendMessageManager.getInstance(RuntimeEnvironment.getApplication())
                .addJob(new SendMessageJob(RuntimeEnvironment.getApplication(), recorder, message, liveId, null));
        return recorder;
    }

    private static byte[] fetch(String url) throws Exception {
        return NetworkUtilsProxy.getInstance().executeRequestForGetPost(url, null, null, null, null);
    }

    @Test
    public void sendsTextImageAudioAndVideo() throws Exception {
        ChatStreamParameters before = new ChatStreamParameters();
        before.setLiveId(104);
        before.addChannel(2, 0, ChatStreamParameters.NEW);
        DataController controller = DataController.getInstance(RuntimeEnvironment.getApplication());
        // Channel 2's newest cursor before sending; every posted message must get an id above it.
        long cursor = controller.getChatStream(before).getData().getChannels().get(0).getMaxCursor();

        File imageFile = file("photo.jpg", 3000);
        File audioFile = file("voice.amr", 5000);
        File videoFile = file("clip.mp4", 150000);
        ChatMessage text = message(1);
        text.setText("Is the hall full?");
        ChatMessage image = message(2);
        image.setImage(new Image(imageFile.getPath(), Image.TYPE_JPEG));
        ChatMessage audio = message(3);
        audio.setAudio(new ChatMessage.Audio());
        audio.getAudio().setLocalPath(audioFile.getPath());
        ChatMessage video = message(4);
        video.setVideo(new ChatMessage.Video());
        video.getVideo().setLocalPath(videoFile.getPath());

        // queued together, so they run at the same time on the manager's pool
        ChatMessage[] messages = {text, image, audio, video};
        List<Recorder> recorders = new ArrayList<>();
        for (ChatMessage message : messages) {
            recorders.add(send(message, 104));
        }
        for (int i = 0; i < messages.length; i++) {
            Recorder recorder = recorders.get(i);
            // Each job gets up to 30 seconds to end. The result carries the same message object,
            // into which the server's id has been written.
            assertTrue(recorder.ended.await(30, TimeUnit.SECONDS));
            assertTrue(recorder.result.isSuccess());
            assertSame(messages[i], recorder.result.getOriginalData());
            assertTrue(messages[i].getId() > cursor);
            assertFalse(messages[i].isSending());
            // Progress starts at 0 and ends at 100 for every kind, a plain text included.
            assertEquals(0, (int) recorder.progress.get(0));
            assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        }
        // the video went in three chunks: progress 26, 53 and 80 of its upload
        assertTrue(recorders.get(3).progress.containsAll(java.util.Arrays.asList(26, 53, 80)));

        ChatStreamParameters after = new ChatStreamParameters();
        after.setLiveId(104);
        // Reading from the earlier cursor must give exactly the four new posts.
        after.addChannel(2, cursor, ChatStreamParameters.NEW);
        Stream.Channel channel = controller.getChatStream(after).getData().getChannels().get(0);
        assertEquals(4, channel.getMessages().size());
        for (ChatMessage posted : channel.getMessages()) {
            if (posted.getId() == text.getId()) {
                assertEquals("Is the hall full?", posted.getText());
            } else if (posted.getId() == image.getId()) {
                assertArrayEquals(Files.readAllBytes(imageFile.toPath()), fetch(posted.getImage().url));
            } else if (posted.getId() == audio.getId()) {
                // the audio's url gives its metadata, which names the file
                File played = new File(mDir, "played.amr");
                // Deleted first, so a file left from an earlier run cannot pass the check.
                played.delete();
                assertTrue(controller.downLoadAudioFile(posted.getAudio().getUrl(), mDir.getPath(), played.getName(), null));
                assertArrayEquals(Files.readAllBytes(audioFile.toPath()), Files.readAllBytes(played.toPath()));
            } else {
                // Whatever is not text, image or audio must be the video.
                assertEquals(video.getId(), posted.getId());
                assertArrayEquals(Files.readAllBytes(videoFile.toPath()), fetch(posted.getVideo().getUrl()));
            }
        }
    }

    @Test
    public void refusedMessageEndsUnsent() throws Exception {
        ChatMessage text = message(1);
        text.setText("hello");
        Recorder recorder = send(text, 999);
        assertTrue(recorder.ended.await(30, TimeUnit.SECONDS));
        assertFalse(recorder.result.isSuccess());
        assertSame(text, recorder.result.getOriginalData());
        // A refused message keeps id 0, yet its progress still ends at 100.
        assertEquals(0, text.getId());
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
    }
}
