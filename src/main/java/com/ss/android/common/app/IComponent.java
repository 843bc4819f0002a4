/*
 * Implemented by AbsActivity. ComponentUtil checks for it before it falls back to Activity flags.
 */
package com.ss.android.common.app;

/**
 * A screen whose life state callers can ask about: active while resumed, destroyed once torn down.
 */
public interface IComponent {
    boolean isActive();

    boolean isDestroyed();
}
