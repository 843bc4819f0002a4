package com.ss.android.livechat.chat.presenter;

import android.content.Context;
import android.os.Handler;

import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;

public class ChatStreamThread extends BaseThread {

  private ChatStreamParameters parameters;

  public ChatStreamThread(Context context, Handler handler, ChatStreamParameters parameters) {
    super(context, handler);
    this.parameters = parameters;
  }

  @Override
  public void run() {
    getChatStream();
  }

  private void getChatStream() {
    // Blocking network call, kept off the handler's thread by running inside run().
    ResultData<Stream> result = DataController.getInstance(mContext).getChatStream(parameters);
    // Handler receives 1003 on success and 1004 on failure; these codes must not collide with
    // 1001/1002.
    sendMessage(result, 1003, 1004);
  }
}
