/*
 * Holds one article's detail information: the group, item and aggregation type fixed at
 * construction, the fields parseInfo fills from the API's data object, and many public fields and
 * nested holder types that other code fills and reads directly. Only parseInfo contains logic; the
 * nested classes are plain data, and VideoExtendLink is Parcelable so it can travel in a Parcel.
 * sections is a LinkedHashMap, so its blocks iterate in the order they were put in, and the lists
 * start empty rather than null.
 */
package com.ss.android.article.base.feature.detail.model;

import com.ss.android.article.base.feature.model.AppAd;

import org.json.JSONObject;

/**
 * An article's information from the article information API: its counts (diggs, buries, video
 * plays), the user's digg and bury, its share and display links, whether the article was deleted,
 * is closed to comments or pinned.
 */
public final class ArticleInfo {
    /**
     * The article's identity, fixed by the constructor; parseInfo never changes it.
     */
    public final long groupId;
    public final long itemId;
    public final int aggrType;
    public int diggCount;
    public int buryCount;
    public boolean userDigg;
    public boolean userBury;
    public String shareUrl;
    public String displayUrl;
    public String displayTitle;
    public boolean deleted;
    public int videoWatchCount;
    public boolean banComment;
    public boolean pinned;
    /** When the information was fetched (ms); the page embeds a cached one younger than ten minutes. */
    public long fetchTime;
    /** The page's context block and script the info hands to the article's web page (not parsed: no file names their keys). */
    public String divHtml;
    public String scriptText;
    /** The picture page's sofa bar link (not parsed: no file names its keys). */
    public SofaLink sofaLink;
    /** The article's type (101: a talk) and its abstract, shown above the header's blocks. */
    public int articleType;
    public String abstractText;
    /**
     * The header's blocks in the order they are shown, by name: "labels" (a list of Label), "ad",
     * "like_and_rewards" (LikeAndRewards), "related_news" (a list of RelatedNews), "admin_debug"
     * (an ArticleWebLink). Not parsed: no file names the keys the info API gives them in.
     */
    public final java.util.Map<String, Object> sections = new java.util.LinkedHashMap<>();
    public LikeAndRewards likeAndRewards;
    /** The picture page's related galleries (not parsed: no file names their key). */
    public java.util.List<com.ss.android.article.base.feature.model.Article> relatedArticles = new java.util.ArrayList<>();
    /** The page's ads (not parsed: no file names the keys the info API gives them in). */
    public AdInfo adInfo;
    /** The ads the header's cards and links open, by kind. */
    public com.ss.android.ad.click.AdModel mixedAdModel;
    public com.ss.android.ad.click.AdModel cellAdModel;
    public com.ss.android.ad.click.AdModel imageAdModel;
    public com.ss.android.ad.click.AdModel bannerAdModel;
    /**
     * mediaAdModel is an AdItem, so besides the AdModel fields it carries a picture with its size
     * and texts.
     */
    public AdItem mediaAdModel;
    public AppAd appAdModel;
    /** The ad poster the picture page shows after its pictures (not parsed: no file names its key). */
    public AdCellPoster adCell;
    /** The media account behind the page, from the info's "media_info". */
    public PgcInfo pgcInfo;
    /** The answer's own switches when the item is a Q&A answer (no file names their keys). */
    public WendaInfo wendaInfo;

    /** A media account: its id and avatar. */
    public static final class PgcInfo {
        /**
         * mediaId is 0 when media_info lacks media_id, since parseInfo reads it with optLong.
         */
        public long mediaId;
        public String avatarUrl;
    }

    /** A Q&A answer's id and what the reader may do with it. */
    public static final class WendaInfo {
        public String id;
        public boolean deleted;
        public boolean canBanComment;
        public boolean commentBanned;
        public boolean canDeleteAnswer;
        /** The answer count of the question (the share text's count). */
        public int count;
    }

    /** The link the picture page's sofa bar opens: its title and address (http: the in-app browser). */
    public static final class SofaLink {
        public String title;
        public String url;
    }

    /** A word tag of the article (its concern words): the word and the page it opens. */
    public static final class Label {
        public String word;
        public String openUrl;
    }

    /** The likes of the article: whether the reader liked it and how many did. */
    public static final class LikeAndRewards {
        public boolean liked;
        public int likeCount;
    }

    /** A picture ad of the header (a picture, a banner, a media link): its picture and texts. */
    public static class AdItem extends com.ss.android.ad.click.AdModel {
        public String imageUrl;
        public int imageWidth;
        public int imageHeight;
        public String title;
        public String description;
        public String label;
        public String text;
    }

    /** One related article listed under the page: its group, title, label and colours. */
    public static final class RelatedNews {
        public long groupId;
        public String title;
        public String label;
        public String url;
        /** The impression id the related-news read monitor reports for the row. */
        public String impressionId;
        /** The label's colours ("#rrggbb"); no highlight colour: the label's plain style. */
        public String highlightColor;
        public String baseColor;
    }

    /**
     * Only the identity is set here; every other field keeps its Java default (0, false, null) or
     * its initial empty collection until parseInfo or other code fills it.
     */
    public ArticleInfo(long groupId, long itemId, int aggrType) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.aggrType = aggrType;
    }

    /**
     * Reads the API's data object; forward marks the newer API version, whose fields are the same
     * here. A null object leaves the fields as they are.
     */
    public final void parseInfo(JSONObject data, boolean forward) {
        if (data == null) {
            return;
        }
        // The fetch time is stamped for every non-null object, even one holding none of the keys,
        // so the cache age always counts from the last parse.
        fetchTime = System.currentTimeMillis();
        // Flags are true only for a value above zero: "delete": 2 sets deleted, while 0, a
        // negative number or a missing key clears it. Missing counts read 0.
        deleted = data.optInt("delete") > 0;
        diggCount = data.optInt("digg_count");
        buryCount = data.optInt("bury_count");
        userDigg = data.optInt("user_digg") > 0;
        userBury = data.optInt("user_bury") > 0;
        // optString returns a string even for an absent key, so these three fields are non-null
        // after a parse.
        shareUrl = data.optString("share_url");
        displayUrl = data.optString("display_url");
        displayTitle = data.optString("display_title");
        videoWatchCount = data.optInt("video_watch_count");
        banComment = data.optInt("ban_comment") > 0;
        pinned = data.optInt("pinned") > 0;
        JSONObject mediaInfo = data.optJSONObject("media_info");
        // pgcInfo is replaced only when media_info is present; a response without it keeps the
        // previous account.
        if (mediaInfo != null) {
            pgcInfo = new PgcInfo();
            pgcInfo.mediaId = mediaInfo.optLong("media_id");
            pgcInfo.avatarUrl = mediaInfo.optString("avatar_url");
        }
    }

    /** A video's extended link: the web page the video detail opens beside the video, with its title. */
    public static final class VideoExtendLink implements android.os.Parcelable {
        public String url;
        public String wapTitle;

        public VideoExtendLink() {
        }

        /**
         * Reads in the order writeToParcel writes, url then wapTitle; changing one side without
         * the other swaps or corrupts the fields.
         */
        VideoExtendLink(android.os.Parcel in) {
            url = in.readString();
            wapTitle = in.readString();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(wapTitle);
        }

        /**
         * Android unparcels a Parcelable through its public static CREATOR field; newArray
         * supplies the typed arrays used for parcelled arrays.
         */
        public static final Creator<VideoExtendLink> CREATOR = new Creator<VideoExtendLink>() {
            @Override
            public VideoExtendLink createFromParcel(android.os.Parcel in) {
                return new VideoExtendLink(in);
            }

            @Override
            public VideoExtendLink[] newArray(int size) {
                return new VideoExtendLink[size];
            }
        };
    }
    // The video page's related area (RelatedVideoSection); not parsed yet: no file names the
    // keys the info API gives them in.
    public String alertMessage;
    /**
     * The related lists start empty, so a page with nothing filled in iterates over nothing
     * instead of failing on null.
     */
    public java.util.List<com.ss.android.article.base.feature.model.ArticleInfo2> albumList = new java.util.ArrayList<>();
    public java.util.List<com.ss.android.article.base.feature.model.FeedCell> relatedCells = new java.util.ArrayList<>();
    public int relatedFoldCount;
    public java.util.List<com.ss.android.article.base.feature.model.Article> articleList = new java.util.ArrayList<>();
    public java.util.List<com.ss.android.article.base.feature.model.Article> extraArticleList = new java.util.ArrayList<>();
    public java.util.List<com.ss.android.article.base.feature.model.ExtraInfo> fanInfoList = new java.util.ArrayList<>();
    /**
     * The large video entry is described field by field: its picture, its title, the group, item
     * and aggregation type that identify it, and its web and open addresses; all stay null or 0
     * until set.
     */
    public com.ss.android.image.model.ImageInfo largeVideoImage;
    public String largeVideoTitle;
    public long largeVideoGroupId;
    public long largeVideoItemId;
    public int largeVideoAggrType;
    public String largeVideoWebUrl;
    public String largeVideoOpenUrl;
    public ArticleWebLink webLink;

    /**
     * The page's ads by kind: the app ad; the video page's video, call, image and banner ad cells;
     * the article header's mixed and cell cards (video cells), the same image and banner cells, a
     * media link and another.
     */
    public static final class AdInfo {
        /**
         * appAd has the same type as the outer appAdModel, but the two fields are separate and
         * this class never sets one from the other.
         */
        public com.ss.android.article.base.feature.model.AppAd appAd;
        public AdCellVideo videoAd;
        public AdCellCall callAd;
        public AdCellImage imageAd;
        public AdCellDescription bannerAd;
        public AdCellVideo mixedAd;
        public AdCellVideo cellAd;
        public AdItem mediaAd;
        public AdItem extraAd;
    }
}
