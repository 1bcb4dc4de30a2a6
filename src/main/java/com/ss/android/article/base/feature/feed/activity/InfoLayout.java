/*
 * Draws one feed cell's info row from an InfoLayoutData. bindData turns the data's flag bits into
 * show flags and shows each text only when its flag is set and its text is non-empty. It loads the
 * avatar and source icon through the FeedLoader the cell assigns. Text colours come from a static
 * cache shared by all rows; the cache reloads when night mode changes or updateTheme clears it,
 * and a row repaints only when its own mode differs. reset returns the data to InfoLayoutData's
 * pool, so bind and reset pair up as a row is reused.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.image.FeedLoader;
import com.ss.android.image.model.ImageInfo;

/**
 * The info row under a feed cell's title: source (with its avatar or icon), label, info text
 * (comment or play count), digg text, reason, time and the pop icon that opens the dislike or
 * action popup. The cell fills an InfoLayoutData, setting a flag bit for each part it fills.
 */
public class InfoLayout extends LinearLayout {
    /** Text colors of the rows, shared by every row and reloaded by updateTheme. */
    private static int sourceColor;
    private static int infoColor;
    /**
     * Cache key for the static colours: the mode they were loaded for, and whether they are loaded
     * at all.
     */
    private static boolean themeNight;
    private static boolean themeLoaded;

    public ImageView popIcon;
    public TextView infoView;
    /**
     * Assigned by the cell; while null, bindData hides the avatar and source icon, and reset skips
     * clearing images.
     */
    public FeedLoader imageLoader;
    private ImageView avatarView;
    private ImageView sourceIconView;
    private TextView sourceView;
    private TextView labelView;
    private TextView diggView;
    private TextView reasonView;
    private TextView timeView;
    private int sourceIconHeight;
    private int sourceIconMaxWidth;
    /**
     * The mode this row last painted its colours for; a repaint happens only when it differs from
     * the current mode.
     */
    private boolean nightMode;
    private InfoLayoutData data;

    public InfoLayout(Context context) {
        this(context, null);
    }

    public InfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.feed_info_layout, this);
        setOrientation(HORIZONTAL);
        avatarView = (ImageView) findViewById(R.id.info_avatar);
        sourceIconView = (ImageView) findViewById(R.id.info_source_icon);
        sourceView = (TextView) findViewById(R.id.info_source);
        labelView = (TextView) findViewById(R.id.info_label);
        infoView = (TextView) findViewById(R.id.info_text);
        diggView = (TextView) findViewById(R.id.info_digg);
        reasonView = (TextView) findViewById(R.id.info_reason);
        timeView = (TextView) findViewById(R.id.info_time);
        popIcon = (ImageView) findViewById(R.id.info_pop_icon);
        // Starting from the opposite of the current mode forces the first applyTheme to paint
        // every colour and the pop icon.
        nightMode = !AppData.isNightMode();
        applyTheme();
    }

    /** Reloads the shared text colors after a day/night switch; each row applies them on its next bind. */
    public static void updateTheme() {
        // Because applyTheme repaints a row only when that row's mode differs, clearing this flag
        // reloads the shared colours but leaves rows already painted for the current mode as they
        // are.
        themeLoaded = false;
    }

    private void applyTheme() {
        boolean night = AppData.isNightMode();
        // The colours are read from resources once per mode for all rows, not once per row.
        if (!themeLoaded || themeNight != night) {
            sourceColor = AppHelpers.getColor(getContext(), R.color.ssxinzi2);
            infoColor = AppHelpers.getColor(getContext(), R.color.ssxinzi3);
            themeNight = night;
            themeLoaded = true;
        }
        if (nightMode == night) {
            return;
        }
        nightMode = night;
        sourceView.setTextColor(sourceColor);
        labelView.setTextColor(sourceColor);
        infoView.setTextColor(infoColor);
        diggView.setTextColor(infoColor);
        reasonView.setTextColor(infoColor);
        timeView.setTextColor(infoColor);
        // The pop icon's drawable is reloaded with the colours so it follows the mode too.
        popIcon.setImageDrawable(AppHelpers.getDrawable(getContext(), R.drawable.dislikeicon_textpage));
    }

    public final void setSourceIconHeight(int height) {
        this.sourceIconHeight = height;
    }

    public final void setSourceIconMaxWidth(int width) {
        this.sourceIconMaxWidth = width;
    }

    /** The row's texts take the title's typeface. */
    public final void setCommonTxtPaintTypeFace(Typeface typeface) {
        sourceView.setTypeface(typeface);
        labelView.setTypeface(typeface);
        infoView.setTypeface(typeface);
        diggView.setTypeface(typeface);
        reasonView.setTypeface(typeface);
        timeView.setTypeface(typeface);
    }

    public final void setDislikeOnClickListener(View.OnClickListener listener) {
        popIcon.setOnClickListener(listener);
    }

    /**
     * Shares the pop icon's single listener with setDislikeOnClickListener; the later call
     * replaces the earlier one.
     */
    public final void setMoreActionClickListener(View.OnClickListener listener) {
        popIcon.setOnClickListener(listener);
    }

    /** Shows the parts whose flag bits data sets; every other part is hidden. */
    public final void bindData(InfoLayoutData data) {
        if (data == null) {
            return;
        }
        // prepare runs on every bind, so show flags always match the current flags and any show
        // field written by hand is overwritten.
        data.prepare();
        // Kept so reset can hand this object back to the pool.
        this.data = data;
        applyTheme();
        bindText(sourceView, data.showSourceName, data.sourceName);
        bindText(labelView, data.showLabel, data.label);
        if (data.showLabel) {
            // Style 3 takes a fixed colour resource; any other style value asks AppHelpers for its
            // colour.
            labelView.setTextColor(data.labelStyle == 3
                    ? AppHelpers.getColor(getContext(), R.color.ssxinzi5)
                    : AppHelpers.labelTextColor(getContext(), data.labelStyle));
        }
        bindText(infoView, data.showInfoDesc, data.infoDesc);
        bindText(diggView, data.showDiggCount, data.diggText);
        bindText(reasonView, data.showReason, data.reason);
        bindText(timeView, data.showTime, data.timeText);
        if (data.showAvatar && !AppHelpers.isEmpty(data.avatarUrl) && imageLoader != null) {
            avatarView.setVisibility(VISIBLE);
            imageLoader.loadImage(avatarView, data.avatarUrl);
        } else {
            avatarView.setVisibility(GONE);
        }
        ImageInfo icon = data.sourceIcon;
        // mHeight > 0 guards the division below. Example: an icon 200 by 50 at height 40 scales to
        // 200 * 40 / 50 = 160 wide, then is capped by a maximum width of 120.
        if (data.showSourceIcon && icon != null && imageLoader != null && icon.mHeight > 0) {
            LayoutParams params = (LayoutParams) sourceIconView.getLayoutParams();
            params.height = sourceIconHeight;
            params.width = Math.min(sourceIconMaxWidth, icon.mWidth * sourceIconHeight / icon.mHeight);
            sourceIconView.setLayoutParams(params);
            sourceIconView.setVisibility(VISIBLE);
            imageLoader.loadImage(sourceIconView, icon.mUrl);
        } else {
            sourceIconView.setVisibility(GONE);
        }
        DimensUtils.setViewVisibility(popIcon, data.showDislike ? VISIBLE : GONE);
    }

    private static void bindText(TextView view, boolean show, String text) {
        // A part shows only with both its flag and non-empty text, so a flag set on a null string
        // still hides it.
        if (show && !AppHelpers.isEmpty(text)) {
            view.setVisibility(VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(GONE);
        }
    }

    /** Frees the row for another cell: drops its data, its images and its popup listener. */
    public final void reset() {
        // Once released, the object can be handed to another cell by obtain, so the cell that
        // filled it must not keep using it.
        if (data != null) {
            data.release();
            data = null;
        }
        if (imageLoader != null) {
            imageLoader.clearImage(avatarView);
            imageLoader.clearImage(sourceIconView);
        }
        // Removed so a recycled row cannot open the popup for its previous cell.
        popIcon.setOnClickListener(null);
    }

    /**
     * What a row shows. A cell sets a part's field and ORs its bit into flags; prepare turns the
     * bits into the show flags the rows read.
     */
    public static final class InfoLayoutData {
        /**
         * Each constant is one bit of flags; prepare maps each bit to one show field.
         */
        public static final int FLAG_SOURCE = 0x1;
        public static final int FLAG_INFO = 0x2;
        public static final int FLAG_REASON = 0x4;
        public static final int FLAG_TIME = 0x8;
        public static final int FLAG_SOURCE_ICON = 0x10;
        public static final int FLAG_LABEL = 0x20;
        public static final int FLAG_DISLIKE = 0x40;
        public static final int FLAG_AVATAR = 0x80;
        public static final int FLAG_DIGG = 0x200;
        public static final int FLAG_VERIFIED_ICON = 0x800;
        public static final int FLAG_VERIFIED = 0x1000;
        public static final int FLAG_KEYWORD = 0x2000;
        public static final int FLAG_COUNT = 0x4000;
        public static final int FLAG_EXTRA = 0x10000;

        public int flags;
        public String sourceName;
        public String infoDesc;
        public String reason;
        public String timeText;
        public ImageInfo sourceIcon;
        public String bottomInfo;
        public String label;
        public int labelStyle;
        public String avatarUrl;
        public int sourceIconStyle;
        public String diggText;
        public String verifiedText;
        public String keyword;
        public String countText;
        public String extraText;
        /**
         * Unlike the other parts, location has no bit: showLocation is true whenever the text is
         * non-empty.
         */
        public String location;
        public boolean forceShowDislike;

        public boolean showSourceName;
        public boolean showInfoDesc;
        public boolean showReason;
        public boolean showTime;
        public boolean showSourceIcon;
        public boolean showLabel;
        public boolean showDislike;
        public boolean showAvatar;
        public boolean showDiggCount;
        public boolean showVerifiedIcon;
        public boolean showAuthInfo;
        public boolean showShitici;
        public boolean showReadNum;
        public boolean showVtt;
        public boolean showLocation;

        /** Freed objects kept for reuse, as rows are bound many times while the list scrolls. */
        private static final java.util.ArrayDeque<InfoLayoutData> POOL = new java.util.ArrayDeque<>();
        private static final int POOL_SIZE = 16;

        /** A cleared object, from the freed ones when there is one. */
        public static InfoLayoutData obtain() {
            synchronized (POOL) {
                InfoLayoutData data = POOL.poll();
                if (data != null) {
                    return data;
                }
            }
            return new InfoLayoutData();
        }

        public final void prepare() {
            showSourceName = (flags & FLAG_SOURCE) != 0;
            showInfoDesc = (flags & FLAG_INFO) != 0;
            showReason = (flags & FLAG_REASON) != 0;
            showTime = (flags & FLAG_TIME) != 0;
            showSourceIcon = (flags & FLAG_SOURCE_ICON) != 0;
            showLabel = (flags & FLAG_LABEL) != 0;
            showDislike = (flags & FLAG_DISLIKE) != 0;
            showAvatar = (flags & FLAG_AVATAR) != 0;
            showDiggCount = (flags & FLAG_DIGG) != 0;
            showVerifiedIcon = (flags & FLAG_VERIFIED_ICON) != 0;
            showAuthInfo = (flags & FLAG_VERIFIED) != 0;
            showShitici = (flags & FLAG_KEYWORD) != 0;
            showReadNum = (flags & FLAG_COUNT) != 0;
            showVtt = (flags & FLAG_EXTRA) != 0;
            showLocation = !AppHelpers.isEmpty(location);
        }

        /** Clears every part and frees the object for the next obtain. */
        public final void release() {
            flags = 0;
            sourceName = infoDesc = reason = timeText = bottomInfo = label = avatarUrl = null;
            diggText = verifiedText = keyword = countText = extraText = location = null;
            sourceIcon = null;
            labelStyle = sourceIconStyle = 0;
            forceShowDislike = false;
            // prepare after clearing leaves every show flag false, including showLocation, because
            // location is now null.
            prepare();
            synchronized (POOL) {
                // The contains check stops a second release of the same object from pooling it
                // twice, which would hand one object to two cells. Once 16 objects are held,
                // further ones are left to the garbage collector.
                if (POOL.size() < POOL_SIZE && !POOL.contains(this)) {
                    // push and poll both work at the head, so the most recently freed object is
                    // reused first.
                    POOL.push(this);
                }
            }
        }
    }
}
