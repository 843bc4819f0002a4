/*
 * Immutable value holding a type, a key and a float measurement, readable within its package.
 */
package com.bytedance.article.common.monitor;

public class AppStartTime {

    final String type;
    final String key;
    final float value;

    public AppStartTime(String type, String key, float value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }
}
