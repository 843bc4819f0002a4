/*
 * Chat input bar built on BaseChatBar's layout and listener. init finds the input, send and action
 * views and routes every button click to onClick, which turns each click into a call on the shared
 * ChatBarListener; nothing happens while no listener is set. A TextWatcher switches between the
 * send button and the like area as text appears. The voice button swaps the text box for the
 * AudioRecodeView, which is given the same listener.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.videolive.IAudioRecordListener;

/**
 * The chat bar with a text box: the send button hands the text to the listener, and the camera
 * and album buttons ask for the menus.
 */
public class TextChatBar extends BaseChatBar implements View.OnClickListener {

    protected static final String TAG = TextChatBar.class.getSimpleName();

    protected EditText mInput;
    protected View mSend;
    protected View mActionContainer;
    protected AudioRecodeView mRecordView;

    public TextChatBar(Context context) {
        super(context);
    }

    public TextChatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayout() {
        return R.layout.text_chat_bar_with_like;
    }

    @Override
    public void init() {
        super.init();
        mInput = (EditText) findViewById(R.id.chat_bar_input);
        mSend = findViewById(R.id.chat_bar_send);
        mActionContainer = findViewById(R.id.chat_bar_action_container);
        mSend.setOnClickListener(this);
        findViewById(R.id.chat_bar_camera).setOnClickListener(this);
        findViewById(R.id.chat_bar_album).setOnClickListener(this);
        findViewById(R.id.chat_bar_voice).setOnClickListener(this);
        findViewById(R.id.chat_bar_share).setOnClickListener(this);
        mRecordView = (AudioRecodeView) findViewById(R.id.chat_bar_record);
        // the send button shows while there is text, the like area otherwise
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so text made only of spaces counts as empty and the like
                // area stays.
                showOrHideLikeView(TextUtils.isEmpty(s.toString().trim()));
            }
        });
    }

    @Override
    public void setChatBarListener(ChatBarListener listener) {
        super.setChatBarListener(listener);
        // The record view reports through the same listener as the text bar.
        mRecordView.setChatBarListener(listener);
    }

    /**
     * Told when a voice message starts and ends recording (a playing video pauses for it).
     */
    public void setAudioRecordListener(IAudioRecordListener listener) {
        mRecordView.setAudioRecordListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every button, send included, does nothing.
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.chat_bar_send) {
            // Whitespace around the message is dropped; a message of only spaces is not sent.
            String text = mInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Logger.d(TAG, "send " + text);
            // The box is cleared only when the listener accepts the message, so a refused message
            // stays for another try.
            if (mListener.onSendMessage(text)) {
                mInput.setText("");
            }
        } else if (id == R.id.chat_bar_share) {
            mListener.onClickShare();
        } else if (id == R.id.chat_bar_camera) {
            // Menu index 0 is the camera, 1 the album and 2 voice.
            mListener.onClickMenu(0);
        } else if (id == R.id.chat_bar_album) {
            mListener.onClickMenu(1);
        } else if (id == R.id.chat_bar_voice) {
            // the voice button swaps the text box for the hold-to-talk one and back
            boolean voice = mRecordView.getVisibility() != View.VISIBLE;
            mRecordView.setVisibility(voice ? View.VISIBLE : View.GONE);
            mInput.setVisibility(voice ? View.GONE : View.VISIBLE);
            // Only entering voice mode tells the listener; going back to text does not.
            if (voice) {
                mListener.onClickMenu(2);
            }
        }
    }
}
