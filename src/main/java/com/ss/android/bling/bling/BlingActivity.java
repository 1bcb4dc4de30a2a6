/*
 * Hosts the template screen for one JPEG or PNG image: it uploads the image, turns the server
 * reply into template groups, lets the user pick a template, shows the processed preview and
 * enables saving. onCreate wires the views and listeners, starts the upload chain through the
 * presenter, and shows a progress dialog that onPreviewLoaded or a failed image load dismisses.
 * The template list has two layouts: a horizontal row set by showCollapsedPreview (expanded true)
 * and a five-column grid set by MoreClickListener (expanded false). getVisibleTemplates picks the
 * list from expanded, selectedSection and sectionTemplates, and onDestroy releases both
 * subscription sets.
 */
package com.ss.android.bling.bling;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.bumptech.glide.Glide;
import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ss.android.bling.R;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.image.transform.BitmapCache;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.ui.widget.PagerSlidingTabStrip;
import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaNavigator;

import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.Observable;

public class BlingActivity extends BaseActivity {
    LinearLayout templateArea;
    ImageView previewImage;
    public RecyclerView details;
    public MediaBlingTask presenter;

    /**
     * True while the 100dp horizontal row is shown and false in the grid layout;
     * getVisibleTemplates, onRefreshRequested and showEmptyState all branch on it.
     */
    boolean expanded;
    boolean pending;

    View downButton;
    View moreButton;

    /**
     * Set by the first Glide load in onCreate; updatePreviewImage falls back to it until a
     * processed image exists.
     */
    Drawable originalDrawable;

    /**
     * Set only by onPreviewLoaded; updatePreviewImage shows it when the original is not requested.
     */
    Drawable processedDrawable;
    ProgressDialog progressDialog;
    public GroupedTemplates.TemplateGroup selectedSection;
    Map<String, List<NTemplateResponse.Template>> sectionTemplates;
    public TemplateAdapter adapter;
    public CategoryAdapter categoryAdapter;

    NTemplateResponse.Template currentTemplate;

    /**
     * Holds the subscriptions made through subscribe(), so cancelRequests can drop them all at
     * once.
     */
    private final solid.rx.EventConnector subscriptions2 = new solid.rx.EventConnector();

    private MediaInfo mediaInfo;

    private View emptyView;

    private View saveButton;
    PagerSlidingTabStrip categoryTabs;

    String fromSource;

    /**
     * The template screen's tabs with the templates of each type.
     */
    public static Pair<GroupedTemplates, Map<String, List<NTemplateResponse.Template>>> groupTemplates(GroupedTemplates groups) {
        // Pairs the given groups with a by-type map that GroupedTemplates.groupTemplatesByType
        // computes without using the argument.
        return Pair.create(groups, GroupedTemplates.groupTemplatesByType());
    }

    /**
     * The extra keys "image_media_info" and "from" must match the ones onCreate reads back.
     */
    public static void start(Activity startingActivity, MediaInfo mediaInfo, String fromSource,
            Pair<View, String> testPair) {
        Intent intent = new Intent(startingActivity, BlingActivity.class);
        intent.putExtra("image_media_info", mediaInfo);
        intent.putExtra("from", fromSource);
        // The single shared-element pair is wrapped in a one-element array for the helper.
        Pair<View, String>[] testPairs = new Pair[1];
        testPairs[0] = testPair;
        AppHelpers.startWithSharedElements(startingActivity, intent, testPairs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bling);

        Intent intent = getIntent();
        mediaInfo = intent.getParcelableExtra("image_media_info");
        fromSource = intent.getStringExtra("from");

        // Without media info there is nothing to upload, so the screen shows a toast and closes
        // before any view is wired.
        if (this.mediaInfo == null) {
            Toast.makeText(this, "路劲解析失败", Toast.LENGTH_SHORT).show();
            finishWithTransition();
            return;
        }

        String mimeType = solid.util.FileUtils2.getMimeType(this.mediaInfo.path);
        // Only JPEG and PNG files get the template UI; any other MIME type, including an unknown
        // (null) one, goes to the else branch and closes the screen.
        if (TextUtils.equals(mimeType, "image/jpeg") || TextUtils.equals(mimeType, "image/png")) {

            moreButton = findViewById(R.id.more);
            moreButton.setOnClickListener(MoreClickListener.create(this));

            downButton = findViewById(R.id.down);
            downButton.setOnClickListener(ExpandClickListener.create(this));

            emptyView = findViewById(R.id.empty);

            templateArea = (LinearLayout) findViewById(R.id.template_area);
            previewImage = (ImageView) findViewById(R.id.preview_image);
            details = (RecyclerView) findViewById(R.id.details);

            adapter = new TemplateAdapter(details);
            details.setAdapter(adapter);

            // Must run after templateArea, downButton, details and adapter are assigned, because
            // it uses all of them. selectedSection is still null here, so the adapter receives a
            // null list.
            showCollapsedPreview(false);

            findViewById(R.id.back).setOnClickListener(RefreshClickListener.create(this));
            saveButton = findViewById(R.id.save);
            // Stays disabled until onPreviewLoaded has a processed image to save.
            saveButton.setEnabled(false);
            saveButton.setOnClickListener(SaveClickListener.create(this));

            findViewById(R.id.contrast_layout).setOnTouchListener(TemplateTouchListener.create
                    (this));

            final int radius = com.ss.android.common.util.CommonHelpers.dipToPx(this, 30.0f);
            AppHelpers.roundCorners((View) findViewById(R.id.contrast_layout), radius);

            categoryTabs = (PagerSlidingTabStrip) findViewById(R.id.category_layout);
            categoryAdapter = new CategoryAdapter();
            categoryTabs.setAdapter(categoryAdapter);
            categoryTabs.setOnViewClickListener(new PagerSlidingTabStrip.ViewClickListener(this));

            presenter = new MediaBlingTask(this, mediaInfo);

            final BlingActivity bridesmaid = this;
            Glide.with(this)
                 .load(mediaInfo.uri)
                 .apply(MiscHelpers.thumbnailOptions().override(mediaInfo.width, mediaInfo.height))
                 .listener(new RequestListener() {

                     @Override
                     public final boolean onResourceReady(Object result, Object model, Target target,
                             DataSource dataSource, boolean isFirstResource) {
                         Drawable drawable = (Drawable) result;
                         // Keeps the original image for the before/after toggle; returning false
                         // lets Glide still place the drawable into previewImage.
                         bridesmaid.originalDrawable = drawable;
                         return false;
                     }

                     @Override
                     public final boolean onLoadFailed(@Nullable GlideException exception, Object model,
                             Target target, boolean isFirstResource) {
                         return false;
                     }
                 })
                 .into(previewImage);

            // distinctUntilChanged stops a repeated tap on the already selected template from
            // starting another load.
            adapter.selectionSubject.distinctUntilChanged().subscribe(new TemplateSelectedAction(this));

            // Upload the image first, then load the template groups offered for it.
            subscribeWithError(presenter.upload(),
                    response -> subscribeWithError(presenter.createBling(response).subscribeOn(rx.schedulers.Schedulers.computation())
                            .map(GroupMapper.getInstance()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()),
                            new TemplatesLoadedAction(this), new TemplatesErrorAction(this)),
                    new UploadErrorAction(this));

            // The dialog covers the upload and template fetch; dismissing it through its cancel
            // listener goes to CancelListener.
            showProgress();
            MediaNavigator.navigationMode = 0x1000001;

            Object[] args = new Object[1];
            args[0] = this.fromSource;

        } else {
            Toast.makeText(this, "文件格式不支持", Toast.LENGTH_SHORT).show();
            finishWithTransition();
        }
    }

    /**
     * Switches the template list to a single 100dp horizontal row that scrolls to the selected
     * template. With animate set, it also runs the collapse animation, whose end callback
     * refreshes the header and the More button.
     */
    final void showCollapsedPreview(boolean animate) {
        expanded = true;

        int pixels = AppHelpers.dipToPx(this, 100.0f);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) templateArea.getLayoutParams();
        layoutParams.height = pixels;
        templateArea.setLayoutParams(layoutParams);

        downButton.setVisibility(View.GONE);

        // A horizontal LinearLayoutManager replaces the grid manager that MoreClickListener
        // installs.
        details.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        adapter.setTemplates(getVisibleTemplates());
        adapter.setShowHeader(false);
        adapter.scrollToSelected = true;
        adapter.notifyDataSetChanged();

        if (animate) {
            animatePreview(false);
        }
    }

    /**
     * The header is shown only in the horizontal row (expanded true) with a section selected whose
     * name differs from the literal compared here; every other case hides it.
     */
    public final void onRefreshRequested() {
        if (expanded && selectedSection != null && !TextUtils.equals(selectedSection.name, "我的")) {
            adapter.setShowHeader(true);
        } else {
            adapter.setShowHeader(false);
        }
    }

    /**
     * Returns null when no section is selected or sectionTemplates is not loaded yet. In the row
     * layout it returns at most the first 10 templates: a section with 25 gives a 10-item subList
     * view, and one with 7 gives all 7. In the grid it prefers the by-type list stored under the
     * section name and otherwise uses the section's own templates.
     */
    public final List<NTemplateResponse.Template> getVisibleTemplates() {
        List<NTemplateResponse.Template> result = null;
        if (selectedSection != null) {
            if (sectionTemplates != null) {
                if (!expanded) {
                    result = this.sectionTemplates.containsKey(selectedSection.name)
                             ? this.sectionTemplates.get(selectedSection.name)
                             : selectedSection.templates;
                } else {
                    int count = 10;
                    result = selectedSection.templates.size() > count
                             ? selectedSection.templates.subList(0, count)
                             : selectedSection.templates;
                }
            }
        }

        return result;
    }

    /**
     * Runs a 300ms float animation, 0 to 1 when expanding and 1 to 0 when collapsing. Each frame
     * goes to HeightAnimatorListener, which is given the 116dp and 100dp pixel sizes.
     */
    final void animatePreview(boolean expand) {
        int from = AppHelpers.dipToPx(this, 100.0f);
        int to = AppHelpers.dipToPx(this, 116.0f);

        ValueAnimator animator;
        if (expand) {
            float[] fArr = new float[2];
            fArr[0] = Float.valueOf(0.0f);
            fArr[1] = Float.valueOf(1.0f);
            animator = ObjectAnimator.ofFloat(fArr);
        } else {
            float[] fArr = new float[2];
            fArr[0] = Float.valueOf(1.0f);
            fArr[1] = Float.valueOf(0.0f);
            animator = ObjectAnimator.ofFloat(fArr);
        }
        animator.addUpdateListener(HeightAnimatorListener.create(this, to, from));

        // Only the collapse direction gets an end listener; the header and More button are settled
        // once the row layout is in place.
        if (!expand) {
            final BlingActivity activity = this;
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animator) {
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    activity.onRefreshRequested();
                    // The More button is hidden when the adapter has no templates, so the grid
                    // cannot be opened on an empty list.
                    moreButton.setVisibility(MiscHelpers.isEmpty(adapter.templates) ? View.GONE : View.VISIBLE);
                    activity.adapter.notifyDataSetChanged();
                }

                @Override
                public final void onAnimationCancel(Animator animator) {
                }

                @Override
                public final void onAnimationRepeat(Animator animator) {
                }
            });
        }
        animator.setDuration(300L);
        animator.start();
    }

    /**
     * The empty view and the list are always shown in opposite states; the More button also stays
     * hidden in the grid layout (expanded false).
     */
    public final void showEmptyState(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        details.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
        moreButton.setVisibility((isEmpty || !expanded) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BitmapCache.clearCache();

        // presenter stays null when onCreate returned early for missing media info or an
        // unsupported type, hence the check.
        if (presenter != null) {
            presenter.subscriptions.unsubscribe();
        }
        // Drops the subscribe() subscriptions and the pending template image load, so no callback
        // reaches the destroyed views.
        cancelRequests();
    }

    /**
     * Path for JSON templates: the template is fetched through the presenter, and CoverSpecAction2
     * and ApplyErrorAction handle the result and the error.
     */
    final void loadTemplate(NTemplateResponse.Template template) {
        subscribe(presenter.fetchTemplate(template.id), new CoverSpecAction2(this), new ApplyErrorAction(this));
    }

    /**
     * Kept in a field so cancelRequests can clear the latest template image load.
     */
    private com.bumptech.glide.request.target.SimpleTarget<Drawable> previewTarget;

    /**
     * Result of a template load: it becomes the processed image, the progress dialog is dismissed
     * and saving is enabled. The presenter timings are read here only when a template is current.
     */
    void onPreviewLoaded(Drawable drawable) {
        this.processedDrawable = drawable;
        this.previewImage.setImageDrawable(drawable);

        AppHelpers.dismissSafely(this.progressDialog);

        if (this.currentTemplate != null) {
            Object[] drawable2 = new Object[5];
            drawable2[0] = presenter.md5;
            drawable2[1] = currentTemplate.id;
            drawable2[2] = (int) presenter.elapsed;
            drawable2[3] = (int) presenter.getLoadTime();
            drawable2[4] = (int) presenter.getWriteTime();

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(presenter.md5).append(" id = ").append(currentTemplate.id).append(" api time = ")
                    .append(presenter.elapsed).append(" download time = ").append(presenter.getLoadTime())
                    .append(" processing time = ").append(presenter.getWriteTime());

        }

        this.saveButton.setEnabled(true);
    }

    /**
     * JSON templates are fetched and built through loadTemplate. Other templates are rendered on
     * the server and loaded as an image from buildTemplateUrl, scaled to the media's width and
     * height.
     */
    final void onTemplateSelected(final NTemplateResponse.Template template) {
        DebugLog.logError(template.id);
        if (template.isJson()) {
            loadTemplate(template);
            return;
        }
        String templateId = template.id;

        // Each selection replaces the previous target, so only the latest load is reachable from
        // cancelRequests.
        previewTarget = new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public final void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                Drawable drawable = resource;
                BlingActivity.this.onPreviewLoaded(drawable);
            }
        };

        Glide.with(this)
             .load(Uri.parse(presenter.buildTemplateUrl(templateId)))
             .apply(MiscHelpers.uncachedOptions().clone().override(mediaInfo.width,
                     mediaInfo.height))
             .listener(new RequestListener() {

                 @Override
                 public final boolean onResourceReady(Object result, Object model, Target target,
                         DataSource dataSource, boolean isFirstResource) {
                     return false;
                 }

                 @Override
                 public final boolean onLoadFailed(@Nullable GlideException exception, Object model,
                         Target target, boolean isFirstResource) {
                     // On failure the error message is shown when Glide provides one, and the
                     // dialog is always dismissed so the screen is not left blocked.
                     Throwable throwable = exception;
                     if (throwable != null) {
                         Toast.makeText(BlingActivity.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                         exception.printStackTrace();
                     }

                     AppHelpers.dismissSafely(progressDialog);
                     return false;
                 }
             }).into(previewTarget);
    }

    /**
     * Any dialog still showing is dismissed before a new one is created, so at most one progress
     * dialog is referenced at a time.
     */
    final void showProgress() {
        AppHelpers.dismissSafely(this.progressDialog);

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("处理中...");
        this.progressDialog.setOnCancelListener(CancelListener.create(this));
        this.progressDialog.show();
    }

    final void updatePreviewImage(boolean showOriginalImage) {
        ImageView imageView;
        Drawable drawable;

        if (showOriginalImage) {
            imageView = this.previewImage;
            drawable = this.originalDrawable;
        } else {
            imageView = this.previewImage;
            // Before any template has loaded, the processed view falls back to the original image.
            drawable = this.processedDrawable == null ? this.originalDrawable : this.processedDrawable;
        }

        imageView.setImageDrawable(drawable);
    }

    final void cancelRequests() {
        subscriptions2.unsubscribeAll();
        // Glide.with rejects a destroyed activity, so the target is cleared only while the
        // activity is still alive.
        if (previewTarget != null && AppHelpers.isNotDestroyed(this)) {
            Glide.with(this).clear(previewTarget);
        }
    }

    /**
     * Routes an observable through subscriptions2, so cancelRequests and onDestroy can unsubscribe
     * it.
     */
    final <T> void subscribe(Observable<T> observable, Action1<? super T> onNext, Action1<Throwable> onError) {
        subscriptions2.subscribe(observable, onNext, onError);
    }
}
