/*
 * Event carrying whether scrolling down is enabled, set at construction.
 */
package com.ss.android.livechat.chat.event;

public class ScrollDownEnabledEvent {

    public boolean enabled;
    public ScrollDownEnabledEvent(boolean enable) {
        this.enabled = enable;
    }
}
