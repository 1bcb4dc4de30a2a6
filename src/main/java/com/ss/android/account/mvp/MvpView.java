/*
 * Marker type for views a presenter can attach to.
 */
package com.ss.android.account.mvp;

public interface MvpView {
}
