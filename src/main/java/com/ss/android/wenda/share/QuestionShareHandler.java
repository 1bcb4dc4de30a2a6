/*
 * Reacts to a share-dialog item by logging an event and sending the question's share data to
 * WeChat Moments, a WeChat chat or QQ, or by handing the question to CopyShareHandler. The caller
 * must set the public shareData, and optionally extras, before the dialog fires; while shareData
 * is null, no item does anything. Target URLs get tracking query parameters from buildShareUrl. An
 * empty title falls back to the app name, and an empty image falls back to a fixed default image.
 */
package com.ss.android.wenda.share;

import android.app.Activity;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.common.model.ShareData;
import com.ss.android.article.common.share.base.ShareEventReporter;
import com.ss.android.article.common.share.tracking.ShareContent;
import com.ss.android.article.common.share.handlers.CopyShareHandler;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.handler.ShareBuilder;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareImageBean;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.ugc.R;
import com.ss.android.wenda.model.Question;

import org.json.JSONObject;

public final class QuestionShareHandler implements ShareActionListener {

    private Activity activity;
    private String source;
    private Question question;
    /**
     * Set by the caller after construction. Every share path reads it, and it is checked for null
     * only once, at the top of onShareAction.
     */
    public ShareData shareData;
    public JSONObject extras;

    public QuestionShareHandler(Activity activity, String source, Question question) {
        this.activity = activity;
        this.source = source;
        this.question = question;
    }

    @Override
    public boolean onShareAction(ShareItem item, View itemView, ShareDialog2 dialog) {
        // Item types other than 1, 2, 3 and 11 are ignored, and the method returns false in every
        // case.
        if (shareData != null) {
            switch (item.type) {
                case 1: // 微信朋友圈
                    EventLogger.logEvent(activity, source, "share_weixin_moments", 0, 0, extras);
                    shareToWeixin(shareData, true);
                    break;
                case 2: // 微信好友
                    EventLogger.logEvent(activity, source, "share_weixin", 0, 0, extras);
                    shareToWeixin(shareData, false);
                    break;
                case 3: // qq
                    EventLogger.logEvent(activity, source, "share_qq", 0, 0, extras);
                    // For QQ, tt_from and utm_source are both "mobile_qq", no wxshare_count is
                    // added, and the text is mContent as is.
                    String qqShareUrl = buildShareUrl(shareData, "mobile_qq", "mobile_qq");
                    String qqShareTitle = getShareTitle(shareData);
                    String qqShareContent = shareData.mContent;
                    String qqImageUrl = getShareImageUrl(shareData);
                    new ShareBuilder(activity)
                            .withAction(ShareAction.qq)
                            .withText(qqShareContent)
                            .withTitle(qqShareTitle)
                            .withTargetUrl(qqShareUrl)
                            .withMedia(new ShareImageBean(qqImageUrl)).share();
                    break;
                case 11:
                    new CopyShareHandler(activity).handle(question);
                    break;
            }
        }
        return false;
    }

    /**
     * Moments shares the title as its text, while a chat shares mContent.
     */
    private void shareToWeixin(ShareData shareData, boolean isTimeLine) {
        String shareUrl = buildShareUrl(shareData, isTimeLine ? "weixin_moments" : "weixin", isTimeLine ? "weixin_moments" : "weixin");
        String shareTitle = getShareTitle(shareData);
        String shareContent =  isTimeLine ? shareTitle : shareData.mContent;
        String imageUrl = getShareImageUrl(shareData);
        // At both call sites this.shareData is the same object as the parameter, so these read the
        // same values.
        String title = this.shareData.mTitle;
        String shareSource = this.shareData.mShareSource;

        // The level is 1 for Moments and 0 for a chat. It and the title go into the static
        // ShareEventReporter.lastEvent before sharing, replacing any earlier event.
        int level = isTimeLine ? 1 : 0;
        ShareEventReporter.lastEvent = new ShareContent(211, level);
        ShareEventReporter.lastEvent.title = title;
        // mShareSource must be a decimal long. Null or non-numeric text makes Long.valueOf throw,
        // and sourceId falls back to 0.
        try {
            ShareEventReporter.lastEvent.sourceId = Long.valueOf(shareSource);
        } catch (Exception e) {
            ShareEventReporter.lastEvent.sourceId = 0L;
        }

        new ShareBuilder(activity, AppData.getInstance().isExtendedObjectEnabled())
                .withAction(isTimeLine ? ShareAction.wxtimeline : ShareAction.wx)
                .withTargetUrl(shareUrl)
                .withTitle(shareTitle)
                .withText(shareContent)
                .withMedia(new ShareImageBean(imageUrl)).share();
    }

    /**
     * Returns "" unless mShareUrl, shareFrom and source are all non-empty. Example: with shareFrom
     * and source both "weixin", it adds wxshare_count=1, tt_from=weixin and utm_source=weixin,
     * then the fixed utm_medium=topic_android and utm_campaign=client_share.
     */
    private static String buildShareUrl(final ShareData shareData, String shareFrom, String source) {
        String dstUrl = "";
        String shareUrl = shareData.mShareUrl;
        if (!AppHelpers.isEmpty(shareUrl) &&
                !AppHelpers.isEmpty(shareFrom) &&
                !AppHelpers.isEmpty(source)) {
            UrlBuilder builder = new UrlBuilder(shareUrl);
            if (!AppHelpers.isEmpty(shareFrom)) {
                if ("weixin".equals(shareFrom) || "weixin_moments".equals(shareFrom)) {
                    builder.addParam("wxshare_count", 1);
                }
                builder.addParam("tt_from", shareFrom);
            }
            if (!AppHelpers.isEmpty(source)) {
                builder.addParam("utm_source", source);
            }
            builder.addParam("utm_medium", "topic_android");
            builder.addParam("utm_campaign", "client_share");
            dstUrl = builder.build();
        }
        return dstUrl;
    }

    /**
     * A null or empty mTitle is replaced by the app_name string resource, which needs the
     * activity.
     */
    private String getShareTitle(ShareData shareData) {
        String title = shareData.mTitle;
        if (AppHelpers.isEmpty(title)) {
            title = activity.getString(R.string.app_name);
        }
        return title;
    }

    /**
     * A null or empty mImageUrl falls back to a fixed default image URL. The method is static
     * because it needs no activity.
     */
    private static String getShareImageUrl(ShareData data) {
        String url = data.mImageUrl;
        if (AppHelpers.isEmpty(url)) {
            url = "http://img.cdn.example/medium/6399/2275149767";
        }
        return url;
    }
}
