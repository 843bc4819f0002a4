/*
 * Base for API request threads: it keeps the application context and a Handler, and sendMessage
 * posts each ResultData to that Handler under one of two codes chosen by isSuccess().
 */
package com.ss.android.livechat.chat.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.livechat.chat.net.model.ResultData;

public class BaseThread extends AbsApiThread {

  protected Context mContext;
  protected Handler mHandler;

  public BaseThread(Context context, Handler handler) {
    if (null != context) {
      mContext = context.getApplicationContext();
    }

    mHandler = handler;
  }

  protected void sendMessage(ResultData result, int successWhat, int errorWhat) {
    Message message = new Message();
    message.what = result.isSuccess() ? successWhat : errorWhat;
    message.obj = result;
    // Needs a non-null Handler, which the constructor does not check.
    mHandler.sendMessage(message);
  }
}
