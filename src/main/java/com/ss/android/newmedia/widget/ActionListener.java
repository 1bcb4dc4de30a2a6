/*
 * Callback interface with a single no-argument onAction method.
 */
package com.ss.android.newmedia.widget;

public interface ActionListener {
	void onAction();
}
