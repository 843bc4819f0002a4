/*
 * Callback for send jobs: onProcess receives progress from START (0) to END (100), and onSendEnd
 * receives the final result.
 */
package com.ss.android.livechat.chat.jobqueue;

import com.ss.android.livechat.chat.net.model.ResponseData;
import com.ss.android.livechat.chat.net.model.ResultData;

public interface SendMessageListener {

    int START = 0;
    int END = 100;

    void onProcess(int process);
    void onSendEnd(ResultData<ResponseData.Msg> responseData);
}
