/*
 * Keeps the current chat messages in one shared instance and answers queries over them: whether an
 * audio message already has a file on disk, which later audio messages may play automatically
 * after a given one, and which image URLs appear and at what position. The queries see only what
 * setData last stored. getAudioListForPlay rebuilds and returns the same internal list each time,
 * so a list a caller holds changes on the next call.
 */
package com.ss.android.livechat.chat.utils;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.image.Image;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatListDataManager {
    private static final String TAG = ChatListDataManager.class.getSimpleName();

    private static ChatListDataManager sInstance;
    private List<ChatMessage> mData;
    private List<ChatMessage> mAudiosForPlay;

    private ChatListDataManager() {
        mAudiosForPlay = new ArrayList<ChatMessage>();
        mData = new ArrayList<>();
    }

    public static synchronized ChatListDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChatListDataManager();
        }
        return sInstance;
    }

    /**
     * Clears first, so a null or empty argument leaves the list empty; elements are added to the
     * manager's own list, so later changes to the caller's list do not show here.
     */
    public void setData(List<ChatMessage> data) {
        clear();
        if (data != null && data.size() > 0) {
            mData.addAll(data);
        }
    }

    /**
     * Only the message list is cleared; the audio play list keeps its entries until the next
     * rebuild.
     */
    public void clear() {
        mData.clear();
        Logger.d("zx", "clear");
    }

    /**
     * A message counts as played when its audio file exists: the local path is used if set,
     * otherwise the download path derived from the audio id.
     */
    public boolean hasPlayed(ChatMessage msg) {
        boolean hasPlayed = false;
        if (msg != null) {
            if (msg.getAudio() != null) {
                String filePath = null;
                if (msg.getAudio().getLocalPath() != null) {
                    filePath = msg.getAudio().getLocalPath();
                } else {
                    String audioId = msg.getAudio().getId();
                    if (!TextUtils.isEmpty(audioId)) {
                        filePath = MediaPathHelper.generateDownloadAudioPath(audioId);
                    }
                }
                hasPlayed = FileUtils.exists(filePath);
            }
        }
        return hasPlayed;
    }

    /**
     * Returns null when the list is empty or firstMsg is not found; a null firstMsg starts at the
     * last entry, so the loop runs zero times and an empty list comes back. With five messages and
     * firstMsg at index 1, indices 2 to 4 are checked.
     */
    public List<ChatMessage> getAudioListForPlay(ChatMessage firstMsg) {
        List<ChatMessage> audioListForPlay = null;
        if (mData != null && mData.size() > 0) {
            int index = -1;
            if (firstMsg == null) {
                index = mData.size() - 1;
                Logger.d("zx", " message = null && index = " + index);
            } else {
                index = getIndexOfMessage(firstMsg, mData);
            }
            if (index != -1) {
                if (mAudiosForPlay != null && mAudiosForPlay.size() > 0) {
                    mAudiosForPlay.clear();
                }
                for (int i = index + 1; i <= mData.size() - 1; i++) {
                    if (canAutoPlay(mData.get(i))) {
                        mAudiosForPlay.add(mData.get(i));
                    }
                }
                Logger.d("zx", "getAudioListForPlay() mAudiosForPlay.size()= " + mAudiosForPlay.size());
                audioListForPlay = mAudiosForPlay;
            }
        }
        return audioListForPlay;
    }

    /**
     * Matches by audio id, not object identity, taking the first entry of message type 3 with an
     * equal id; gives -1 when the message has no audio or an empty id.
     */
    private int getIndexOfMessage(ChatMessage message, List<ChatMessage> list) {
        int index = -1;
        if (list != null && list.size() > 0 && message != null && message.getAudio() != null) {
            String audioId = message.getAudio().getId();
            if (!StringUtils.isEmpty(audioId)) {
                for (int i = 0; i < list.size(); i++) {
                    ChatMessage msg = list.get(i);
                    if (msg != null && msg.getMessageType() == 3) {
                        if (msg.getAudio() != null && audioId.equals(msg.getAudio().getId())) {
                            index = i;
                            break;
                        }
                    }
                }
            }
        }
        return index;
    }

    private boolean canAutoPlay(ChatMessage msg) {
        boolean canAutoPlay = false;
        if (msg != null && msg.getAudio() != null && msg.getMessageType() == 3 && !ActorHelper.isMine(msg) && !ChatListDataManager.getInstance().hasPlayed(msg)) {
            canAutoPlay = true;
        }
        return canAutoPlay;
    }

    /**
     * Images come out in list order, a message's own image before its reply's image, and
     * duplicates are kept.
     */
    public ArrayList<String> getImageList(){
        ArrayList<String> images = new ArrayList<>();
        for(ChatMessage message:mData){
            if(message.getMessageType() == 2 && message.getImage() != null){
                addImage(images, message.getImage());
            }
            if(message.getReply() != null && message.getReply().getMessageType() == 2 && message.getReply().getImage() != null){
                addImage(images,message.getReply().getImage());
            }
        }
        return images;
    }

    private void addImage(ArrayList<String> images,Image image){
        // prefer the local file if it exists, otherwise the remote url
        String url;
        if(FileUtils.exists(image.local_uri)){
            url = image.local_uri;
        }else{
            url =  image.url;
        }
        // An empty chosen url is skipped, so the result can be shorter than the number of image
        // messages.
        if(!TextUtils.isEmpty(url)){
            images.add(url);
        }
    }

    /**
     * Gives the position of the first equal URL, or images.size() when none matches; ['a','b']
     * with 'b' gives 1, with 'c' gives 2. A null list or empty url gives 0.
     */
    public int getImageIndex(List<String> images, String url){
        int index = 0;
        if(images != null && !TextUtils.isEmpty(url)){
            for(String iUrl : images){
                if(url.equals(iUrl)){
                    break;
                }else{
                    index++;
                }
            }
        }
        return index;
    }
}
