/*
 * Shares items to QQ or, in Qzone mode, to Qzone through ShareBuilder, choosing text, url and
 * image per item type and recording the share through the inherited report methods. share
 * dispatches on the item's runtime type, adds tracking parameters to the target url with
 * buildShareUrl, picks an image url with a fixed default when an image is wanted but none is
 * found, and hands everything to sendShare. qzoneMode and sourceType are set at construction and
 * decide the ShareAction and the reported share target. Most item types are reported before
 * sending, so the event is stored even when the send fails.
 */
package com.ss.android.article.common.share.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.common.utility.DimensUtils;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.sso.QqShareHelper;
import com.ss.android.action.ActionController;
import com.ss.android.article.common.share.R;
import com.ss.android.article.common.share.base.ShareEventReporter;
import com.ss.android.article.common.share.model.ArticleContent;
import com.ss.android.article.common.share.model.CommonShareItem;
import com.ss.android.article.common.share.model.EssayItem;
import com.ss.android.article.common.share.model.ForumItem;
import com.ss.android.article.common.share.model.MediaAccountItem;
import com.ss.android.article.common.share.model.ShareCardContent;
import com.ss.android.article.common.share.model.ShareItem;
import com.ss.android.article.common.share.model.ShareWebContent;
import com.ss.android.article.common.share.model.TextContent;
import com.ss.android.article.share.handler.ShareBuilder;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareImageBean;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QqShareHandler extends ShareEventReporter {
    /**
     * Optional; when set, article, essay and card shares also send an action for items that are
     * FeedItems.
     */
    public ActionController actionListener;
    /**
     * Stays empty when the constructor gets a null context; used as the share title for articles,
     * forum items, media accounts and common items.
     */
    private String appName = "";
    private Context context;
    /**
     * Holds whether the last media account shared belongs to the current user; set in the
     * MediaAccountItem branch and passed to getShareText.
     */
    private boolean isSelf = false;
    /**
     * Chooses ShareAction.qzone over ShareAction.qq, utm_source qzone over mobile_qq, and action
     * id 17 over 15 for articles and essays.
     */
    protected boolean qzoneMode = false;
    /**
     * Passed to every report call as the share target: 3 here, 4 in Qzone mode.
     */
    protected int sourceType = 3;

    /**
     * Casts the item to ShareItem and ignores extras; an item of another type throws
     * ClassCastException.
     */
    @Override
    public final boolean handle(Object item, Object[] extras) {
        return share((ShareItem) item);
    }

    public QqShareHandler(Context context) {
        this.context = context;
        if (this.context != null) {
            this.appName = this.context.getString(R.string.app_name);
        }
    }

    private boolean sendShare(boolean isQzone, String targetUrl, String title, String content,
            String imgUrl, String fallbackImgUrl) {
        // the fallback image is used only when the main image url is empty
        String realImgUrl;
        // The main url is kept, even when empty, if the fallback is also empty: imgUrl "" with
        // fallback null keeps "", while imgUrl null with fallback "x.jpg" sends "x.jpg".
        if (!TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(fallbackImgUrl)) {
            realImgUrl = imgUrl;
        } else {
            realImgUrl = fallbackImgUrl;
        }

        ShareAction action = isQzone ? ShareAction.qzone : ShareAction.qq;
        // The image bean is attached on every call, even with a null or empty url, and
        // ShareBuilder.share's return value is the method's result.
        return new ShareBuilder(this.context).withAction(action).withText(content)
                .withTitle(title).withTargetUrl(targetUrl).withMedia(new ShareImageBean(realImgUrl, false)).share();
    }

    /**
     * Shares a CommonShareItem: title, text and image come from MiscHelpers, the url gets tt_from
     * mobile_qq and utm_source qzone or mobile_qq by mode, and an empty image url is replaced by
     * the fixed default. The event goes through reportLink, which stores the item's source as the
     * group id.
     */
    private boolean sendVideo(CommonShareItem item, boolean isQzone) {
        JSONObject extra = new JSONObject();
        if (item != null) {
            try {
                extra.put("source", item.getSource());
            } catch (JSONException e) {
            }
        }
        String shareUrl = item.getShareUrl();
        String title = MiscHelpers.getShareTitle(this.context, item);
        String content = MiscHelpers.getShareText(item);
        String imgUrl = MiscHelpers.getShareImageUrl(item);
        String from = "mobile_qq";
        if (isQzone) {
            from = "qzone";
        }
        shareUrl = buildShareUrl(shareUrl, "mobile_qq", from);
        if (AppHelpers.isEmpty(imgUrl)) {
            imgUrl = "http://img.example/medium/6399/2275149767";
        }
        reportLink(item, this.sourceType);
        return sendShare(isQzone, shareUrl, title, content, imgUrl, null);
    }

    /**
     * Appends tracking parameters to a share url: tt_from when non-empty (plus wxshare_count=1
     * only when tt_from is weixin or weixin_moments), utm_source when non-empty, then fixed
     * utm_medium news_android and utm_campaign client_share. A null or empty input returns an
     * empty string rather than a url holding only parameters. For example ("…/a", "mobile_qq",
     * "qzone") adds tt_from=mobile_qq, utm_source=qzone, utm_medium and utm_campaign in that
     * order, with the exact encoding left to UrlBuilder.
     */
    private static String buildShareUrl(String mShareUrl, String tt_from, String utm_source) {
        String shareUrl = "";
        if (!AppHelpers.isEmpty(mShareUrl)) {
            UrlBuilder urlBuilder = new UrlBuilder(mShareUrl);
            if (!AppHelpers.isEmpty(tt_from)) {
                if ("weixin".equals(tt_from) || "weixin_moments".equals(tt_from)) {
                    urlBuilder.addParam("wxshare_count", 1);
                }
                urlBuilder.addParam("tt_from", tt_from);
            }
            if (!AppHelpers.isEmpty(utm_source)) {
                urlBuilder.addParam("utm_source", utm_source);
            }
            urlBuilder.addParam("utm_medium", "news_android");
            urlBuilder.addParam("utm_campaign", "client_share");
            shareUrl = urlBuilder.build();
        }
        return shareUrl;
    }

    /**
     * Dispatches with an instanceof chain, so an item implementing several of these types takes
     * the first matching branch, in the order article, forum, web content, media account, essay,
     * card, common item, text. A null context or item, or an unmatched type, returns false without
     * reporting anything.
     */
    public final boolean share(ShareItem item) {
        boolean result = false;
        String shareUrl;
        String imgUrl;
        String title;
        String content;
        boolean isQzone;

        if (this.context != null && item != null) {
            // Checked before any type branch, so without QQ SSO support every item type only shows
            // the toast, returns false and is not reported.
            if (!QqShareHelper.isQqSsoSupported(this.context)) {
                DimensUtils.showToast(this.context, R.drawable.close_popup_textpage, R.string.toast_qq_not_install);
            } else if (item instanceof ArticleContent) {
                ArticleContent article = (ArticleContent) item;
                isQzone = this.qzoneMode;
                if (!(this.context == null || article == null)) {
                    // Qzone shares send action id 17 and QQ shares 15; the action is sent only
                    // when a listener is set and the article is also a FeedItem, stamped with
                    // startTime.
                    int actionId;
                    if (isQzone) {
                        actionId = 17;
                    } else {
                        actionId = 15;
                    }
                    if (!(this.actionListener == null || !(article instanceof FeedItem))) {
                        this.actionListener.sendActionAt(actionId, (FeedItem) article, this.startTime);
                    }
                    // The article builds its own url with mobile_qq for both arguments, the same
                    // in both modes, instead of going through buildShareUrl.
                    shareUrl = article.buildShareUrl("mobile_qq", "mobile_qq");
                    title = this.appName;
                    content = article.getTitle();
                    imgUrl = null;
                    // With useImageForShare zero or negative, imgUrl stays null and no default
                    // image is substituted.
                    if (article.getUseImageForShare() > 0) {
                        // first non-empty url of the cover image, the image list and the fallback image
                        imgUrl = ImageInfo.getUrlFromImageInfo(article.getCoverImage(), false);
                        if (AppHelpers.isEmpty(imgUrl) && article.getImageList() != null && article.getImageList().size() > 0) {
                            Iterator<ImageInfo> iterator = article.getImageList().iterator();
                            while (iterator.hasNext()) {
                                // The loop stops at the first list entry with a non-empty url; if
                                // none has one, imgUrl ends as the last entry's empty result and
                                // the fallback image is tried next.
                                imgUrl = ImageInfo.getUrlFromImageInfo(iterator.next(), false);
                                if (!AppHelpers.isEmpty(imgUrl)) {
                                    break;
                                }
                            }
                        }
                        if (AppHelpers.isEmpty(imgUrl)) {
                            imgUrl = ImageInfo.getUrlFromImageInfo(article.getFallbackImage(), false);
                        }
                        if (AppHelpers.isEmpty(imgUrl)) {
                            imgUrl = "http://img.example/medium/6399/2275149767";
                        }
                    }
                    // reportContent reads the groupId, startTime and extraData the caller set
                    // before share was called.
                    reportContent(article, this.sourceType);
                    result = sendShare(isQzone, shareUrl, title, content, imgUrl, null);

                }
            } else if (item instanceof ForumItem) {
                ForumItem forumItem = (ForumItem) item;
                isQzone = this.qzoneMode;
                // Forum items are skipped, returning false, unless both the content and the share
                // url are non-empty.
                if (!(this.context == null || forumItem == null || AppHelpers.isEmpty(forumItem.getContent()) || AppHelpers.isEmpty(forumItem.getShareUrl()))) {
                    shareUrl = buildShareUrl(forumItem.getShareUrl(), "mobile_qq", isQzone ? "qzone" : "mobile_qq");
                    title = this.appName;
                    content = forumItem.getContent();
                    imgUrl = null;
                    if (forumItem.getUseImageForShare() > 0 && !AppHelpers.isEmpty(forumItem.getImageUrl())) {
                        // The image url goes through ImageInfo with true here, unlike the article
                        // branch's false; an empty result becomes the fixed default image.
                        imgUrl = ImageInfo.getUrlFromImageInfo(new ImageInfo(forumItem.getImageUrl(), null), true);
                        if (AppHelpers.isEmpty(imgUrl)) {
                            imgUrl = "http://img.example/medium/6399/2275149767";
                        }
                    }
                    // Forum shares are recorded with the fixed 202 event type from reportAction.
                    reportAction(this.sourceType);
                    result = sendShare(isQzone, shareUrl, title, content, imgUrl, null);
                }
            } else if (item instanceof ShareWebContent) {
                ShareWebContent webContent = (ShareWebContent) item;
                isQzone = this.qzoneMode;
                if (!(this.context == null || webContent == null || AppHelpers.isEmpty(webContent.getShareUrl()))) {
                    if (!QqShareHelper.isQqSsoSupported(this.context)) {
                        DimensUtils.showToast(this.context, R.drawable.close_popup_textpage, R.string.toast_qq_not_install);
                    } else {
                        content = webContent.getContent();
                        shareUrl = buildShareUrl(webContent.getShareUrl(), "mobile_qq", isQzone ? "qzone" : "mobile_qq");
                        // Unlike the other branches, the title is read from resources on each call
                        // instead of from appName.
                        title = this.context.getString(R.string.app_name);
                        String webImgUrl = MiscHelpers.getShareImageUrl(webContent);
                        imgUrl = null;
                        if (webContent.getUseImageForShare() > 0 && !AppHelpers.isEmpty(webImgUrl)) {
                            imgUrl = ImageInfo.getUrlFromImageInfo(new ImageInfo(webImgUrl, null), true);
                            if (AppHelpers.isEmpty(imgUrl)) {
                                imgUrl = "http://img.example/medium/6399/2275149767";
                            }
                        }
                        // Web content shares are recorded through reportResult, which stores the
                        // content's tag.
                        reportResult(webContent, this.sourceType);
                        result = sendShare(isQzone, shareUrl, title, content, imgUrl, null);
                    }
                }
            } else if (item instanceof MediaAccountItem) {
                MediaAccountItem accountItem = (MediaAccountItem) item;
                isQzone = this.qzoneMode;
                if (accountItem != null) {
                    boolean isSelfMedia;
                    imgUrl = null;
                    // The account counts as the user's own when its id equals AccountManager2's
                    // pgcMediaId; getShareText then gets true.
                    if (AccountManager2.getInstance().pgcMediaId == accountItem.getId()) {
                        isSelfMedia = true;
                    } else {
                        isSelfMedia = false;
                    }
                    this.isSelf = isSelfMedia;
                    shareUrl = accountItem.getShareUrl();
                    title = this.appName;
                    content = MiscHelpers.getShareText(this.context, accountItem, this.isSelf);
                    // Media accounts use their own image flag, getUseImage4QQShare, with the icon
                    // url as the image.
                    if (accountItem.getUseImage4QQShare() > 0 && !AppHelpers.isEmpty(accountItem.getIconUrl())) {
                        imgUrl = ImageInfo.getUrlFromImageInfo(new ImageInfo(accountItem.getIconUrl(), null), true);
                        if (AppHelpers.isEmpty(imgUrl)) {
                            imgUrl = "http://img.example/medium/6399/2275149767";
                        }
                    }
                    reportItem(accountItem, this.sourceType);
                    result = sendShare(isQzone, shareUrl, title, content, imgUrl, null);
                }
            } else if (item instanceof EssayItem) {
                EssayItem essayItem = (EssayItem) item;
                isQzone = this.qzoneMode;
                if (essayItem != null) {
                    shareUrl = essayItem.getShareLink();
                    title = this.context.getString(R.string.app_name);
                    content = essayItem.getContent();
                    imgUrl = null;
                    if (essayItem.getUseImageForShare() > 0) {
                        imgUrl = MiscHelpers.getShareImageUrl(essayItem);
                        if (AppHelpers.isEmpty(imgUrl)) {
                            imgUrl = "http://img.example/medium/6399/2275149767";
                        }
                    }
                    // Unlike the article branch, the essay action is sent without a timestamp.
                    int actionId = isQzone ? 17 : 15;
                    if (this.actionListener != null && (essayItem instanceof FeedItem)) {
                        this.actionListener.sendAction(actionId, (FeedItem) essayItem);
                    }
                    // reportPhoto stores the essay's own group id, not the groupId field.
                    reportPhoto(essayItem, this.sourceType);
                    result = sendShare(isQzone, shareUrl, title, content, imgUrl, null);

                }
            } else if (item instanceof ShareCardContent) {
                ShareCardContent cardContent = (ShareCardContent) item;
                isQzone = this.qzoneMode;
                if (cardContent != null) {
                    if (!(this.actionListener == null || !(cardContent instanceof FeedItem))) {
                        // Cards send action id 15 even in Qzone mode, and are not reported.
                        this.actionListener.sendAction(15, (FeedItem) cardContent);
                    }
                    shareUrl = cardContent.getTargetUrl();
                    title = cardContent.getTitle();
                    content = cardContent.getContent();
                    imgUrl = cardContent.getImageUrl();
                    String fallbackImgUrl = cardContent.getFallbackImageUrl();
                    // Only the card branch passes a fallback image; its own image url goes in
                    // unchanged, so sendShare decides between them.
                    result = sendShare(isQzone, shareUrl, title, content, imgUrl, fallbackImgUrl);
                }
            } else if (item instanceof CommonShareItem) {
                result = sendVideo((CommonShareItem) item, this.qzoneMode);
            } else if (item instanceof TextContent) {
                TextContent textContent = (TextContent) item;
                isQzone = this.qzoneMode;
                // Text content gets utm_source mobile_qq in both modes and is not reported; a
                // missing image url becomes the fixed default.
                shareUrl = buildShareUrl(textContent.getShareUrl(), "mobile_qq", "mobile_qq");
                imgUrl = AppHelpers.isEmpty(textContent.getImageUrl()) ? "http://img.example/medium/6399/2275149767" : textContent.getImageUrl();
                result = sendShare(isQzone, shareUrl, textContent.getTitle(), textContent.getContent(), imgUrl, null);
            }
        }
        return result;
    }
}
