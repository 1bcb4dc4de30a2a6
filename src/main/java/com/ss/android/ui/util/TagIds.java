/*
 * View tag keys under which layout id, card binder and recycle bin are stored.
 */
package com.ss.android.ui.util;

import com.ss.android.ui.R;

public interface TagIds {
    public static final int TAG_LAYOUT = R.id.tag_layout_id;
    public static final int TAG_PRESENTER = R.id.tag_card_presenter;
    public static final int TAG_RECYCLE_BIN = R.id.tag_recycle_bin;
}
