package com.ss.android.livechat.media.model;

import java.io.Serializable;

/**
 * Something the user picked or captured to send.
 */
public abstract class Attachment implements Serializable {
}
