/*
 * Builds one chat row's view tree once, then rebinds the same views for every message it shows.
 * The view type given to the constructor is fixed for the row's life: it decides the side, whether
 * a quoted block exists and which custom body is created. update copies a ChatMessage into the
 * head, text and body, and rebuilds the quoted body only when the quoted message's type changes.
 * Sending runs through the static send, which queues a SendMessageJob and later posts a handler
 * message that makes handleMsg redraw the row. mMessage, mHandler, mLiveId and the other
 * m-prefixed members are inherited from BaseMessageView.
 */
package com.ss.android.livechat.chat.message.widget;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.jobqueue.SendMessageJob;
import com.ss.android.livechat.chat.jobqueue.SendMessageListener;
import com.ss.android.livechat.chat.jobqueue.SendMessageManager;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.net.model.ResponseData;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.utils.Utils;

/**
 * One row of the chat list, built for one view type (ChatMessageViewHelper): the sender head,
 * the text, the type's own body and, for a reply, the quoted message under it. Own messages sit
 * on the right. A message still to be sent is posted when its row is bound.
 */
public class ChatMessageView extends BaseMessageView<ChatMessage> {
    /**
     * The what code posted to mHandler when a send finishes; handleMsg acts only on this code.
     */
    private static final int MSG_SEND_END = 1;

    private final int mViewType;
    private final boolean mIsReply;
    private TextView mTextView;
    private LinearLayout mReplyContainer;
    private TextView mReplyTextView;
    private int mReplyType;

    public ChatMessageView(Context context, int viewType) {
        super(context);
        mViewType = viewType;
        mIsMineMessage = ChatMessageViewHelper.isMine(viewType);
        mIsReply = ChatMessageViewHelper.isReply(viewType);
        initView();
    }

    private void initView() {
        // A 10 dp unit; vertical padding uses half of it, so 10 dp sideways and 5 dp above and
        // below.
        int pad = Utils.dipToPX(mContext, 10);
        setPadding(pad, pad / 2, pad, pad / 2);
        mMessageRoot = new LinearLayout(mContext);
        mMessageRoot.setOrientation(LinearLayout.VERTICAL);
        mMessageRoot.setGravity(mIsMineMessage ? Gravity.RIGHT : Gravity.LEFT);
        LayoutParams rootParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Own messages are right-aligned both in the row and inside the root column.
        rootParams.addRule(mIsMineMessage ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
        addView(mMessageRoot, rootParams);

        mMessageHeadContainer = new LinearLayout(mContext);
        mMessageHead = new ChatMessageHeadView(mContext);
        mMessageHeadContainer.addView(mMessageHead);
        mMessageRoot.addView(mMessageHeadContainer);

        mMessageBodyContainer = new LinearLayout(mContext);
        mMessageBodyContainer.setOrientation(LinearLayout.VERTICAL);
        mMessageBodyContainer.setPadding(pad, pad / 2, pad, pad / 2);
        // Long presses on the bubble go to this view, which offers the menu built in createMenus.
        mMessageBodyContainer.setOnLongClickListener(this);
        mMessageRoot.addView(mMessageBodyContainer);

        mTextView = newTextView(R.color.ssxinzi1);
        mMessageBodyContainer.addView(mTextView);
        misTextMsg = getMessageType() == 1;
        // The custom body is chosen once from the message type encoded in the view type, so a row
        // never changes its body kind.
        mMessageCustom = createCustomView(ChatMessageViewHelper.getMessageType(mViewType));
        mMessageBodyContainer.addView(mMessageCustom);
        // false marks the main body; the quoted body is initialised with true.
        mMessageCustom.init(mIsMineMessage, false, this);

        // The quoted block exists only for reply view types; elsewhere mReplyContainer stays null,
        // and update checks mIsReply before it touches the block.
        if (mIsReply) {
            mReplyContainer = new LinearLayout(mContext);
            mReplyContainer.setOrientation(LinearLayout.VERTICAL);
            mReplyContainer.setPadding(0, pad / 2, 0, 0);
            mReplyMessageHead = new ChatMessageHeadView(mContext);
            mReplyContainer.addView(mReplyMessageHead);
            mReplyTextView = newTextView(R.color.ssxinzi9);
            mReplyContainer.addView(mReplyTextView);
            mMessageBodyContainer.addView(mReplyContainer);
        }
    }

    private TextView newTextView(int color) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(16);
        textView.setTextColor(getResources().getColor(color));
        return textView;
    }

    /**
     * Types 5, 6 and 7 share the card view; 1 and any unknown value fall back to the text view.
     */
    private CustomMessageView createCustomView(int messageType) {
        switch (messageType) {
            case 2:
                return new ImageMessageView(mContext);
            case 3:
                return new AudioMessageView(mContext);
            case 4:
                return new VideoMessageView(mContext);
            case 5:
            case 6:
            case 7:
                return new CardMessageView(mContext);
            default:
                return new TextMessageView(mContext);
        }
    }

    /**
     * Returns the view type passed to the constructor, not the ChatMessage's own type.
     */
    public int getMessageType() {
        return mViewType;
    }

    public boolean isNeedSend() {
        return mMessage != null && mMessage.isNeedSend();
    }

    /**
     * Queues the bound message for sending once; the row is redrawn when the server answers
     * (the message then carries its id).
     */
    public void sendMessage() {
        // The handler message carries the bound message as obj, so handleMsg can tell whether the
        // row still shows it.
        if (isNeedSend()) {
            send(mContext, mMessage, mLiveId, mHandler.obtainMessage(MSG_SEND_END, mMessage));
        }
    }

    /**
     * Queues a message still to be sent once; done (may be null) goes to its handler when the
     * server answers.
     */
    public static void send(Context context, ChatMessage message, long liveId, final Message done) {
        // needSend is cleared before the job is queued, so a second call for the same message,
        // from this row or another, returns here.
        if (!message.isNeedSend()) {
            return;
        }
        message.setNeedSend(false);
        message.setSending(true);
        SendMessageManager.getInstance(context).addJob(new SendMessageJob(context, new SendMessageListener() {
            @Override
            public void onProcess(int process) {
            }

            @Override
            public void onSendEnd(ResultData<ResponseData.Msg> responseData) {
                // sendToTarget delivers the message to the handler that obtained it, on that
                // handler's thread.
                if (done != null) {
                    done.sendToTarget();
                }
            }
        }, message, liveId, null));
    }

    @Override
    public void handleMsg(Message msg) {
        // The identity check skips results for a message this recycled row no longer shows, so a
        // late answer cannot redraw another message.
        if (msg.what == MSG_SEND_END && msg.obj == mMessage) {
            update();
        }
    }

    @Override
    public void createMenus() {
        // Voice messages get the in-call item first; the resulting menu order is in-call, reply,
        // share.
        if (mMessage.getMessageType() == 3) {
            mMenuItems.add(MENU_IN_CALL);
        }
        mMenuItems.add(MENU_REPLY);
        mMenuItems.add(MENU_SHARE);
    }

    @Override
    public int getMessageUserWidth() {
        // The free width to the right of the message column, e.g. a 1080 px row whose column ends
        // at 700 px leaves 380 px.
        return getWidth() - mMessageRoot.getRight();
    }

    @Override
    public void update() {
        // mMessage must be bound before this runs, because msg.getReply() dereferences it.
        ChatMessage msg = mMessage;
        mMessageHead.update(msg, false, mIsMineMessage);
        bindText(mTextView, msg);
        mMessageCustom.bind(msg);

        ChatMessage reply = msg.getReply();
        if (mIsReply && reply != null) {
            mReplyMessageHead.update(reply, true, mIsMineMessage);
            bindText(mReplyTextView, reply);
            // The quoted message may be of any type, so its body is rebuilt when the type changes.
            int replyType = ChatMessageViewHelper.getMessageType(ChatMessageViewHelper.getViewType(reply));
            // mReplyMessageCustom is null on the first bind, so the body is always built then;
            // later, for example, a quoted image (2) followed by a quoted voice message (3)
            // removes the image view and builds an AudioMessageView.
            if (mReplyMessageCustom == null || mReplyType != replyType) {
                mReplyType = replyType;
                if (mReplyMessageCustom != null) {
                    mReplyContainer.removeView(mReplyMessageCustom);
                }
                mReplyMessageCustom = createCustomView(replyType);
                mReplyContainer.addView(mReplyMessageCustom);
                mReplyMessageCustom.init(mIsMineMessage, true, this);
            }
            mReplyMessageCustom.bind(reply);
        }

        // A voice message without a reply is its own bubble.
        mIsAudioWithoutReply = msg.getMessageType() == 3 && reply == null;
        // mIsAudioWithoutReply is a superclass field, so other code in BaseMessageView can read
        // the same decision.
        if (mIsAudioWithoutReply) {
            mMessageBodyContainer.setBackgroundDrawable(null);
        } else {
            // Otherwise the bubble drawable is picked by side, using a separate background for own
            // messages.
            UIUtils.setViewBackgroundWithPadding(mMessageBodyContainer, getResources().getDrawable(
                    mIsMineMessage ? R.drawable.chatroom_oneself_bubble_background
                            : R.drawable.chatroom_bubble_background));
        }
    }

    private void bindText(TextView textView, ChatMessage msg) {
        textView.setText(msg.getText());
        // The line is GONE when the text is null or empty, so a message with only a media body
        // leaves no blank line above it.
        UIUtils.setViewVisibility(textView, StringUtils.isEmpty(msg.getText()) ? View.GONE : View.VISIBLE);
    }
}
