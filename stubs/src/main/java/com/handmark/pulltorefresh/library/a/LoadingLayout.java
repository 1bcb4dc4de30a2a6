// Replaces the obfuscated com.handmark.pulltorefresh.library.a.c (the LoadingLayout of the
// pull-to-refresh library; not served by any registry): the header shown while a list is pulled.
// It inflates the layout a(orientation) names (or builds an image, a progress bar and two texts
// when there is none), shows the pull, release and refreshing labels, and hands each phase to its
// subclass: a(float) while pulled, a() pull-to-refresh, c() release-to-refresh, b() refreshing,
// d() reset, a(Drawable) when the image is set.
package com.handmark.pulltorefresh.library.a;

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

public abstract class c extends FrameLayout {
    // Style flags of the header (bit 0: the ad image counts as content).
    protected int l_2;
    // An extra image of the header (an ad), set by subclasses.
    protected ImageView b_3;
    // The header image.
    protected View c_3;
    // The progress shown while refreshing.
    protected View e;
    // The main label.
    protected TextView f;
    // The secondary label.
    protected TextView g_3;
    // The inner layout holding the header's views.
    protected View h;

    protected final PullToRefreshBase.Mode mode;
    protected final PullToRefreshBase.Orientation orientation;
    private CharSequence pullLabel = "Pull to refresh";
    private CharSequence refreshingLabel = "Loading...";
    private CharSequence releaseLabel = "Release to refresh";

    public c(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.orientation = orientation;
        int layout = a(orientation);
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this, true);
            c_3 = find("pull_to_refresh_image");
            e = find("pull_to_refresh_progress");
            View text = find("pull_to_refresh_text");
            f = text instanceof TextView ? (TextView) text : null;
            View subText = find("pull_to_refresh_sub_text");
            g_3 = subText instanceof TextView ? (TextView) subText : null;
            h = find("fl_inner");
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
            h = inner;
            c_3 = image;
            e = progress;
            f = label;
        }
        if (c_3 instanceof ImageView && getDefaultDrawableResId() != 0) {
            setLoadingDrawable(getResources().getDrawable(getDefaultDrawableResId()));
        }
        reset();
    }

    private View find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    // The layout of the header for the orientation (0: the built-in one).
    protected abstract int a(PullToRefreshBase.Orientation orientation);

    protected abstract int getDefaultDrawableResId();

    protected abstract void a(Drawable imageDrawable);

    protected abstract void a(float scaleOfLayout);

    protected abstract void a();

    protected abstract void b();

    protected abstract void c();

    protected abstract void d();

    public void setLoadingDrawable(Drawable drawable) {
        if (c_3 instanceof ImageView) {
            ((ImageView) c_3).setImageDrawable(drawable);
        }
        a(drawable);
    }

    // The progress shown while refreshing takes the drawable (the subscribe page's theme).
    public void setProgressDrawable(Drawable drawable) {
        if (e instanceof ProgressBar) {
            ((ProgressBar) e).setIndeterminateDrawable(drawable);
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
        if (f != null) {
            f.setTextColor(color);
        }
        if (g_3 != null) {
            g_3.setTextColor(color);
        }
    }

    // The height of the header's content, the distance to pull for a refresh.
    public int getContentSize() {
        View content = h != null ? h : (getChildCount() > 0 ? getChildAt(0) : this);
        return content.getHeight() > 0 ? content.getHeight() : getHeight();
    }

    // The list is pulled by process pixels.
    public void a(int process) {
        int size = getContentSize();
        a(size > 0 ? Math.min(1f, Math.abs(process) / (float) size) : 0f);
    }

    // The list refreshes.
    public void e() {
        setText(refreshingLabel);
        if (e != null) {
            e.setVisibility(View.VISIBLE);
        }
        if (c_3 != null && e != null) {
            c_3.setVisibility(View.INVISIBLE);
        }
        b();
    }

    public final void pullToRefresh() {
        setText(pullLabel);
        a();
    }

    public final void releaseToRefresh() {
        setText(releaseLabel);
        c();
    }

    public final void reset() {
        setText(pullLabel);
        if (e != null) {
            e.setVisibility(View.GONE);
        }
        if (c_3 != null) {
            c_3.setVisibility(View.VISIBLE);
        }
        d();
    }

    private void setText(CharSequence text) {
        if (f != null) {
            f.setText(text);
            f.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    // feedlists:
    // The header's labels take the colour.
    public void setTextColor(int color) {
        if (f != null) {
            f.setTextColor(color);
        }
        if (g_3 != null) {
            g_3.setTextColor(color);
        }
    }
}
