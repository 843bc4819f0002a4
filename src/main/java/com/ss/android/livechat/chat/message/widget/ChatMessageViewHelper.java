/*
 * Packs a message's type, whose message it is and whether it quotes a reply into one list view
 * type, and reads them back. getViewType encodes and the three static decoders undo it, so all
 * four must keep the same layout of four slots per type.
 */
package com.ss.android.livechat.chat.message.widget;

import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.utils.ActorHelper;

/**
 * Row view types of the chat list: four per message type (1 text .. 7 article), in the order
 * other, other with reply, mine, mine with reply; so 1..28. Anything else is 0 (a plain View).
 */
public class ChatMessageViewHelper {
    public static final int MAX_MESSAGE_TYPE = 7;

    public static int getViewType(ChatMessage msg) {
        if (msg == null || msg.getMessageType() < 1 || msg.getMessageType() > MAX_MESSAGE_TYPE) {
            return 0;
        }
        // Example: type 3, mine, with a reply gives (3-1)*4 + 2 + 1 + 1 = 12. The decoders work on
        // 11: 11/4+1 = 3, 11&2 is set, and 11&1 is set.
        return (msg.getMessageType() - 1) * 4 + (ActorHelper.isMine(msg) ? 2 : 0)
                + (msg.getReply() != null ? 1 : 0) + 1;
    }

    public static int getMessageType(int viewType) {
        return (viewType - 1) / 4 + 1;
    }

    public static boolean isMine(int viewType) {
        return ((viewType - 1) & 2) != 0;
    }

    public static boolean isReply(int viewType) {
        return ((viewType - 1) & 1) != 0;
    }
}
