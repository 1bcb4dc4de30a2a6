/*
 * Models one feed entry on top of its ItemKey ids: server counters, the signed-in user's like,
 * digg, bury and repin flags, timestamps and a share link. updateFromJson overwrites the counters
 * and flags from a server JSON object. StatsUpdater carries a partial update that changes only the
 * fields it was given. buildShareUrl adds tracking query parameters to the stored share link.
 */
package com.ss.android.model;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.json.KeyName;
import com.ss.android.common.util.UrlBuilder;

import org.json.JSONObject;

public abstract class FeedItem extends ItemKey {
    public final ItemType itemType;
    public String tag;
    public long fetchTime;
    public long behotTime;
    public long publishTime;
    public long createTime;
    public long updateTime;
    public String shareUrl;
    public int repinCount;     // 收藏次数

    public int diggCount;       // 赞次数
    public int buryCount;       // 踩次数
    public int commentCount;    // 评论次数

    public int groupFlags;

    public boolean userRepin;   // 是否已收藏
    public long userRepinTime;
    public boolean userDislike;
    @KeyName(value = "user_like")
    public boolean userLike;    // 是否已赞
    public boolean userDigg;    // 登陆用户 赞 过
    public boolean userBury;    // 登陆用户 踩 过
    public boolean hidden;

    /**
     * 是否禁止评论
     */
    @KeyName(value = "ban_comment")
    public boolean banComment = false;

    @KeyName(value = "like_count")
    public int likeCount;       // 点赞次数

    @Override
    public boolean skipDedup() {
        return false;
    }

    /**
     * Unlike ItemKey, the key is the bare id followed by the tag, with no prefix: itemId 5 and tag
     * "news" give "5news", while itemId 0, groupId 9 and a null tag give "9".
     */
    @Override
    public String getItemKey() {
        final StringBuilder key = new StringBuilder();
        key.append(itemId > 0 ? itemId : groupId).append(tag == null ? "" : tag);
        return key.toString();
    }

    /**
     * Describes a partial stats change in which Integer.MIN_VALUE in a field means "leave the
     * item's value alone". A caller sets only the fields it knows, for example diggCount = 12, and
     * applyTo copies just that one.
     */
    public static final class StatsUpdater {
        public int diggCount = Integer.MIN_VALUE;
        public int buryCount = Integer.MIN_VALUE;
        public int userDigg = Integer.MIN_VALUE;
        public int userBury = Integer.MIN_VALUE;
        private int commentCount = Integer.MIN_VALUE;
        private int userRepin = Integer.MIN_VALUE;
        public int userLike = Integer.MIN_VALUE;
        public int likeCount = Integer.MIN_VALUE;

        /**
         * Returns true only when at least one field of the item actually changed. A null item, or
         * an updater whose fields are all still unset, returns false at once. Fields with no
         * counterpart here, such as repinCount, are never touched.
         */
        public final boolean applyTo(final FeedItem item) {
            // nothing to apply when every counter is still unset
            if (item == null || (diggCount == Integer.MIN_VALUE && buryCount == Integer.MIN_VALUE
                    && userDigg == Integer.MIN_VALUE && userBury == Integer.MIN_VALUE
                    && commentCount == Integer.MIN_VALUE && userRepin == Integer.MIN_VALUE
                    && userLike == Integer.MIN_VALUE && likeCount == Integer.MIN_VALUE)) {
                return false;
            }
            boolean updated = false;
            // Flag-like fields are ints so they can hold the unset marker. Any value above 0 means
            // true and 0 or a negative value means false, so userLike = 1 on an item whose
            // userLike is false sets it and marks the update.
            if (userLike != Integer.MIN_VALUE && (userLike > 0) != item.userLike) {
                item.userLike = userLike > 0;
                updated = true;
            }
            if (likeCount != Integer.MIN_VALUE && likeCount != item.likeCount) {
                item.likeCount = likeCount;
                updated = true;
            }
            if (diggCount != Integer.MIN_VALUE && diggCount != item.diggCount) {
                item.diggCount = diggCount;
                updated = true;
            }
            if (buryCount != Integer.MIN_VALUE && buryCount != item.buryCount) {
                item.buryCount = buryCount;
                updated = true;
            }
            if (userDigg != Integer.MIN_VALUE && (userDigg > 0) != item.userDigg) {
                item.userDigg = userDigg > 0;
                updated = true;
            }
            if (userBury != Integer.MIN_VALUE && (userBury > 0) != item.userBury) {
                item.userBury = userBury > 0;
                updated = true;
            }
            if (commentCount != Integer.MIN_VALUE && commentCount != item.commentCount) {
                item.commentCount = commentCount;
                updated = true;
            }
            if (userRepin != Integer.MIN_VALUE && (userRepin > 0) != item.userRepin) {
                item.userRepin = userRepin > 0;
                updated = true;
            }
            return updated;
        }
    }

    /**
     * data must not be null. Missing keys do not keep old values: optInt yields 0, so an absent
     * count resets to 0 and a flag becomes true only for a value above 0. A missing tag becomes
     * the empty string.
     */
    public void updateFromJson(JSONObject data) {
        this.tag = data.optString("tag", "");
        this.behotTime = data.optLong("behot_time");

        this.shareUrl = data.optString("share_url");

        this.commentCount = data.optInt("comment_count");

        this.diggCount = data.optInt("digg_count");
        this.buryCount = data.optInt("bury_count");

        this.repinCount = data.optInt("repin_count");
        this.likeCount = data.optInt("like_count");

        this.userDigg = data.optInt("user_digg") > 0;
        this.userBury = data.optInt("user_bury") > 0;

        this.userLike = data.optInt("user_like") > 0;
    }

    public FeedItem(ItemType itemType, long groupId, long itemId, int aggrType) {
        super(groupId, itemId, aggrType);
        this.itemType = itemType;
    }

    /**
     * Returns the empty string when no share link is stored. Otherwise tt_from is added only for a
     * non-empty channel, with wxshare_count=1 added first for the two listed channel names, and
     * utm_source only for a non-empty referName. utm_medium and utm_campaign are always added, so
     * a listed channel with a non-empty referName adds all five parameters.
     */
    public final String buildShareUrl(String shareChannel, String referName) {
        String shareUrlWithQuery = "";
        if (!AppHelpers.isEmpty(this.shareUrl)) {
            UrlBuilder builder = new UrlBuilder(this.shareUrl);
            if (!AppHelpers.isEmpty(shareChannel)) {
                if ("weixin".equals(shareChannel) || "weixin_moments".equals(shareChannel)) {
                    builder.addIntParam("wxshare_count", 1);
                }
                builder.addParam("tt_from", shareChannel);
            }
            if (!AppHelpers.isEmpty(referName)) {
                builder.addParam("utm_source", referName);
            }
            builder.addParam("utm_medium", "toutiao_android");
            builder.addParam("utm_campaign", "client_share");
            shareUrlWithQuery = builder.build();
        }
        return shareUrlWithQuery;
    }
}
