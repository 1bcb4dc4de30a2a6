/*
 * Holds one feed article and fills it from server JSON: updateFromJson reads a whole item, while
 * parseField re-reads one named key and reports whether it knew that key. Most content keys are
 * read only while the app-wide feature switch is on. The featured comments, ad detail, video
 * detail and play info are read either way. Each parsed object keeps its raw JSON text in a
 * matching *Json field so it can be written out and read back. copyFrom merges another copy of the
 * same article into this one, and the small predicates decode groupFlags2 bits and type codes for
 * the code that reads the ArticleContent getters.
 */
package com.ss.android.article.base.feature.model;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.ss.android.account.model.SpipeUser;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.GalleryItem;
import com.ss.android.article.common.share.model.ArticleContent;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.json.CacheMember;
import com.ss.android.common.util.json.JsonCacheable;
import com.ss.android.common.util.json.JsonSerializable;
import com.ss.android.common.util.json.KeyName;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;
import com.ss.android.newmedia.AbstractAppData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field with a KeyName annotation names the JSON key it maps to. A companion String field
 * beside a parsed object holds that object's JSON text, and it is only refreshed when the parse
 * yields a non-null object.
 */
@CacheMember
public class Article extends FeedItem implements ArticleContent, JsonSerializable, JsonCacheable {
    @KeyName(value = "source")
    public String                 source;                                // 来源
    @KeyName(value = "image_list")
    public List<ImageInfo>        imageList;                             // 组图列表
    /**
     * Reset to "" at the start of each full parse, and filled only when parseImageList finds at
     * least one image, so an empty or missing image_list leaves it "".
     */
    public String                 imageListJson                = "";
    @KeyName(value = "large_image_list")
    public ImageInfo              largeImageList;                        // 大图
    /**
     * Holds the text of the whole large_image_list array, although only its first element becomes
     * largeImageList.
     */
    public String                 largeImageJson               = "";
    @KeyName(value = "middle_image")
    public ImageInfo              middleImage;                           // 小图
    public String                 middleImageJson              = "";
    @KeyName(value = "comment")
    public CommentItem            comment;                               // 精彩评论
    public String                 commentJson                  = "";
    @KeyName(value = "comments")
    public List<CommentItem>      comments;                              // 更多评论
    /**
     * Not cleared before a parse, so an empty array, or one with no valid comment, keeps the
     * earlier list and text.
     */
    public String                 commentsJson;                          // json for comments
    @KeyName(value = "zzcomment")
    public List<CommentItem>      featuredComments;
    public String                 featuredCommentsJson;
    @KeyName(value = "title")
    public String                 title;                                 // 标题
    @KeyName(value = "url")
    public String                 url;                                   // URL
    @KeyName(value = "entity_id")
    public long                   entityId;                              // 实体ID
    @KeyName(value = "entity_text")
    public String                 entityText;                             // 标红文字
    @KeyName(value = "entity_word")
    public String                 entityWord;                            // 实体链接文本
    /**
     * Flattened pairs built by parseEntityMarks, [from0, to0, from1, to1, ...], with each to
     * already computed as from plus length; null when the marks are absent or break its rules.
     */
    @KeyName(value = "entity_mark")
    public int[]                  entityMark;                            // 标红文字起止位置
    /**
     * Set to null when the JSON has no entity_mark array, and otherwise to that array's text,
     * before the marks themselves are parsed.
     */
    public String                 entityMarkJson;                          // json for entity mark srt
    @KeyName(value = "entity_style")
    public int                    entityStyle = 0;
    @KeyName(value = "entity_followed")
    public int                    entityFollowed;                        // 实体是否已关注
    @KeyName(value = "tiny_toutiao_url")
    public String                 tinyToutiaoUrl;
    @KeyName(value = "abstract")
    public String                 abstractText;                                // 摘要
    @KeyName(value = "city")
    public String                 city;                                  // 城市
    @KeyName(value = "keywords")
    public String                 keywords;                              // 关键字
    @KeyName(value = "publish_time")
    public long                   publishTime2;
    @KeyName(value = "hot")
    public int                    hot;
    @KeyName(value = "preload_web")
    public int                    preloadWeb = 0;
    @KeyName(value = "display_url")
    public String                 displayUrl;
    @KeyName(value = "display_title")
    public String                 displayTitle;
    @KeyName(value = "group_type")
    public int                    groupType = 0;
    @KeyName(value = "subject_label")
    public String                 subjectLabel;
    @KeyName(value = "item_version")
    public long                   itemVersion = 0;
    @KeyName(value = "subject_group_id")
    public long                   subjectGroupId = 0;
    /**
     * copyFrom only raises this value and never lowers it.
     */
    public long                   maxTimestamp = 0;
    public boolean                pinned = false; // local field, whether to pin
    public boolean                dismissed = false; // local field, whether to dismiss the pinned article
    @Deprecated
    @KeyName(value = "reback_flag")
    public int                    rebackFlag;
    @KeyName(value = "natant_level")
    public int                    natantLevel = 0;                       // 浮层等级
    @KeyName(value = "group_flags")
    public int                    groupFlags2 = 0;
    @KeyName(value = "media_name")
    public String                 mediaName;                             //媒体名称
    @Deprecated
    public AdDetail               adInfo;                                //@deprecated 广告信息
    @KeyName(value = "has_image")
    public boolean                hasImage;
    @KeyName(value = "has_video")
    public boolean                hasVideo;
    @KeyName(value = "video_duration")
    public int                    videoDuration;                         //视频时长
    public long                   updateCount = 0;
    /**
     * shouldPreloadWeb only asks for a preload while this is zero or below.
     */
    public long                   downloadedBytes = 0;
    /**
     * The Long is SystemClock.elapsedRealtime at parse time, counted since boot rather than
     * wall-clock time. It is set only when video_play_info is non-empty, so otherwise an earlier
     * value stays.
     */
    public Pair<String, Long>     videoPlayInfo;                         // Return the time along with the string.
    @KeyName(value = "media_info")
    public PgcUser                mediaInfo;
    public String                 mediaInfoJson;
    @KeyName(value = "user_info")
    public UgcUser userInfo;
    public String userInfoJson;
    @KeyName(value = "media_user_id")
    public long                   mediaUserId;
    /**
     * Not read from JSON in this class. getAbstract and hasRelatedArticles read it, and copyFrom
     * takes it from the other article.
     */
    public List<GalleryItem>      relatedArticles;                       // related articles
    @KeyName(value = "article_type")
    public int                    articleType;
    @KeyName(value = "article_sub_type")
    public int                    articleSubType;
    @KeyName(value = "article_url")
    public String                 articleUrl;
    @KeyName(value = "article_alt_url")
    public String                 articleAltUrl;
    @KeyName(value = "open_url")
    public String                 openUrl;
    @KeyName(value = "outer_schema")
    public String                 outerSchema;
    @KeyName(value = "video_id")
    public String                 videoId;
    @KeyName(value = "open_page_url")
    public String                 openPageUrl;
    @KeyName(value = "is_original")
    public boolean                original;
    @KeyName(value = "reason")
    public String                 reason;
    @KeyName(value = "gallary_flag")
    public int                    gallaryFlag;
    @KeyName(value = "gallary_image_count")
    public int                    gallaryImageCount;
    @KeyName(value = "entity_scheme")
    public String                 entityScheme;
    @KeyName(value = "concern_id")
    public long                   concernId;
    @KeyName(value = "tc_head_text")
    public String                 tcHeadText;
    @KeyName(value = "tags")
    public List<String>           tags;
    public boolean				  directPlay;			 // 详情页视频是否直接播放
    public int 					  videoWatchCount;
    public boolean 				  showPgcSubscribe;
    public long videoSubjectId;
    public String extraText;
    public boolean hasCover;
    @KeyName(value = "ad_video_click_track_urls")
    public List<String> adVideoClickTrackUrls;
    public String adVideoClickTrackUrl;
    public String extraUrl;
    public AdModel adTrackInfo;
    /**
     * Filled by parseVideoDetail, which falls back to largeImageList. hasPlayableVideo needs it
     * non-null with a positive width and height.
     */
    public ImageInfo detailVideoLargeImage;
    public int videoType;
    /**
     * Kept private and read only through hasVideoPreloading, which treats any positive value as
     * on.
     */
    private int videoPreloadingFlag = 0;
    @KeyName(value = "wap_headers")
    public JSONObject wapHeaders;
    @KeyName(value = "ignore_web_transform")
    public boolean                ignoreWebTransform = true;
    @KeyName(value = "video_detail_info")
    public String videoDetailJson;
    public boolean deleted;
    public int displayStatus;
    public String webContent;

    /**
     * Passes ItemType.ARTICLE up to the base class. The content fields stay at their defaults
     * until updateFromJson, parseField or copyFrom fills them.
     */
    public Article(long groupId, long itemId, int aggrType) {
        super(ItemType.ARTICLE, groupId, itemId, aggrType);
    }

    /**
     * The item id wins when positive. For example, groupId 5 with itemId 0 gives "g_5", and
     * groupId 5 with itemId 7 gives "i_7". Callers can build a key this way without an instance.
     */
    public static String buildItemKey(long groupId, long itemId) {
        return itemId > 0 ? "i_" + String.valueOf(itemId) : "g_" + String.valueOf(groupId);
    }

    /**
     * Must produce the same string as buildItemKey for the same ids, or keys built either way
     * won't match.
     */
    @Override
    public String getItemKey() {
        return itemId > 0 ? "i_" + itemId : "g_" + groupId;
    }

    @Override
    public final void updateFromJson(JSONObject json) {
        // The base class reads the shared feed fields first; everything below reads only this
        // class's fields.
        super.updateFromJson(json);
        // When the switch is off, this whole block is skipped and the content fields keep their
        // current values.
        if (AbstractAppData.getInstance2().isFeatureEnabled()) {
            // optString gives "" for a missing key, so a payload without these keys blanks the old
            // values rather than keeping them.
            source = json.optString("source");
            title = json.optString("title");
            url = json.optString("url");
            displayUrl = json.optString("display_url");
            displayTitle = json.optString("display_title");
            city = json.optString("city");
            keywords = json.optString("keywords");
            publishTime2 = json.optLong("publish_time");
            hot = json.optInt("hot");
            hasImage = json.optBoolean("has_image");
            hasVideo = json.optBoolean("has_video");
            abstractText = json.optString("abstract");
            gallaryImageCount = json.optInt("gallary_image_count");
            gallaryFlag = json.optInt("gallary_flag");


            JSONObject mediaInfoJson = json.optJSONObject("media_info");
            // mediaInfoJson changes only when a non-null PgcUser comes back. When the parse yields
            // null, mediaInfo becomes null while the old text stays.
            mediaInfo = PgcUser.fromJson(mediaInfoJson);
            if (mediaInfo != null) {
                this.mediaInfoJson = mediaInfoJson.toString();
            }

            JSONObject userInfoJson = json.optJSONObject("user_info");
            userInfo = UgcUser.extractFromUserInfoJson(userInfoJson);
            if (userInfo != null) {
                this.userInfoJson = userInfoJson.toString();
            }

            mediaUserId = json.optLong("media_user_id");

            // Cleared first so that a missing or unparseable image_list leaves the list null and
            // its text "".
            imageList = null;
            imageListJson = "";
            if (json.has("image_list")) {
                try {
                    parseImageList(json.optJSONArray("image_list"));
                } catch (Exception e) {
                    new StringBuilder("parse image_list exception: ").append(e);
                }
            }

            // 在parse之前先清空string
            comment = null;
            commentJson = "";
            if (json.has("comment")) {
                try {
                    // getJSONObject throws when the value isn't an object. The catch then leaves
                    // comment null and commentJson "", as set just above.
                    JSONObject obj = json.getJSONObject("comment");
                    parseComment(obj);
                    if (comment != null) {
                        commentJson = obj.toString();
                    }
                } catch (Exception e) {
                }
            }

            // Unlike the single comment, the list isn't cleared here. A missing key, or an array
            // with no valid comment, leaves the earlier comments in place.
            if (json.has("comments")) {
                try {
                    parseComments(json.getJSONArray("comments"));
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }

            largeImageList = null;
            largeImageJson = "";
            if (json.has("large_image_list")) {
                try {
                    JSONArray largeImages = json.getJSONArray("large_image_list");
                    if (largeImages.length() > 0) {
                        // Only index 0 becomes largeImageList, while the whole array text is kept.
                        // An empty array leaves both fields cleared.
                        largeImageList = ImageInfo.fromJson(largeImages.getJSONObject(0), true);
                        if (largeImageList != null) {
                            largeImageJson = largeImages.toString();
                        }
                    }
                } catch (Exception e) {
                }
            }

            middleImage = null;
            middleImageJson = "";
            if (json.has("middle_image")) {
                try {
                    JSONObject middleImageJson = json.getJSONObject("middle_image");
                    // A middle image that fails to parse, or comes back null, leaves middleImage
                    // null and its text "".
                    middleImage = ImageInfo.fromJson(middleImageJson, false);
                    if (middleImage != null) {
                        this.middleImageJson = middleImageJson.toString();
                    }
                } catch (Exception e) {
                }
            }
            groupType = json.optInt("group_type");
            subjectLabel = json.optString("subject_label");
            itemVersion = json.optLong("item_version");
            subjectGroupId = json.optLong("subject_group_id");
            articleType = json.optInt("article_type");
            articleSubType = json.optInt("article_sub_type");
            articleUrl = json.optString("article_url");
            articleAltUrl = json.optString("article_alt_url");
            preloadWeb = json.optInt("preload_web");
            // Any positive ban_comment turns comment banning on. Zero, a negative value or a
            // missing key turns it off.
            banComment = (json.optInt("ban_comment") > 0);
            natantLevel = json.optInt("natant_level");
            entityStyle = json.optInt("entity_style");
            entityId = json.optLong("entity_id");
            entityWord = json.optString("entity_word");
            entityText = json.optString("entity_text");
            tinyToutiaoUrl = json.optString("tiny_toutiao_url");
            JSONArray entityMarkArray = json.optJSONArray("entity_mark");
            if (entityMarkArray != null) {
                this.entityMarkJson = entityMarkArray.toString();
            } else {
                this.entityMarkJson = null;
            }
            try {
                // A JSONException from a malformed inner entry leaves entityMark as it was. An
                // absent array gives null.
                entityMark = parseEntityMarks(entityMarkArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            entityFollowed = json.optInt("entity_followed");
            entityScheme = json.optString("entity_scheme");
            concernId = json.optLong("concern_id");
            groupFlags2 = json.optInt("group_flags");
            tcHeadText = json.optString("tc_head_text");
            openUrl = json.optString("open_url");
            outerSchema = json.optString("outer_schema");
            openPageUrl = json.optString("open_page_url");
            videoId = json.optString("video_id");
            videoDuration = json.optInt("video_duration");
            // user_like and like_count overwrite only when present, so a payload without them
            // keeps the local like state.
            if (json.has("user_like")) {
                userLike = json.optBoolean("user_like");
            }
            if (json.has("like_count")) {
                likeCount = json.optInt("like_count");
            }

            try {
                // getJSONArray throws when the key is missing or isn't an array. The catch then
                // leaves both click-track fields as they were.
                JSONArray urlArray = json.getJSONArray("ad_video_click_track_urls");
                if (urlArray != null) {
                    // One-slot out parameter: parseUrlList returns the list, and the single URL is
                    // read from ads[0] right after.
                    String[] ads = new String[1];
                    adVideoClickTrackUrls = AdModel.parseUrlList(urlArray, ads);
                    adVideoClickTrackUrl = ads[0];
                }
            } catch (JSONException ignore) {
            }

            mediaName = json.optString("media_name");
            original = json.optBoolean("is_original");
            reason = json.optString("reason");
        }

        // Read whether or not the feature switch is on, and only when the key exists, so a payload
        // without it keeps the old featured comments.
        if (json.has("zzcomment")) {
            parseFeaturedComments(json.optJSONArray("zzcomment"));
        }

        // Ad
        adInfo = new AdDetail();
        // Highlight ranges go through parseEntityMarks and follow its rules. Any failure leaves
        // the remaining highlight arrays null in the fresh AdDetail.
        try {
            JSONObject highlightObj = json.optJSONObject("highlight");
            if (highlightObj != null) {
                JSONArray titleArray = highlightObj.optJSONArray("title");
                adInfo.highlightTitles = parseEntityMarks(titleArray);
                JSONArray abstractArray = highlightObj.optJSONArray("abstract");
                adInfo.highlightAbstracts = parseEntityMarks(abstractArray);
            }
        } catch (Exception ignored) {
        }
        adInfo.tip = json.optInt("tip");
        adInfo.adId = json.optLong("ad_id");
        adInfo.adLabel = json.optString("ad_label");
        String[] ads = new String[1];
        // Tries three keys in order: ad_track_url_list, then ad_track_url, then ad_track. opt
        // gives null for a missing key, so the first key present wins; a payload with only
        // ad_track uses that one.
        Object urlArray = json.opt("ad_track_url_list");
        if (urlArray == null) {
            urlArray = json.opt("ad_track_url");
        }
        if (urlArray == null) {
            urlArray = json.opt("ad_track");
        }
        adInfo.adTrackUrls = AdModel.parseUrlList(urlArray, ads);
        adInfo.adTrackUrl = ads[0];
        // Click tracking falls back the same way, from ad_click_track_url_list to
        // ad_click_track_url. It reuses the same one-slot array for its single URL.
        urlArray = json.opt("ad_click_track_url_list");
        if (urlArray == null) {
            urlArray = json.opt("ad_click_track_url");
        }
        adInfo.adClickTrackUrls = AdModel.parseUrlList(urlArray, ads);
        adInfo.adClickTrackUrl = ads[0];
        adInfo.goDetailCount = json.optLong("go_detail_count", 0);
        adInfo.label = json.optString("label");
        adInfo.labelStyle = json.optInt("label_style");

        // Second switch-gated block. Its keys are read only when present, so missing keys keep the
        // earlier values.
        if (AbstractAppData.getInstance2().isFeatureEnabled()) {
            if (json.has("reback_flag")) {
                rebackFlag = json.optInt("reback_flag");
            }

            if (json.has("tags")) {
                try {
                    JSONArray array = json.optJSONArray("tags");
                    // tags is replaced with a new list before the array is read. If the value
                    // isn't an array, the caught exception leaves tags as an empty list.
                    tags = new ArrayList<String>();
                    int length = array.length();
                    for (int index = 0; index < length; index++) {
                        String tag = array.optString(index);
                        if (tag != null) {
                            tags.add(tag);
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (json.has("wap_headers")) {
                try {
                    wapHeaders = json.optJSONObject("wap_headers");
                } catch (Exception e) {
                }
            }
        }

        // Runs after large_image_list has been parsed, so parseVideoDetail's cover fallback sees
        // this payload's large image.
        JSONObject videoDetail = json.optJSONObject("video_detail_info");
        if (videoDetail != null) {
            parseVideoDetail(videoDetail);
            this.videoDetailJson = videoDetail.toString();
        }

        // The elapsedRealtime stamp records when this string arrived, so later code can judge how
        // old it is.
        final String videoPlayInfoContent = json.optString("video_play_info");
        if (!TextUtils.isEmpty(videoPlayInfoContent)) {
            videoPlayInfo = Pair.create(videoPlayInfoContent, SystemClock.elapsedRealtime());
        }
    }

    @Override
    public final boolean parseField(String key, JSONObject json) {
        // Starts as true and becomes false only in the final else branch, so the method returns
        // true exactly for the keys handled below.
        boolean field = true;
        if ("media_info".equals(key)) {
            JSONObject mediaInfoJson = json.optJSONObject("media_info");
            mediaInfo = PgcUser.fromJson(mediaInfoJson);
            if (mediaInfo != null) {
                this.mediaInfoJson = mediaInfoJson.toString();
            }

        } else if ("image_list".equals(key)) {
            // Only imageList is cleared. imageListJson changes only when the new array yields at
            // least one image.
            imageList = null;
            try {
                parseImageList(json.optJSONArray("image_list"));
            } catch (Exception e) {
                new StringBuilder("parse image_list exception: ").append(e);
            }

        } else if ("comment".equals(key)) {
            commentJson = "";
            comment = null;
            try {
                // optJSONObject gives null for a missing or non-object value. buildComment then
                // throws on the null, and the catch leaves comment null and commentJson "".
                JSONObject obj = json.optJSONObject("comment");
                parseComment(obj);
                if (comment != null) {
                    commentJson = obj.toString();
                }
            } catch (Exception e) {
            }

        } else if ("comments".equals(key)) {
            try {
                parseComments(json.optJSONArray("comments"));
            } catch (Exception e) {
                Logger.logException(e);
            }

        } else if ("zzcomment".equals(key)) {
            try {
                parseFeaturedComments(json.optJSONArray("zzcomment"));
            } catch (Exception e) {
                Logger.logException(e);
            }

        } else if ("large_image_list".equals(key)) {
            largeImageList = null;
            try {
                // A missing array makes the length call throw. The catch leaves largeImageList
                // null, and largeImageJson is not reset on this path.
                JSONArray largeImages = json.optJSONArray("large_image_list");
                if (largeImages.length() > 0) {
                    largeImageList = ImageInfo.fromJson(largeImages.getJSONObject(0), true);
                    if (largeImageList != null) {
                        largeImageJson = largeImages.toString();
                    }
                }
            } catch (Exception e) {
            }
        } else if ("middle_image".equals(key)) {
            middleImage = null;
            middleImageJson = "";
            try {
                JSONObject middleImageJson = json.optJSONObject("middle_image");
                middleImage = ImageInfo.fromJson(middleImageJson, false);
                if (middleImage != null) {
                    this.middleImageJson = middleImageJson.toString();
                }
            } catch (Exception e) {
            }

        } else if ("entity_mark".equals(key)) {
            // Same steps as in updateFromJson: the text is set first, then the parsed ranges. A
            // JSONException leaves entityMark unchanged.
            JSONArray entityMarkArray = json.optJSONArray("entity_mark");
            if (entityMarkArray != null) {
                this.entityMarkJson = entityMarkArray.toString();
            } else {
                this.entityMarkJson = null;
            }
            try {
                entityMark = parseEntityMarks(entityMarkArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("ad_video_click_track_urls".equals(key)) {
            try {
                // A missing or non-array value throws, and the catch leaves both fields as they
                // were.
                JSONArray urlArray = json.getJSONArray("ad_video_click_track_urls");
                if (urlArray != null) {
                    String[] ads = new String[1];
                    adVideoClickTrackUrls = AdModel.parseUrlList(urlArray, ads);
                    adVideoClickTrackUrl = ads[0];
                }
            } catch (JSONException ignore) {
            }

        } else if ("user_info".equals(key)) {
            // userInfoJson changes only when a user comes back, so a null result leaves the
            // earlier text.
            JSONObject userInfoJson = json.optJSONObject("user_info");
            userInfo = UgcUser.extractFromUserInfoJson(userInfoJson);
            if (userInfo != null) {
                this.userInfoJson = userInfoJson.toString();
            }

        } else if ("video_detail_info".equals(key)) {
            // the video's detail (its id, cover and play flags), as updateFromJson reads it
            JSONObject videoDetail = json.optJSONObject("video_detail_info");
            // The cover fallback uses largeImageList as it stands when this key is handled, so
            // large_image_list must be handled first for this payload's image to be used.
            if (videoDetail != null) {
                parseVideoDetail(videoDetail);
                this.videoDetailJson = videoDetail.toString();
            }

        } else {
            // Any other key is left to whatever else reads the JSON; this object is not changed.
            field = false;
        }

        return field;
    }

    public final void parseVideoDetail(JSONObject videoDetailInfo) {
        // A null object returns at once and changes none of the video fields.
        if (videoDetailInfo == null) {
            return;
        }

        // Uses the current videoId as the default, so a detail object without video_id keeps the
        // id read from the top level.
        videoId = videoDetailInfo.optString("video_id", videoId);
        // Both switches default to false, so they turn off whenever the detail object omits them.
        directPlay = CancelableThread.optBoolean(videoDetailInfo, "direct_play", false);
        showPgcSubscribe = CancelableThread.optBoolean(videoDetailInfo, "show_pgc_subscribe", false);
        videoWatchCount = videoDetailInfo.optInt("video_watch_count");
        videoSubjectId = videoDetailInfo.optLong("video_subject_id");
        videoType = videoDetailInfo.optInt("video_type");

        try {
            // If fromJson throws, the earlier detailVideoLargeImage stays and may then be kept
            // over the fallback below.
            detailVideoLargeImage = ImageInfo.fromJson(videoDetailInfo.optJSONObject("detail_video_large_image"), true);
        } catch (Exception e) {
        }
        // With no detail cover of its own, the article's large image stands in. If both are null,
        // hasPlayableVideo is false.
        if (detailVideoLargeImage == null && largeImageList != null) {
            detailVideoLargeImage = largeImageList;
        }
        videoPreloadingFlag = videoDetailInfo.optInt("video_preloading_flag");
    }

    public final boolean hasPlayableVideo() {
        // Needs a video id and a cover with positive width and height. For example, a video id
        // with a 0x0 cover gives false.
        return !AppHelpers.isEmpty(videoId) && detailVideoLargeImage != null && detailVideoLargeImage.mWidth > 0 && detailVideoLargeImage.mHeight > 0;
    }

    /**
     * Each entry must be a two-element [from, length] array and becomes the pair from and
     * from+length. Ranges must have a positive length, appear in order and not overlap, though
     * they may touch, and at most 10 are taken. Any break gives null for the whole result. For
     * example, [[0,2],[5,3]] gives {0,2,5,8}; [[0,2],[2,1]] gives {0,2,2,3}; [[0,3],[2,2]] gives
     * null because 2 is less than the end 3. A null or empty array gives null. Non-array or
     * non-number entries throw JSONException.
     */
    public static int[] parseEntityMarks(JSONArray array) throws JSONException {
        int[] entityMarkArray = null;
        if (array != null && array.length() > 0) {
            final int entityMarkCount = array.length();
            if (entityMarkCount <= 10) {
                // 超过10个高亮区间时不解析
                int end = 0;
                // Two slots per range, so 3 ranges need 6 ints.
                entityMarkArray = new int[entityMarkCount << 1];
                for (int i = 0; i < entityMarkCount; ++i) {
                    final JSONArray position = array.getJSONArray(i);
                    final int positionComponentCount = position.length();
                    if (positionComponentCount != 2) {
                        entityMarkArray = null;
                        break;
                    }

                    final int from = position.getInt(0);
                    final int length = position.getInt(1);
                    // If from+length overflows int, to wraps below from, and the to > from test
                    // then rejects the marks.
                    final int to = from + length;
                    if (from >= end && to > from) {
                        entityMarkArray[i << 1] = from;
                        entityMarkArray[(i << 1) + 1] = to;
                        end = to;
                    } else {
                        entityMarkArray = null;
                        break;
                    }
                }
            }
        }

        return entityMarkArray;
    }

    /**
     * Returns null unless comment_id is positive, and the list parsers drop nulls. A null obj
     * throws NullPointerException, which every caller catches.
     */
    private static CommentItem buildComment(JSONObject obj) {
        CommentItem comment = new CommentItem();
        comment.commentId = obj.optLong("comment_id", 0);
        if (comment.commentId <= 0) {
            comment = null;
        } else {
            // Any positive from_friend marks the comment as flagged.
            comment.flagged = obj.optInt("from_friend", 0) > 0;
            comment.createTime = obj.optLong("create_time");
            comment.userId = obj.optLong("user_id");
            comment.userName = obj.optString("screen_name");
            comment.userAvatarUrl = obj.optString("avatar_url");
            comment.text = obj.optString("text");
            comment.diggCount = obj.optInt("digg_count");
            comment.buryCount = obj.optInt("bury_count");
            comment.userDigg = (obj.optInt("user_digg") > 0);
            comment.userBury = (obj.optInt("user_bury") > 0);
            comment.commentId = obj.optLong("comment_id");
            comment.replyCount = obj.optInt("reply_count");
            comment.userId = obj.optLong("user_id");
            comment.userAvatarUrl = obj.optString("avatar_url");
            comment.userName = obj.optString("user_name");
            comment.userVerified = obj.optBoolean("user_verified");
            // A fresh SpipeUser per comment. Its block states are set only when the JSON has those
            // keys, and are read with a false default.
            comment.user = new SpipeUser(comment.userId);
            if (obj.has("is_blocked")) {
                comment.user.setIsBlocked(CancelableThread.optBoolean(obj, "is_blocked", false));
            }
            if (obj.has("is_blocking")) {
                comment.user.setIsBlocking(CancelableThread.optBoolean(obj, "is_blocking", false));
            }

            // The raw media_info text is kept on the comment. mediaType is built from mediaId only
            // when that id is non-empty.
            JSONObject mediaInfo = obj.optJSONObject("media_info");
            if (mediaInfo != null) {
                comment.mediaInfo = mediaInfo.toString();

                comment.mediaName = mediaInfo.optString("name");
                comment.mediaId = mediaInfo.optString("media_id");
                if (!AppHelpers.isEmpty(comment.mediaId)) {
                    comment.mediaType = "http://www.newsapp.example/m" + comment.mediaId + "/";
                }
            }
        }
        return comment;
    }

    public final void parseComment(JSONObject obj) throws JSONException {
        // Replaces the current comment outright, with null when the object has no valid id.
        this.comment = buildComment(obj);
    }

    /**
     * Builds a new list from the valid entries and replaces comments and commentsJson only when at
     * least one survives. Any exception is logged and leaves the old list, because the assignment
     * comes last.
     */
    public final void parseComments(JSONArray array) {
        try {
            if (array != null && array.length() > 0) {
                List<CommentItem> comments = new ArrayList<CommentItem>();
                int count = array.length();
                for (int index = 0; index < count; ++index) {
                    CommentItem comment = buildComment(array.getJSONObject(index));
                    if (comment != null) {
                        comments.add(comment);
                    }
                }

                if (comments.size() > 0) {
                    // 添加评论
                    this.comments = comments;
                    this.commentsJson = array.toString();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same rules as parseComments, but for featuredComments and its text: nothing changes unless
     * at least one valid comment is found.
     */
    public final void parseFeaturedComments(JSONArray array) {
        try {
            if (array != null && array.length() > 0) {
                List<CommentItem> comments = new ArrayList<CommentItem>();
                int count = array.length();
                for (int index = 0; index < count; ++index) {
                    CommentItem comment = buildComment(array.getJSONObject(index));
                    if (comment != null) {
                        comments.add(comment);
                    }
                }

                if (comments.size() > 0) {
                    // 添加评论
                    this.featuredComments = comments;
                    this.featuredCommentsJson = array.toString();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Both fields change only when optImageList returns a non-empty list. Otherwise the caller's
     * earlier reset or old values stay.
     */
    public final void parseImageList(JSONArray array) throws JSONException {
        List<ImageInfo> imageInfos = ImageInfo.optImageList(array, false);
        if (imageInfos != null && !imageInfos.isEmpty()) {
            imageListJson = array.toString();
            imageList = imageInfos;
        }
    }

    public final boolean isWebArticle() {
        // Needs type ARTICLE_TYPE_WEB and a non-empty articleUrl. A web type without a URL counts
        // as not web.
        return articleType == ARTICLE_TYPE_WEB && !AppHelpers.isEmpty(articleUrl);
    }

    public final boolean hasTcHeadText() {
        // For example, a web article with groupFlags2 0x010 and non-empty tcHeadText gives true;
        // with the same flags but empty text it gives false.
        return isWebArticle() && (groupFlags2 & FLAG_WEB_ARTICLE_TC_HEAD) > 0 && !AppHelpers.isEmpty(tcHeadText);
    }

    public final boolean isSpecialArticle() {
        // Unlike isWebArticle, this does not require articleUrl.
        return articleType == ARTICLE_TYPE_WEB && articleSubType == ARTICLE_SUB_TYPE_VIDEO;
    }

    public final boolean isNewerItemVersion(long newItemVersion) {
        // Any difference counts, not only a larger number. With groupType 1 and a stored version
        // 5, a new version 3 also gives true. With any other groupType it is always false.
        return groupType == GROUP_TYPE_HAS_ITEM_VERSION && newItemVersion != itemVersion;
    }

    public final boolean isWebArticleFlagged() {
        return isWebArticle() && (groupFlags2 & FLAG_WEB_ARTICLE_FLAGGED) > 0;
    }

    public final boolean isNonWebVisible() {
        // A web article is never counted here. A non-web one counts until it has been dismissed.
        return !isWebArticle() && !dismissed;
    }

    public final boolean shouldPreloadWeb(NetworkType networkType) {
        // Only web articles with preload mode 1 or 2 and a known network qualify. For example,
        // mode PRELOAD_WEB_WIFI on a mobile network gives false, and PRELOAD_WEB_ALWAYS on the
        // same network gives true. NONE gives false, and so does any positive downloadedBytes.
        if (isWebArticle() && (preloadWeb == PRELOAD_WEB_WIFI || preloadWeb == PRELOAD_WEB_ALWAYS) && networkType != null) {
            if (networkType != NetworkType.NONE && downloadedBytes <= 0) {
                if (preloadWeb == PRELOAD_WEB_ALWAYS || networkType == NetworkType.WIFI) {
                    return true;
                }
            }
        }

        return false;
    }

    public final boolean isNatant() {
        // The mask 0x7000 covers 0x1000 and 0x2000, the two detail display-style flags, so either
        // of those bits alone also makes this true. So does natantLevel NATANT_STRONG.
        return (groupFlags2 & Article.MASK_FEED_AD_STYLE) != 0 || natantLevel == Article.NATANT_STRONG;
    }

    @Override
    public final boolean isVideoArticle() {
        // Either the has_video field or the FLAG_VIDEO_ARTICLE bit is enough.
        return hasVideo || (groupFlags2 & FLAG_VIDEO_ARTICLE) > 0;
    }

    public final boolean isSpecialGroup() {
        return (groupFlags2 & FEED_GID_SPECIAL_GROUP) > 0;
    }

    public final int getDisplayType() {
        // Video wins when both bits are set. For example, groupFlags2 0x3000 gives
        // DISPLAY_TYPE_VIDEO, and 0 when neither bit is set.
        if ((groupFlags2 & FLAG_DETAIL_DISPLAY_STYLE_VIDEO) > 0) {
            return DISPLAY_TYPE_VIDEO;
        } else if ((groupFlags2 & FLAG_DETAIL_DISPLAY_STYLE_GALLERY) > 0) {
            return DISPLAY_TYPE_GALLERY;
        }
        return 0;
    }

    public final boolean isPinnedFlagged() {
        return (groupFlags2 & FLAG_PIN) > 0;
    }

    public final int getLabelType() {
        if ((groupFlags2 & FLAG_LABELED) > 0) {
            return LABEL_TYPE_SPONSOR;
        }
        return 0;
    }

    public final void copyFrom(Article a) {
        // A null source, or this same object, returns without changes.
        if (a == null || a == this) {
            return;
        }

        if (a != null) {
            // updateTime only moves forward.
            if (a.updateTime > updateTime) {
                updateTime = a.updateTime;
            }
            groupFlags = a.groupFlags;
            behotTime = a.behotTime;
            shareUrl = a.shareUrl;

            // Vote state is taken from the other copy only when this one has no vote of its own,
            // so a local vote is not lost.
            if (!userDigg && !userBury) {
                userDigg = a.userDigg;
                userBury = a.userBury;
            }
            // Counts take the larger side. Then a digg clears any bury, and a standing vote raises
            // its count to at least 1. For example, with no digg on either side and this count 0,
            // a userDigg in the other copy yields userDigg true and diggCount 1.
            if (buryCount < a.buryCount) {
                buryCount = a.buryCount;
            }
            if (diggCount < a.diggCount) {
                diggCount = a.diggCount;
            }
            if (userDigg && userBury) {
                userBury = false;
            }
            if (userDigg && diggCount <= 0) {
                diggCount = 1;
            }
            if (userBury && buryCount <= 0) {
                buryCount = 1;
            }
            userLike = a.userLike;
            if (likeCount < a.likeCount) {
                likeCount = a.likeCount;
            }
            if (userLike && likeCount <= 0) {
                likeCount = 1;
            }
            repinCount = a.repinCount;
            commentCount = a.commentCount;
            // hidden and userRepin are only ever switched on here, never off.
            if (a.hidden) {
                hidden = a.hidden;
            }

            if (a.userRepin) {
                userRepin = a.userRepin;
                // The repin createTime is copied only along with a repin, and only when positive.
                if (a.createTime > 0) {
                    createTime = a.createTime;
                }
            }

            if (publishTime < a.publishTime) {
                publishTime = a.publishTime;
            }
            if (fetchTime < a.fetchTime) {
                fetchTime = a.fetchTime;
            }
        }

        // The content fields below are overwritten with the other copy's values, nulls included.
        // abstractText, userInfo and userInfoJson are the exceptions and keep their current values
        // when the other copy lacks them.
        source = a.source;
        title = a.title;
        url = a.url;
        publishTime2 = a.publishTime2;
        if (!AppHelpers.isEmpty(a.abstractText)) {
            abstractText = a.abstractText;
        }
        // The lists and image objects are assigned by reference, so both articles then share the
        // same instances.
        imageList = a.imageList;
        relatedArticles = a.relatedArticles;
        largeImageList = a.largeImageList;
        middleImage = a.middleImage;
        comment = a.comment;
        if (a.banComment) {
            banComment = a.banComment;
        }
        comments = a.comments;
        articleType = a.articleType;
        articleSubType = a.articleSubType;
        articleUrl = a.articleUrl;
        articleAltUrl = a.articleAltUrl;
        preloadWeb = a.preloadWeb;
        displayUrl = a.displayUrl;
        displayTitle = a.displayTitle;

        groupType = a.groupType;
        itemVersion = a.itemVersion;
        subjectGroupId = a.subjectGroupId;

        natantLevel = a.natantLevel;

        groupFlags2 = a.groupFlags2;

        tcHeadText = a.tcHeadText;

        openUrl = a.openUrl;
        openPageUrl = a.openPageUrl;
        outerSchema = a.outerSchema;
        videoId = a.videoId;
        videoDuration = a.videoDuration;
        reason = a.reason;

        mediaName = a.mediaName;
        mediaInfoJson = a.mediaInfoJson;
        mediaInfo = a.mediaInfo;
        if (!AppHelpers.isEmpty(a.userInfoJson)) {
            userInfoJson = a.userInfoJson;
        }
        if (a.userInfo != null) {
            userInfo = a.userInfo;
        }

        mediaUserId = a.mediaUserId;
        comments = a.comments;
        commentsJson = a.commentsJson;
        featuredComments = a.featuredComments;
        featuredCommentsJson = a.featuredCommentsJson;
        // userLike is taken from the other copy, while likeCount keeps the larger of the two. The
        // at-least-1 rule applied above already holds for the larger value.
        userLike = a.userLike;
        likeCount = Math.max(likeCount, a.likeCount);

        if (a.maxTimestamp > maxTimestamp) {
            maxTimestamp = a.maxTimestamp;
        }

        // The video detail fields come across as a set, including the cover that parseVideoDetail
        // may have taken from the large image.
        directPlay = a.directPlay;
        videoWatchCount = a.videoWatchCount;
        showPgcSubscribe = a.showPgcSubscribe;
        videoSubjectId = a.videoSubjectId;
        detailVideoLargeImage = a.detailVideoLargeImage;

        gallaryFlag = a.gallaryFlag;
        gallaryImageCount = a.gallaryImageCount;

        entityStyle = a.entityStyle;
        entityFollowed = a.entityFollowed;
        entityId = a.entityId;
        entityWord = a.entityWord;
        entityText = a.entityText;
        entityMark = a.entityMark;
        entityMarkJson = a.entityMarkJson;
        entityScheme = a.entityScheme;
        tinyToutiaoUrl = a.tinyToutiaoUrl;
        wapHeaders = a.wapHeaders;

        ignoreWebTransform = a.ignoreWebTransform;

        adTrackInfo = a.adTrackInfo;

        videoPlayInfo = a.videoPlayInfo;
    }

    public final boolean isPgcArticle() {
        // Needs the FLAG_ORIGIN bit (0x020000) and ARTICLE_TYPE_ORIGIN. isTypeOne tests the same
        // bit with the web type instead.
        return (this.groupFlags2 & Article.FLAG_ORIGIN) > 0 && this.articleType == Article.ARTICLE_TYPE_ORIGIN;
    }

    public final boolean isTypeOne() {
        return (this.groupFlags2 & Article.FLAG_ORIGIN) > 0 && this.articleType == Article.ARTICLE_TYPE_WEB;
    }

    /**
     * Verify the article mode value.
     *
     * @param articleMode The mode value to be verified.
     * @return true if the mode value is a valid one.
     */
    public static boolean isValidMode(int articleMode) {
        // Only the two mode constants, 0 and 1, are accepted. For example, 2 gives false.
        return articleMode == ARTICLE_MODE_NORMAL || articleMode == ARTICLE_MODE_PRECISE;
    }

    public final boolean hasRelatedArticles() {
        // True only for a non-null list with at least one entry. getAbstract relies on this before
        // reading the first entry.
        return relatedArticles != null && relatedArticles.size() > 0;
    }

    public final boolean isLiveVideo() {
        return videoType == VIDEO_TYPE_LIVE;
    }

    // For json cache.
    @Override
    public final void parseJson(JSONObject json) {
        // Reloads go through the same full parse, so the feature switch applies to them too, and
        // adInfo is rebuilt each time.
        updateFromJson(json);
    }

    public final boolean hasVideoPreloading() {
        // Any positive video_preloading_flag from the last video detail counts. It stays 0 until a
        // detail object is parsed.
        return videoPreloadingFlag > 0;
    }

    @Override
    public final ImageInfo getMiddleImage() {
        return middleImage;
    }

    @Override
    public final ImageInfo getLargeImage() {
        return largeImageList;
    }

    @Override
    public final List<ImageInfo> getImageList() {
        return imageList;
    }

    // What the share handlers read of an article (ArticleContent's share members): the cover a share
    // shows is the article's thumbnail; the large image stands in without one.
    @Override
    public final ImageInfo getCoverImage() {
        return middleImage;
    }

    @Override
    public final ImageInfo getFallbackImage() {
        return largeImageList;
    }

    @Override
    public final String getCoverUrl() {
        // Built from the same middleImage that getCoverImage returns, so the URL and the cover
        // stay in step.
        return ImageInfo.getUrlFromImageInfo(middleImage, false);
    }

    @Override
    public final boolean hasImage() {
        return hasImage;
    }

    // An article is shared with its picture.
    @Override
    public final int getUseImageForShare() {
        return 1;
    }

    // Only a Q&A share sends detail extras; an article has none.
    @Override
    public final JSONObject getDetailExtra() {
        return null;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final int getDisplaySetting() {
        // Read from app-wide settings, not from this article: the image display preference.
        return AppData.getInstance().loadImagePref;
    }

    // 原创文章优先使用第一篇相关文章的描述
    @Override
    public final String getAbstract() {
        // The first related article's subAbstract is used only when both checks pass. Otherwise
        // abstractText is returned, which may be "" after a parse.
        return isPgcArticle() && hasRelatedArticles() ? relatedArticles.get(0).subAbstract : abstractText;
    }

    @Override
    public final String getVideoId() {
        return videoId;
    }

    @Override
    public final String getMediaName() {
        return mediaName;
    }

    @Override
    public final long getGroupId() {
        return groupId;
    }

    @Override
    public final long getItemId() {
        return itemId;
    }

    @Override
    public final int getAggrType() {
        return aggrType;
    }

    @Override
    public final String getDetailLabel() {
        // A fixed string, the same for every article.
        return "answer_detail";
    }

    @Override
    public final int getCommentCount() {
        return commentCount;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Ad fields rebuilt by each updateFromJson from the top-level ad keys and the highlight
     * object. The track lists come with their single-URL companions.
     */
    public static final class AdDetail {
        public int     tip;
        public long    adId;
        public String  adLabel;
        public String  adTrackUrl;
        public List<String> adTrackUrls;
        public String  adClickTrackUrl;
        public List<String> adClickTrackUrls;

        public int[]  highlightTitles;     // 标题中的标红字
        public int[]  highlightAbstracts;  // 摘要中的标红字

        public long goDetailCount;
        public String label;
        public int labelStyle;

        public String adDescription;
        public String adExtraLabel;
        public int[] adSizes;
        public int[] adImageSizes;
        public long adSeq;
    }

    public final long getPublisherId() {
        // Ids are tried in a fixed order, and the first non-zero one wins. For example, with
        // mediaUserId 0, a media user id 0 and a user user_id 42, the result is 42.
        // mediaInfo.mediaId is only the last resort, and 0 means none was found.
        if (mediaUserId != 0) {
            return mediaUserId;
        } else if (mediaInfo != null && mediaInfo.userId != 0) {
            return mediaInfo.userId;
        } else if (userInfo != null && userInfo.user_id != 0) {
            return userInfo.user_id;
        } else if (mediaInfo != null && mediaInfo.mediaId != 0) {
            return mediaInfo.mediaId;
        } else {
            return 0;
        }
    }

    /**
     * Values of articleType. ARTICLE_TYPE_WEB together with a URL marks a web article.
     */
    public static final int ARTICLE_TYPE_ORIGIN = 0;
    public static final int ARTICLE_TYPE_WEB = 1;
    public static final int ARTICLE_SUB_TYPE_VIDEO = 1;

    public static final int DISPLAY_TYPE_VIDEO = 1;
    public static final int DISPLAY_TYPE_GALLERY = 2;

    /**
     * The only values isValidMode accepts.
     */
    public static final int ARTICLE_MODE_NORMAL = 0;
    public static final int ARTICLE_MODE_PRECISE = 1;

    public static final int GROUP_TYPE_HAS_ITEM_VERSION = 1;

    /**
     * preloadWeb modes read by shouldPreloadWeb. Any other value means no preload.
     */
    public static final int PRELOAD_WEB_ALWAYS = 1;
    public static final int PRELOAD_WEB_WIFI = 2;

    public static final int NATANT_STRONG = 2;

    /**
     * Bit mask 0x7000. It overlaps the two display-style flags at 0x1000 and 0x2000.
     */
    public static final int MASK_FEED_AD_STYLE = 0x00007000;
    /**
     * Single bits of groupFlags2, each tested with a bitwise AND against zero.
     */
    public static final int FLAG_VIDEO_ARTICLE = 0x01;
    public static final int FLAG_WEB_ARTICLE_TC_HEAD = 0x010;
    public static final int FEED_GID_SPECIAL_GROUP = 0x020;
    public static final int FLAG_WEB_ARTICLE_FLAGGED = 0x080;
    public static final int FLAG_DETAIL_DISPLAY_STYLE_VIDEO = 0x01000;
    public static final int FLAG_DETAIL_DISPLAY_STYLE_GALLERY = 0x02000;
    public static final int FLAG_PIN = 0x08000;
    public static final int FLAG_LABELED = 0x010000;
    public static final int FLAG_ORIGIN = 0x020000;

    public static final int LABEL_TYPE_SPONSOR    = 1; // 赞助

    public static final int VIDEO_TYPE_LIVE = 1;

    // When the reader last opened the item from a related list (0: never); a read item's
    // title is shown in the read colour.
    public long readTimestamp;
}
