/*
 * Empty marker interface with no methods, extended by the title-action callback interface.
 */
package com.ss.android.livechat.chat.listener;

public interface ActionListener{
}
