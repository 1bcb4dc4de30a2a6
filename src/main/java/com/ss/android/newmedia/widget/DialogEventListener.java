/*
 * Joins the dialog cancel, dismiss and show callbacks into one listener type.
 */
package com.ss.android.newmedia.widget;

import android.content.DialogInterface;

public interface DialogEventListener extends DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
}
