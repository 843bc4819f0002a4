/*
 * Event carrying one open flag, set by its constructor.
 */
package com.ss.android.livechat.chat.event;

public class OpenTitleHeadEvent {

    public OpenTitleHeadEvent(boolean open) {
        this.open = open;
    }

    public boolean open;
}
