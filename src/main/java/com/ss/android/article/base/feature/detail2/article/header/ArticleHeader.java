/*
 * Builds the block of views that follows an article body on a detail page: an optional abstract,
 * keyword tags, ads, a like/report bar, related news and an admin debug link, all placed in a
 * LinearLayout that the caller supplies. bind() clears that container and rebuilds it from the
 * sections of an ArticleInfo. The abstract, tag, ad-container, like and related-news views are
 * cached in fields and re-added on each bind, while each ad view is newly created. The other
 * public methods (refreshLikes, addRewardUser, pauseAds, updateNightMode, reportImpressions,
 * stopVideo) act only on whatever views the last bind left in the fields, so before the first bind
 * they do little or nothing. reportImpressions turns a visible vertical range into row indices for
 * the related-news read monitor, which bind creates whenever the article group changes.
 */
package com.ss.android.article.base.feature.detail2.article.header;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.action.EventReporter;
import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.facebook.drawee.generic.RoundingParams;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.app.monitor.ItemReadMonitor;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.ArticleWebLink;
import com.ss.android.article.base.feature.detail2.ad.a.AppAdViewHolder;
import com.ss.android.article.base.feature.detail2.ad.view.DetailAdVideoView;
import com.ss.android.article.base.feature.detail2.ad.view.DetailAdView;
import com.ss.android.article.base.feature.detail2.ad.view.LargePicAdView;
import com.ss.android.article.base.feature.detail2.ad.view.MediaAdView;
import com.ss.android.article.base.feature.detail2.ad.view.MediaOpenClickListener;
import com.ss.android.article.base.feature.detail2.ad.view.SmallPicAdView;
import com.ss.android.article.base.feature.detail2.widget.EmotionLayout;
import com.ss.android.article.base.feature.detail2.widget.RelatedNewsItem;
import com.ss.android.article.base.feature.detail2.widget.RelatedNewsLayout;
import com.ss.android.article.base.feature.detail2.widget.ad.AdAppLayout;
import com.ss.android.article.base.feature.detail2.widget.ad.AdBannerLayout;
import com.ss.android.article.base.feature.detail2.widget.ad.AdImageLayout;
import com.ss.android.article.base.feature.detail2.widget.ad.AdMixBannerLayout;
import com.ss.android.article.base.feature.detail2.widget.ad.AdTextLinkLayout;
import com.ss.android.article.base.feature.detail2.widget.tagview.TagLayout;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.update.user.UpdateUser;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.app.ActivityStateful;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.detail.R;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.util.AdUrlHandler;

import im.quar.autolayout.utils.AutoUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a View itself, but a controller that owns the child views it puts in the container and keeps
 * the latest ArticleInfo so later calls and click handlers can reach it.
 */
public final class ArticleHeader {

    /**
     * Serves as the Context for every view created here and as the starting point for browser and
     * ad activities.
     */
    final Activity activity;

    /**
     * Created the first time a "like_and_rewards" section is bound, then reused by later binds,
     * refreshLikes, addRewardUser and updateNightMode.
     */
    public EmotionLayout likeAndRewardView;
    public View           contentsWrapper;
    public View           sofaLayout;

    public TagLayout            tagLayout;
    /**
     * Vertical holder for every ad view. It is created once, then emptied and re-added on each
     * bind that has an "ad" section; reportImpressions and stopVideo also require it to be
     * non-null before they touch the video ad.
     */
    public LinearLayout adContainer;      // 广告

    /**
     * Process-wide AppData instance, read here for the font size index used by the abstract text.
     */
    private final AppData appConfig;
    private LinearLayout container;

    /**
     * Each ad field holds the newest view of its kind from the most recent bind so that theming,
     * pausing and impression code can reach it. When two ad sources pick the same kind (for
     * example appAd and cellAd both with subtype 1), only the later one stays in the field.
     */
    private AdImageLayout        titleAdView;
    private AdMixBannerLayout    appDownloadView;
    private AdAppLayout downloadAdView;
    private DetailAdView adImageView;
    private AdBannerLayout       adTextView;
    private DetailAdVideoView    videoAdView;
    private SmallPicAdView adCardView;
    private LargePicAdView adBannerView;
    private AdTextLinkLayout     adDebugView;
    private MediaAdView adLinkView;

    public RelatedNewsLayout    relatedNewsView;

    /**
     * Scratch buffer for getLocationInWindow in reportImpressions, so the frequent scroll-driven
     * calls can reuse it.
     */
    private int[] location = new int[2];
    /**
     * Presenter for the subtype-0 app download ad. pauseAds refreshes it and updateNightMode
     * re-themes it.
     */
    private AppAdViewHolder adPresenter;
    private TextView abstractView;
    /**
     * Read monitor for the related-news rows. It is replaced only when bind sees a new group id,
     * and while replaced it is unregistered from, and then registered with, the activity's
     * lifecycle when the activity is ActivityStateful.
     */
    private ItemReadMonitor relatedMonitor;
    /**
     * Chooses which layout reportImpressions measures; only 9 is mapped, to relatedNewsView.
     */
    private int monitorType;

    // =========== 数据 ============
    public Article     article;
    public ArticleInfo articleInfo;
    /**
     * Group id passed to bind, sent as the second id in the detail tag-click event.
     */
    long groupId;

    /**
     * The contentsWrapper parameter is a root view, and the field gets its child with id
     * contents_wrapper, so the two are different views. The root must contain sofa_layout with a
     * sofa_text child, because findViewById returns null for a missing id and the cast lookup
     * would then fail.
     */
    public ArticleHeader(Activity activity, LinearLayout container, View contentsWrapper) {
        this.activity = activity;
        this.appConfig = AppData.getInstance();
        this.container = container;

        this.contentsWrapper = contentsWrapper.findViewById(R.id.contents_wrapper);
        this.sofaLayout = contentsWrapper.findViewById(R.id.sofa_layout);
        this.sofaTextView = (TextView) sofaLayout.findViewById(R.id.sofa_text);
    }

    /**
     * The sofa stays as it is only when an ArticleInfo is already bound for the same group. For
     * example, bound groupId 5 and article groupId 5 leave it alone, but article groupId 6 or a
     * null article hides it.
     */
    public void setArticle(Article article) {
        this.article = article;
        if (articleInfo == null || article == null || articleInfo.groupId != article.groupId) {
            sofaLayout.setVisibility(View.GONE);
        }
    }

    public TextView sofaTextView;
    /**
     * Shows or hides the sofa block; GONE also removes its space from the layout.
     */
    public void setSofaVisible(boolean visible) {
        sofaLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContentsVisibility(int visibility) {
        contentsWrapper.setVisibility(visibility);
    }

    /**
     * Works on a local copy of the field, so both checks and both uses see the same object. It
     * re-applies the like view's theme from the view's own nightMode flag and resets the count
     * from likeAndRewards, using 0 when that is absent.
     */
    public void refreshLikes() {
        final ArticleInfo articleInfo = this.articleInfo;
        if (articleInfo != null && likeAndRewardView != null) {
            likeAndRewardView.likeView.applyTheme(likeAndRewardView.likeView.nightMode);
            likeAndRewardView.setLikeNum(articleInfo.likeAndRewards != null ?
                    articleInfo.likeAndRewards.likeCount : 0);
        }
    }

    /**
     * A null articleInfo returns before anything is cleared, so the views from the previous bind
     * stay on screen. articleChanged is true on the first non-null bind or when the group id
     * differs, and only the related-news monitor rebuild depends on it.
     */
    public void bind(ArticleInfo articleInfo, long groupId,
                     View.OnClickListener likeClicker, View.OnClickListener reportClicker) {
        if (articleInfo == null) {
            return;
        }

        final boolean articleChanged =
                (this    .articleInfo == null &&  articleInfo != null) ||
                (this.articleInfo != null &&  articleInfo != null &&
                        this.articleInfo.groupId      !=  articleInfo.groupId);

        this.articleInfo = articleInfo;
        this.groupId = groupId;
        // Detaching every child first lets cached views such as abstractView and tagLayout be
        // added again; addView throws IllegalStateException for a view that already has a parent.
        container.removeAllViews();
        if (!TextUtils.isEmpty(articleInfo.abstractText)) {
            String abstractText = articleInfo.abstractText;
            if (!TextUtils.isEmpty(abstractText)) {
                if (abstractView == null) {
                    abstractView = new TextView(activity);
                    abstractView.setTextColor(activity.getResources().getColor(R.color.ssxinzi3));
                    // The font size is used as an index into FONT_SIZES, so any value outside 0..3
                    // falls back to 0; for example, 5 selects FONT_SIZES[0].
                    int fontSize = appConfig.fontSize;
                    if (fontSize < 0 || fontSize > 3) {
                        fontSize = 0;
                    }
                    abstractView.setTextSize(ApiUrls.FONT_SIZES[fontSize]);
                    // When the multiplier is 0, Android makes the line height equal to the extra
                    // amount, which is 1.5 times the text size; a 16px text size gives 24px lines.
                    abstractView.setLineSpacing(abstractView.getTextSize() * 1.5f, 0);
                    // Styling is done only when the view is created, so a later change to
                    // appConfig.fontSize does not reach an abstractView that already exists.
                    abstractView.setLayoutParams(createTopMarginParams(AutoUtils.scaleValue(60)));
                }
                container.addView(abstractView);
                abstractView.setText(abstractText);
            }
        }
        // Child order follows the iteration order of the sections map. Keys that no case matches
        // are skipped, and each value is cast without a check, so a value of the wrong type throws
        // ClassCastException.
        for (Map.Entry<String, Object> e : articleInfo.sections.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            switch (key) {
                case "labels": {
                    // bindLabels adds the tag layout to the container itself, and only when there
                    // are labels.
                    bindLabels((List<ArticleInfo.Label>) value);
                    break;
                }
                case "ad": {
                    ArticleInfo.AdInfo ad = (ArticleInfo.AdInfo) value;
                    if (ad != null) {
                        // The first ad bind creates the holder with a 60-unit top margin. Later
                        // binds reuse it and drop the ad views left from the previous article.
                        if (adContainer == null) {
                            adContainer = new LinearLayout(activity);
                            adContainer.setOrientation(LinearLayout.VERTICAL);
                            adContainer.setLayoutParams(createTopMarginParams(AutoUtils.scaleValue(60)));
                        } else {
                            adContainer.removeAllViews();
                        }
                        container.addView(adContainer);
                        // This one params object, with an 8dp bottom margin, is shared by every ad
                        // view added in this bind, so changing it would change all of them. The
                        // last ad view gets its own params later to drop the trailing gap.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = (int) DimensUtils.dip2Px(activity, 8f);
                        AppAd appAd = ad.appAd;
                        if (appAd != null && appAd.isValid()) {
                            // An app ad whose package is installed, and which asks to be hidden in
                            // that case, gets no view. Only a "hide" event is logged, carrying its
                            // log_extra.
                            if (AppUtils.isAppInstalled(activity, appAd.packageName) && appAd.hideIfInstalled(activity)) {
                                JSONObject extra = new JSONObject();
                                try {
                                    extra.put("log_extra", appAd.logExtra);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                AdEventLogger.onEvent(activity, "detail_ad",
                                        "hide", appAd.adId, 0, extra, 1);
                            } else {
                                // displaySubtype picks the view: 0 is the app layout driven by
                                // adPresenter, 1 a small picture, 2 a video, 3 a large picture and
                                // 4 the detail ad view. Any other value marks the ad invalid, and
                                // hasAd then ignores it.
                                if (appAd.displaySubtype == 0) {
                                    downloadAdView = new AdAppLayout(activity);
                                    downloadAdView.setLayoutParams(params);
                                    adContainer.addView(downloadAdView);
                                    adPresenter = new AppAdViewHolder(activity);
                                    adPresenter.bindView(downloadAdView);
                                    adPresenter.bind(appAd);
                                } else if (appAd.displaySubtype == 1) {
                                    adCardView = new SmallPicAdView(activity);
                                    adCardView.bindAd(appAd);
                                    adCardView.setLayoutParams(params);
                                    adContainer.addView(adCardView);
                                } else if (appAd.displaySubtype == 2) { // 视频
                                    videoAdView = new DetailAdVideoView(activity);
                                    videoAdView.setArticle(article);
                                    videoAdView.bindAd(appAd);
                                    videoAdView.setLayoutParams(params);
                                    adContainer.addView(videoAdView);
                                } else if (appAd.displaySubtype == 3) {
                                    adBannerView = new LargePicAdView(activity);
                                    adBannerView.bindAd(appAd);
                                    adBannerView.setLayoutParams(params);
                                    adContainer.addView(adBannerView);
                                } else if (appAd.displaySubtype == 4) {
                                    adImageView = new DetailAdView(activity);
                                    adImageView.bindAd(appAd);
                                    adImageView.setLayoutParams(params);
                                    adContainer.addView(adImageView);
                                } else {
                                    appAd.valid = false;
                                }
                                // This line sits after the subtype chain, so the track URLs are
                                // sent on every bind that reaches this branch, including when the
                                // subtype was unknown and the ad was just marked invalid.
                                AdUrlHandler.sendTrackUrls(appAd.trackUrls, activity);
                            }
                        }
                        // The mixed ad's validity and subtype come from ad.mixedAd, but the views
                        // are bound to articleInfo.mixedAdModel. Subtype 3 gets a banner whose
                        // clicks go through onAdAction; 1, 2 and 4 reuse the same view classes as
                        // the app ad.
                        if (ad.mixedAd != null && ad.mixedAd.isValid()) {
                            if (ad.mixedAd.displaySubtype == 3) {
                                appDownloadView = new AdMixBannerLayout(activity);
                                appDownloadView.setLayoutParams(params);
                                adContainer.addView(appDownloadView);
                                appDownloadView.bind(ad.mixedAd);
                                appDownloadView.setImage(ad.mixedAd.imageUrl, ad.mixedAd.imageWidth, ad.mixedAd.imageHeight);
                                appDownloadView.setVisibility(View.VISIBLE);
                                appDownloadView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The listener reads the field when the click happens, not
                                        // when it is created, so after a later bind a click acts
                                        // on the newer article's mixedAdModel.
                                        if (ArticleHeader.this.articleInfo != null) {
                                            onAdAction(activity, ArticleHeader.this.articleInfo.mixedAdModel);
                                        }
                                    }
                                });
                            } else {
                                if (ad.mixedAd.displaySubtype == 1) {
                                    adCardView = new SmallPicAdView(activity);
                                    adCardView.bindAd(articleInfo.mixedAdModel);
                                    adCardView.setLayoutParams(params);
                                    adContainer.addView(adCardView);
                                } else if (ad.mixedAd.displaySubtype == 2) {
                                    videoAdView = new DetailAdVideoView(activity);
                                    videoAdView.setArticle(article);
                                    videoAdView.bindAd(articleInfo.mixedAdModel);
                                    videoAdView.setLayoutParams(params);
                                    adContainer.addView(videoAdView);
                                } else if (ad.mixedAd.displaySubtype == 4) {
                                    adImageView = new DetailAdView(activity);
                                    adImageView.bindAd(articleInfo.mixedAdModel);
                                    adImageView.setLayoutParams(params);
                                    adContainer.addView(adImageView);
                                } else {
                                    ad.mixedAd.valid = false;
                                }
                            }
                        }
                        // Same subtype-to-view mapping as the app ad except that 0 is not handled,
                        // with data taken from articleInfo.cellAdModel; an unknown subtype marks
                        // the cell ad invalid.
                        if (ad.cellAd != null && ad.cellAd.isValid()) {
                            if (ad.cellAd.displaySubtype == 1) {
                                adCardView = new SmallPicAdView(activity);
                                adCardView.bindAd(articleInfo.cellAdModel);
                                adCardView.setLayoutParams(params);
                                adContainer.addView(adCardView);
                            } else if (ad.cellAd.displaySubtype == 2) { // 视频
                                videoAdView = new DetailAdVideoView(activity);
                                videoAdView.setArticle(article);
                                videoAdView.bindAd(articleInfo.cellAdModel);
                                videoAdView.setLayoutParams(params);
                                adContainer.addView(videoAdView);
                            } else if (ad.cellAd.displaySubtype == 3) {
                                adBannerView = new LargePicAdView(activity);
                                adBannerView.bindAd(articleInfo.cellAdModel);
                                adBannerView.setLayoutParams(params);
                                adContainer.addView(adBannerView);
                            } else if (ad.cellAd.displaySubtype == 4) {
                                adImageView = new DetailAdView(activity);
                                adImageView.bindAd(articleInfo.cellAdModel);
                                adImageView.setLayoutParams(params);
                                adContainer.addView(adImageView);
                            } else {
                                ad.cellAd.valid = false;
                            }
                        }
                        // The image ad shows an image and a title, and a click is sent to
                        // onAdAction with imageAdModel.
                        if (ad.imageAd != null && ad.imageAd.isValid()) {
                            titleAdView = new AdImageLayout(activity);
                            titleAdView.setLayoutParams(params);
                            adContainer.addView(titleAdView);
                            titleAdView.setImage(ad.imageAd.image, ad.imageAd.imageWidth, ad.imageAd.imageHeight);
                            titleAdView.setText(ad.imageAd.title);
                            titleAdView.setVisibility(View.VISIBLE);
                            titleAdView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ArticleHeader.this.articleInfo != null) {
                                        onAdAction(activity, ArticleHeader.this.articleInfo.imageAdModel);
                                    }
                                }
                            });
                        }
                        // The banner ad shows an image, title, description and label, and a click
                        // is sent to onAdAction with bannerAdModel.
                        if (ad.bannerAd != null && ad.bannerAd.isValid()) {
                            adTextView = new AdBannerLayout(activity);
                            adTextView.setLayoutParams(params);
                            adContainer.addView(adTextView);
                            adTextView.setImage(ad.bannerAd.image, ad.bannerAd.imageWidth, ad.bannerAd.imageHeight);
                            adTextView.setTitleText(ad.bannerAd.title);
                            adTextView.setDescText(ad.bannerAd.description);
                            adTextView.setLabelText(ad.bannerAd.label);
                            adTextView.setVisibility(View.VISIBLE);
                            adTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ArticleHeader.this.articleInfo != null) {
                                        onAdAction(activity, ArticleHeader.this.articleInfo.bannerAdModel);
                                    }
                                }
                            });
                        }
                        // Validity is checked on ad.mediaAd, while all shown data comes from
                        // mediaAdModel on the ArticleInfo bound above.
                        if (ad.mediaAd != null && ad.mediaAd.isValid()) {
                            adLinkView = new MediaAdView(activity);
                            adLinkView.setLayoutParams(params);
                            MediaAdView mediaAdView = adLinkView;
                            ArticleInfo currentInfo = this.articleInfo;
                            mediaAdView.picView.setUrl(currentInfo.mediaAdModel.imageUrl);
                            // The width is cast to float before the division, so 3 by 2 gives 1.5
                            // rather than integer 1; 690 by 388 gives about 1.78.
                            mediaAdView.picView.setAspectRatio(
                                    (float) currentInfo.mediaAdModel.imageWidth / currentInfo.mediaAdModel.imageHeight);
                            mediaAdView.titleView.setText(currentInfo.mediaAdModel.title);
                            mediaAdView.contentView.setText(currentInfo.mediaAdModel.description);
                            try {
                                // The media ad's extra log data holds log_extra and item_id, plus
                                // media_id when the article has pgcInfo.
                                mediaAdView.logExtra = new JSONObject();
                                mediaAdView.logExtra.put("log_extra", currentInfo.mediaAdModel.logExtra);
                                mediaAdView.logExtra.put("item_id", currentInfo.itemId);
                                if (currentInfo.pgcInfo != null) {
                                    mediaAdView.logExtra.put("media_id", currentInfo.pgcInfo.mediaId);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // The listener keeps the ArticleInfo from this bind, unlike the other
                            // ad click handlers, which read the field when clicked.
                            mediaAdView.setOnClickListener(new MediaOpenClickListener(mediaAdView, currentInfo));
                            adLinkView.setVisibility(View.VISIBLE);
                            // This view is filled in before it is added, while the other ad views
                            // are added first and filled in afterwards; either order puts it last
                            // among the ads.
                            adContainer.addView(adLinkView);
                        }
                        // The last ad view gets new params with no bottom margin, so no 8dp gap is
                        // left under the final ad.
                        if (adContainer != null && adContainer.getChildCount() > 0) {
                            adContainer.getChildAt(adContainer.getChildCount() - 1)
                                    .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                    break;
                }
                case "like_and_rewards": {
                    // The section value must be non-null, because its liked flag and count are
                    // read without a check.
                    ArticleInfo.LikeAndRewards lnrInfo = (ArticleInfo.LikeAndRewards) value;
                    if (likeAndRewardView == null) {
                        likeAndRewardView = new EmotionLayout(activity);
                        likeAndRewardView.setLayoutParams(createTopMarginParams(AutoUtils.scaleValue(60)));
                    }
                    container.addView(likeAndRewardView);
                    // Each bind hides the admire button, sets its count to zero, clears the reward
                    // avatars and replaces both click listeners, so nothing from the previous
                    // article remains.
                    likeAndRewardView.setAdmireButtonVisible(false);
                    likeAndRewardView.setAdmireNum(0);
                    likeAndRewardView.setRewardUserAvatars(Collections.<UpdateUser> emptyList());
                    likeAndRewardView.setOnLikeClickListener(likeClicker);
                    likeAndRewardView.setOnReportClickListener(reportClicker);
                    likeAndRewardView.setLiked(lnrInfo.liked);
                    likeAndRewardView.setLikeNum(lnrInfo.likeCount);
                    break;
                }
                case "related_news": {
                    final List<ArticleInfo.RelatedNews> relatedArticles =
                            (List<ArticleInfo.RelatedNews>) value;
                    // An empty list adds nothing. The container was already cleared, so no
                    // related-news block remains from the previous article.
                    if (relatedArticles.isEmpty()) {
                        break;
                    }

                    // Binding the same group again keeps the existing monitor and whatever state
                    // it has; only a new group gets a fresh monitor.
                    if (articleChanged) {
                        final int relatedArticleCount = relatedArticles.size();
                        if ((relatedArticleCount > 0) && (this.articleInfo != null)) {
                            // The old monitor is released and unregistered from the activity
                            // lifecycle before the field is replaced.
                            if (relatedMonitor != null) {
                                relatedMonitor.release();
                                if (activity instanceof ActivityStateful) {
                                    ((ActivityStateful) activity).unregisterLifeCycleMonitor(relatedMonitor);
                                }
                            }

                            // The monitor key is built by AppHelpers.itemKey from the group id,
                            // the item id and a null third argument.
                            final String monitorGroupId = AppHelpers.itemKey(this.articleInfo.groupId,
                                    this.articleInfo.itemId, (String) null);

                            monitorType = 9; // 相关新闻
                            relatedMonitor = new ItemReadMonitor(monitorGroupId, 9) {
                                @Override
                                protected String getImpressionId(int position) {
                                    String impressionId = "";
                                    try {
                                        impressionId = relatedArticles.get(position).impressionId;
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                    if (AppHelpers.isEmpty(impressionId)) {
                                        EventReporter.reportEvent("monitor_related_read", "impression_id_is_null");
                                    }
                                    return impressionId;
                                }
                            };

                            if (activity instanceof ActivityStateful) {
                                ((ActivityStateful) activity).registerLifeCycleMonitor(relatedMonitor);
                            }
                            // The monitor is started with the number of related articles, so its
                            // positions match the list indices read by getImpressionId.
                            relatedMonitor.init(relatedArticleCount, 37);
                        }
                    }
                    if (relatedNewsView == null) {
                        relatedNewsView = new RelatedNewsLayout(activity);
                        relatedNewsView.setLayoutParams(createTopMarginParams(AutoUtils.scaleValue(60)));
                    } else {
                        relatedNewsView.removeAllViews();
                    }
                    container.addView(relatedNewsView);
                    // Falls back to group id 0 when setArticle has not provided an article.
                    relatedNewsView.bindNews(relatedArticles, article != null ? article.groupId : 0);
                    break;
                }
                // A new link view is created on every bind. An http URL opens in the in-app
                // BrowserActivity with webTitle as its title; any other URL goes to ACTION_VIEW,
                // and an ActivityNotFoundException is swallowed when nothing can handle it.
                case "admin_debug": {
                    final ArticleWebLink adDebugLink = (ArticleWebLink) value;
                    if (adDebugLink != null) {
                        adDebugView = new AdTextLinkLayout(activity);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = (int) DimensUtils.dip2Px(activity, 8f);
                        // The margin is 8dp above and below, unlike the other blocks, which use a
                        // scaled 60-unit top margin.
                        params.topMargin = (int) DimensUtils.dip2Px(activity, 8f);
                        adDebugView.setLayoutParams(params);
                        container.addView(adDebugView);
                        adDebugView.setTitleText(adDebugLink.title);
                        adDebugView.setVisibility(View.VISIBLE);
                        adDebugView.setTitleOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ErrorCodeResolver.isHttpUrl(adDebugLink.webUrl)) {
                                    final Intent intent = new Intent(activity, BrowserActivity.class);
                                    intent.putExtra("title", adDebugLink.webTitle);
                                    intent.setData(Uri.parse(adDebugLink.webUrl));
                                    activity.startActivity(intent);
                                } else {
                                    Uri uri = Uri.parse(adDebugLink.webUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                }
                            }
                        });
                    }
                    break;
                }
            }
        }
        // The first child gets new params with a 44-unit top margin. This replaces its whole
        // params, so an abstract that normally has 60 gets 44, and a debug link that comes first
        // loses its bottom margin.
        if (container.getChildCount() > 0) {
            container.getChildAt(0).setLayoutParams(createTopMarginParams(AutoUtils.scaleValue(44)));
        }
    }

    /**
     * Clearing always happens, but the layout is added again only when there are labels. Tags are
     * added while their combined width plus spacing stays within maxWidth. For example, with
     * maxWidth 1000 and three 300px tags with 12px spacing, the running width is 300, 612 and then
     * 924; a fourth tag would reach 1236, so the loop stops before it.
     */
    private void bindLabels(final List<ArticleInfo.Label> labels) {
        if (tagLayout != null) {
            tagLayout.removeAllViews();
        }
        if (labels != null && !labels.isEmpty()) {
            final int tagSpace = AutoUtils.scaleValue(12);
            // Shifting left by one doubles the padding, so the screen width loses the padding on
            // both sides.
            final int maxWidth = DimensUtils.getScreenWidth(activity) - (activity.getResources()
                    .getDimensionPixelSize(R.dimen.detail_ad_layout_padding) << 1);
            if (tagLayout == null) {
                tagLayout = new TagLayout(activity);
                tagLayout.setHorizontalSpacing(tagSpace);
                tagLayout.setVerticalSpacing(tagSpace);
                tagLayout.setLayoutParams(createTopMarginParams(AutoUtils.scaleValue(60)));
            }
            container.addView(tagLayout);

            int curWidth = 0;
            for (int i = 0, size = labels.size(); i < size; i++) {
                final ArticleInfo.Label label = labels.get(i);
                final int position = i + 1; // 从1开始
                View itemView = TagLayout.createTagView(activity, label.word);
                // MeasureSpec.UNSPECIFIED used as a whole spec means size 0 in unspecified mode,
                // so the tag reports its natural width.
                itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                curWidth += itemView.getMeasuredWidth();
                if (i > 0) {
                    curWidth += tagSpace;
                }
                // The loop stops at the first tag that would overflow, and no later tag is tried
                // even if it is narrower.
                if (curWidth > maxWidth) {
                    break;
                }

                tagLayout.addTag(itemView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The handler reads the articleInfo and groupId fields when clicked, so it
                        // uses the newest bind's values. Articles of type 101 log to "talk_detail"
                        // with 0 as the second id; other articles log to "detail" only when their
                        // group id is non-zero. label.openUrl is opened in every case.
                        final JSONObject extraObject = new JSONObject();
                        try {
                            extraObject.put("item_id", articleInfo.itemId);
                            extraObject.put("position", position);
                            extraObject.put("keyword", label.word);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (articleInfo != null && articleInfo.articleType == 101) {
                            EventLogger.onEvent(activity, "talk_detail",
                                    "concern_words_click", articleInfo.groupId, 0, extraObject);
                        } else if (articleInfo != null && articleInfo.groupId != 0) {
                            EventLogger.onEvent(activity, "detail",
                                    "concern_words_click", articleInfo.groupId, groupId, extraObject);
                        }

                        AdUrlHandler.openUrl(activity, label.openUrl);
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless the like view exists and its admire button is visible. The admire count
     * always goes up by one; an avatar is added only while the new avatar count stays below a cap
     * that depends on screen density and on whether the count has passed 999. For example, at 480
     * dpi a count going from 999 to 1000 gives a cap of 8, so with 7 avatars already shown the new
     * total of 8 adds no avatar, but the count still becomes 1000.
     */
    public void addRewardUser(UpdateUser user) {
        if (likeAndRewardView != null && likeAndRewardView.admireView.getVisibility() == View.VISIBLE) {
            final int newAdmireNum = likeAndRewardView.getAdmireNum() + 1;
            final int newAvatarCount = likeAndRewardView.getAvatarCount() + 1;
            final int maxAvatarCount;
            final boolean isLowDpi = activity.getResources().getDisplayMetrics().densityDpi < 320;
            if (newAdmireNum > 999) {
                maxAvatarCount = isLowDpi ? 6 : 8;
            } else {
                maxAvatarCount = isLowDpi ? 7 : 9;
            }
            likeAndRewardView.setAdmireNum(newAdmireNum);
            if (newAvatarCount < maxAvatarCount) { // 超过最大数，不显示头像
                EmotionLayout emotionLayout = likeAndRewardView;
                // The avatar counter is raised together with adding the view, so that
                // getAvatarCount matches what is on screen for the next call.
                emotionLayout.avatarCount++;
                emotionLayout.avatarContainer.addView(emotionLayout.createRewardAvatar(user));
                if (emotionLayout.avatarsLayout.getVisibility() != View.VISIBLE) {
                    emotionLayout.avatarsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Full-width, wrap-height params with only a top margin. A new object is made on each call, so
     * views never share these params.
     */
    private static LinearLayout.LayoutParams createTopMarginParams(int topMargin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        return lp;
    }

    /**
     * Reads articleInfo.adInfo directly rather than the sections map. An app ad counts only when
     * its package is not installed, and any one valid ad of the listed kinds makes the result
     * true.
     */
    public boolean hasAd() {
        if (articleInfo != null && articleInfo.adInfo != null) {
            final ArticleInfo.AdInfo adShareInfo = articleInfo.adInfo;
            if ((adShareInfo.bannerAd != null && adShareInfo.bannerAd.isValid()) ||
                (adShareInfo.mixedAd != null && adShareInfo.mixedAd.isValid()) ||
                (adShareInfo.imageAd != null && adShareInfo.imageAd.isValid()) ||
                (adShareInfo.cellAd != null && adShareInfo.cellAd.isValid()) ||
                (adShareInfo.mediaAd != null && adShareInfo.mediaAd.isValid()) ||
                (adShareInfo.appAd != null && adShareInfo.appAd.isValid()
                        && !AppUtils.isAppInstalled(activity, adShareInfo.appAd.packageName)) ||
                (adShareInfo.extraAd != null && adShareInfo.extraAd.isValid())
                ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only when ad info is bound. It refreshes the download state of the app, large-picture,
     * small-picture and detail ad views, and pauses the video ad if it has a controller.
     */
    public void pauseAds() {
        if (articleInfo != null && articleInfo.adInfo != null) {
            if (articleInfo.appAdModel != null && articleInfo.appAdModel.isValid() && adPresenter != null) {
                adPresenter.refreshContent();
            }
            if (videoAdView != null) {
                if (videoAdView.videoController != null) {
                    videoAdView.videoController.pauseVideo();
                }
            }
            if (adBannerView != null) {
                adBannerView.refreshDownload();
            }
            if (adCardView != null) {
                adCardView.refreshDownload();
            }
            if (adImageView != null) {
                adImageView.refreshDownload();
            }
        }
    }

    public void updateNightMode() {
        // The global night-mode flag is read once and passed to every view below that takes it.
        final boolean nightModeToggled = (AppData.isNightModeToggled());
        if (abstractView != null) {
            abstractView.setTextColor(activity.getResources().getColor(R.color.ssxinzi2));
        }
        if (tagLayout != null) {
            tagLayout.refreshTheme();
        }

        if (likeAndRewardView != null) {
            EmotionLayout emotionLayout = likeAndRewardView;
            emotionLayout.divider.setBackgroundColor(emotionLayout.getResources().getColor(R.color.ssxinxian1));
            emotionLayout.admireView.setTextColor(emotionLayout.getResources().getColorStateList(R.color.ssxinzi14));
            emotionLayout.admireView.setCompoundDrawablesWithIntrinsicBounds(
                    emotionLayout.getResources().getDrawable(R.drawable.details_admire_icon), null, null, null);
            emotionLayout.likeView.applyTheme(nightModeToggled);
            emotionLayout.reportView.setTextColor(emotionLayout.getResources().getColorStateList(R.color.ssxinzi14_selector));
            emotionLayout.admireCountView.setTextColor(emotionLayout.getResources().getColor(R.color.ssxinzi14_selector));
            // Each reward avatar gets its rounding border color and a 0.5dp border width again,
            // and its night-mode image state. The verified mark is switched to the themed
            // drawable, and avatars without these children are skipped.
            int avatarChildCount = emotionLayout.avatarContainer.getChildCount();
            if (avatarChildCount > 0) {
                for (int i = 0; i < avatarChildCount; i++) {
                    View avatarItem = emotionLayout.avatarContainer.getChildAt(i);
                    NightModeAsyncImageView avatarView = (NightModeAsyncImageView) avatarItem.findViewById(R.id.avatar);
                    if (avatarView != null) {
                        RoundingParams roundingParams = avatarView.getHierarchy().getRoundingParams();
                        roundingParams.setBorder(emotionLayout.getResources().getColor(R.color.ssxinxian12),
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F,
                                        emotionLayout.getResources().getDisplayMetrics()));
                        avatarView.getHierarchy().setRoundingParams(roundingParams);
                        avatarView.updateNightMode(nightModeToggled);
                    }
                    ImageView markView = (ImageView) avatarItem.findViewById(R.id.mark_v);
                    if (markView != null) {
                        markView.setImageResource(AppHelpers.themedRes(R.drawable.all_newv_small));
                    }
                }
            }
        }

        // The background is switched to the themed drawable, and each row is re-themed through its
        // RelatedNewsItem tag. Every child must carry such a tag, or the cast fails.
        if (relatedNewsView != null) {
            RelatedNewsLayout relatedLayout = relatedNewsView;
            AppData.getInstance();
            AppData.isNightModeToggled();
            relatedLayout.setBackgroundResource(AppHelpers.themedRes(R.drawable.new_bg_detail_action));
            int relatedChildCount = relatedLayout.getChildCount();
            for (int i = 0; i < relatedChildCount; i++) {
                ((RelatedNewsItem) relatedLayout.getChildAt(i).getTag()).refreshTheme();
            }
        }

        // Each remaining ad view is re-themed only if bind created it; the debug link view takes
        // no flag.
        if (downloadAdView != null) {
            downloadAdView.applyNightMode(nightModeToggled);
        }
        if (adPresenter != null) {
            adPresenter.applyTheme();
        }
        if (appDownloadView != null) {
            appDownloadView.applyNightMode(nightModeToggled);
        }

        if (videoAdView != null) {
            videoAdView.applyNightMode(nightModeToggled);
        }

        if (adCardView != null) {
            adCardView.applyNightMode(nightModeToggled);
        }

        if (adBannerView != null) {
            adBannerView.applyNightMode(nightModeToggled);
        }

        if (titleAdView != null) {
            titleAdView.applyNightMode(nightModeToggled);
        }

        if (adTextView != null) {
            adTextView.applyNightMode(nightModeToggled);
        }

        if (adDebugView != null) {
            adDebugView.applyNightMode();
        }

        if (adLinkView != null) {
            adLinkView.applyNightMode(nightModeToggled);
        }

        if (adImageView != null) {
            adImageView.applyNightMode(nightModeToggled);
        }
    }

    /*============================广告事件统一上报处理============================*/
    protected void onAdAction(Context context, AdModel ad) {
        // Type 1 hands every download and open field to AdClickHandler.handleAdClick under the
        // "detail_ad" tag. Type 2 opens the ad's URL with a ClickAction that logs a "detail_ad"
        // click. Null ads and other types are ignored.
        if (ad != null) {
            if (ad.type == 1) {
                AdClickHandler.handleAdClick(context, ad.openUrl, ad.packageName, ad.downloadUrl, ad.webUrl, ad.adId,
                        ad.appName, "detail_ad", null, "download_confirm", ad.appName, "", ad.buttonText, ad.logExtra);
            } else if (ad.type == 2) {
                AdClickHandler.ClickAction action = new AdClickHandler.ClickAction(activity, "detail_ad", "click", ad.adId, ad.logExtra);
                AdClickHandler.openUrl(context, ad.openUrl, ad.webUrl, ad.webTitle, ad.orientation, action);
            }
        }
    }

    /**
     * impression holds the top and bottom of the visible area, in the window coordinates that
     * getLocationInWindow also uses. The video ad is released once it is entirely above or below
     * the screen; for example, a view at y -500 with height 400 ends at -100, which is below 0, so
     * it is released.
     */
    public void reportImpressions(int[] impression) {
        if (videoAdView != null && adContainer != null) {
            int[] location = new int[2];
            videoAdView.getLocationOnScreen(location);
            int point1 = location[1];
            int point2 = point1 + videoAdView.getMeasuredHeight();
            if (point2 < 0 || point1 > activity.getResources().getDisplayMetrics().heightPixels) {
                videoAdView.releaseVideo();
            }
        }

        if (relatedMonitor == null || impression == null) { // 还没有初始化
            return;
        }

        // monitorType 9 is the only value mapped to a layout; any other value returns before the
        // monitor is updated.
        ViewGroup monitorLayout = null;
        switch (monitorType) {
            case 9: monitorLayout = relatedNewsView; break;
            default: break;
        }

        if (monitorLayout == null) {
            return;
        }

        final int relatedLayoutChildCount = monitorLayout.getChildCount();
        if (relatedLayoutChildCount <= 0) {
            return;
        }

        int beginIndex = -1;
        int endIndex = -1;
        // Every row is assumed to be as tall as the first child, and endPoint is the bottom of the
        // last row. With rows starting at 1000, height 200 and 5 rows, endPoint is 2000. The
        // visible range [1100, 1500] gives begin 100/200 = 0 and end 500/200 = 2, so rows 0 to 2.
        if (monitorLayout.getVisibility() == View.VISIBLE && impression[1] > impression[0]) {
            final View beginView = monitorLayout.getChildAt(0);
            final View endView = monitorLayout.getChildAt(relatedLayoutChildCount - 1);

            final int itemHeight = beginView.getHeight();
            // A first row that has not been laid out yet (height 0) would make the index division
            // meaningless, so the method returns without updating the monitor.
            if (itemHeight <= 0) {
                return;
            }

            beginView.getLocationInWindow(location);
            final int beginPoint = location[1];

            endView.getLocationInWindow(location);
            final int endPoint = location[1] + itemHeight;


            if (beginPoint <= impression[1] && endPoint >= impression[0]) {

                if (beginPoint < impression[0]) {
                    beginIndex = (impression[0] - beginPoint) / itemHeight;
                } else {
                    beginIndex = 0;
                }

                if (endPoint < impression[1]) {
                    endIndex = relatedLayoutChildCount - 1;
                } else {
                    endIndex = (impression[1] - beginPoint) / itemHeight;
                    // An exact multiple means the visible bottom sits on the top edge of the next
                    // row, so that row is excluded. With the same rows and a bottom of 1400,
                    // 400/200 = 2 becomes 1.
                    if ((impression[1] - beginPoint) % itemHeight == 0) {
                        --endIndex;
                    }

                    // Keeps the end index within the real children even if the rows are shorter
                    // than the first one.
                    endIndex = Math.min(endIndex, relatedLayoutChildCount - 1);
                }
            }
        }

        // When the layout is hidden, the range is empty, or it misses the rows, -1 and -1 are
        // passed, so the monitor gets an explicit empty range.
        relatedMonitor.updateVisibleRange(beginIndex, endIndex);
    }

    public void stopVideo() {
        // Releases the video ad only when the video view and the ad holder both exist; before any
        // ad bind this does nothing.
        if (videoAdView != null && adContainer != null) {
            videoAdView.releaseVideo();
        }
    }
}
