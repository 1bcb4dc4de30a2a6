package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.ui.OriginalIconSpan;

/**
 * Holds the context, click listeners and current position for one feed item; guardPassed is read
 * once at construction and not refreshed.
 */
public final class FeedItemHolder extends ActionBaseFragment {
    public boolean guardPassed;
    public Context context;
    public int position;
    public ImageView imageView;
    public ImageView iconView;
    public TextView titleView;
    public Resources resources;
    public View contentView;
    FeedActionHandler actionHandler;
    /**
     * Unlike popIconClickListener, this listener does not check actionHandler for null, so a
     * holder built with a null handler throws on item click.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View paramAnonymousView) {
            FeedItemHolder.this.actionHandler.handleItemClick(FeedItemHolder.this.position, paramAnonymousView);
        }
    };
    public CellRef cellRef;
    public final View.OnClickListener popIconClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View paramAnonymousView)
        {
            if (FeedItemHolder.this.actionHandler != null) {
                FeedItemHolder.this.actionHandler.handlePopIconClick(FeedItemHolder.this.position, paramAnonymousView, 0);
            }
        }
    };

    /**
     * resources and guardPassed are captured here, so a later change to either is not seen by this
     * holder.
     */
    public FeedItemHolder(Context paramContext, FeedActionHandler paramFeedActionHandler)
    {
        this.context = paramContext;
        this.actionHandler = paramFeedActionHandler;
        this.resources = this.context.getResources();
        this.guardPassed = AppData.getInstance3().isGuardPassed();
    }

    /**
     * Returns null when AppHelpers.isEmpty rejects the text; otherwise the text is prefixed with
     * a 4-char slot that the icon span covers.
     */
    public final SpannableString createIconSpan(String text, int iconResId)
    {
        Object localObject1 = null;
        if (AppHelpers.isEmpty(text)) {
            return (SpannableString) localObject1;
        }
        // "icon" is a 4-char placeholder replaced by the icon span
        SpannableString localSpannableString = new SpannableString("icon" + text);
        try
        {
            OriginalIconSpan localOriginalIconSpan = new OriginalIconSpan(this.context, iconResId);
            localOriginalIconSpan.rightPadding = (int)DimensUtils.dipToPixels(this.context, 6.0F);
            // Span covers chars 0 to 4, exactly the "icon" prefix; flag 33 is
            // SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not extend the span.
            localSpannableString.setSpan(localOriginalIconSpan, 0, 4, 33);
            return localSpannableString;
        }
        catch (Exception localException)
        {
            // If the span cannot be built, the plain text is returned without the placeholder, so
            // callers never see a literal "icon" prefix.
            return new SpannableString(text);
        }
    }
}
