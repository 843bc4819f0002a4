/*
 * Base for queued send tasks: keeps the application context rather than the given one, plus a
 * listener for subclasses to report progress through. A null context leaves mContext null.
 */
package com.ss.android.livechat.chat.jobqueue;

import android.content.Context;

/**
 * 发送消息任务基类
 */
public abstract class SendJob implements Runnable {

    protected Context mContext;
    protected SendMessageListener mSendMessageProcessListener;

    public SendJob(Context context, SendMessageListener listener) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        mSendMessageProcessListener = listener;
    }
}
