/*
 * Shows a share sheet of up to three rows of icons plus a cancel button, each row fed from a list
 * of ShareActionItem converted to ShareItem entities. The constructor records whether QQ SSO is
 * supported and caches resources. onCreate sizes the window, binds the views, builds the icon
 * loader and then calls refreshLists, so primaryItems and secondaryItems need to be set before the
 * dialog is created. refreshLists gives each row a ShareAdapter and an ItemSpaceDecoration whose
 * gaps are worked out from screenWidth. Icon taps come back through onShareAction, which forwards
 * them to actionListener and dismisses unless markSkipDismiss was called; dismiss logs a cancel
 * when no action ran and stops the icon loader.
 */
package com.ss.android.article.share.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.compat.DisplayCompat;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.frameworks.baselib.network.http.util.RequestTask;
import com.ss.android.account.sso.QqShareHelper;
import com.ss.android.article.base.ui.SafeDialog;
import com.ss.android.article.share.R;
import com.ss.android.article.share.adapter.ShareAdapter;
import com.ss.android.article.share.adapter.ShareAdapter.ShareViewHolder;
import com.ss.android.article.share.action.ShareActionItem;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.image.ImageManager;
import com.ss.android.article.share.ui.RecyclerViewWrapper;
import com.ss.android.common.event.EventLogger;
import com.ss.android.image.FeedLoader;
import com.ss.android.dialog.DialogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Base ActionDialog.
 */
public class ShareDialog2 extends SafeDialog implements ShareActionListener {

    public Resources resources;
    /**
     * Width the row spacing is computed from: the display width, or share_dialog_width when the
     * dialog is shown as a centered tablet window.
     */
    public int screenWidth;

    public TextView cancelButton;
    public View contentDivider;
    public View secondDivider;

    public RecyclerViewWrapper primaryRecycler;
    public RecyclerViewWrapper secondaryRecycler;
    public RecyclerViewWrapper tertiaryRecycler;
    /**
     * Decorations currently attached to each row, kept so a later setupRecycler can remove them
     * before adding a new one.
     */
    public RecyclerViewWrapper.ItemDecoration primaryDecoration;
    public RecyclerViewWrapper.ItemDecoration secondaryDecoration;
    public RecyclerViewWrapper.ItemDecoration tertiaryDecoration;

    public ShareItem shareContent;
    /**
     * One-shot flag set by markSkipDismiss; onShareAction reads it to skip dismissing and then
     * clears it on every call.
     */
    public boolean keepOpen;
    /**
     * Becomes true once an action was forwarded, so dismiss does not log the cancel event for that
     * dialog.
     */
    private boolean hasClickedAction = false;

    public List<ShareActionItem> primaryItems;
    public List<ShareActionItem> secondaryItems;

    public ShareActionListener actionListener;

    /**
     * Set true in the constructor; dismiss requires it before logging the cancel event.
     */
    private boolean reportCancel;

    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            onCancelClick();
        }
    };
    public RequestTask requestHelper;
    public FeedLoader iconImageLoader;

    /**
     * Whether QQ SSO is supported, read once at construction; convertToEntities drops item id 3
     * when it is false.
     */
    private boolean qqInstalled;

    /**
     * constructor.
     */
    public ShareDialog2(Activity activity, int style) {
        super(activity, style);

        reportCancel = true;
        qqInstalled = QqShareHelper.isQqSsoSupported(activity);
        QqShareHelper.isQqShareSupported(activity);

        this.activity = activity;
        this.resources = this.activity.getResources();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        setCanceledOnTouchOutside(true);

        int maxWidth = this.resources.getDimensionPixelSize(R.dimen.share_dialog_width);
        int maxHeight = this.resources.getDimensionPixelSize(R.dimen.share_dialog_height);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        DisplayCompat.getSize(display, point);
        screenWidth = point.x;

        // use maxWidth to set the screen, not the measured width
        Window window = getWindow();
        // Only a display larger than both limits that ErrorCodeResolver.isTablet accepts gets a
        // fixed-width centered window, and screenWidth is clamped to that width so the spacing
        // math in setupRecycler fits the dialog rather than the whole screen. Every other case
        // becomes a full-width sheet at the bottom.
        if (point.x > maxWidth && point.y > maxHeight
                && ErrorCodeResolver.isTablet(this.activity, point.x, point.y)) {
            window.setLayout(maxWidth, LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            this.screenWidth = maxWidth;
        } else {
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }

        // Reads the gravity back from the window attributes, so the slide-in animation is applied
        // only to the bottom sheet.
        if (window.getAttributes().gravity == Gravity.BOTTOM) {
            window.setWindowAnimations(R.style.bottom_dialog_animation);
        }
        this.cancelButton = (TextView) findViewById(R.id.cancel_btn);
        this.primaryRecycler = (RecyclerViewWrapper) findViewById(R.id.recycler_view);
        this.secondaryRecycler = (RecyclerViewWrapper) findViewById(R.id.recycler_view2);
        this.tertiaryRecycler = (RecyclerViewWrapper) findViewById(R.id.recycler_view3);
        this.contentDivider = findViewById(R.id.content_divider);
        this.secondDivider = findViewById(R.id.content_divider2);
        findViewById(R.id.divider);

        this.cancelButton.setOnClickListener(cancelClickListener);

        this.requestHelper = new RequestTask();
        // Icon height in pixels, used both as the loader's target size and as the corner radius of
        // RoundedBitmapProcessor.
        int l = this.resources.getDimensionPixelSize(R.dimen.share_icon_height);
        this.iconImageLoader = new FeedLoader(R.drawable.user_subscribe, this.requestHelper,
                new ImageManager(this.activity.getApplicationContext()), l,
                new RoundedBitmapProcessor(l, l));
        // Must run after the views and iconImageLoader exist, since setupRecycler passes the
        // loader to every adapter and writes to the recycler fields.
        this.refreshLists();
        this.initAppLog();
    }

    public int getLayoutId() {
        return R.layout.base_action_dialog;
    }

    /**
     * Rebuilds the rows from primaryItems and secondaryItems. The secondary row uses the scrolling
     * layout when the primary row has more than four entries, so their columns line up, and is
     * centered when the primary row is empty; for example six primary and two secondary entries
     * give the secondary row the four-column scroll spacing. A divider is hidden when either row
     * it separates is null or empty.
     */
    public void refreshLists() {
        List<ShareItem> primaryEntities = this.convertToEntities(this.primaryItems);
        setupRecycler(this.primaryRecycler, primaryEntities, false, false);
        List<ShareItem> secondaryEntities = this.convertToEntities(this.secondaryItems);
        setupRecycler(this.secondaryRecycler, secondaryEntities,
                primaryEntities != null && primaryEntities.size() > 4,
                primaryEntities == null || primaryEntities.isEmpty());
        // convertToEntities returns null for a null list, so this row gets no entities and
        // setupRecycler hides it.
        List<ShareItem> tertiaryEntities = this.convertToEntities(null);
        setupRecycler(this.tertiaryRecycler, tertiaryEntities,
                primaryEntities != null && primaryEntities.size() > 4
                        && secondaryEntities != null && secondaryEntities.size() > 4,
                primaryEntities == null || primaryEntities.isEmpty()
                        || secondaryEntities == null || secondaryEntities.isEmpty());

        if (primaryEntities == null || primaryEntities.isEmpty() || secondaryEntities == null
                || secondaryEntities.isEmpty()) {
            DimensUtils.setVisibility(this.contentDivider, View.GONE);
        }
        if (secondaryEntities == null || secondaryEntities.isEmpty() || tertiaryEntities == null
                || tertiaryEntities.isEmpty()) {
            DimensUtils.setVisibility(this.secondDivider, View.GONE);
        }
    }

    /**
     * setup RecyclerView.
     */
    protected void setupRecycler(RecyclerViewWrapper recyclerView, List<ShareItem> entities,
            boolean ignoreMaxLimit, boolean centerMode) {
        if (recyclerView != null) {
            if (entities == null || entities.isEmpty()) {
                DimensUtils.setVisibility(recyclerView, View.GONE);
            } else {
                recyclerView.setAdapter(new ShareAdapter(this.activity, entities, this, this.iconImageLoader));
                int itemCount = entities.size();
                int spaceWidth = 0;
                int padding = 0;
                // Centered mode: padding is half the width left after n icons and n-1 gaps.
                // Example: screenWidth 1080, icon 150, space 40 and three items give (1080 - 450 -
                // 80) / 2 = 275 on each side.
                if (centerMode) {
                    spaceWidth = this.resources.getDimensionPixelOffset(R.dimen.share_icon_space);
                    int totalWidth = itemCount * this.resources.getDimensionPixelOffset(R.dimen.share_icon_height);
                    padding = (this.screenWidth - totalWidth - (itemCount - 1) * spaceWidth) / 2;
                } else {
                    // Scrolling layout: four icons (icon height shifted left by 2) and four gaps
                    // share the width minus the right offset and left padding. Example: 1080 - 60
                    // - 30 - 600 = 390, so spaceWidth is 390 / 4 = 97 after integer division.
                    if (ignoreMaxLimit || entities.size() > 4) {
                        spaceWidth = (this.screenWidth
                                - this.resources.getDimensionPixelOffset(R.dimen.share_right_offset)
                                - this.resources.getDimensionPixelOffset(R.dimen.share_dialog_padding)
                                - (this.resources.getDimensionPixelOffset(R.dimen.share_icon_height) << 2)) / 4;
                        padding = this.resources.getDimensionPixelOffset(R.dimen.share_dialog_padding);
                    } else {
                        // Fixed layout for at most four entries: four icon widths and padding on
                        // both sides leave three gaps. Example: 1080 - 60 - 600 = 420, so
                        // spaceWidth is 140.
                        spaceWidth = (this.screenWidth
                                - (this.resources.getDimensionPixelOffset(R.dimen.share_dialog_padding) << 1)
                                - (this.resources.getDimensionPixelOffset(R.dimen.share_icon_height) << 2)) / 3;
                        padding = this.resources.getDimensionPixelOffset(R.dimen.share_dialog_padding);
                    }
                }

                // A layout that does not fit keeps the adapter but adds no decoration and leaves
                // any earlier one attached.
                if (spaceWidth <= 0 || padding < 0) {
                    return;
                }
                ItemSpaceDecoration decoration = new ItemSpaceDecoration(spaceWidth, padding);
                // Each row holds a single decoration; the previous one is removed first so
                // repeated refreshes do not stack offsets.
                if (recyclerView == this.primaryRecycler) {
                    if (this.primaryDecoration != null) {
                        this.primaryRecycler.removeItemDecoration(this.primaryDecoration);
                    }
                    this.primaryDecoration = decoration;
                } else if (recyclerView == this.secondaryRecycler){
                    if (this.secondaryDecoration != null) {
                        this.secondaryRecycler.removeItemDecoration(this.secondaryDecoration);
                    }
                    this.secondaryDecoration = decoration;
                } else if (recyclerView == this.tertiaryRecycler){
                    if (this.tertiaryDecoration != null) {
                        this.tertiaryRecycler.removeItemDecoration(this.tertiaryDecoration);
                    }
                    this.tertiaryDecoration = decoration;
                }
                recyclerView.addItemDecoration(decoration);
            }
        }
    }

    /**
     * Forwards a tapped icon to actionListener only while the activity is alive and a listener is
     * set, passing this dialog rather than the dialog argument; otherwise returns false. After
     * forwarding, the dialog is dismissed unless keepOpen was set, and keepOpen is cleared on
     * every call so markSkipDismiss affects only one action.
     */
    @Override
    public boolean onShareAction(
            final ShareItem item, final View icon, final ShareDialog2 dialog) {
        boolean rst = false;
        if (isActivityAlive() && this.actionListener != null) {
            rst = this.actionListener.onShareAction(item, icon, this);
            this.hasClickedAction = true; // set the flag to prevent cancel report

            if (!this.keepOpen) {
                dismiss();
            }
        }
        this.keepOpen = false;

        return rst;
    }

    /**
     * Call from the listener during onShareAction to keep the dialog open after that action.
     */
    public void markSkipDismiss() {
        this.keepOpen = true;
    }

    public void onCancelClick() {
        if (isActivityAlive()) {
            dismiss();
        }
    }

    /**
     * Returns null for a null or empty list, otherwise a new list that may be empty if every item
     * was filtered. Example: ids 1, 3 and 5 with QQ SSO unsupported yield entities for 1 and 5,
     * each copying icon, text, status, extra and icon URL.
     */
    public List<ShareItem> convertToEntities(List<ShareActionItem> list) {
        List<ShareItem> ret  = null;
        if (list != null && !list.isEmpty()) {
            ret = new ArrayList<ShareItem>();
            for (ShareActionItem item : list) {
                int id = item.getItemId();
                // item 3 is only offered when QQ SSO is supported
                boolean isOK = qqInstalled || id != 3;

                if (isOK) {
                    ShareItem entity = new ShareItem();
                    entity.type = id;
                    entity.iconId = item.getIconId();
                    entity.textId = item.getTextId();
                    entity.selected = item.getStatus();
                    entity.extra = item.getExtra();
                    entity.iconUrl = item.getIconUrl();
                    ret.add(entity);
                }
            }
        }
        return ret;
    }

    /**
     * dismiss the dialog.
     */
    @Override
    public void dismiss() {
        if (!this.hasClickedAction && this.activity != null && !AppHelpers.isEmpty((String) null)
                && this.reportCancel) {
            EventLogger.logEvent(this.activity, null, "share_cancel_button", 0L, 0L, null);
        }

        if (this.iconImageLoader != null) {
            this.iconImageLoader.cancel();
        }
        if (this.requestHelper != null) {
            this.requestHelper.stop();
        }
        super.dismiss();
    }

    /**
     * init app log.
     */
    public void initAppLog() {
        DialogFactory.initAppLog();
    }

    /**
     * set the share content.
     */
    public void setShareContent(String text, boolean isArticle, String url) {
        // Replaces any earlier content, storing the text as title, the URL as icon URL and the
        // article flag as extra.
        this.shareContent = new ShareItem();
        this.shareContent.title = text;
        this.shareContent.iconUrl = url;
        this.shareContent.extra = isArticle;
    }

    /**
     * recycler view item space.
     *
     */
    public static final class ItemSpaceDecoration extends RecyclerViewWrapper.ItemDecoration {
        private int spacing;
        private int padding;

        public ItemSpaceDecoration(int spacing, int padding) {
            this.spacing = spacing;
            this.padding = padding;
        }

        /**
         * Sets only left and right offsets, using the ShareViewHolder position from the view tag:
         * the first item gets padding on its left, every item but the last gets spacing on its
         * right, and the last gets padding on its right. Example with three items, padding 275 and
         * spacing 40: lefts 275, 0, 0 and rights 40, 40, 275. Views without such a tag keep
         * outRect unchanged.
         */
        @Override
        public final void getItemOffsets(
                Rect outRect, View view, RecyclerViewWrapper.ItemState state) {
            Object tag = view.getTag();
            if (tag instanceof ShareViewHolder) {
                int pos = ((ShareViewHolder) tag).position;
                if (pos == 0) {
                    outRect.left = this.padding;
                } else {
                    outRect.left = 0;
                }

                if (pos != state.itemCount - 1) {
                    outRect.right = this.spacing;
                } else {
                    outRect.right = this.padding;
                }
            }
        }
    }
}
