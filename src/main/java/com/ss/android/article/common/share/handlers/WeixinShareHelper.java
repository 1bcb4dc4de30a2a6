/*
 * Turns several kinds of share item into WeChat share requests, sent either to a chat (type 0) or
 * to the timeline (type 1). Callers get one process-wide instance from getInstance, which also
 * installs the listener. They then call handle, which checks the share item's type and sends it to
 * a per-type method. Most of those methods stage a title, description, URL, image and an extra
 * JSON deep link in instance fields, report the share, and call sendShare, which builds the
 * request from those fields. The text, photo, link and generic paths build their request directly
 * instead. Because the fields live on the shared instance, reset puts them back to defaults
 * between shares.
 */
package com.ss.android.article.common.share.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.ActionController;
import com.ss.android.article.common.share.R;
import com.ss.android.article.common.share.base.ShareEventReporter;
import com.ss.android.article.common.share.model.ArticleContent;
import com.ss.android.article.common.share.model.CommonShareItem;
import com.ss.android.article.common.share.model.EssayItem;
import com.ss.android.article.common.share.model.ForumItem;
import com.ss.android.article.common.share.model.ShareItem;
import com.ss.android.article.common.share.model.ShareLinkItem;
import com.ss.android.article.common.share.model.ShareListener;
import com.ss.android.article.common.share.model.MediaAccountItem;
import com.ss.android.article.common.share.model.PhotoItem;
import com.ss.android.article.common.share.model.ShareWebContent;
import com.ss.android.article.common.share.model.TextContent;
import com.ss.android.article.common.share.tracking.ShareContent;
import com.ss.android.article.share.config.ShareConfig;
import com.ss.android.article.share.handler.ShareBuilder;
import com.ss.android.article.share.handler.WeChatShareHandler;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareImageBean;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信分享
 */
public final class WeixinShareHelper extends
        ShareEventReporter<ShareItem> {

    /**
     * The single shared instance. Every getInstance call returns it, so the per-share fields below
     * keep their values from one share to the next until they are overwritten or reset is called.
     */
    private static WeixinShareHelper instance;
    // 同步锁
    private static final Object instanceLock = new Object();

    /**
     * Receives action code 11 or 12 from article and essay shares; handle passes this field to
     * them, and reset clears it.
     */
    public ActionController actionListener;

    private String shareTitle;
    private String shareDescription;
    private String shareUrl;
    /**
     * Starts empty, but reset sets it to null.
     */
    private String imageUrl = "";
    private String shareExtraJson;

    private Context appContext;
    /**
     * Supplies isExtendedObjectEnabled to every builder and handler. handle does nothing while
     * this is null.
     */
    private ShareListener contentProvider;

    /**
     * Set only by shareMediaAccount, where it picks between the two description formats.
     */
    private boolean isOwnContent;
    /**
     * Passed as the cover flag of the ShareImageBean in sendShare. Only shareArticle sets it to a
     * computed value.
     */
    private boolean hasCover;
    /**
     * Copied into the handler's preferTitle by sendShare. Only shareArticle sets it to true; reset
     * sets it to false even though it starts as true.
     */
    private boolean isWebShare = true;

    /**
     * 0 means chat and 1 means timeline. Most builders treat any non-zero value as timeline, and
     * handle can override this value through data[0].
     */
    private int shareType = 0;

    /**
     * Filled into the wenda title format by shareArticle when withDetail is set; reset restores ""
     * and 0.
     */
    public String wendaCountText;
    public int wendaCount;

    /**
     * Takes the caller's application context. If BaseApplication has a context whose package name
     * differs from the caller's, that context is used instead.
     */
    private WeixinShareHelper(Context context) {
        appContext = context.getApplicationContext();
        if (BaseApplication.getAppContext() != null
                && !TextUtils.equals(context.getPackageName(), BaseApplication.getAppContext().getPackageName())) {
            appContext = BaseApplication.getAppContext();
        }
    }

    public static WeixinShareHelper getInstance(Context context, ShareListener listener, int shareType) {
        // Only the creation of the instance is locked, so the constructor runs once and later
        // Context arguments are ignored.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new WeixinShareHelper(context);
            }
        }
        // A null listener keeps the previously installed provider rather than clearing it.
        if (listener != null) {
            instance.contentProvider = listener;
        }
        // Unlike the two-argument overload, this one always overwrites shareType on the shared
        // instance.
        instance.shareType = shareType;
        return instance;
    }

    /**
     * Leaves shareType at whatever the last call or handle set it to.
     */
    public static WeixinShareHelper getInstance(
            final Context context, final ShareListener listener) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new WeixinShareHelper(context);
            }
        }

        if (listener != null) {
            instance.contentProvider = listener;
        }

        return instance;
    }

    /**
     * Shares a generic item directly, without the staged fields. URL, title, text and image come
     * from MiscHelpers, and the share is reported before it is sent.
     */
    private boolean shareGenericItem(CommonShareItem item, int type) {
        JSONObject json = new JSONObject();
        if (item != null) {
            try {
                json.put("source", item.getSource());
            } catch (JSONException e) {
            }
        }
        String shareUrl;
        String shareTitle;
        String weixinShareText;
        String shareImage;

        shareUrl = item.getShareUrl();
        shareTitle = MiscHelpers.getShareTitle(appContext,item);
        weixinShareText = MiscHelpers.getShareText(item);
        shareImage = MiscHelpers.getShareImageUrl(item);

        reportLink(item, type);

        // For example, type 0 tags the URL with the "weixin" pair, and any other type tags it with
        // "weixin_moments".
        String url = (type == 0) ? MiscHelpers.addUtmParams(shareUrl, "weixin", "weixin") : MiscHelpers.addUtmParams(shareUrl, "weixin_moments", "weixin_moments");

        // Chat shares put the title in the title slot; other types put the share text there.
        boolean success = new ShareBuilder(appContext, contentProvider.isExtendedObjectEnabled())
                .withAction(type == 0 ? ShareAction.wx : ShareAction.wxtimeline)
                .withText(weixinShareText)
                .withTitle(type == 0 ? shareTitle : weixinShareText)
                .withTargetUrl(url)
                .withMedia(new ShareImageBean(shareImage, false)).share();

        return success;
    }


    /**
     * Configures the shared WeChatShareHandler before building the request. preferTitle comes from
     * isWebShare, and the scene is the timeline only when type == 1. The builder's action is chat
     * for 0 and timeline for any other value.
     */
    private boolean sendShare(int type) {
        WeChatShareHandler handler = WeChatShareHandler.getInstance(
                appContext, contentProvider.isExtendedObjectEnabled());
        handler.preferTitle = isWebShare;
        handler.setScene(type == 1);
        ShareBuilder builder = new ShareBuilder(appContext, contentProvider.isExtendedObjectEnabled())
                .withAction(type == 0 ? ShareAction.wx : ShareAction.wxtimeline);
        // Attaches the localUrl deep link JSON that the calling per-type method staged.
        builder.content.setExtraString(shareExtraJson);
        return builder.withTargetUrl(shareUrl).withText(shareDescription).withTitle(shareTitle)
                .withMedia(new ShareImageBean(imageUrl, hasCover)).share();
    }


    /**
     * Reads contentProvider, so it needs a listener to have been installed; handle checks this
     * before calling.
     */
    public boolean isWeixinAvailable() {
        WeChatShareHandler handler = WeChatShareHandler.getInstance(
                appContext, contentProvider.isExtendedObjectEnabled());
        return handler.isAvailable();
    }

    /**
     * The time stored here is passed to sendActionAt in shareArticle.
     */
    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Restores the per-share state, including inherited fields, to defaults. It then gets the
     * WeChatShareHandler and warms it up, which also reads contentProvider, so a listener must
     * already be set.
     */
    public void reset() {
        this.startTime = 0L;
        this.actionType = 0;
        this.extraData = null;
        this.groupId = 0L;
        this.actionListener = null;
        isOwnContent = false;
        hasCover = false;
        isWebShare = false;
        shareTitle = null;
        shareDescription = null;
        shareUrl = null;
        imageUrl = null;
        shareExtraJson = null;
        withDetail = false;
        wendaCountText = "";
        wendaCount = 0;
        WeChatShareHandler.getInstance(appContext, contentProvider.isExtendedObjectEnabled());
        WeChatShareHandler.warmUp();
    }

    /**
     * 0 gives "share_weixin"; every other value, 1 included, gives "share_weixin_moments".
     */
    public static String getShareEventName(int shareType) {
        if (shareType == 0) {
            return "share_weixin";
        } else {
            return "share_weixin_moments";
        }
    }

    /**
     * Uses the app name as the title and the essay content as the description. The deep link
     * points to essay_detail with the group id. imageUrl and hasCover are not set here, so
     * sendShare uses whatever they already hold.
     */
    private boolean shareEssay(EssayItem essay, int type, ActionController actionListener) {
        boolean shareSuccess = false;
        if (essay != null) {
            isWebShare = false;
            shareTitle = appContext.getString(R.string.app_name);
            shareDescription = essay.getContent();
            shareUrl = essay.getShareLink();

            final boolean shareTimeline = (type == 1);
            JSONObject extraJson = new JSONObject();
            try {
                UrlBuilder builder = new UrlBuilder("sslocal://essay_detail");
                builder.addParam("groupid", essay.getGroupId());
                builder.addParam("gd_label", "weixin_app_message");
                extraJson.put("localUrl", builder.build());
            } catch (JSONException e) {
                final StringBuilder msg = new StringBuilder();
                msg.append("essay exchange json err").append(e.toString());
            }

            shareExtraJson = extraJson.toString();

            // 12: 分享到朋友圈, 11: 分享给好友
            final int action = shareTimeline ? 12 : 11;
            // The controller is notified only when the essay is also a FeedItem.
            if (actionListener != null) {
                if (essay instanceof FeedItem) {
                    actionListener.sendAction(action, (FeedItem) essay);
                }
            }

            reportPhoto(essay, type);

            shareSuccess = sendShare(type);
        }
        return shareSuccess;
    }

    /**
     * Builds the description from a format string that depends on whether the item is the current
     * user's media account. The account icon becomes the image.
     */
    private boolean shareMediaAccount(MediaAccountItem mediaAccountItem,
                                      int type) {
        boolean shareSuccess = false;
        if (mediaAccountItem != null) {
            isWebShare = false;
            shareTitle = appContext.getString(R.string.app_name);

            // The account counts as the user's own when the account manager's pgcMediaId equals
            // the item id.
            isOwnContent = (AccountManager2.getInstance().pgcMediaId
                    == mediaAccountItem.getId());

            final String name = mediaAccountItem.getName() != null ? mediaAccountItem.getName() : null;
            final String description = mediaAccountItem.getDescription() != null ? mediaAccountItem.getDescription() : null;
            final String link = mediaAccountItem.getShareUrl() != null ? mediaAccountItem.getShareUrl() : null;

            final int id = isOwnContent ? R.string.pgc_share_my_content_fmt :
                    R.string.pgc_share_other_content_fmt;
            final String fmt = appContext.getString(id);
            // The format receives its arguments in the order name, description, share URL.
            shareDescription = String.format(fmt, name, description, link);
            shareUrl = mediaAccountItem.getShareUrl();
            imageUrl = mediaAccountItem.getIconUrl();

            JSONObject extraJson = new JSONObject();
            try {
                UrlBuilder builder = new UrlBuilder("sslocal://media_account");
                // The item id is sent as both entry_id and media_id.
                builder.addParam("entry_id", mediaAccountItem.getId());
                builder.addParam("media_id", mediaAccountItem.getId());
                builder.addParam("gd_label", "weixin_app_message");
                extraJson.put("localUrl", builder.build());
            } catch (JSONException e) {
                if (Logger.isDebug()) {
                    final StringBuilder msg = new StringBuilder();
                    msg.append("entryItem exchange json err").append(e.toString());
                }
            }

            shareExtraJson = extraJson.toString();

            reportItem(mediaAccountItem, type);

            shareSuccess = sendShare(type);
        }
        return shareSuccess;
    }

    /**
     * Stages a talk item. Both branches set actionType 203 and fall back to the app name for
     * missing text. The image comes from the first entry in the image list, or else from an
     * ImageInfo wrapping the item's image URL.
     */
    private boolean shareTalkItem(ShareWebContent talkItem, int type) {
        boolean success = false;

        if (talkItem == null) {
            return success;
        }

        // For action types 200 and 201, the title is the app name and the description is prefixed
        // with the referenced title. For example, title "T" and content "C" give "T: C". If the
        // content is null, the description is just the app name.
        if (talkItem.getActionType() == 200
                || talkItem.getActionType() == 201) {
            shareTitle = appContext.getString(R.string.app_name);
            String refer_title = talkItem.getTitle() == null ? appContext
                    .getString(R.string.app_name) : talkItem.getTitle();
            shareDescription = talkItem.getContent() == null ? appContext
                    .getString(R.string.app_name) : refer_title + ": " + talkItem.getContent();
            actionType = 203;
        } else {
            shareTitle = talkItem.getTitle() == null ? appContext
                    .getString(R.string.app_name) : talkItem.getTitle();
            shareDescription = talkItem.getContent() == null ? appContext
                    .getString(R.string.app_name) : talkItem.getContent();
            actionType = 203;
        }
        shareUrl = talkItem.getShareUrl();
        isWebShare = false;
        ImageInfo reforward_detail_image = null;
        if (talkItem.getImageList() != null && talkItem.getImageList().size() > 0) {
            reforward_detail_image = talkItem.getImageList().get(0);
        }
        if (reforward_detail_image == null) {
            String reforward_detail_image_url = talkItem.getImageUrl() != null ? talkItem.getImageUrl() : null;
            // The wrapped URL may be null; MiscHelpers.getShareImageUrl then derives imageUrl from
            // this ImageInfo.
            reforward_detail_image = new ImageInfo(reforward_detail_image_url, null);
        }
        imageUrl = MiscHelpers.getShareImageUrl(reforward_detail_image);

        JSONObject extraJson = new JSONObject();
        try {
            UrlBuilder builder = new UrlBuilder("sslocal://talk");
            builder.addParam("id", talkItem.getId());
            builder.addParam("gd_label", "weixin_app_message");
            extraJson.put("localUrl", builder.build());
        } catch (JSONException e) {
            final StringBuilder msg = new StringBuilder();
            msg.append("updateItem exchange json err").append(e.toString());
        }

        shareExtraJson = extraJson.toString();

        reportResult(talkItem,type);
        success = sendShare(type);

        return success;
    }

    /**
     * <p>
     * type=0 分享到微信<br>
     * type=1 分享到微信朋友圈
     * </p>
     */
    private boolean shareForumItem(final ForumItem forumItem, int type) {
        boolean shareSuccess = false;
        if (forumItem != null) {
            isWebShare = false;

            // An empty title falls back to the app name. On the timeline (type 1) the description
            // then replaces the title.
            shareTitle = AppHelpers.isEmpty(forumItem.getTitle()) ? appContext.getString(R.string.app_name) : forumItem.getTitle();
            shareDescription = forumItem.getDescription();
            shareTitle = type == 1 ? shareDescription : shareTitle;
            shareUrl = forumItem.getShareUrl();
            imageUrl = forumItem.getImageUrl();

            JSONObject extraJson = new JSONObject();
            try {
                UrlBuilder builder = new UrlBuilder("sslocal://forum");
                builder.addParam("id", forumItem.getId());
                builder.addParam("gd_label", "weixin_app_message");
                extraJson.put("localUrl", builder.build());
            } catch (Throwable t) {
                final StringBuilder msg = new StringBuilder();
                msg.append("forum exchange json err ").append(t);
            }

            shareExtraJson = extraJson.toString();

            // Reports only the share type, not the forum item.
            reportAction(type);

            shareSuccess = sendShare(type);
        }
        return shareSuccess;
    }

    /**
     * <p>
     * type=0 分享到微信<br>
     * type=1 分享到微信朋友圈
     * </p>
     */
    private boolean shareArticle(ArticleContent articleItem, int type, ActionController actionListener) {
        boolean shareSuccess = false;
        if (articleItem != null) {
            // The cover flag is true when a cover URL is present or the article reports having an
            // image.
            hasCover = (!AppHelpers.isEmpty(articleItem.getCoverUrl())) || articleItem.hasImage();
            isWebShare = true;
            shareTitle = articleItem.getTitle();
            // With withDetail, the title goes into the wenda format together with the count text
            // and count. Otherwise a media name is prefixed, so "News" and "Title" become
            // "【News】Title".
            if (withDetail) {
                shareTitle = appContext.getString(R.string.wenda_share_title_format,
                        shareTitle, wendaCountText, wendaCount);
            } else {
                if (!AppHelpers.isEmpty(articleItem.getMediaName())) {
                    shareTitle = "【" + articleItem.getMediaName() + "】" + shareTitle;
                }
            }

            final boolean shareTimeline = (type == 1);
            String channel = shareTimeline ? "weixin_moments" : "weixin";
            // The same channel string is passed for both arguments: "weixin_moments" when type is
            // 1, "weixin" otherwise.
            shareUrl = articleItem.buildShareUrl(channel, channel);
            shareDescription = articleItem.getAbstract();

            if (articleItem != null) {
                // Image fallback order: the middle image, then the large image, then the first
                // item of the image list. If all are missing, imageUrl stays null or empty.
                if (articleItem.getMiddleImage() != null) {
                    imageUrl = MiscHelpers.getShareImageUrl(articleItem.getMiddleImage());
                } else {
                    imageUrl = null;
                }

                if (AppHelpers.isEmpty(imageUrl)) {
                    if (articleItem.getLargeImage() != null) {
                        imageUrl = MiscHelpers.getShareImageUrl(articleItem.getLargeImage());
                    }
                }

                if (AppHelpers.isEmpty(imageUrl)) {
                    if (articleItem.getImageList() != null && articleItem.getImageList().size() > 0) {
                        imageUrl = MiscHelpers.getShareImageUrl(articleItem.getImageList().get(0));
                    }
                }
            }



            JSONObject extraJson = new JSONObject();
            try {
                UrlBuilder builder = new UrlBuilder("sslocal://detail");
                builder.addParam("groupid", articleItem.getGroupId());
                builder.addParam("item_id", articleItem.getItemId());
                builder.addParam("aggr_type", articleItem.getAggrType());
                builder.addParam("gd_label", "weixin_app_message");
                extraJson.put("localUrl", builder.build());
            } catch (JSONException e) {
                final StringBuilder msg = new StringBuilder();
                msg.append("create Json execption").append(e.toString());
            }

            shareExtraJson = extraJson.toString();

            // 12: 分享到朋友圈, 11: 分享给好友
            final int action = shareTimeline ? 12 : 11;
            if (actionListener != null) {
                if (articleItem instanceof FeedItem) {
                    // sendActionAt is given the startTime stored by setStartTime.
                    actionListener.sendActionAt(action, (FeedItem) articleItem, startTime);
                }
            }

            reportContent(articleItem,type);

            // Sets detailExtra on lastEvent, which this method reads right after reportContent,
            // only in the withDetail case.
            if (withDetail) {
                lastEvent.detailExtra = articleItem.getDetailExtra();
            }

            // The static glideHelper is assigned this share's lastEvent just before sendShare
            // runs.
            WeChatShareHandler.glideHelper = lastEvent;
            shareSuccess = sendShare(type);
        }

        return shareSuccess;
    }

    /**
     * An Integer in data[0] overrides shareType, and the new value stays on the shared instance.
     * Nothing happens without a context and listener. If WeChat is unavailable, a toast is shown
     * and false is returned. The first matching instanceof branch wins, and an item matching none
     * of them returns false.
     */
    @Override
    public boolean handle(ShareItem shareItem, Object... data) {
        boolean shareSuccess = false;
        if (data.length > 0 && data[0] instanceof Integer) {
            shareType = (Integer) data[0];
        }
        int type = shareType;
        if (appContext != null && contentProvider != null) {
            if (isWeixinAvailable()) {
                if (shareItem instanceof ArticleContent) {
                    shareSuccess = shareArticle((ArticleContent) shareItem, type,
                            actionListener);
                } else if (shareItem instanceof ForumItem) {
                    shareSuccess = shareForumItem((ForumItem) shareItem, type);
                } else if (shareItem instanceof ShareWebContent) {
                    shareSuccess = shareTalkItem((ShareWebContent) shareItem, type);
                } else if (shareItem instanceof MediaAccountItem) {
                    shareSuccess = shareMediaAccount((MediaAccountItem) shareItem, type);
                } else if (shareItem instanceof EssayItem) {
                    shareSuccess = shareEssay((EssayItem) shareItem, type, actionListener);
                } else if (shareItem instanceof CommonShareItem) {
                    shareSuccess = shareGenericItem((CommonShareItem) shareItem, type);
                } else if (shareItem instanceof TextContent) {
                    TextContent textItem = (TextContent) shareItem;
                    String url = textItem.getUrl();
                    String title = textItem.getTitle();
                    // For the timeline, the title is also used as the description.
                    String description = type == 1 ? title : textItem.getDescription();
                    String image = textItem.getImageUrl();

                    String newUrl = type == 1 ? MiscHelpers.addUtmParams(url, "weixin_moments", "weixin_moments")
                            : MiscHelpers.addUtmParams(url, "weixin", "weixin");

                    // Records action type 212 and starts a new ShareContent event that carries the
                    // text item's extra.
                    actionType = 212;
                    lastEvent = new ShareContent(actionType, type);
                    lastEvent.textExtra = textItem.getExtra();

                    shareSuccess = new ShareBuilder(appContext, contentProvider.isExtendedObjectEnabled())
                            .withAction(type == 0 ? ShareAction.wx : ShareAction.wxtimeline)
                            .withText(description)
                            .withTitle(title)
                            .withTargetUrl(newUrl)
                            .withMedia(new ShareImageBean(image, false)).share();
                } else if (shareItem instanceof PhotoItem) {
                    PhotoItem photoItem = (PhotoItem) shareItem;
                    String shareUrl;
                    String shareTitle;
                    String weixinShareText;
                    String shareImage;
                    shareUrl = photoItem.getShareUrl();
                    shareTitle = MiscHelpers.getShareTitle(appContext, photoItem);
                    weixinShareText = MiscHelpers.getShareText(photoItem);
                    shareImage = MiscHelpers.getShareImageUrl(photoItem);

                    // Records action type 209 with the photo's extra. The builder is created with
                    // extended objects disabled, and the URL gets no UTM parameters.
                    actionType = 209;
                    lastEvent = new ShareContent(actionType, type);
                    lastEvent.photoExtra = photoItem.getExtra();

                    shareSuccess = new ShareBuilder(appContext, false)
                            .withAction(type == 0 ? ShareAction.wx : ShareAction.wxtimeline)
                            .withText(weixinShareText)
                            .withTitle(type == 0 ? shareTitle : weixinShareText)
                            .withTargetUrl(shareUrl)
                            .withMedia(new ShareImageBean(shareImage, false)).share();

                } else if (shareItem instanceof ShareLinkItem) {
                    ShareLinkItem shareLinkItem = (ShareLinkItem) shareItem;
                    String shareUrl;
                    String shareTitle;
                    String weixinShareText;
                    String shareImage;
                    shareUrl = shareLinkItem.getShareUrl();
                    shareTitle = shareLinkItem.getTitle();
                    // An empty link title falls back to the app name.
                    shareTitle = AppHelpers.isEmpty(shareTitle) ? appContext.getString(R.string.app_name) : shareTitle;
                    weixinShareText = shareLinkItem.getDescription();
                    shareImage = shareLinkItem.getImageUrl();

                    // Clears both the handler's static glideHelper and lastEvent, so neither still
                    // holds an event from an earlier share.
                    WeChatShareHandler.glideHelper = null;

                    lastEvent = null;

                    shareSuccess = new ShareBuilder(appContext, false)
                            .withAction(type == 0 ? ShareAction.wx : ShareAction.wxtimeline)
                            .withText(weixinShareText)
                            .withTitle(type != 0 ? weixinShareText : shareTitle)
                            .withTargetUrl(shareUrl)
                            .withMedia(new ShareImageBean(shareImage, false)).share();
                }
            } else {
                // The toast text depends on ShareConfig.isConfigured(): the not-installed message
                // when configured, the not-working message otherwise.
                DimensUtils.showIconToast(appContext, R.drawable.close_popup_textpage,
                        ShareConfig.isConfigured() ?
                                R.string.toast_weixin_not_install : R.string.toast_weixin_not_work);
            }
        }
        return shareSuccess;
    }
}
