/*
 * Text message view that only switches the custom content area off with showCustomView(false); its
 * data, skin and update hooks are empty.
 */
package com.ss.android.livechat.chat.message.widget;

import android.content.Context;

/**
 * 文本消息
 */
public class TextMessageView extends CustomMessageView {

    public TextMessageView(Context context) {
        super(context);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        showCustomView(false);
    }

    @Override
    protected void initSkin() {

    }

    @Override
    public void update() {

    }
}
