/*
 * The listener receives the tapped entry, its view and the dialog it sits in, so it has the dialog
 * at hand while handling the tap.
 */
package com.ss.android.article.share.listener;

import android.view.View;

import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.entity.ShareItem;

/**
 * Told when an entry of a share panel is tapped; true when the tap was handled.
 */
public interface ShareActionListener {
    boolean onShareAction(ShareItem item, View view, ShareDialog2 dialog);
}
