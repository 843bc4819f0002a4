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

/**
 * The chat bar with a text box: the send button hands the text to the listener, and the camera
 * and album buttons ask for the menus.
 */
public class TextChatBar extends BaseChatBar implements View.OnClickListener {

    protected static final String TAG = TextChatBar.class.getSimpleName();

    protected EditText mInput;
    protected View mSend;
    protected View mActionContainer;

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
                showOrHideLikeView(TextUtils.isEmpty(s.toString().trim()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.chat_bar_send) {
            String text = mInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Logger.d(TAG, "send " + text);
            if (mListener.onSendMessage(text)) {
                mInput.setText("");
            }
        } else if (id == R.id.chat_bar_camera) {
            mListener.onClickMenu(0);
        } else if (id == R.id.chat_bar_album) {
            mListener.onClickMenu(1);
        }
    }
}
