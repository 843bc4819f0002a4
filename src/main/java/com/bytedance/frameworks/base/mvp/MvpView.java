package com.bytedance.frameworks.base.mvp;

/**
 * What a presenter drives: a screen or a part of one.
 */
public interface MvpView {
}
