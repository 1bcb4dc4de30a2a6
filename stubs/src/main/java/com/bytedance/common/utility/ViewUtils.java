// Replaces the maker's com.bytedance.common.utility.ViewUtils (not served by any registry):
// the view helpers of UIUtils under this name, and a top margin given in dp.
package com.bytedance.common.utility;

import android.view.View;

public class ViewUtils extends UIUtils {

    public static void setTopMargin(View view, float topDp) {
        if (view != null) {
            updateLayoutMargin(view, LAYOUT_PARAMS_KEEP, (int) dip2Px(view.getContext(), topDp),
                    LAYOUT_PARAMS_KEEP, LAYOUT_PARAMS_KEEP);
        }
    }
}
