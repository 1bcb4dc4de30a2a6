/*
 * Holds endpoint URLs as static constants built through the parent class's buildUrl,
 * buildSearchUrl and buildActionUrl helpers during class initialization, plus a default page size
 * and font size tables. Static initializers run in source order, so the two static blocks run
 * between the field assignments; the blocks build URLs whose results are discarded. The size
 * arrays are shared by reference under several names, so a write through one alias shows in all
 * the others.
 */
package com.ss.android.article.base.feature.app.config;

public final class ApiUrls extends com.ss.android.newmedia.ApiUrls {
    /**
     * Each constant is built once, when the class initializes, and never rebuilt.
     */
    public static final String CategoryLightUrl = buildUrl("/category/get_light/1/");
    public static final String ArticleInfoV14Url = buildUrl("/2/article/information/v14/");
    public static final String ArticleInfoV16Url = buildUrl("/2/article/information/v16/");
    public static final String WendaAnswerInfoUrl = buildUrl("/wenda/v1/answer/information");
    public static final String EntryListUrl = buildUrl("/entry/list/v1/");
    public static final String EntrySubscriptionListUrl = buildUrl("/entry/subscription_list/v1/");
    public static final String EntryProfileUrl = buildUrl("/entry/profile/v1/");
    public static final String EntityLikeUrl = buildUrl("/api/2/wap/entity_like/");

    static {
        // built, result not kept
        buildUrl("/video_api/get_video_pgc/");
    }

    public static final String ArticleItemActionUrl = buildUrl("/2/article/item_action/");
    public static final String SearchSugUrl = buildUrl("/2/article/search_sug/");
    /**
     * Positional format template; formatting with "feed" and "news" makes the query part
     * from=feed&keyword=news.
     */
    public static final String SearchUrl = buildSearchUrl("/api/2/wap/search/?from=%1$s&keyword=%2$s");
    public static final String SearchSuggestInitialUrl = buildUrl("/search/suggest/wap/initial_page/");

    static {
        // built, results not kept
        buildActionUrl("/2/auth/redirect/");
        buildActionUrl("/2/pgc/like/");
        buildActionUrl("/2/pgc/unlike/");
        buildActionUrl("/2/pgc/share_media_account/");
    }

    /**
     * %1$d takes an integer; for example, 123 gives a path ending /pgc/m123/.
     */
    public static final String PgcUrl = buildUrl("/pgc/m%1$d/");
    public static final String DongtaiMsgListUrl = buildUrl("/dongtai/msg/list/v2/");
    public static final String DongtaiNotificationListUrl = buildUrl("/dongtai/notification/list/");
    public static final String DongtaiDetailUrl = buildUrl("/dongtai/detail/v7/");
    public static final String DongtaiDiggActionUrl = buildUrl("/dongtai/digg/action/");
    public static final String DongtaiCommentActionUrl = buildUrl("/dongtai/comment/action/");
    public static final String DongtaiCommentListUrl = buildUrl("/dongtai/comment/list/v3/");
    public static final String DongtaiCommentDiggUrl = buildUrl("/dongtai/comment/digg/");
    public static final String DongtaiDeleteUrl = buildUrl("/dongtai/delete/");
    public static final String DongtaiCommentDeleteUrl = buildUrl("/dongtai/comment/delete/");
    public static final String DongtaiGroupCommentDeleteUrl = buildUrl("/dongtai/group_comment/delete/");
    /**
     * Ad dislike and undislike go through buildActionUrl, unlike the buildUrl constants around
     * them.
     */
    public static final String AdDislikeUrl = buildActionUrl("/2/ad/action/dislike/v1/");
    public static final String AdUndislikeUrl = buildActionUrl("/2/ad/action/undislike/v1/");
    public static final String ArticleReadPositionUrl = buildUrl("/article/read_position/v1/");
    public static final String OpenPushSettingsHintUrl = buildUrl("/hint_info/open_push_settings/v1/");
    public static final String DiscoverPageUrl = buildUrl("/discover/wap/discover_page/");
    public static final String RefreshAdUrl = buildUrl("/service/1/refresh_ad/");
    public static final String FeedbackListUrl = buildUrl("/feedback/wap_list_feedback/");
    public static final String FeedbackReportUserUrl = buildUrl("/feedback/wap_list_report_user/");

    /**
     * Non-final, so an assignment elsewhere changes the page count of 15 for every later reader.
     */
    public static int defaultPageCount = 15;

    /**
     * Each set holds four sizes, and a given position means the same setting in every set.
     */
    public static final int sizeSetG[] = {17, 15, 20, 24};
    public static final int sizeSetH[] = {18, 16, 21, 25};
    public static final int sizeSetI[] = {15, 13, 15, 16};
    public static final int sizeSetJ[] = {16, 14, 18, 20};
    public static final int sizeSetK[] = {16, 12, 20, 25};
    public static final int sizeSetL[] = {15, 12, 14, 15};
    public static final int sizeSetM[] = {14, 12, 16, 19};
    public static final int sizeSetN[] = {12, 10, 14, 17};

    /**
     * The size sets under the names the screens read them by (feed titles, large titles,
     * abstracts and comments; answer sub texts; comment contents; the article header's abstract).
     */
    public static final int[] titleTextSizes = sizeSetG;
    public static final int[] titleFontSizes = sizeSetG;
    public static final int[] largeTitleTextSizes = sizeSetH;
    public static final int[] commentTextSizes = sizeSetI;
    public static final int[] commentFontSizes = sizeSetI;
    public static final int[] contentTextSizes = sizeSetJ;
    /**
     * FONT_SIZES aliases sizeSetK, so its elements are the same array as sizeSetK's.
     */
    public static final int[] FONT_SIZES = sizeSetK;
    public static final int[] abstractTextSizes = sizeSetM;
    public static final int[] abstractFontSizes = sizeSetM;
    public static final int[] subFontSizes = sizeSetN;

    /**
     * Built last, after the size tables, since static fields initialize in declaration order.
     */
    public static final String VideoPlayUrl = buildUrl("/video/play/");
}
