// Replaces the obfuscated com.handmark.pulltorefresh.library.a.c (the LoadingLayout of the
// pull-to-refresh library; not served by any registry): the header shown while a list is pulled.
// It inflates the layout getLayoutResId(orientation) names (or builds an image, a progress bar and
// two texts when there is none), shows the pull, release and refreshing labels, and hands each
// phase to its subclass: onPullImpl(float) while pulled, pullToRefreshImpl(), releaseToRefreshImpl(),
// refreshingImpl(), resetImpl(), onLoadingDrawableSet(Drawable) when the image is set.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class LoadingLayout extends FrameLayout {
    // Style flags of the header (bit 0: the ad image counts as content).
    protected int mStyleFlags;
    // An extra image of the header (an ad), set by subclasses.
    protected ImageView mAdImage;
    // The header image.
    protected View mHeaderImage;
    // The progress shown while refreshing.
    protected View mHeaderProgress;
    // The main label.
    protected TextView mHeaderText;
    // The secondary label.
    protected TextView mSubHeaderText;
    // The inner layout holding the header's views.
    protected View mInnerLayout;

    protected final PullToRefreshBase.Mode mode;
    protected final PullToRefreshBase.Orientation orientation;
    /**
     * These are fixed English labels, the same for every mode. The library takes them from string
     * resources and uses other ones when the header serves PULL_FROM_END.
     */
    private CharSequence pullLabel = "Pull to refresh";
    private CharSequence refreshingLabel = "Loading...";
    private CharSequence releaseLabel = "Release to refresh";

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.orientation = orientation;
        // attrs is never read in this stub, while the library takes the header's background, text
        // appearances and drawable from it.
        int layout = getLayoutResId(orientation);
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this, true);
            mHeaderImage = find("pull_to_refresh_image");
            mHeaderProgress = find("pull_to_refresh_progress");
            View text = find("pull_to_refresh_text");
            mHeaderText = text instanceof TextView ? (TextView) text : null;
            View subText = find("pull_to_refresh_sub_text");
            mSubHeaderText = subText instanceof TextView ? (TextView) subText : null;
            mInnerLayout = find("fl_inner");
        } else {
            LinearLayout inner = new LinearLayout(context);
            inner.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            inner.setPadding(padding, padding, padding, padding);
            ImageView image = new ImageView(context);
            ProgressBar progress = new ProgressBar(context);
            progress.setVisibility(View.GONE);
            TextView label = new TextView(context);
            inner.addView(image);
            inner.addView(progress);
            inner.addView(label);
            addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mInnerLayout = inner;
            mHeaderImage = image;
            mHeaderProgress = progress;
            mHeaderText = label;
        }
        if (mHeaderImage instanceof ImageView && getDefaultDrawableResId() != 0) {
            setLoadingDrawable(getResources().getDrawable(getDefaultDrawableResId()));
        }
        reset();
    }

    private View find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    // The layout of the header for the orientation (0: the built-in one).
    protected abstract int getLayoutResId(PullToRefreshBase.Orientation orientation);

    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();

    public void setLoadingDrawable(Drawable drawable) {
        if (mHeaderImage instanceof ImageView) {
            ((ImageView) mHeaderImage).setImageDrawable(drawable);
        }
        onLoadingDrawableSet(drawable);
    }

    // The progress shown while refreshing takes the drawable (the subscribe page's theme).
    public void setProgressDrawable(Drawable drawable) {
        if (mHeaderProgress instanceof ProgressBar) {
            ((ProgressBar) mHeaderProgress).setIndeterminateDrawable(drawable);
        }
    }

    public void setPullLabel(CharSequence label) {
        pullLabel = label;
    }

    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }

    // The header's text colours for the day (false) or night (true) theme.
    public void setTheme(boolean night) {
        int color = night ? 0xFF707070 : 0xFF505050;
        if (mHeaderText != null) {
            mHeaderText.setTextColor(color);
        }
        if (mSubHeaderText != null) {
            mSubHeaderText.setTextColor(color);
        }
    }

    // The height of the header's content, the distance to pull for a refresh.
    public int getContentSize() {
        View content = mInnerLayout != null ? mInnerLayout : (getChildCount() > 0 ? getChildAt(0) : this);
        return content.getHeight() > 0 ? content.getHeight() : getHeight();
    }

    // The list is pulled by process pixels.
    public void onPull(int process) {
        int size = getContentSize();
        onPullImpl(size > 0 ? Math.min(1f, Math.abs(process) / (float) size) : 0f);
    }

    // The list refreshes.
    public void refreshing() {
        // The secondary label is left as it is here, while the library hides it while refreshing.
        setText(refreshingLabel);
        if (mHeaderProgress != null) {
            mHeaderProgress.setVisibility(View.VISIBLE);
        }
        if (mHeaderImage != null && mHeaderProgress != null) {
            mHeaderImage.setVisibility(View.INVISIBLE);
        }
        refreshingImpl();
    }

    public final void pullToRefresh() {
        setText(pullLabel);
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        setText(releaseLabel);
        releaseToRefreshImpl();
    }

    public final void reset() {
        setText(pullLabel);
        if (mHeaderProgress != null) {
            mHeaderProgress.setVisibility(View.GONE);
        }
        if (mHeaderImage != null) {
            mHeaderImage.setVisibility(View.VISIBLE);
        }
        resetImpl();
    }

    private void setText(CharSequence text) {
        if (mHeaderText != null) {
            mHeaderText.setText(text);
            mHeaderText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    // The header's labels take the colour.
    public void setTextColor(int color) {
        if (mHeaderText != null) {
            mHeaderText.setTextColor(color);
        }
        if (mSubHeaderText != null) {
            mSubHeaderText.setTextColor(color);
        }
    }
}
