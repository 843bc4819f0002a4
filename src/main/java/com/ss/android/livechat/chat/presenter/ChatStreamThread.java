/*
 * Fetches the chat stream in the same way as the info request. run makes one synchronous
 * DataController.getChatStream call with the stored parameters and posts the ResultData<Stream> to
 * the Handler through BaseThread.sendMessage under the stream success or error code.
 */
package com.ss.android.livechat.chat.presenter;

import android.content.Context;
import android.os.Handler;

import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;
import com.ss.android.livechat.constant.ChatConstants;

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
    // sendMessage calls isSuccess() on this result, so DataController must not return null.
    ResultData<Stream> result = DataController.getInstance(mContext).getChatStream(parameters);
    // Handler receives the success or the error code; these codes must not collide with the
    // info request's.
    sendMessage(result, ChatConstants.MSG_CHAT_STREAM_SUCCESS, ChatConstants.MSG_CHAT_STREAM_ERROR);
  }
}
