package com.bytedance.frameworks.base.mvp;

/**
 * A screen (activity, fragment) that a presenter drives.
 */
public interface MvpView {
}
