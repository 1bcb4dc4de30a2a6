/*
 * Shows the ViewPager's pages as a horizontally scrolling row of text tabs and keeps the row, a
 * highlight and an underline in step with the pager. setViewPager must run first: it installs the
 * inner PageListener and calls populateTabs, which builds one tab view per adapter page from an
 * adapter that also implements TabItemProvider. Pager callbacks update currentPosition and
 * positionOffset, which scrollToSelected turns into indicatorRect and a scroll position; draw and
 * onDraw then paint from that shared state. Tab clicks switch pages either directly or through a
 * TabClickHandler's host, and pager callbacks are passed on to externalPageListener.
 */
package com.ss.android.article.base.feature.category.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.category.manager.CategoryManager;
import com.ss.android.article.base.feature.main.MainActivity2;
import com.ss.android.article.base.feature.model.CategoryItem;
import com.ss.android.common.ui.view.TextDrawable;
import com.ss.android.profiler.DbProfiler;
import com.ss.android.theme.NightModeHelper;

import java.util.LinkedHashMap;

public class CategoryTabStrip extends HorizontalScrollView {
    private static boolean debug = false;
    /**
     * Receives pager callbacks after the strip has handled them, because the pager's own listener
     * slot is taken by pageListener.
     */
    public ViewPager.OnPageChangeListener externalPageListener;
    ViewPager pager;
    int tabCount;
    /**
     * Set by a tab click and cleared when the pager goes idle. While it is set, scrollToSelected
     * ignores positions other than the pager's current item.
     */
    boolean suppressScroll;
    /**
     * Tab text size in sp. It is 0 until set, or until populateTabs reads it from the first tab it
     * handles.
     */
    float tabTextSize;
    TabClickHandler tabClickListener;
    private int lastTouchX;
    private int lastSelected;
    private final PageListener pageListener;
    private Style style;
    /**
     * Page index, and the fraction from 0 to 1 toward the next page. These come from
     * onPageScrolled, or are set on layout or restore.
     */
    int currentPosition;
    float positionOffset;
    /**
     * Bounds of the current tab's text, interpolated toward the next tab while scrolling. They are
     * in content coordinates and include the strip's left padding; draw clips the highlighted text
     * to them.
     */
    private Rect indicatorRect;
    private Rect dotRect;
    private int minTabPadding;
    private int tabLeftMargin;
    /**
     * Last x that scrollToSelected scrolled to; a new scroll is issued only when the computed
     * target differs from it.
     */
    private int scrollTarget;
    private boolean showBottomLine;
    boolean scaleSelectedText;
    /**
     * Looked up by category in populateTabs so that an existing tab view can be reused.
     */
    private LinkedHashMap<String, View> tabViews;
    /**
     * Three drawables for the tabs at currentPosition - 1, currentPosition and currentPosition +
     * 1, indexed 0 to 2 in draw.
     */
    private TextDrawable[] dotDrawables;
    private View.OnClickListener tabClick;
    private LayoutInflater inflater;
    LinearLayout tabContainer;
    private int dotSpacing;
    private int tabPadding;
    private Paint fillPaint;
    private Paint linePaint;
    /**
     * The first tab gets no left margin; the others get tabLeftMargin.
     */
    private LinearLayout.LayoutParams firstTabLayoutParams;
    private LinearLayout.LayoutParams tabLayoutParams;

    /**
     * Installed on the pager by setViewPager; it updates the strip's position state before
     * forwarding each callback.
     */
    final class PageListener implements ViewPager.OnPageChangeListener {
        private CategoryTabStrip owner;

        private PageListener() {
            this.owner = CategoryTabStrip.this;
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            this.owner.currentPosition = position;
            this.owner.positionOffset = positionOffset;
            // A position with no tab view yet updates the position fields, but the strip neither
            // scrolls, redraws nor forwards the callback.
            if (this.owner.tabContainer != null && this.owner.tabContainer.getChildCount() > position) {
                this.owner.tabContainer.getChildAt(position).getWidth();
                this.owner.scrollToSelected(position);
                this.owner.invalidate();
                if (this.owner.externalPageListener != null) {
                    this.owner.externalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
            int scrollRange;
            // State 0 is ViewPager.SCROLL_STATE_IDLE. The click suppression ends, and the strip
            // snaps: the first page shows the row's start, the last page shows its end, and any
            // other page brings the selected tab into view.
            if (state == 0) {
                this.owner.suppressScroll = false;
                if (this.owner.pager.getCurrentItem() == 0) {
                    this.owner.scrollTo(0, 0);
                } else if (this.owner.pager.getCurrentItem() == this.owner.tabCount - 1) {
                    scrollRange = this.owner.getScrollRange();
                    this.owner.scrollTo(scrollRange, 0);
                } else {
                    this.owner.scrollToSelected(this.owner.pager.getCurrentItem());
                }
            }
            if (this.owner.externalPageListener != null) {
                this.owner.externalPageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public final void onPageSelected(int position) {
            int i2 = 0;
            if (this.owner.tabContainer != null) {
                // With scaleSelectedText on, the selected tab's text becomes tabTextSize + 1 sp
                // and every other tab goes back to tabTextSize.
                while (i2 < this.owner.tabContainer.getChildCount()) {
                    if (i2 >= 0) {
                        TextView tabTextView = CategoryTabStrip.getTabTextView(this.owner.tabContainer.getChildAt(i2));
                        if (!(tabTextView == null || !this.owner.scaleSelectedText)) {
                            if (i2 == position) {
                                tabTextView.setTextSize(1.0f + this.owner.tabTextSize);
                            } else {
                                tabTextView.setTextSize(this.owner.tabTextSize);
                            }
                        }
                    }
                    i2++;
                }
            }
            if (this.owner.externalPageListener != null) {
                this.owner.externalPageListener.onPageSelected(position);
            }
        }

        PageListener(byte b) {
            this();
        }
    }

    /**
     * Carries currentPosition through instance-state saving. writeToParcel writes the int after
     * the super state, and the Parcel constructor reads it back in that same order.
     */
    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public final SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public final SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int currentPosition;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        private SavedState(Parcel parcel) {
            super(parcel);
            this.currentPosition = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(this.currentPosition);
        }
    }

    public enum Style {
        Light(0),
        Dark(1),
        Search(2),
        SearchDark(3);
        
        public final int value;

        private Style(int value) {
            this.value = value;
        }
    }

    public interface TabItemProvider {
        CategoryItem getItem(int i);
    }

    /**
     * Stored as each tab view's tag. index is the page position used by clicks, and item supplies
     * the tip flags that applyTabStyle reads.
     */
    static final class TabViewHolder {
        TextView titleView;
        ImageView dotView;
        CategoryItem item;
        int index;

        TabViewHolder() {
        }
    }

    /**
     * Recolours all existing tabs and redraws; draw and onDraw read the style on every pass.
     */
    public void setStyle(Style style) {
        this.style = style;
        refreshStyle();
    }

    /**
     * Re-applies the current style to every tab and redraws.
     */
    public void setNightMode(boolean nightMode) {
        refreshStyle();
    }

    public void setShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
        invalidate();
    }

    /**
     * Only stored and invalidated. Existing tab text keeps its size until populateTabs runs, or
     * until a page is selected with scaleSelectedText on.
     */
    public void setTabTextSize(float f) {
        this.tabTextSize = f;
        invalidate();
    }

    public void setIsScaleSelectedTabText(boolean scaleSelectedText) {
        this.scaleSelectedText = scaleSelectedText;
        invalidate();
    }

    /**
     * Returns the index before the first tab whose right edge passes getWidth() minus the left
     * padding, or the last index if none does, never less than 1. For example, tab right edges of
     * 100, 200 and 300 in a 250 px strip give 1.
     */
    public int getLastFullVisibleChildPosition() {
        int childCount = this.tabContainer.getChildCount() - 1;
        for (int i = 0; i < this.tabContainer.getChildCount(); i++) {
            if (this.tabContainer.getChildAt(i).getRight() > getWidth() - getPaddingLeft()) {
                childCount = i - 1;
                break;
            }
        }
        return Math.max(1, childCount);
    }

    /**
     * Indexes out of range are ignored.
     */
    public final void updateTabAt(int index) {
        if (index >= 0 && index < this.tabContainer.getChildCount()) {
            applyTabStyle(this.tabContainer.getChildAt(index));
        }
    }

    public void setOnTabClickListener(TabClickHandler tabClickHandler) {
        this.tabClickListener = tabClickHandler;
    }

    /**
     * Throws IllegalStateException when the pager has no adapter. setOnPageChangeListener replaces
     * any listener already on the pager, so outside listeners belong in this strip's
     * setOnPageChangeListener.
     */
    public void setViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager.setOnPageChangeListener(this.pageListener);
        populateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.externalPageListener = onPageChangeListener;
    }

    /**
     * Rebuilds the row from the adapter. setViewPager must have run, and the adapter must
     * implement TabItemProvider, or the cast throws ClassCastException.
     */
    public final void populateTabs() {
        DbProfiler.INSTANCE.flush();
        this.tabContainer.removeAllViews();
        // Existing views are snapshotted and the live map is cleared; views left unclaimed in the
        // snapshot are dropped.
        LinkedHashMap linkedHashMap = new LinkedHashMap(this.tabViews);
        this.tabViews.clear();
        this.tabCount = this.pager.getAdapter().getCount();
        PagerAdapter adapter = this.pager.getAdapter();
        for (int i = 0; i < this.tabCount; i++) {
            // A view stored under this item's category is taken along with its holder; otherwise a
            // new tab is inflated and given a fresh holder.
            View view = (View) linkedHashMap.remove(((TabItemProvider) adapter).getItem(i).category);
            CharSequence pageTitle2 = adapter.getPageTitle(i);
            CategoryItem item = ((TabItemProvider) adapter).getItem(i);
            TabViewHolder tabViewHolder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.category_tab, this, false);
                TabViewHolder tabViewHolder2 = new TabViewHolder();
                tabViewHolder2.titleView = (TextView) view.findViewById(R.id.category_text);
                tabViewHolder2.dotView = (ImageView) view.findViewById(R.id.category_dot);
                tabViewHolder2.item = item;
                view.setTag(tabViewHolder2);
                tabViewHolder2.titleView.setGravity(Gravity.CENTER);
                tabViewHolder2.titleView.setSingleLine();
                view.setFocusable(true);
                tabViewHolder = tabViewHolder2;
            } else {
                tabViewHolder = (TabViewHolder) view.getTag();
            }
            // With no size set, the size is read from the layout. getTextSize is in pixels, so 45
            // px at a scaledDensity of 3.0 gives 15 sp, and later tabs then receive that value.
            if (this.tabTextSize > 0.0f) {
                tabViewHolder.titleView.setTextSize(this.tabTextSize);
            } else {
                this.tabTextSize = tabViewHolder.titleView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
            }
            tabViewHolder.index = i;
            // When search is enabled with structure type 1, or the style is a Search style,
            // dotSpacing is added around the tab and tabPadding around its text.
            if (AppData.getInstance3().isSearchEnabled() && AppData.getInstance3().getInfoStructureType() == 1) {
                view.setPadding(this.dotSpacing, 0, this.dotSpacing, 0);
                tabViewHolder.titleView.setPadding(this.tabPadding, 0, this.tabPadding, 0);
            } else if (this.style == Style.Search || this.style == Style.SearchDark) {
                view.setPadding(this.dotSpacing, 0, this.dotSpacing, 0);
                tabViewHolder.titleView.setPadding(this.tabPadding, 0, this.tabPadding, 0);
            }
            if (this.scaleSelectedText) {
                TextView textView2 = tabViewHolder.titleView;
                if (this.currentPosition == i) {
                    textView2.setTextSize(this.tabTextSize + 1.0f);
                } else {
                    textView2.setTextSize(this.tabTextSize);
                }
            }
            tabViewHolder.titleView.setText(pageTitle2);
            view.setOnClickListener(this.tabClick);
            if (i == 0) {
                this.tabContainer.addView(view, i, this.firstTabLayoutParams);
            } else {
                this.tabContainer.addView(view, i, this.tabLayoutParams);
            }
        }
        applyAllTabStyles();
        // Child positions are only known after layout. So a one-shot listener removes itself,
        // using the pre-Jelly Bean method on older devices, syncs currentPosition with the pager
        // and scrolls to it.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint({"NewApi"})
            public final void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    CategoryTabStrip.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    CategoryTabStrip.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                CategoryTabStrip.this.currentPosition = CategoryTabStrip.this.pager.getCurrentItem();
                CategoryTabStrip.this.scrollToSelected(CategoryTabStrip.this.currentPosition);
            }
        });
        DbProfiler.INSTANCE.flush();
    }

    /**
     * Runs after the children are drawn. For the current tab and its two neighbours, the title is
     * redrawn through a TextDrawable clipped to indicatorRect, so only the part under the moving
     * indicator shows in the style's highlight colour.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        debug = true;
        for (int i3 = 0; i3 < this.tabContainer.getChildCount(); i3++) {
            if (i3 >= this.currentPosition - 1 && i3 <= this.currentPosition + 1) {
                View childAt = this.tabContainer.getChildAt(i3);
                TextView tabTextView = getTabTextView(childAt);
                if (tabTextView != null) {
                    // (i3 - currentPosition) + 1 maps the three tabs to slots 0, 1 and 2.
                    TextDrawable drawable = this.dotDrawables[(i3 - this.currentPosition) + 1];
                    int save = canvas.save();
                    // Only the part inside the indicator bounds is drawn over the tab text
                    canvas.clipRect(this.indicatorRect);
                    // Unit 0 is pixels, so the text view's pixel size is copied unchanged.
                    drawable.setTextSize(TypedValue.applyDimension(0, tabTextView.getTextSize(), drawable.resources.getDisplayMetrics()));
                    drawable.setTypeface(tabTextView.getTypeface());
                    CharSequence text = tabTextView.getText();
                    if (text == null) {
                        text = "";
                    }
                    drawable.text = text;
                    drawable.updateLayout();
                    if (this.style == Style.Light) {
                        drawable.setTextColor(getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi4)));
                    } else if (this.style == Style.Dark) {
                        drawable.setTextColor(getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi8)));
                    } else if (this.style == Style.SearchDark) {
                        drawable.setTextColor(getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi8)));
                    } else if (this.style == Style.Search) {
                        drawable.setTextColor(getResources().getColor(R.color.ssxinzi4));
                    }
                    // Centres the drawable horizontally over the text view and aligns its top with
                    // the text view's top padding. It is offset by the strip padding, as
                    // indicatorRect is.
                    int left = ((childAt.getLeft() + tabTextView.getLeft()) + ((tabTextView.getWidth() - drawable.getIntrinsicWidth()) / 2)) + getPaddingLeft();
                    int paddingTop = (childAt.getTop() + tabTextView.getTop()) + (tabTextView.getPaddingTop() + getPaddingTop());
                    this.dotRect.set(left, paddingTop, drawable.getIntrinsicWidth() + left, drawable.getIntrinsicHeight() + paddingTop);
                    drawable.setBounds(this.dotRect);
                    drawable.draw(canvas);
                    canvas.restoreToCount(save);
                }
            }
        }
        int save = canvas.save();
        canvas.translate((float) getScrollX(), 0.0f);
        canvas.restoreToCount(save);
    }

    /**
     * Returns the x centre of a tab in container coordinates, or 0 when the index is past the last
     * tab.
     */
    private int getTabCenter(int index) {
        if (index >= this.tabContainer.getChildCount()) {
            return 0;
        }
        return (this.tabContainer.getChildAt(index).getLeft() + this.tabContainer.getChildAt(index).getRight()) / 2;
    }

    /**
     * Draws an underline 24 dp wide and 1.5 dp tall whose top is 2.5 dp above the bottom. It
     * starts 12 dp left of the current tab's centre, so it is centred there.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.showBottomLine) {
            try {
                int height = getHeight() - ((int) DimensUtils.dipToPx(getContext(), 2.5f));
                View childAt = this.tabContainer.getChildAt(this.currentPosition);
                if (childAt != null) {
                    // The line moves by positionOffset times the gap between this tab's centre and
                    // the next: centres at 100 and 180 with an offset of 0.5 shift it by 40 px.
                    int lineLeft = (int) ((((childAt.getRight() + childAt.getLeft()) / 2) - ((int) DimensUtils.dipToPx(getContext(), 12.0f))) + (this.positionOffset * ((float) (getTabCenter(this.currentPosition + 1) - getTabCenter(this.currentPosition)))));
                    if (this.style == Style.Light) {
                        this.linePaint.setColor(getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi4)));
                    } else if (this.style == Style.Dark) {
                        this.linePaint.setColor(getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi8)));
                    } else if (this.style == Style.SearchDark) {
                        this.linePaint.setColor(getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi8)));
                    } else if (this.style == Style.Search) {
                        this.linePaint.setColor(getResources().getColor(R.color.ssxinzi4));
                    }
                    canvas.drawRect((float) lineLeft, (float) height, lineLeft + DimensUtils.dipToPx(getContext(), 24.0f), DimensUtils.dipToPx(getContext(), 1.5f) + height, this.linePaint);
                }
            } catch (Throwable th) {
                // Any drawing failure is printed, and the frame goes on without the line.
                th.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the view is null or its tag is not a TabViewHolder.
     */
    static TextView getTabTextView(View view) {
        TabViewHolder tabViewHolder = null;
        if (view == null) {
            return null;
        }
        if (view.getTag() instanceof TabViewHolder) {
            tabViewHolder = (TabViewHolder) view.getTag();
        }
        if (tabViewHolder == null) {
            return null;
        }
        return tabViewHolder.titleView;
    }

    /**
     * Returns true once draw has run at least once, since draw sets the flag.
     */
    public static boolean isDebugEnabled() {
        return debug;
    }

    public CategoryTabStrip(Context context) {
        this(context, null);
    }

    public CategoryTabStrip(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Wires the click listener, builds the horizontal container and converts the dp sizes to
     * pixels; setViewPager is still needed before any tabs appear.
     */
    public CategoryTabStrip(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        int applyDimension;
        this.pageListener = new PageListener();
        this.style = Style.Light;
        this.currentPosition = 0;
        this.positionOffset = 0.0f;
        this.indicatorRect = new Rect();
        this.dotRect = new Rect();
        this.minTabPadding = 10;
        this.tabLeftMargin = 0;
        this.scrollTarget = 0;
        this.showBottomLine = true;
        this.scaleSelectedText = false;
        this.tabViews = new LinkedHashMap();
        this.dotDrawables = new TextDrawable[3];
        this.tabClick = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The holder's index is the page position assigned in populateTabs.
                int position = ((TabViewHolder) view.getTag()).index;
                // A click on another tab, or any click when there is no handler, switches pages
                // without animation.
                if (CategoryTabStrip.this.tabClickListener == null || CategoryTabStrip.this.pager.getCurrentItem() != position) {
                    CategoryTabStrip.this.suppressScroll = true;
                    if (CategoryTabStrip.this.tabClickListener != null) {
                        TabClickHandler handler = CategoryTabStrip.this.tabClickListener;
                        // The host's switch fields are set, with switchBySlide false, before the
                        // host's own pager is moved.
                        handler.host.switchSource = 2;
                        handler.host.switchType = 1;
                        handler.host.switchBySlide = false;
                        handler.host.viewPager.setCurrentItem(position, false);
                    } else {
                        CategoryTabStrip.this.pager.setCurrentItem(position, false);
                    }
                } else {
                    // Clicking the tab that is already selected refreshes it
                    CategoryTabStrip.this.tabClickListener.host.refreshCurrentCategory(true);
                }
            }
        };
        CategoryManager.getInstance(context);
        this.inflater = LayoutInflater.from(context);
        // A HorizontalScrollView skips onDraw by default; this makes onDraw run so the underline
        // is drawn.
        setWillNotDraw(false);
        this.tabContainer = new LinearLayout(context);
        this.tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A wrap-content width lets the row grow wider than the strip, so it can scroll.
        this.tabContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(this.tabContainer);
        this.dotSpacing = (int) DimensUtils.dipToPx(getContext(), 3.0f);
        DimensUtils.dipToPx(getContext(), 4.0f);
        this.tabPadding = (int) DimensUtils.dipToPx(getContext(), 6.0f);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Unit 1 is dip: minTabPadding (10) and tabLeftMargin (0) are converted to pixels in
        // place.
        this.minTabPadding = (int) TypedValue.applyDimension(1, (float) this.minTabPadding, displayMetrics);
        this.tabLeftMargin = (int) TypedValue.applyDimension(1, (float) this.tabLeftMargin, displayMetrics);
        this.fillPaint = new Paint(1);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStyle(Paint.Style.FILL);
        this.firstTabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.tabLayoutParams.leftMargin = this.tabLeftMargin;
        for (applyDimension = 0; applyDimension < this.dotDrawables.length; applyDimension++) {
            this.dotDrawables[applyDimension] = new TextDrawable(getContext());
        }
    }

    /**
     * Recomputes indicatorRect from currentPosition and positionOffset and scrolls so the
     * indicator stays at least minTabPadding inside the visible area. Skipped when there are no
     * tabs, or when a click jump is in progress and position is not the pager's current item.
     */
    final void scrollToSelected(int position) {
        if (this.tabCount != 0 && (!this.suppressScroll || position == this.pager.getCurrentItem())) {
            int target;
            Rect rect = this.indicatorRect;
            View childAt = this.tabContainer.getChildAt(this.currentPosition);
            TextView tabTextView2 = getTabTextView(childAt);
            updateIndicator:
            if (tabTextView2 != null) {
                // left and right are the text view's edges within the container.
                float left = (float) (childAt.getLeft() + tabTextView2.getLeft());
                float right = ((float) tabTextView2.getWidth()) + left;
                // While scrolling, move the indicator bounds toward the next tab
                if (this.positionOffset > 0.0f && this.currentPosition < this.tabCount - 1) {
                    View nextChild = this.tabContainer.getChildAt(this.currentPosition + 1);
                    TextView tabTextView = getTabTextView(nextChild);
                    if (tabTextView == null) {
                        // Without a next text view, indicatorRect keeps its previous bounds.
                        break updateIndicator;
                    }
                    float nextLeft = (float) (nextChild.getLeft() + tabTextView.getLeft());
                    float nextRight = ((float) tabTextView.getWidth()) + nextLeft;
                    // A linear blend: text spanning 100 to 160, with the next tab's text spanning
                    // 200 to 280 and an offset of 0.25, gives 125 to 190.
                    left = (left * (1.0f - this.positionOffset)) + (nextLeft * this.positionOffset);
                    right = (right * (1.0f - this.positionOffset)) + (this.positionOffset * nextRight);
                }
                rect.set(((int) left) + getPaddingLeft(), getPaddingTop() + childAt.getTop() + tabTextView2.getTop(), ((int) right) + getPaddingLeft(), childAt.getTop() + getPaddingTop() + tabTextView2.getTop() + tabTextView2.getHeight());
            }
            // If the indicator's left edge is closer than minTabPadding to the visible left edge,
            // the strip scrolls so that edge sits minTabPadding in. If its right edge passes the
            // visible right edge less minTabPadding, it scrolls so that edge sits that far in.
            // Otherwise the target stays as it was.
            if (this.indicatorRect.left < getScrollX() + this.minTabPadding) {
                target = this.indicatorRect.left - this.minTabPadding;
            } else if (this.indicatorRect.right > (getScrollX() + (getWidth() - this.tabContainer.getPaddingRight())) - this.minTabPadding) {
                target = (this.indicatorRect.right - (getWidth() - this.tabContainer.getPaddingRight())) + this.minTabPadding;
            } else {
                target = this.scrollTarget;
            }
            // scrollTarget holds only the last programmatic scroll, and the user may have dragged
            // the strip since. With the back-refresh setting on, a jump of six or more tabs back
            // to 0 re-issues the scroll even when the target is unchanged.
            if (target != this.scrollTarget) {
                scrollTo(target, 0);
                this.scrollTarget = target;
            } else if (AppData.getInstance3().getAbSettings().isBackRefreshInCategoryAll() && this.lastSelected - position >= 6 && position == 0) {
                scrollTo(target, 0);
            }
            this.lastSelected = position;
        }
    }

    /**
     * Restores currentPosition and requests layout; the parcelable must be a SavedState from
     * onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        SavedState savedState = (SavedState) parcelable;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.currentPosition = savedState.currentPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable onSaveInstanceState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(onSaveInstanceState);
        savedState.currentPosition = this.currentPosition;
        return savedState;
    }

    private void refreshStyle() {
        applyAllTabStyles();
        invalidate();
    }

    /**
     * Colours a tab's title and dot for the current style. Views without a holder or item are left
     * alone, and a tag of another type makes the cast throw.
     */
    private void applyTabStyle(View view) {
        TabViewHolder tabViewHolder = (TabViewHolder) view.getTag();
        if (tabViewHolder != null && tabViewHolder.item != null) {
            // The dot is shown for a new or updated tip; otherwise it is hidden but keeps its
            // space.
            tabViewHolder.dotView.setVisibility((tabViewHolder.item.tipNew || tabViewHolder.item.showUpdateTip) ? View.VISIBLE : View.INVISIBLE);
            if (this.style == Style.Light) {
                tabViewHolder.titleView.setTextColor(getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi2)));
                if (tabViewHolder.dotView.getVisibility() == View.VISIBLE) {
                    tabViewHolder.dotView.setImageResource(AppHelpers.themedRes(R.drawable.ic_new_category_tip));
                }
                // Light and Search pass the view to NightModeHelper.applyNightMode.
                NightModeHelper.applyNightMode(view);
            } else if (this.style == Style.Dark) {
                // Dark passes the colour through DimensUtils.adjustColor and clears the tab
                // background; SearchDark clears it without adjusting the colour.
                tabViewHolder.titleView.setTextColor(DimensUtils.adjustColor(getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi8))));
                if (tabViewHolder.dotView.getVisibility() == View.VISIBLE) {
                    tabViewHolder.dotView.setImageResource(AppHelpers.themedRes(R.drawable.ic_new_category_tip_dark));
                }
                view.setBackgroundDrawable(null);
            } else if (this.style == Style.SearchDark) {
                tabViewHolder.titleView.setTextColor(getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi8)));
                if (tabViewHolder.dotView.getVisibility() == View.VISIBLE) {
                    tabViewHolder.dotView.setImageResource(AppHelpers.themedRes(R.drawable.ic_new_category_tip_dark));
                }
                view.setBackgroundDrawable(null);
            } else if (this.style == Style.Search) {
                tabViewHolder.titleView.setTextColor(getResources().getColor(R.color.ssxinzi1));
                if (tabViewHolder.dotView.getVisibility() == View.VISIBLE) {
                    tabViewHolder.dotView.setImageResource(AppHelpers.themedRes(R.drawable.ic_new_category_tip));
                }
                NightModeHelper.applyNightMode(view);
            }
        }
    }

    /**
     * Relies on the container holding tabCount children, as populateTabs leaves it.
     */
    private void applyAllTabStyles() {
        for (int i = 0; i < this.tabCount; i++) {
            applyTabStyle(this.tabContainer.getChildAt(i));
        }
    }

    /**
     * Maximum horizontal scroll: the container width minus the visible width, which is the strip
     * width less its paddings and the container's right padding, never below 0. A 1200 px row in a
     * 400 px unpadded strip gives 800.
     */
    int getScrollRange() {
        if (getChildCount() > 0) {
            return Math.max(0, getChildAt(0).getWidth() - (((getWidth() - getPaddingLeft()) - getPaddingRight()) - this.tabContainer.getPaddingRight()));
        }
        return 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Records the x where a gesture starts in lastTouchX and resets it to 0 on release; scrolling
     * itself is left to HorizontalScrollView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.lastTouchX = (int) motionEvent.getX();
        }
        // During a move, the start x is recorded if no down event was seen.
        if (MotionEvent.ACTION_MOVE == motionEvent.getAction() && this.lastTouchX == 0) {
            this.lastTouchX = (int) motionEvent.getX();
        }
        if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            motionEvent.getX();
            this.lastTouchX = 0;
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Links tab clicks to a MainActivity2 host. The click listener either sets the host's switch
     * fields and moves host.viewPager, or calls refreshCurrentCategory(true) when the current tab
     * is clicked again.
     */
    public static final class TabClickHandler {
        public MainActivity2 host;

        public TabClickHandler(MainActivity2 host) {
            this.host = host;
        }
    }
}
