/*
 * Caches pixel sizes for feed layouts in static fields, read once from the application's resources
 * when the class first loads. Most lookups in the static block discard their results. The results
 * that are kept fill the public fields, and two dp values are converted to pixels. The fields are
 * declared after the static block without initializers, so the values set in the block are not
 * overwritten.
 */
package com.ss.android.article.base.feature.app.config;

import android.content.Context;
import android.content.res.Resources;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.common.app.BaseApplication;

public final class FeedDimens {

    /**
     * Read during class loading; a null application leaves every field at 0.
     */
    private static Context sContext = BaseApplication.getInstance();

    static {

        if (sContext != null) {
            final Resources res = sContext.getResources();
            if (res != null) {
                // Lookups run in order, so a NotFoundException stops the rest: fields after the
                // missing dimension stay 0, while those before it keep their values.
                try {
                    res.getDimensionPixelSize(R.dimen.list_comment_bg_top_margin_2);

                    res.getDimensionPixelSize(R.dimen.list_item_vertical_inside_padding_3);
                    res.getDimensionPixelSize(R.dimen.comment_marginBottom_for_new_style_video);
                    res.getDimensionPixelSize(R.dimen.comment_marginTop_for_new_style_video);
                    res.getDimensionPixelSize(R.dimen.list_comment_bg_top_margin);

                    res.getDimensionPixelSize(R.dimen.digg_info_layout_height);
                    res.getDimensionPixelSize(R.dimen.list_item_vertical_inside_padding);

                    res.getDimensionPixelSize(R.dimen.list_item_vertical_outside_padding);
                    res.getDimensionPixelSize(R.dimen.list_item_horizontal_outside_padding);

                    res.getDimensionPixelSize(R.dimen.right_image_ad_image_tag_icon_margin_top);

                    // getDimensionPixelSize rounds to whole pixels and gives at least 1 px for a
                    // non-zero dimension.
                    dislikeDialogToPopIconSpace = res.getDimensionPixelSize(R.dimen.dislike_dialog_to_pop_icon_space);
                    feedActionDialogToPopIconSpaceTop = res.getDimensionPixelSize(R.dimen.feed_action_dialog_to_pop_icon_space_top);
                    feedActionDialogToPopIconSpaceBottom = res.getDimensionPixelSize(R.dimen.feed_action_dialog_to_pop_icon_space_bottom);
                    dislikeDialogArrowShift = res.getDimensionPixelSize(R.dimen.dislike_dialog_arrow_shift);

                    feedItemHorizontalMargin = res.getDimensionPixelSize(R.dimen.feed_item_horizontal_margin);
                    itemImageWidth = res.getDimensionPixelSize(R.dimen.item_image_width);
                    itemImageHeight = res.getDimensionPixelSize(R.dimen.item_image_height);

                    adImageWidth = res.getDimensionPixelSize(R.dimen.ad_image_width);
                    // The int cast truncates the float from dip2Px toward zero, so 52.5 would
                    // become 52.
                    dp20Px = (int)DimensUtils.dip2Px(sContext, 20f);
                    dp44Px = (int)DimensUtils.dip2Px(sContext, 44f);
                }
                catch (Resources.NotFoundException e) {
                    // missing dimensions stay at zero
                }
            }
        }
    }

    /**
     * Set in the static block; 0 when the lookup failed or no context was available.
     */
    public static int dislikeDialogToPopIconSpace;
    public static int feedActionDialogToPopIconSpaceTop;
    public static int feedActionDialogToPopIconSpaceBottom;
    public static int dislikeDialogArrowShift;
    public static int feedItemHorizontalMargin;
    public static int itemImageWidth;
    public static int itemImageHeight;
    public static int adImageWidth;

    public static int dp20Px;
    public static int dp44Px;
}
