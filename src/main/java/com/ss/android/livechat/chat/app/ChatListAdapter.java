/*
 * List adapter for chat messages with no section headers. mData holds the messages in display
 * order, with older ones prepended and new ones appended. Every change goes through
 * notifyDataSetChanged, which also hands the list to ChatListDataManager. getItemView picks or
 * reuses a ChatMessageView by view type, binds it and reports statistics: a show event the first
 * time a message is displayed and a send event when it still needs sending.
 */
package com.ss.android.livechat.chat.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.ui.view.SectionListAdapter;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.message.widget.BaseMessageView;
import com.ss.android.livechat.chat.message.widget.ChatMessageView;
import com.ss.android.livechat.chat.message.widget.ChatMessageViewHelper;
import com.ss.android.livechat.chat.utils.ChatListDataManager;
import com.ss.android.livechat.utils.EventHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends SectionListAdapter {
    private static final String TAG = ChatListAdapter.class.getSimpleName();
    /**
     * Reported as the view type count. getMessageView builds ChatMessageViews for types 1 to 28
     * and a plain View for any other type.
     */
    protected static final int TYPE_COUNT = 30;
    protected static final int TYPE_VIDEO_LOAD_MORE = 29;
    protected long mLiveId;

    private BaseMessageView.OnLongMenuClickListener mOnLongMenuClickListener;

    private List<ChatMessage> mData = new ArrayList<>();

    private Context mContext;

    protected ChatListAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setInfo(long liveId) {
        this.mLiveId = liveId;
    }

    /**
     * No sections are built and header views are empty plain Views, so only messages appear.
     */
    @Override
    protected void buildSections() {
    }

    @Override
    protected View newHeaderView(Context context, ViewGroup parent) {
        return new View(context);
    }

    @Override
    protected void bindHeaderView(boolean pinned, int section, View view, Object item) {

    }

    /**
     * newMsg false prepends, as for older history, and true appends. A message needing to be sent
     * has its position reported as a send event, using the first equal element that indexOf finds.
     */
    public void addData(ChatMessage msg, boolean newMsg) {
        if (!newMsg) {
            mData.add(0, msg);
        } else {
            mData.add(msg);
        }
        notifyDataSetChanged();
        // a message to be sent is sent at once: its row is bound only when the list shows it
        if (msg.isNeedSend()) {
            sendStatisticsSendMessageEvent(mData.indexOf(msg), true);
            ChatMessageView.send(mContext, msg, mLiveId, null);
        }
    }

    public boolean addData(List<ChatMessage> data, boolean newMsg) {
        // A null list returns false without notifying; an empty list still notifies and returns
        // true.
        if (data != null) {
            if (!newMsg) {
                mData.addAll(0, data);
            } else {
                mData.addAll(data);
            }
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public boolean setData(List<ChatMessage> data) {
        // Null or empty input keeps the current messages and returns false; otherwise the cleared
        // list is refilled by appending.
        if (data != null && !data.isEmpty()) {
            mData.clear();
            addData(data, true);
            return true;
        }
        return false;
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces all messages and returns the same list it was given. A null messageList makes
     * addAll throw NullPointerException after the old data has been cleared.
     */
    public List<ChatMessage> refresh(List<ChatMessage> messageList) {
        if(mData == null){
            mData = new ArrayList<>();
        }
        mData.clear();
        mData.addAll(messageList);
        notifyDataSetChanged();
        return messageList;
    }

    @Override
    public void notifyDataSetChanged() {
        // ChatListDataManager gets the list before observers are notified, so it already holds the
        // current messages when they react.
        ChatListDataManager.getInstance().setData(mData);
        super.notifyDataSetChanged();
    }

    public List<ChatMessage> getData() {
        return mData;
    }

    public void setOnLongMenuClickListener(BaseMessageView.OnLongMenuClickListener onLongMenuClickListener) {
        this.mOnLongMenuClickListener = onLongMenuClickListener;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, boolean isFirst, boolean isLast) {
        // BaseMessageViews are rebound with the live id, the message and the long-press listener
        // before any statistics are reported.
        View view = getMessageView(mContext, position, convertView);
        if (view != null) {
            if (view instanceof BaseMessageView) {
                ((BaseMessageView) view).setInfo(mLiveId);
                ((BaseMessageView) view).update((ChatMessage) getRawItem(position));
                ((BaseMessageView) view).setOnLongMenuClickListener(mOnLongMenuClickListener);
            }

            if (view instanceof ChatMessageView) {
                ChatMessageView chatMessageView = (ChatMessageView) view;
                // Every bind reports a show event, which fires only once per message. A view that
                // still needs sending also reports a send event and sends.
                sendStatisticsSendMessageEvent(position,false);
                if(chatMessageView.isNeedSend()) {
                    sendStatisticsSendMessageEvent(position, true);
                    chatMessageView.sendMessage();
                }
            }
        }
        return view;
    }

    /**
     * @param position item position
     * @param isSend true:write msg action;false:show in listview
     */
    private void sendStatisticsSendMessageEvent(int position, boolean isSend){
        // An out-of-range position gives a null message and no event.
        ChatMessage message = (ChatMessage) getRawItem(position);
        if(message == null){
            return;
        }
        // A message with a link reports only livecell/link with flag 0, for both send and show,
        // and is never marked shown.
        if(!StringUtils.isEmpty(message.getLink())){
            onEvent("livecell","link",false);
            return;
        }
        String category = null;
        String tag = null;
        boolean isShow = false;
        if(isSend){
            switch (message.getMessageType()){
                case 1:
                    category = "livetext";
                    tag = "write_button";
                    break;
                case 2:
                    category = "liveshot";
                    tag = "photo_use";
                    break;
                case 3:
                    category = "liveaudio";
                    tag = "audio_sent";
                    break;
                case 4:
                    category = "liveshot";
                    tag = "video_use";
                    break;
            }
            onEvent(category, tag, isShow);
        }else{
            // Show events fire once per message. For example, a type-3 message displayed for the
            // first time reports livecell/audio with flag 1 and is marked shown, so binding it
            // again after scrolling reports nothing.
            if (!message.hasShown()) {
                category = "livecell";
                isShow = true;
                switch (message.getMessageType()) {
                    case 1:
                        tag = "text";
                        break;
                    case 3:
                        tag = "audio";
                        break;
                    case 4:
                        tag = "video";
                        break;
                    case 2:
                        tag = "pic";
                        break;
                    default:
                        tag = "";
                        break;
                }
                onEvent(category, tag, isShow);
                message.setHasShow(!message.hasShown());
            }
        }
    }

    private void onEvent(@NonNull String category, @NonNull String tag ,boolean isShowOnListView) {
        // The last argument is 1 for a list-show event and 0 otherwise.
        EventHelper.onEvent(mContext,category,tag,0,isShowOnListView ? 1 : 0);
    }

    @Override
    protected int getRawCount() {
        return mData.size();
    }

    @Override
    public Object getRawItem(int position) {
        // Returns null instead of throwing for positions outside mData.
        return position < 0 || position >= mData.size() ? null : mData.get(position);
    }

    @Override
    protected int getItemViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    protected int getRawItemViewType(int position) {
        return ChatMessageViewHelper.getViewType((ChatMessage)getRawItem(position));
    }


    /**
     * A convertView is reused only if it is a ChatMessageView of the same message type. For
     * example, a recycled type-3 view offered for a type-5 row is dropped and a new
     * ChatMessageView(context, 5) is built. Types outside 1 to 28 get an empty View, which
     * getItemView leaves unbound.
     */
    private View getMessageView(Context context, int position, View convertView) {
        int type = getRawItemViewType(position);
        Logger.d(TAG, "getMessageView type:" + type);
        View view = null;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                if (convertView != null && convertView instanceof ChatMessageView
                        && ((ChatMessageView) convertView).getMessageType() == type) {
                    view = convertView;
                } else {
                    view = new ChatMessageView(context, type);
                }
                break;
            default:
                view = new View(context);
                break;
        }

        return view;
    }

}
