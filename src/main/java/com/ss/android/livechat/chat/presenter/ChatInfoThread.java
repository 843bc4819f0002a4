/*
 * Fetches chat info. run makes one synchronous DataController call with the parameters passed at
 * construction, then hands the ResultData to the Handler through BaseThread.sendMessage.
 */
package com.ss.android.livechat.chat.presenter;

import android.content.Context;
import android.os.Handler;

import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.net.DataController;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.parameter.ChatInfoParameters;
import com.ss.android.livechat.constant.ChatConstants;

public class ChatInfoThread extends BaseThread {

  private ChatInfoParameters parameters;

  public ChatInfoThread(Context context, Handler handler, ChatInfoParameters parameters) {
    super(context, handler);
    // Parameters are stored by reference and read only when run executes.
    this.parameters = parameters;
  }

  @Override
  public void run() {
    getChatInfo();
  }

  private void getChatInfo() {
    // mContext is null here if the constructor received a null context.
    ResultData<ChatInfo> result = DataController.getInstance(mContext).getChatInfo(parameters);
    // Handler receives the success or the error code, with the ResultData as obj.
    sendMessage(result, ChatConstants.MSG_CHAT_INFO_SUCCESS, ChatConstants.MSG_CHAT_INFO_ERROR);
  }
}
