/*
 * Carries the id of a queued download as an immutable value.
 */
package com.ss.android.event;

/**
 * Posted on the message bus when a download has been queued.
 */
public class DownloadEvent {
    public final long id;

    public DownloadEvent(long id) {
        this.id = id;
    }
}
