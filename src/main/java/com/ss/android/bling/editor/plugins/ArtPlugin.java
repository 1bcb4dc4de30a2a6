/*
 * An image-editor plugin that lets the user pick an art template for the current media, shows the
 * processed result, and writes it out on confirm. createView builds the panel and turns
 * deduplicated thumbnail clicks into template selection. selectTemplate either fetches a JSON
 * template through the plugin's own subscription group or loads a rendered image with Glide, whose
 * result reaches applyDrawable, which shows it and enables confirm. markDirty closes the panel by
 * playing the hide animation, cancelling pending template work and clearing the Glide target. The
 * animating flag keeps these steps from overlapping an animation.
 */
package com.ss.android.bling.editor.plugins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.ss.android.bling.R;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.bling.MediaBlingTask;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.ui.widget.IconView;
import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.MediaInfo;

import java.util.List;
import java.util.Map;

import rx.Observable;

public class ArtPlugin extends BasePlugin2 {
    /**
     * Holds the subscriptions made through subscribeTo, so markDirty can cancel all pending
     * template fetches in one call.
     */
    private final solid.rx.EventConnector subscriptions3 = new solid.rx.EventConnector();
    @BindView(R.id.cancel_btn)
    IconView cancelBtn;
    @BindView(R.id.confirm_btn)
    TextView confirmBtn;
    @BindView(R.id.modify_detail_bar)
    LinearLayout detailBar;
    @BindView(R.id.editor_preview)
    ImageView editorPreview;
    @BindView(R.id.rv_art)
    public RecyclerView recyclerView;
    boolean ready;
    public NTemplateResponse.Template selectedTemplate;
    /**
     * Set by the Glide listener in ArtPlugin$1 when its load completes.
     */
    Drawable previewDrawable;
    Map<String, List<NTemplateResponse.Template>> templatesByKey;
    ProgressDialog progressDialog;
    /**
     * Kept so markDirty can cancel the image load for the last non-JSON template selected; it is
     * replaced on each such selection.
     */
    private com.bumptech.glide.request.target.SimpleTarget<Drawable> drawableTarget;
    public MediaInfo mediaInfo;
    @BindView(R.id.iv_content)
    public ImageView ivContent;
    /**
     * Result currently shown; confirm refuses to save while it is null.
     */
    private Drawable currentDrawable;
    public NTemplateResponse.Template currentTemplate = null;
    /**
     * Set when any editor animation starts, but reset only when a show animation ends. After a
     * hide, markDirty therefore stays a no-op until the editor is shown again.
     */
    private boolean animating;
    public MediaBlingTask templateManager;
    public TemplateAdapter adapter;

    public ArtPlugin(PluginListener listener) {
        super(listener);
    }

    public final void createView(LayoutInflater inflater, ViewGroup container) {
        this.inflateLayout(inflater, container,
                R.layout.editor_art_plugin, R.id.art_plugin);
        ButterKnife.bind(this, rootView);
        // Starts invisible; the root becomes visible only when a show animation from animateEditor
        // ends.
        setRootVisibility(View.INVISIBLE);
        cancelBtn.setOnClickListener(ArtFinishClickListener.create(this));
        // Nothing can be saved until applyDrawable has shown a result.
        confirmBtn.setEnabled(false);
        confirmBtn.setOnClickListener(ArtCancelClickListener.create(this));
        adapter = new TemplateAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // distinctUntilChanged drops consecutive equal emissions, so a repeated click on the same
        // item does not trigger another selection.
        adapter.thumbClicks.distinctUntilChanged().subscribe(new ArtTemplateSelectAction(this));
    }

    final void onCancel() {
        markDirty();
    }

    final void confirm() {
        // Skips saving while confirm is disabled or before any result drawable exists.
        if (!confirmBtn.isEnabled() || currentDrawable == null) return;
        subscribeWithError(
                templateManager.writeTemplateImage(selectedTemplate, currentDrawable),
                new SaveSuccessAction(this),
                new SaveFailureAction(this)
        );
    }

    @Override
    public final void onBitmapChanged(Bitmap bitmap) {
        editorPreview.setImageBitmap(bitmap);
    }

    public final void fetchTemplates() {
        // This runs in two stages: the upload result feeds createBling, which runs on the
        // computation scheduler, is mapped to the template list and is delivered on the main
        // thread to TemplateListHandler.
        subscribeWithError(
                templateManager.upload(),
                response -> subscribeWithError(
                        templateManager.createBling(response)
                                .subscribeOn(rx.schedulers.Schedulers.computation())
                                .map(TemplateResponseMapper.getInstance())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()),
                        new TemplateListHandler(this),
                        new ErrorToastHandler(this)
                ),
                new ProgressErrorHandler(this)
        );
        // The dialog opens once the requests are under way and is closed by applyDrawable or by
        // the image-load failure path.
        showProgress();
    }

    public final void showProgress() {
        // Any earlier dialog is dismissed first, so repeated calls leave only one progress dialog
        // open.
        AppHelpers.dismissSafely(progressDialog);
        progressDialog = new ProgressDialog(rootView.getContext());
        progressDialog.setMessage("处理中...");
        progressDialog.setOnCancelListener(CancelListener.create(this));
        progressDialog.show();
    }

    final void onClose() {
        markDirty();
    }

    @Override
    public final void onActionChanged(EditorAction action) {
    }

    @Override
    public final void markDirty() {
        // Ignored while an animation is running, so a second close cannot restart the hide
        // sequence midway.
        if (!animating) {
            super.markDirty();
            animateEditor(false);
            // Cancels pending fetchTemplate subscriptions so their results no longer reach this
            // closed panel.
            subscriptions3.unsubscribeAll();
            if (drawableTarget != null) {
                // Also stops any Glide image load, so its target no longer calls applyDrawable.
                Glide.with(rootView.getContext()).clear(drawableTarget);
            }
        }
    }

    final void loadTemplate(NTemplateResponse.Template template) {
        // Goes through subscribeTo so that markDirty can cancel this fetch.
        subscribeTo(templateManager.fetchTemplate(template.id),
                new CoverSpecAction(this), new ArtLoadErrorAction(this));
    }

    final void applyDrawable(Drawable resource) {
        this.currentDrawable = resource;
        // A null drawable falls back to showing the original media from its uri.
        if (resource == null) {
            Glide.with(rootView.getContext())
                    .load(mediaInfo.uri)
                    .into(ivContent);
        } else {
            this.ivContent.setImageDrawable(resource);
        }
        AppHelpers.dismissSafely(progressDialog);
        if (selectedTemplate != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(templateManager.md5).append(" ");
            sb.append("id = ").append(selectedTemplate.id).append(" ");
            sb.append("api time = ").append(templateManager.elapsed).append(" ");
            sb.append("download time = ").append(templateManager.getLoadTime()).append(" ");
            sb.append("processing time = ").append(templateManager.getWriteTime());
        }
        // Confirm is enabled only now, because currentDrawable has been set.
        confirmBtn.setEnabled(true);
    }

    final void selectTemplate(NTemplateResponse.Template template) {
        DebugLog.logError(template.id);
        // JSON templates are fetched as data; other templates are images loaded from a URL built
        // from their id.
        if (template.isJson()) {
            loadTemplate(template);
        } else {
            String src = template.id;
            drawableTarget = new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                @Override
                public final void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    Drawable drawable = resource;
                    applyDrawable(drawable);
                }
            };
            Glide.with(rootView.getContext())
                    .load(Uri.parse(templateManager.buildTemplateUrl(src)))
                    .apply(MiscHelpers.uncachedOptions().clone().override(mediaInfo.width, mediaInfo.height))
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                               @Override
                               public final boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                   // False lets Glide hand the resource to drawableTarget, which
                                   // passes it to applyDrawable.
                                   return false;
                               }

                               @Override
                               public final boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                   if (e != null) {
                                       Toast.makeText(rootView.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                       e.printStackTrace();
                                   }
                                   AppHelpers.dismissSafely(progressDialog);
                                   // The dialog is closed here because applyDrawable will not run
                                   // on failure; returning false still lets Glide report the
                                   // failure to the target.
                                   return false;
                               }
                           }
                    )
                    .into(drawableTarget);
        }
    }

    final <T> void subscribeTo(Observable<T> observable, rx.functions.Action1<? super T> onNext, rx.functions.Action1<Throwable> onError) {
        subscriptions3.subscribe(observable, onNext, onError);
    }

    public final void animateEditor(final boolean show) {
        int detailBarHeight = detailBar.getHeight();
        // An unlaid-out bar reports height 0, so it is measured unconstrained to get the slide
        // distance.
        if (detailBarHeight == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            detailBar.measure(widthSpec, heightSpec);
            detailBarHeight = detailBar.getMeasuredHeight();
        }
        Rect fromRect = new Rect();
        Rect toRect = new Rect();
        Point originPoint = new Point();
        Point minPoint = new Point();
        rootView.getGlobalVisibleRect(toRect, originPoint);
        // Both rects are moved into root-relative coordinates, so the preview's X and Y are
        // animated in the same space.
        fromRect.offset(-originPoint.x, -originPoint.y);
        toRect.offset(-originPoint.x, -originPoint.y);

        float scale;
        // Scales toRect to match fromRect on one side and overflow on the other, centred. For
        // example, toRect 1000x2000 against fromRect 500x500 takes the else branch: scale is 0.5,
        // and dy = (2000 * 0.5 - 500) / 2 = 250 moves the top up by 250.
        if ((float) toRect.width() / toRect.height() > (float) fromRect.width() / fromRect.height()) {
            scale = (float) fromRect.height() / toRect.height();
            float ddx = (toRect.width() * scale - fromRect.width()) / 2.0F;
            fromRect.left = (int) (fromRect.left - ddx);
        } else {
            scale = (float) fromRect.width() / toRect.width();
            float dy = (toRect.height() * scale - fromRect.height()) / 2.0F;
            fromRect.top = (int) (fromRect.top - dy);
        }

        // A top-left pivot makes scaling grow from the animated X and Y, so the rect corners line
        // up.
        editorPreview.setPivotX(0.0F);
        editorPreview.setPivotY(0.0F);
        editorPreview.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        if (show) {
            detailBar.setVisibility(View.VISIBLE);
            // Show: the bar slides up from its full height while the preview moves to the computed
            // rect and scales.
            set.play(ObjectAnimator.ofFloat(detailBar, "translationY", detailBarHeight, 0.0F))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.X, fromRect.left))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.Y, fromRect.top))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_X, scale))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_Y, scale));
        } else {
            // Hide reverses this, returning the preview to toRect at scale 1 while the bar slides
            // down.
            set.play(ObjectAnimator.ofFloat(detailBar, "translationY", 0.0F, detailBarHeight))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.X, fromRect.left, toRect.left))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.Y, fromRect.top, toRect.top))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_X, scale, 1.0F))
                    .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_Y, scale, 1.0F));
        }

        set.setDuration(150L);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                if (show) {
                    // Show finishes by swapping the preview for the real panel and clearing
                    // animating.
                    editorPreview.setVisibility(View.GONE);
                    setRootVisibility(View.VISIBLE);
                    animating = false;
                } else {
                    detailBar.setVisibility(View.GONE);
                    setRootVisibility(View.GONE);
                    // Hide finishes by reporting any pending save and requesting a refresh;
                    // animating stays set.
                    notifySaveIfDirty();
                    requestRefresh();
                }

            }
        });
        set.start();
        // Blocks markDirty from re-entering while this animation plays.
        animating = true;
    }
}
