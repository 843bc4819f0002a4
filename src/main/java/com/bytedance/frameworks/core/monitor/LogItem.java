/*
 * Immutable pair of a log's type and JSON text, kept together while the log waits to be sent.
 */
package com.bytedance.frameworks.core.monitor;

/**
 * One log waiting in the sender's queue: its type ("count", "timer", "store" or a log type) and
 * its JSON text.
 */
public class LogItem {
    public final String type;
    public final String value;

    public LogItem(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
