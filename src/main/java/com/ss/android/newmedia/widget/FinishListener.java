/*
 * Callback interface with a single no-argument onFinish method.
 */
package com.ss.android.newmedia.widget;

public interface FinishListener {
	void onFinish();
}
