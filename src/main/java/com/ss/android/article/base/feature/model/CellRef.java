/*
 * Holds one feed cell and fills it from server JSON or from JSON it stored earlier. extractArticle
 * parses type-0 cells. extractOther dispatches on cellType to the app/action ad, location-ad and
 * question/answer parsers. Each parser copies values into fields and mirrors most of them into
 * extraData, a JSON string that accumulates parsed keys; nested values such as icons and filter
 * words are stored as strings, which the extractArticle-false branches parse back. extractCommon
 * builds extraData in one JSONObject and writes it once, while the small append helpers each
 * reparse and rewrite it, so a later wholesale assignment of extraData replaces whatever they
 * appended. The remaining methods answer display questions from cellType, the cellFlag and
 * feedFlags bits and videoStyle, and equals/hashCode identify a cell by cellType plus cellKey.
 */
package com.ss.android.article.base.feature.model;

import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.delegate.JsonDelegate;
import com.bytedance.common.utility.Logger;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.feed.ad.ActionItem;
import com.ss.android.article.base.feature.feed.ad.DislikeItem;
import com.ss.android.article.base.feature.feed.ad.DownloadAdInfo;
import com.ss.android.article.base.utils.debug.DebugHelper;
import com.ss.android.article.common.entity.wenda.WendaEntity;
import com.ss.android.common.util.json.JsonArticleParser;
import com.ss.android.image.model.ImageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are public and written directly by the static extract methods below, which take the
 * target cell as their first argument instead of working on this.
 */
public final class CellRef {
    /**
     * Scanned linearly by isInlineCellType, so the order of entries does not matter here.
     */
    private static int[] inlineCellTypes = new int[]{0, 3, 9, 10, 1, 32};
    /**
     * Must stay in ascending order, because isKnownCellTypeStatic runs Arrays.binarySearch over
     * it, and the static block reads exactly its first six entries.
     */
    private static int[] sortedCellTypes = new int[]{10, 16, 30, 36, 43, 44};
    /**
     * Built once by the static block from sortedCellTypes, giving the text "10,16,30,36,43,44".
     */
    public static String cellTypesText;
    /**
     * Copied from the article's ad detail in the constructor and in extractArticle, and from
     * another cell in copyFrom.
     */
    public int[] adImageSizes;
    public String adLabel;
    private String adDescription;
    public String adExtraLabel;
    public List<String> adClickTrackUrls;
    public List<String> adTrackUrls;
    /**
     * Set to 3 when an app or action ad is embedded in a type-0 cell; isDownloadAd treats 0 as one
     * of its triggering conditions.
     */
    public int adKind;
    public boolean adHasExpire = false;
    /**
     * Seconds since the epoch: stamped with the current time on a fresh parse, and read back from
     * "ad_fetch_time" when cached JSON is reparsed.
     */
    public long adFetchTime = 0L;
    public long adSeq;
    public int[] adSizes;
    public List<ActionItem> actionList;
    public ActionAdCell actionAdCell;
    public AppAd appAdCell;
    public long articleId;
    public CellPagerAdapter cellExtra;
    public String actionExtra;
    public long cacheTime;
    public long behotTime;
    public long commentCount;
    /**
     * Empty string rather than null after the int constructor, so the "groupId-cellId"
     * concatenations never produce the text "null" for it.
     */
    public String cellId;
    public int cellType;
    /**
     * Bit set read by the isShow* methods. With the default 267, bits 256, 8, 2 and 1 are set, so
     * isShowLargeImage, isShowAvatar, isShowGroupImages and isShowSingleImage all return true
     * unless isDownloadAd holds.
     */
    public int cellFlag = 267;
    /**
     * Replaced by "cell_layout_style" (default 1) during parsing; isLargeImageLayout is true only
     * for the value 4.
     */
    public int cellLayoutStyle = 1;
    public long groupId;
    public String label;
    public int labelStyle;
    public String logExtra;
    private int displayMode;
    /**
     * Final list that is cleared and refilled in place, so holders of a reference to it see the
     * new words after a reparse.
     */
    public final List<DislikeItem> filterWords = new ArrayList<>();
    public long lastLoadTime;
    public int gallaryStyle;
    private boolean isShowDislike = false;
    public boolean isSubscribe;
    private String recommendUrl;
    public long playCount;
    public String reason;
    public String shareText;
    public String shareUrl;
    public String sourceOpenUrl;
    public String sourceAvatar;
    public int stickStyle;
    public String stickLabel;
    public String source;
    private String slotId;
    /**
     * Together with cellType, the identity used by equals and hashCode; parsers build it either as
     * "groupId-cellId" or from a positive ad or creative id.
     */
    public String cellKey;
    /**
     * JSON object text that gathers parsed keys. Each append helper parses it, adds one key and
     * serialises it again, so text that does not parse as an object makes those helpers drop their
     * key.
     */
    public String extraData;
    public ImageInfo sourceIcon;
    private ImageInfo sourceIconNight;
    private String sourceDesc;
    private String sourceDescOpenUrl;
    public String subTitle;
    public int sourceIconStyle;
    /**
     * Filled from "tip" or the ad detail's tip; bit 1 drives isPinned and bit 2 drives
     * isRecommended.
     */
    private int feedFlags;
    public Article article;
    /**
     * Clamped to zero or more when parsed; a negative "expire_seconds" is stored as 0.
     */
    public long expireSeconds = 0L;
    public CellExtra extraInfo;
    public String infoDesc;
    public List<String> statUrlList;
    public boolean isDeleted;
    public boolean isPlayed;
    public boolean isReadDetail;
    private boolean isStick;
    public boolean isTop;
    public boolean isLocal = false;
    public boolean needsRefresh;
    public long readTime;
    public long ownerGroup;
    /**
     * Parsed from the string value of "log_pb"; it keeps its previous value when that string is
     * not valid JSON.
     */
    public JSONObject logPb;
    public int readCount;
    public long cursor;
    public long readDate;
    public String readHeadText;
    public long pushDate;
    public long pushCount;
    public String pushHeadText;
    public int videoChannelAdType = 0;
    /**
     * -1 when "video_style" is absent; hasPlayableVideo and isPlayableVideo compare it against
     * fixed sets of styles.
     */
    public int videoStyle = -1;
    public List<CellRef> subCells;
    private int sortWeight;
    public long timeStamp;
    public boolean selected;
    private long viewTime;
    public ShopAdModel lbsAdCell;
    public int userVerified;
    public String verifiedContent;
    public WendaEntity wendaEntity;

    static {
        // TextUtils.join takes an Object array or Iterable, so the int entries are boxed into an
        // Integer array first; the loop bound 6 matches the length of sortedCellTypes.
        Integer[] integers = new Integer[6];
        for (int index = 0; index < 6; index++) {
            integers[index] = sortedCellTypes[index];
        }
        cellTypesText = TextUtils.join(",", integers);
    }

    /**
     * The only constructor that creates subCells; cellKey and cellId start as empty strings and
     * extraInfo and article start as null.
     */
    public CellRef(int cellType) {
        this.cellType = cellType;
        this.extraInfo = null;
        this.cellKey = "";
        this.article = null;
        this.cellId = "";
        this.subCells = new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * Builds a type-0 cell straight from an already parsed article, which must not be null because
     * it is dereferenced at once. For groupId 42 and id "a", cellKey becomes "42-a". Note that
     * this.groupId takes the article's createTime. subCells is left null here.
     */
    public CellRef(String id, long behotTime, Article article) {
        this.cellType = 0;
        this.cellId = id;
        this.behotTime = behotTime;
        this.groupId = article.createTime;
        this.cellKey = article.groupId + "-" + id;
        this.article = article;
        Article.AdDetail ad = article.adInfo;
        // Without an ad detail, the ad fields keep their defaults: 0 for numbers and null for
        // references.
        if (ad != null) {
            this.feedFlags = ad.tip;
            this.articleId = ad.adId;
            this.adLabel = ad.adLabel;
            this.adTrackUrls = ad.adTrackUrls;
            this.adDescription = ad.adDescription;
            this.adClickTrackUrls = ad.adClickTrackUrls;
            this.adExtraLabel = ad.adExtraLabel;
            this.adSizes = ad.adSizes;
            this.adImageSizes = ad.adImageSizes;
            this.adSeq = ad.adSeq;
            this.label = ad.label;
            this.labelStyle = ad.labelStyle;
        }
    }

    /**
     * Runs the int constructor first so subCells exists, then sets the id and time.
     */
    public CellRef(int cellType, String id, long behotTime) {
        this(cellType);
        this.cellId = id;
        this.behotTime = behotTime;
    }

    /**
     * Parses a type-0 cell from JSON and returns true on success. It returns false for a null json
     * or any other cellType, and also when parsing throws, in which case the fields written before
     * the exception stay in place.
     */
    public static boolean extractArticle(CellRef cellRef, JSONObject json) {
        boolean result = false;
        if (json != null) {
            if (cellRef.cellType == 0) {
                try {
                    // Returns null for unusable input, which ends the method with false before
                    // anything on the cell is touched.
                    Article article = JsonArticleParser.parseObject(json, Article.class);
                    if (article == null) {
                        return false;
                    }
                    cellRef.article = article;
                    // Runs with extractArticle true, so icons and filter words are read as nested
                    // JSON, adFetchTime is stamped with the current time, and the cell flags are
                    // mirrored into extraData.
                    extractCommon(cellRef, json, true);
                    // Pushes the cell-level subscription flag down into the article's media entry.
                    // Only a true value is pushed, so a false flag never clears an entry that is
                    // already subscribed.
                    if (cellRef.isSubscribe && cellRef.article.mediaInfo != null && cellRef.article.mediaInfo.entryItem != null) {
                        cellRef.article.mediaInfo.entryItem.setSubscribed(cellRef.isSubscribe);
                    }
                    // Rebuilt after the article is known. For article groupId 7 and cellId "x",
                    // the key becomes "7-x".
                    cellRef.cellKey = article.groupId + "-" + cellRef.cellId;
                    cellRef.groupId = article.createTime;
                    Article.AdDetail ad = article.adInfo;
                    // Runs after extractCommon, so when the article carries an ad detail its
                    // label, labelStyle, track URLs and tip override any "label", "label_style",
                    // "ad_label" and "tip" values extractCommon just read.
                    if (ad != null) {
                        cellRef.feedFlags = ad.tip;
                        cellRef.articleId = ad.adId;
                        cellRef.adLabel = ad.adLabel;
                        cellRef.adTrackUrls = ad.adTrackUrls;
                        cellRef.adDescription = ad.adDescription;
                        cellRef.adClickTrackUrls = ad.adClickTrackUrls;
                        cellRef.adExtraLabel = ad.adExtraLabel;
                        cellRef.adSizes = ad.adSizes;
                        cellRef.adImageSizes = ad.adImageSizes;
                        cellRef.adSeq = ad.adSeq;
                        cellRef.label = ad.label;
                        cellRef.labelStyle = ad.labelStyle;
                    }
                    // "ad_data" holds the ad as a JSON string. The outer "log_extra" is copied
                    // into it so the ad parsers store the same logExtra, then the ad is parsed in
                    // the nested-object form (extractArticle true).
                    String adData = json.optString("ad_data");
                    if (!AppHelpers.isEmpty(adData)) {
                        String logExtra = json.optString("log_extra");
                        JSONObject adJson = new JSONObject(adData);
                        adJson.put("log_extra", logExtra);
                        extractAd(cellRef, adJson, true);
                    }
                    result = true;
                } catch (Exception e) {
                    Logger.log("CellRef", "exception in extractArticle : " + e.toString());
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Parses a question/answer cell. It returns false only for null arguments and otherwise always
     * returns true, even when the question, answer or extra strings are missing.
     */
    public static boolean extractWenda(CellRef cellRef, JSONObject jsonObj) {
        if (cellRef == null || jsonObj == null) {
            return false;
        }
        WendaEntity entity = new WendaEntity();
        WendaEntity.Question question = JsonDelegate.getInstance().fromJson(jsonObj.optString("question"), WendaEntity.Question.class);
        WendaEntity.Answer answer = JsonDelegate.getInstance().fromJson(jsonObj.optString("answer"), WendaEntity.Answer.class);
        WendaEntity.WendaExtra extra = JsonDelegate.getInstance().fromJson(jsonObj.optString("extra"), WendaEntity.WendaExtra.class);
        entity.question = question;
        entity.answer = answer;
        entity.extra = extra;
        // optLong returns 0 for a missing "id", so such a cell gets the key "0-" followed by its
        // cellId.
        entity.id = jsonObj.optLong("id");
        entity.cursor = jsonObj.optLong("cursor");
        entity.behot_time = jsonObj.optLong("behot_time");
        entity.cell_type = jsonObj.optInt("cell_type");
        cellRef.cellKey = entity.id + "-" + cellRef.cellId;
        cellRef.wendaEntity = entity;
        // Replaces extraData outright with the raw input, so keys appended earlier are not kept.
        cellRef.extraData = jsonObj.toString();
        return true;
    }

    /**
     * Reads the two layout values with their defaults of 267 and 1.
     */
    private static void extractCellFlags(CellRef cellRef, JSONObject json, boolean extractArticle) {
        if (cellRef != null && json != null) {
            if (DebugHelper.isLocalTest() || Logger.isDebug()) {
                // Read only in debug builds; the value is not used.
                int abTestCount = AppData.getInstance().abTestCount;
            }
            cellRef.cellFlag = json.optInt("cell_flag", 267);
            cellRef.cellLayoutStyle = json.optInt("cell_layout_style", 1);
            // When extractArticle is false the callers have just set extraData to the raw input,
            // which already holds these keys, so they are written back only on the nested-object
            // path.
            if (extractArticle) {
                appendExtraInt(cellRef, "cell_flag", cellRef.cellFlag);
                appendExtraInt(cellRef, "cell_layout_style", cellRef.cellLayoutStyle);
            }
        }
    }

    /**
     * Reads the day and night icons. With extractArticle true they are nested objects; otherwise
     * they are JSON strings, the form this method itself writes into extraData.
     */
    private static boolean extractSourceIcon(CellRef cellRef, JSONObject json, boolean extractArticle) {
        boolean result = false;
        if (!(cellRef == null || json == null)) {
            JSONObject iconJson;
            // Cleared first, so an input without icons leaves both null rather than keeping old
            // ones.
            cellRef.sourceIcon = null;
            cellRef.sourceIconNight = null;
            try {
                if (json.has("source_icon")) {
                    if (extractArticle) {
                        // getJSONObject throws when the value is not an object. The exception
                        // skips the remaining icon and returns false, and whatever was set before
                        // it stays.
                        iconJson = json.getJSONObject("source_icon");
                    } else {
                        iconJson = new JSONObject(json.optString("source_icon"));
                    }
                    cellRef.sourceIcon = ImageInfo.fromJson(iconJson, false);
                    // Stored as a string, which is the form the extractArticle-false branch parses
                    // back.
                    appendExtraString(cellRef, "source_icon", iconJson.toString());
                }
                if (json.has("source_icon_night")) {
                    if (extractArticle) {
                        iconJson = json.getJSONObject("source_icon_night");
                    } else {
                        iconJson = new JSONObject(json.optString("source_icon_night"));
                    }
                    cellRef.sourceIconNight = ImageInfo.fromJson(iconJson, false);
                    appendExtraString(cellRef, "source_icon_night", iconJson.toString());
                }
                result = true;
            } catch (JSONException e) {
                Logger.log("CellRef", "exception in extractSourceIcon : " + e.toString());
            }
        }
        return result;
    }

    /**
     * Returns true for any non-null pair. A missing "stick_style" resets the style to -1 and
     * leaves extraData untouched.
     */
    private static boolean extractStickStyle(CellRef cellRef, JSONObject json) {
        boolean result = false;
        if (!(cellRef == null || json == null)) {
            if (json.has("stick_style")) {
                cellRef.stickStyle = json.optInt("stick_style");
                appendExtraInt(cellRef, "stick_style", cellRef.stickStyle);
            } else {
                cellRef.stickStyle = -1;
            }
            result = true;
        }
        return result;
    }

    /**
     * A missing "stick_label" resets the label to an empty string; when the key is present, the
     * label falls back to "" if its value cannot be read as text.
     */
    private static boolean extractStickLabel(CellRef cellRef, JSONObject json) {
        boolean result = false;
        if (!(cellRef == null || json == null)) {
            if (json.has("stick_label")) {
                cellRef.stickLabel = json.optString("stick_label", "");
                appendExtraString(cellRef, "stick_label", cellRef.stickLabel);
            } else {
                cellRef.stickLabel = "";
            }
            result = true;
        }
        return result;
    }

    /**
     * Writes "is_stick" into extraData as a JSON boolean, not a string. When the key is absent,
     * isStick becomes false and extraData is left as it is.
     */
    private static boolean extractStick(CellRef cellRef, JSONObject json) {
        boolean result = false;
        if (!(cellRef == null || json == null)) {
            if (json.has("is_stick")) {
                cellRef.isStick = json.optBoolean("is_stick");
                boolean isStick = cellRef.isStick;
                if (cellRef != null && !AppHelpers.isEmpty("is_stick")) {
                    String extraData = cellRef.extraData;
                    JSONObject extraObj = null;
                    try {
                        if (!AppHelpers.isEmpty(extraData)) {
                            // Existing extraData that does not parse throws here, and the flag is
                            // then not written to extraData, although isStick has already been
                            // set.
                            extraObj = new JSONObject(extraData);
                        }
                        if (extraObj == null) {
                            extraObj = new JSONObject();
                        }
                        extraObj.put("is_stick", isStick);
                        cellRef.extraData = extraObj.toString();
                    } catch (JSONException e) {
                        new StringBuilder("exception in appendExtraData : ").append(e.toString());
                    }
                }
            } else {
                cellRef.isStick = false;
            }
            result = true;
        }
        return result;
    }

    /**
     * Only a present key changes sourceOpenUrl; when it is absent the previous value stays. The
     * method returns true for any non-null pair.
     */
    private static boolean extractSourceOpenUrl(CellRef cellRef, JSONObject json) {
        boolean result = false;
        if (!(cellRef == null || json == null)) {
            if (json.has("source_open_url")) {
                cellRef.sourceOpenUrl = json.optString("source_open_url");
                appendExtraString(cellRef, "source_open_url", cellRef.sourceOpenUrl);
            }
            result = true;
        }
        return result;
    }

    /**
     * Only a present key changes sourceAvatar; when it is absent the previous value stays.
     */
    private static boolean extractSourceAvatar(CellRef cellRef, JSONObject json) {
        boolean result = false;
        if (!(cellRef == null || json == null)) {
            if (json.has("source_avatar")) {
                cellRef.sourceAvatar = json.optString("source_avatar");
                appendExtraString(cellRef, "source_avatar", cellRef.sourceAvatar);
            }
            result = true;
        }
        return result;
    }

    /**
     * Fills the fields shared by every cell kind. It parses the current extraData once into
     * extraObj, puts each value it reads into that object, and writes extraData once at the end,
     * so no step pays for a reparse. It returns false only for a null cell or json. The JSON
     * failures inside are caught per section, so one bad section does not stop the ones after it.
     */
    public static boolean extractCommon(CellRef cellRef, JSONObject json, boolean extractArticle) {
        boolean result = false;
        if (!(cellRef == null || json == null)) {
            JSONObject extraObj;
            JSONObject itemJson;
            String extra = cellRef.extraData;
            try {
                JSONObject parsedExtra;
                // Existing extraData that is empty or unparsable leads to a fresh object, which
                // drops the keys it held once extraData is written back.
                if (AppHelpers.isEmpty(extra)) {
                    parsedExtra = null;
                } else {
                    parsedExtra = new JSONObject(extra);
                }
                if (parsedExtra == null) {
                    extraObj = new JSONObject();
                } else {
                    extraObj = parsedExtra;
                }
            } catch (JSONException e) {
                new StringBuilder("exception in appendExtraData : ").append(e.toString());
                extraObj = new JSONObject();
            }
            // Cleared before reading, as in extractSourceIcon, so icons missing from the input do
            // not survive from an earlier parse.
            cellRef.sourceIcon = null;
            cellRef.sourceIconNight = null;
            try {
                if (json.has("source_icon")) {
                    if (extractArticle) {
                        itemJson = json.getJSONObject("source_icon");
                    } else {
                        itemJson = new JSONObject(json.optString("source_icon"));
                    }
                    cellRef.sourceIcon = ImageInfo.fromJson(itemJson, false);
                    putExtra(extraObj, "source_icon", itemJson.toString());
                }
                if (json.has("source_icon_night")) {
                    if (extractArticle) {
                        itemJson = json.getJSONObject("source_icon_night");
                    } else {
                        itemJson = new JSONObject(json.optString("source_icon_night"));
                    }
                    cellRef.sourceIconNight = ImageInfo.fromJson(itemJson, false);
                    putExtra(extraObj, "source_icon_night", itemJson.toString());
                }
            } catch (JSONException e) {
                Logger.log("CellRef", "exception in extractSourceIcon : " + e.toString());
            }
            if (json.has("source_open_url")) {
                cellRef.sourceOpenUrl = json.optString("source_open_url");
                putExtra(extraObj, "source_open_url", cellRef.sourceOpenUrl);
            }
            if (json.has("source_avatar")) {
                cellRef.sourceAvatar = json.optString("source_avatar");
                putExtra(extraObj, "source_avatar", cellRef.sourceAvatar);
            }
            try {
                boolean optBoolean;
                // A missing "show_dislike" means the dislike control is shown.
                cellRef.isShowDislike = json.has("show_dislike") ? json.optBoolean("show_dislike") : true;
                if (extractArticle) {
                    // A fresh parse stamps the current time in whole seconds; for example, 12,345
                    // ms since the epoch becomes 12.
                    cellRef.adFetchTime = System.currentTimeMillis() / 1000;
                } else {
                    cellRef.adFetchTime = json.optLong("ad_fetch_time");
                }
                // Negative or missing values become 0; 30 stays 30.
                cellRef.expireSeconds = json.optLong("expire_seconds") > 0 ? json.optLong("expire_seconds") : 0;
                // Only a reparse of stored data (extractArticle false) can set adHasExpire, and
                // only for a stored value above 0. A fresh parse always clears it.
                if (extractArticle || json.optInt("ad_has_expire") <= 0) {
                    optBoolean = false;
                } else {
                    optBoolean = true;
                }
                cellRef.adHasExpire = optBoolean;
                // These four are gathered into extraObj with the other keys and written back
                // together at the end of this method.
                putExtra(extraObj, "show_dislike", String.valueOf(cellRef.isShowDislike));
                // Stored as 1 or 0 rather than a boolean, matching the optInt read just above.
                putExtra(extraObj, "expire_seconds", Long.valueOf(cellRef.expireSeconds));
                putExtra(extraObj, "ad_fetch_time", Long.valueOf(cellRef.adFetchTime));
                putExtra(extraObj, "ad_has_expire", Integer.valueOf(cellRef.adHasExpire ? 1 : 0));
                JSONArray filterArray = null;
                // Stored data keeps the array as a string and is parsed here; fresh data has a
                // real array. An unparsable string throws and skips the rest of this section.
                if (!extractArticle) {
                    String filterWords = json.optString("filter_words");
                    if (!AppHelpers.isEmpty(filterWords)) {
                        filterArray = new JSONArray(filterWords);
                    }
                } else {
                    filterArray = json.optJSONArray("filter_words");
                }
                // The list is cleared only when an array is found, even an empty one. An absent
                // key keeps the previous words.
                if (filterArray != null) {
                    cellRef.filterWords.clear();
                    for (int i = 0; i < filterArray.length(); i++) {
                        JSONObject wordJson = filterArray.optJSONObject(i);
                        if (wordJson != null) {
                            String id = wordJson.optString("id");
                            String name = wordJson.optString("name");
                            boolean selected = wordJson.optBoolean("is_selected");
                            // Entries lacking a non-empty id or name are skipped, but the whole
                            // array, skipped entries included, is still mirrored into extraData.
                            if (!AppHelpers.isEmpty(id) && !AppHelpers.isEmpty(name)) {
                                cellRef.filterWords.add(new DislikeItem(id, name, selected));
                            }
                        }
                    }
                    putExtra(extraObj, "filter_words", filterArray.toString());
                }
            } catch (Exception e) {
                Logger.logException("CellRef", "exception in extractFilterWords : " + e.toString(), e);
            }
            // Each of these three keys falls back to a default when absent (false, -1, -1), and
            // only present keys are mirrored.
            if (json.has("is_stick")) {
                cellRef.isStick = json.optBoolean("is_stick");
                putExtra(extraObj, "is_stick", Boolean.valueOf(cellRef.isStick));
            } else {
                cellRef.isStick = false;
            }
            if (json.has("video_style")) {
                cellRef.videoStyle = json.optInt("video_style");
                putExtra(extraObj, "video_style", Integer.valueOf(cellRef.videoStyle));
            } else {
                cellRef.videoStyle = -1;
            }
            if (json.has("stick_style")) {
                cellRef.stickStyle = json.optInt("stick_style");
                putExtra(extraObj, "stick_style", Integer.valueOf(cellRef.stickStyle));
            } else {
                cellRef.stickStyle = -1;
            }
            // optString's fallback "" covers a key whose value cannot be read as a string.
            if (json.has("stick_label")) {
                cellRef.stickLabel = json.optString("stick_label", "");
                putExtra(extraObj, "stick_label", cellRef.stickLabel);
            } else {
                cellRef.stickLabel = "";
            }
            // Absent means style 0.
            if (json.has("gallary_style")) {
                cellRef.gallaryStyle = json.optInt("gallary_style", 0);
                putExtra(extraObj, "gallary_style", Integer.valueOf(cellRef.gallaryStyle));
            } else {
                cellRef.gallaryStyle = 0;
            }
            // Unlike the keys around it, a missing "tip" leaves feedFlags unchanged.
            if (json.has("tip")) {
                cellRef.feedFlags = json.optInt("tip");
                putExtra(extraObj, "tip", Integer.valueOf(cellRef.feedFlags));
            }
            // These are overwritten on every call: missing string keys become "" through
            // optString, and missing numbers and booleans become 0 or false.
            cellRef.reason = json.optString("reason");
            cellRef.recommendUrl = json.optString("recommend_url");
            cellRef.source = json.optString("source");
            cellRef.sourceDesc = json.optString("source_desc");
            cellRef.sourceDescOpenUrl = json.optString("source_desc_open_url");
            cellRef.subTitle = json.optString("sub_title");
            cellRef.actionList = JsonArticleParser.parseList(json.optJSONArray("action_list"), ActionItem.class);
            cellRef.sourceIconStyle = json.optInt("source_icon_style");
            cellRef.isSubscribe = json.optBoolean("is_subscribe", false);
            cellRef.verifiedContent = json.optString("verified_content");
            cellRef.userVerified = json.optInt("user_verified");
            cellRef.readCount = json.optInt("read_count");
            // Each key is put back only when the input has it, so a stored value survives a
            // reparse of input that lacks the key. read_count, verified_content and user_verified
            // are read above but not put here.
            try {
                boolean shouldPut;
                if (json == null || json.has("reason")) {
                    extraObj.put("reason", cellRef.reason);
                }
                if (json == null || json.has("recommend_url")) {
                    extraObj.put("recommend_url", cellRef.recommendUrl);
                }
                if (json == null || json.has("source")) {
                    extraObj.put("source", cellRef.source);
                }
                String str = "is_subscribe";
                if (json == null || json.has("is_subscribe")) {
                    shouldPut = true;
                } else {
                    shouldPut = false;
                }
                if (shouldPut) {
                    extraObj.put(str, cellRef.isSubscribe);
                }
                str = "source_desc";
                if (json == null || json.has("source_desc")) {
                    shouldPut = true;
                } else {
                    shouldPut = false;
                }
                if (shouldPut) {
                    extraObj.put(str, cellRef.sourceDesc);
                }
                str = "source_desc_open_url";
                if (json == null || json.has("source_desc_open_url")) {
                    shouldPut = true;
                } else {
                    shouldPut = false;
                }
                if (shouldPut) {
                    extraObj.put(str, cellRef.sourceDescOpenUrl);
                }
                str = "sub_title";
                if (json == null || json.has("sub_title")) {
                    shouldPut = true;
                } else {
                    shouldPut = false;
                }
                if (shouldPut) {
                    extraObj.put(str, cellRef.subTitle);
                }
                str = "action_list";
                if (json == null || json.has("action_list")) {
                    shouldPut = true;
                } else {
                    shouldPut = false;
                }
                if (shouldPut) {
                    extraObj.put(str, JsonArticleParser.toJsonArray(cellRef.actionList));
                }
                str = "source_icon_style";
                if (json == null || json.has("source_icon_style")) {
                    shouldPut = true;
                } else {
                    shouldPut = false;
                }
                if (shouldPut) {
                    extraObj.put(str, cellRef.sourceIconStyle);
                }
            } catch (JSONException e) {
                StringBuilder stringBuilder = new StringBuilder("exception in appendExtraData : ");
                stringBuilder.append(e.toString());
            }
            if (DebugHelper.isLocalTest() || Logger.isDebug()) {
                // Read only in debug builds; the value is not used.
                int abTestCount = AppData.getInstance().abTestCount;
            }
            // Re-read from the input with the defaults 267 and 1. With extractArticle false they
            // are not put, so extraObj keeps whatever cell_flag and cell_layout_style it already
            // held.
            cellRef.cellFlag = json.optInt("cell_flag", 267);
            cellRef.cellLayoutStyle = json.optInt("cell_layout_style", 1);
            if (extractArticle) {
                putExtra(extraObj, "cell_flag", Integer.valueOf(cellRef.cellFlag));
                putExtra(extraObj, "cell_layout_style", Integer.valueOf(cellRef.cellLayoutStyle));
            }
            // When these keys are absent, the fields keep their previous values.
            if (json.has("log_extra")) {
                cellRef.logExtra = json.optString("log_extra");
                putExtra(extraObj, "log_extra", cellRef.logExtra);
            }
            if (json.has("action_extra")) {
                cellRef.actionExtra = json.optString("action_extra");
                putExtra(extraObj, "action_extra", cellRef.actionExtra);
            }
            if (json.has("info_desc")) {
                cellRef.infoDesc = json.optString("info_desc");
                putExtra(extraObj, "info_desc", cellRef.infoDesc);
            }
            // Parsed only when an article exists, because the result is stored on the article.
            if (cellRef.article != null && json.has("ad_button")) {
                itemJson = json.optJSONObject("ad_button");
                DownloadAdInfo downloadAdInfo = new DownloadAdInfo();
                downloadAdInfo.parseFromJson(itemJson);
                // Creative id fallback: a positive own value wins; otherwise the article's ad
                // detail id is used whenever that detail exists, even if its id is 0; otherwise a
                // positive articleId is used. For example, own 0, no ad detail and articleId 77
                // gives 77.
                if (downloadAdInfo.creativeId <= 0 && cellRef.article.adInfo != null) {
                    downloadAdInfo.creativeId = cellRef.article.adInfo.adId;
                } else if (downloadAdInfo.creativeId <= 0 && cellRef.articleId > 0) {
                    downloadAdInfo.creativeId = cellRef.articleId;
                }
                // Falls back to the cell's logExtra, which was read just above.
                if (AppHelpers.isEmpty(downloadAdInfo.logExtra)) {
                    downloadAdInfo.logExtra = cellRef.logExtra;
                }
                cellRef.article.adTrackInfo = downloadAdInfo;
                // putExtra skips a null value, so an "ad_button" that is not an object is not
                // mirrored.
                putExtra(extraObj, "ad_button", itemJson);
            }
            if (json.has("label")) {
                cellRef.label = json.optString("label");
                putExtra(extraObj, "label", cellRef.label);
            }
            if (json.has("label_style")) {
                cellRef.labelStyle = json.optInt("label_style");
                putExtra(extraObj, "label_style", Integer.valueOf(cellRef.labelStyle));
            }
            if (json.has("ad_label")) {
                cellRef.adLabel = json.optString("ad_label");
                putExtra(extraObj, "ad_label", cellRef.adLabel);
            }
            // The raw string is kept in extraData and split into a list through AdModel.parseUrls;
            // the same happens for the click track URLs below.
            if (json.has("ad_track_url")) {
                extra = json.optString("ad_track_url");
                cellRef.adTrackUrls = AdModel.parseUrls(extra);
                putExtra(extraObj, "ad_track_url", extra);
            }
            if (json.has("ad_click_track_url")) {
                extra = json.optString("ad_click_track_url");
                cellRef.adClickTrackUrls = AdModel.parseUrls(extra);
                putExtra(extraObj, "ad_click_track_url", extra);
            }
            // Absent means an empty slot id, not the previous one.
            if (json.has("slot_id")) {
                cellRef.slotId = json.optString("slot_id");
                putExtra(extraObj, "slot_id", cellRef.slotId);
            } else {
                cellRef.slotId = "";
            }
            if (json.has("video_channel_ad_type")) {
                cellRef.videoChannelAdType = json.optInt("video_channel_ad_type", 0);
                putExtra(extraObj, "video_channel_ad_type", Integer.valueOf(cellRef.videoChannelAdType));
            }
            // The string is parsed into logPb. If that fails, the previous logPb is what gets
            // mirrored, or nothing when it is null.
            if (json.has("log_pb")) {
                extra = json.optString("log_pb");
                try {
                    cellRef.logPb = new JSONObject(extra);
                } catch (JSONException ignored) {
                    // An unparsable value keeps the previous log_pb.
                }
                putExtra(extraObj, "log_pb", cellRef.logPb);
            }
            // Null and empty entries are dropped from the field but not from the mirrored array:
            // ["u1", ""] becomes the list ["u1"] while extraData keeps both entries. An absent key
            // keeps the previous list.
            JSONArray statUrls = json.optJSONArray("stat_url_list");
            if (statUrls != null) {
                int length = statUrls.length();
                List<String> arrayList = new ArrayList<>(length);
                for (int i2 = 0; i2 < length; i2++) {
                    String statUrl = statUrls.optString(i2, null);
                    if (statUrl != null && statUrl.length() > 0) {
                        arrayList.add(statUrl);
                    }
                }
                cellRef.statUrlList = arrayList;
                putExtra(extraObj, "stat_url_list", statUrls);
            }
            // The single write-back of everything gathered in extraObj.
            cellRef.extraData = extraObj.toString();
            result = true;
        }
        return result;
    }

    /**
     * Binary search over the ascending table; 16 is found and returns true, while 17 gives a
     * negative index and returns false.
     */
    public static boolean isKnownCellTypeStatic(int cellType) {
        return Arrays.binarySearch(sortedCellTypes, cellType) >= 0;
    }

    /**
     * Linear scan; 9 returns true and 16 returns false.
     */
    public static boolean isInlineCellType(int cellType) {
        boolean result = false;
        for (int i : inlineCellTypes) {
            if (i == cellType) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Parses non-article cells by type: 10 and 16 go to extractAd, 30 to extractLbsAd and 36 to
     * extractWenda, all in the stored-string form (extractArticle false). Other types return
     * false. A null cellRef throws inside the try and also yields false.
     */
    public static boolean extractOther(CellRef cellRef, JSONObject json) {
        boolean result = false;
        try {
            switch (cellRef.cellType) {
                case 10:
                case 16:
                    result = extractAd(cellRef, json, false);
                    break;
                case 30:
                    result = extractLbsAd(cellRef, json, false);
                    break;
                case 36:
                    result = extractWenda(cellRef, json);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.log("CellRef", "exception in extractOther" + e.toString());
        }
        return result;
    }

    /**
     * Maps "type" to a parser: "app" goes to extractAppAd and "action" to extractActionAd, while
     * "web", a missing type or any other value returns false without touching the cell.
     */
    public static boolean extractAd(CellRef cellRef, JSONObject json, boolean extractArticle) {
        boolean result = false;
        if (cellRef != null && json != null) {
            try {
                String type = json.optString("type");
                int adType = -1;
                if ("app".equals(type)) {
                    adType = 1;
                } else if ("web".equals(type)) {
                    adType = 2;
                } else if ("action".equals(type)) {
                    adType = 3;
                }
                switch (adType) {
                    case 1:
                        return extractAppAd(cellRef, json, extractArticle);
                    case 2:
                        return result;
                    case 3:
                        return extractActionAd(cellRef, json, extractArticle);
                    default:
                        return result;
                }
            } catch (Exception e) {
                Logger.log("CellRef", "exception in extractAd" + e.toString());
            }
        }
        return false;
    }

    /**
     * Accepts only cell types 10 and 0 and a supported "display_type". The shared helpers run
     * before the validity check, so an invalid ad still updates icons, filter words, stick and
     * source fields even though false is returned.
     */
    public static boolean extractAppAd(CellRef cellRef, JSONObject json, boolean extractArticle) {
        boolean valid = true;
        boolean result = false;
        if (cellRef != null && json != null && (cellRef.cellType == 10 || cellRef.cellType == 0)) {
            try {
                int displayType = json.optInt("display_type");
                if (AppAdTypes.isSupportedType(displayType)) {
                    AppAd appAdModel = new AppAd(displayType);
                    appAdModel.parseFromJson(json);
                    extractSourceIcon(cellRef, json, extractArticle);
                    extractFilterWords(cellRef, json, extractArticle);
                    extractSourceOpenUrl(cellRef, json);
                    extractSourceAvatar(cellRef, json);
                    extractStick(cellRef, json);
                    if (appAdModel.isValid()) {
                        cellRef.appAdCell = appAdModel;
                        // The ad id comes from "id". For a type-10 cell, an id of 0 or less gives
                        // an empty cellKey, so two such cells compare equal.
                        cellRef.articleId = json.optLong("id");
                        if (cellRef.cellType == 10) {
                            String valueOf;
                            if (cellRef.articleId > 0) {
                                valueOf = String.valueOf(cellRef.articleId);
                            } else {
                                valueOf = "";
                            }
                            cellRef.cellKey = valueOf;
                            cellRef.behotTime = json.optLong("behot_time");
                            cellRef.logExtra = json.optString("log_extra");
                            cellRef.actionExtra = json.optString("action_extra");
                            // Replaces the extraData built up by the helper calls above with the
                            // raw ad JSON.
                            cellRef.extraData = json.toString();
                            extractCellFlags(cellRef, json, extractArticle);
                        } else if (cellRef.cellType == 0) {
                            // Inside an article cell, the whole ad is kept as a string under
                            // "ad_data", the same key extractArticle reads the ad from.
                            appendExtraString(cellRef, "ad_data", json.toString());
                            cellRef.adKind = 3;
                            extractCellFlags(cellRef, json, extractArticle);
                        }
                    } else {
                        valid = false;
                    }
                    result = valid;
                }
            } catch (Exception e) {
                Logger.log("CellRef", "exception in extractAppAd : " + e.toString());
            }
        }
        return result;
    }

    /**
     * Same flow as extractAppAd for types 16 and 0, except that the id comes from the parsed
     * creativeId, and an ad embedded in an article gets mode 1.
     */
    public static boolean extractActionAd(CellRef cellRef, JSONObject json, boolean extractArticle) {
        boolean valid = true;
        boolean result = false;
        if (cellRef != null && json != null && (cellRef.cellType == 16 || cellRef.cellType == 0)) {
            try {
                int displayType = json.optInt("display_type");
                if (ActionAdCell.isSupportedType(displayType)) {
                    ActionAdCell actionAdCell = new ActionAdCell(displayType);
                    actionAdCell.parseFromJson(json);
                    extractSourceIcon(cellRef, json, extractArticle);
                    extractSourceOpenUrl(cellRef, json);
                    extractSourceAvatar(cellRef, json);
                    extractFilterWords(cellRef, json, extractArticle);
                    extractStick(cellRef, json);
                    if (actionAdCell.isValid()) {
                        cellRef.articleId = actionAdCell.creativeId;
                        cellRef.actionAdCell = actionAdCell;
                        if (cellRef.cellType == 16) {
                            String valueOf;
                            if (cellRef.articleId > 0) {
                                valueOf = String.valueOf(cellRef.articleId);
                            } else {
                                valueOf = "";
                            }
                            cellRef.cellKey = valueOf;
                            cellRef.behotTime = json.optLong("behot_time");
                            cellRef.extraData = json.toString();
                            cellRef.logExtra = json.optString("log_extra");
                            cellRef.actionExtra = json.optString("action_extra");
                            extractCellFlags(cellRef, json, extractArticle);
                        } else if (cellRef.cellType == 0) {
                            appendExtraString(cellRef, "ad_data", json.toString());
                            cellRef.adKind = 3;
                            // Safe to dereference, because actionAdCell was assigned above in this
                            // same valid branch.
                            cellRef.actionAdCell.mode = 1;
                            extractCellFlags(cellRef, json, extractArticle);
                        }
                    } else {
                        valid = false;
                    }
                    result = valid;
                }
            } catch (Exception e) {
                Logger.log("CellRef", "exception in extractActionAd : " + e.toString());
            }
        }
        return result;
    }

    /**
     * Accepts only type 30. Unlike the two ad parsers, it sets extraData to the raw input before
     * running the helpers, so their appended keys are kept, and the block below then adds the
     * common text keys, read_count included.
     */
    public static boolean extractLbsAd(CellRef cellRef, JSONObject json, boolean extractArticle) {
        boolean result = false;
        if (cellRef != null && json != null && cellRef.cellType == 30) {
            try {
                ShopAdModel shopAdModel = new ShopAdModel();
                shopAdModel.parseFromJson(json);
                if (shopAdModel.isValid()) {
                    cellRef.articleId = shopAdModel.creativeId;
                    cellRef.lbsAdCell = shopAdModel;
                    String valueOf;
                    if (cellRef.articleId > 0) {
                        valueOf = String.valueOf(cellRef.articleId);
                    } else {
                        valueOf = "";
                    }
                    // A creativeId of 0 or less gives an empty cellKey.
                    cellRef.cellKey = valueOf;
                    cellRef.behotTime = json.optLong("behot_time");
                    cellRef.extraData = json.toString();
                    cellRef.logExtra = json.optString("log_extra");
                    cellRef.actionExtra = json.optString("action_extra");
                    extractCellFlags(cellRef, json, extractArticle);
                    extractSourceIcon(cellRef, json, extractArticle);
                    extractSourceOpenUrl(cellRef, json);
                    extractSourceAvatar(cellRef, json);
                    extractFilterWords(cellRef, json, extractArticle);
                    extractStick(cellRef, json);
                    extractStickStyle(cellRef, json);
                    extractStickLabel(cellRef, json);
                    cellRef.reason = json.optString("reason");
                    cellRef.recommendUrl = json.optString("recommend_url");
                    cellRef.source = json.optString("source");
                    cellRef.sourceDesc = json.optString("source_desc");
                    cellRef.sourceDescOpenUrl = json.optString("source_desc_open_url");
                    cellRef.subTitle = json.optString("sub_title");
                    cellRef.actionList = JsonArticleParser.parseList(json.optJSONArray("action_list"), ActionItem.class);
                    cellRef.sourceIconStyle = json.optInt("source_icon_style");
                    cellRef.isSubscribe = json.optBoolean("is_subscribe", false);
                    cellRef.verifiedContent = json.optString("verified_content");
                    cellRef.userVerified = json.optInt("user_verified");
                    cellRef.readCount = json.optInt("read_count");
                    // Reparses the extraData the helpers just wrote, so nothing they appended is
                    // lost; a failure skips all of these puts.
                    String extra = cellRef.extraData;
                    try {
                        JSONObject extraObj;
                        if (AppHelpers.isEmpty(extra)) {
                            extraObj = null;
                        } else {
                            extraObj = new JSONObject(extra);
                        }
                        if (extraObj == null) {
                            extraObj = new JSONObject();
                        }
                        if (json == null || json.has("reason")) {
                            extraObj.put("reason", cellRef.reason);
                        }
                        if (json == null || json.has("recommend_url")) {
                            extraObj.put("recommend_url", cellRef.recommendUrl);
                        }
                        if (json == null || json.has("source")) {
                            extraObj.put("source", cellRef.source);
                        }
                        if (json == null || json.has("is_subscribe")) {
                            extraObj.put("is_subscribe", cellRef.isSubscribe);
                        }
                        if (json == null || json.has("source_desc")) {
                            extraObj.put("source_desc", cellRef.sourceDesc);
                        }
                        if (json == null || json.has("source_desc_open_url")) {
                            extraObj.put("source_desc_open_url", cellRef.sourceDescOpenUrl);
                        }
                        if (json == null || json.has("sub_title")) {
                            extraObj.put("sub_title", cellRef.subTitle);
                        }
                        if (json == null || json.has("action_list")) {
                            extraObj.put("action_list", JsonArticleParser.toJsonArray(cellRef.actionList));
                        }
                        if (json == null || json.has("source_icon_style")) {
                            extraObj.put("source_icon_style", cellRef.sourceIconStyle);
                        }
                        if (json == null || json.has("read_count")) {
                            extraObj.put("read_count", cellRef.readCount);
                        }
                        cellRef.extraData = extraObj.toString();
                    } catch (JSONException e) {
                        new StringBuilder("exception in appendExtraData : ").append(e.toString());
                    }
                    result = true;
                }
            } catch (Exception e) {
                Logger.log("CellRef", "exception in extractLbsAd : " + e.toString());
            }
        }
        return result;
    }

    /**
     * Same rules as the matching section of extractCommon, but each value is appended to extraData
     * with its own parse and rewrite. Here an empty array leaves the previous filter words in
     * place.
     */
    private static void extractFilterWords(CellRef cellRef, JSONObject json, boolean extractArticle) {
        if (cellRef != null && json != null) {
            try {
                // Absent means shown; present means its boolean value.
                cellRef.isShowDislike = !json.has("show_dislike") || json.optBoolean("show_dislike");
                if (extractArticle) {
                    cellRef.adFetchTime = System.currentTimeMillis() / 1000;
                } else {
                    cellRef.adFetchTime = json.optLong("ad_fetch_time");
                }
                long expireSeconds = 0;
                if (json.optLong("expire_seconds") > 0) {
                    expireSeconds = json.optLong("expire_seconds");
                }
                cellRef.expireSeconds = expireSeconds;
                // As in extractCommon, only stored data with a positive "ad_has_expire" sets the
                // flag.
                cellRef.adHasExpire = !extractArticle && json.optInt("ad_has_expire") > 0;
                appendExtraString(cellRef, "show_dislike", String.valueOf(cellRef.isShowDislike));
                appendExtraLong(cellRef, "expire_seconds", cellRef.expireSeconds);
                appendExtraLong(cellRef, "ad_fetch_time", cellRef.adFetchTime);
                appendExtraInt(cellRef, "ad_has_expire", cellRef.adHasExpire ? 1 : 0);
                JSONArray filterArray = null;
                if (!extractArticle) {
                    String filterWords = json.optString("filter_words");
                    if (!AppHelpers.isEmpty(filterWords)) {
                        filterArray = new JSONArray(filterWords);
                    }
                } else {
                    filterArray = json.optJSONArray("filter_words");
                }
                if (filterArray != null && filterArray.length() > 0) {
                    cellRef.filterWords.clear();
                    for (int i = 0; i < filterArray.length(); i++) {
                        JSONObject wordJson = filterArray.optJSONObject(i);
                        if (wordJson != null) {
                            String id = wordJson.optString("id");
                            String name = wordJson.optString("name");
                            boolean selected = wordJson.optBoolean("is_selected");
                            if (!AppHelpers.isEmpty(id) && !AppHelpers.isEmpty(name)) {
                                cellRef.filterWords.add(new DislikeItem(id, name, selected));
                            }
                        }
                    }
                    appendExtraString(cellRef, "filter_words", filterArray.toString());
                }
            } catch (Exception e) {
                Logger.logException("CellRef", "exception in extractFilterWords : " + e.toString(), e);
            }
        }
    }

    /**
     * Assignments run from the argument named to into the one named from. Reference fields such as
     * lists, arrays and the ad cell are shared, not cloned. cellType, cellKey, cellId, article and
     * filterWords are not copied. The same object or a null argument makes this a no-op.
     */
    public static void copyFrom(CellRef from, CellRef to) {
        if (from != to && from != null && to != null) {
            from.behotTime = to.behotTime;
            from.feedFlags = to.feedFlags;
            from.articleId = to.articleId;
            from.adLabel = to.adLabel;
            from.adTrackUrls = to.adTrackUrls;
            from.adDescription = to.adDescription;
            from.adClickTrackUrls = to.adClickTrackUrls;
            from.adExtraLabel = to.adExtraLabel;
            from.adSizes = to.adSizes;
            from.adImageSizes = to.adImageSizes;
            from.adSeq = to.adSeq;
            from.label = to.label;
            from.labelStyle = to.labelStyle;
            from.logExtra = to.logExtra;
            from.actionExtra = to.actionExtra;
            from.adKind = to.adKind;
            from.slotId = to.slotId;
            from.actionAdCell = to.actionAdCell;
            from.extraData = to.extraData;
            from.cellExtra = to.cellExtra;
            from.videoStyle = to.videoStyle;
            from.cellFlag = to.cellFlag;
            from.sourceIcon = to.sourceIcon;
            from.sourceIconNight = to.sourceIconNight;
            from.isStick = to.isStick;
            from.sortWeight = to.sortWeight;
            from.viewTime = to.viewTime;
            from.stickLabel = to.stickLabel;
            from.stickStyle = to.stickStyle;
            from.gallaryStyle = to.gallaryStyle;
            from.statUrlList = to.statUrlList;
            from.sourceAvatar = to.sourceAvatar;
            from.sourceOpenUrl = to.sourceOpenUrl;
            from.reason = to.reason;
            from.recommendUrl = to.recommendUrl;
            from.source = to.source;
            from.sourceDesc = to.sourceDesc;
            from.sourceDescOpenUrl = to.sourceDescOpenUrl;
            from.subTitle = to.subTitle;
            from.actionList = to.actionList;
            from.sourceIconStyle = to.sourceIconStyle;
            from.displayMode = to.displayMode;
            from.videoChannelAdType = to.videoChannelAdType;
            from.logPb = to.logPb;
            // Counters and times are copied only when positive and the share fields only when
            // non-null, so 0 or null in the source keeps the target's value.
            if (to.cacheTime > 0) {
                from.cacheTime = to.cacheTime;
            }
            if (to.lastLoadTime > 0) {
                from.lastLoadTime = to.lastLoadTime;
            }
            if (to.playCount > 0) {
                from.playCount = to.playCount;
            }
            if (to.commentCount > 0) {
                from.commentCount = to.commentCount;
            }
            if (to.shareUrl != null) {
                from.shareUrl = to.shareUrl;
            }
            if (to.shareText != null) {
                from.shareText = to.shareText;
            }
        }
    }

    /**
     * True for every type-0 cell, the same test isArticleCell makes.
     */
    public final boolean isAdCell() {
        return this.cellType == 0;
    }

    /**
     * Bit 1 of feedFlags; a tip of 3 makes both isPinned and isRecommended true.
     */
    public final boolean isPinned() {
        return (this.feedFlags & 1) > 0;
    }

    public final boolean isRecommended() {
        return (this.feedFlags & 2) > 0;
    }

    /**
     * Adds one string key to extraData. A null value or empty key does nothing. Unparsable
     * existing extraData throws, and the key is then not written and extraData is left as it was.
     */
    private static void appendExtraString(CellRef cellRef, String key, String value) {
        if (cellRef != null && !AppHelpers.isEmpty(key) && value != null) {
            String extraData = cellRef.extraData;
            try {
                JSONObject extraObj;
                if (AppHelpers.isEmpty(extraData)) {
                    extraObj = null;
                } else {
                    extraObj = new JSONObject(extraData);
                }
                if (extraObj == null) {
                    extraObj = new JSONObject();
                }
                extraObj.put(key, value);
                cellRef.extraData = extraObj.toString();
            } catch (JSONException e) {
                new StringBuilder("exception in appendExtraData : ").append(e.toString());
            }
        }
    }

    /**
     * Null values are skipped, so an absent optional object never becomes a key; put failures are
     * printed and skipped.
     */
    private static <T> void putExtra(JSONObject json, String key, T value) {
        if (value != null) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same parse-put-rewrite cycle as appendExtraString, for an int value with no null check
     * needed.
     */
    public static void appendExtraInt(CellRef cellRef, String key, int value) {
        if (cellRef != null && !AppHelpers.isEmpty(key)) {
            String extraData = cellRef.extraData;
            try {
                JSONObject extraObj;
                if (AppHelpers.isEmpty(extraData)) {
                    extraObj = null;
                } else {
                    extraObj = new JSONObject(extraData);
                }
                if (extraObj == null) {
                    extraObj = new JSONObject();
                }
                extraObj.put(key, value);
                cellRef.extraData = extraObj.toString();
            } catch (JSONException e) {
                new StringBuilder("exception in appendExtraData : ").append(e.toString());
            }
        }
    }

    /**
     * Long variant of the same cycle, used for the time and expiry values.
     */
    private static void appendExtraLong(CellRef cellRef, String key, long value) {
        if (cellRef != null && !AppHelpers.isEmpty(key)) {
            String extraData = cellRef.extraData;
            try {
                JSONObject extraObj;
                if (AppHelpers.isEmpty(extraData)) {
                    extraObj = null;
                } else {
                    extraObj = new JSONObject(extraData);
                }
                if (extraObj == null) {
                    extraObj = new JSONObject();
                }
                extraObj.put(key, value);
                cellRef.extraData = extraObj.toString();
            } catch (JSONException e) {
                new StringBuilder("exception in appendExtraData : ").append(e.toString());
            }
        }
    }

    /**
     * For type 0, only a positive articleId is returned and anything else gives 0 (for example, -1
     * gives 0). Types 9, 10, 16 and 30 return the stored value as is, and every other type returns
     * 0.
     */
    public final long getArticleId() {
        switch (this.cellType) {
            case 0:
                if (this.articleId > 0) {
                    return this.articleId;
                }
                return 0;
            case 9:
            case 10:
            case 16:
            case 30:
                return this.articleId;
            default:
                return 0;
        }
    }

    /**
     * True only for cell type 25.
     */
    public final boolean isSpecialCell() {
        return this.cellType == 25;
    }

    /**
     * Needs a video article with a non-null large image list and one of the listed styles; styles
     * 2 and 5, which isPlayableVideo accepts, return false here.
     */
    public final boolean hasPlayableVideo() {
        return this.article != null && this.article.isVideoArticle() && this.article.largeImageList != null && (this.videoStyle == 3 || this.videoStyle == 4 || this.videoStyle == 6 || this.videoStyle == 7 || this.videoStyle == 8 || this.videoStyle == 12 || this.videoStyle == 9 || this.videoStyle == 12);
    }

    /**
     * Checks the style first, then the same article conditions as hasPlayableVideo.
     */
    public final boolean isPlayableVideo() {
        return (this.videoStyle == 2 || this.videoStyle == 3 || this.videoStyle == 4 || this.videoStyle == 5 || this.videoStyle == 6 || this.videoStyle == 7 || this.videoStyle == 8 || this.videoStyle == 9 || this.videoStyle == 12) && this.article != null && this.article.isVideoArticle() && this.article.largeImageList != null;
    }

    /**
     * Ignores times of 0 or less. The stamp written to extraData is the current time in
     * milliseconds, not the time passed in.
     */
    public final void setReadTime(long time) {
        if (time > 0) {
            this.readTime = time;
            appendExtraString(this, "read_time_stamp", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Bit 256 of cellFlag, suppressed for download ads.
     */
    public final boolean isShowLargeImage() {
        return !isDownloadAd() && (this.cellFlag & 256) > 0;
    }

    /**
     * Bit 1 of cellFlag, suppressed for download ads.
     */
    public final boolean isShowSingleImage() {
        return !isDownloadAd() && (this.cellFlag & 1) > 0;
    }

    /**
     * True only for layout style 4; the default 1 gives false.
     */
    public final boolean isLargeImageLayout() {
        return this.cellLayoutStyle == 4;
    }

    /**
     * Needs both the app setting mPlayVideoInFeed equal to 0 and bit 64 of cellFlag.
     */
    public final boolean isPlayVideoInFeed() {
        return AppData.getInstance().getAppSettings().mPlayVideoInFeed == 0 && (this.cellFlag & 64) > 0;
    }

    /**
     * Bit 512 of cellFlag; unlike the image checks it ignores isDownloadAd.
     */
    public final boolean isShowVideoTag() {
        return (this.cellFlag & 512) > 0;
    }

    /**
     * Bit 2 of cellFlag, suppressed for download ads.
     */
    public final boolean isShowGroupImages() {
        return !isDownloadAd() && (this.cellFlag & 2) > 0;
    }

    /**
     * Bit 8 of cellFlag, suppressed for download ads.
     */
    public final boolean isShowAvatar() {
        return !isDownloadAd() && (this.cellFlag & 8) > 0;
    }

    public final boolean isNormalCell() {
        return !isDownloadAd();
    }

    /**
     * All must hold: type 0, an article, either articleId of 0 or less or adKind 0, bit 4 of
     * cellFlag, and a non-empty article reason. A cell with adKind 3 and articleId 5 therefore
     * gives false.
     */
    public final boolean isDownloadAd() {
        return this.cellType == 0 && this.article != null && ((this.articleId <= 0 || this.adKind == 0) && (this.cellFlag & 4) > 0) && !AppHelpers.isEmpty(this.article.reason);
    }

    /**
     * Bit 1024 of cellFlag.
     */
    public final boolean isShowCover() {
        return (this.cellFlag & 1024) > 0;
    }

    /**
     * Equal when the class, cellType and cellKey match; two cells of the same type whose keys are
     * both empty or both null are equal.
     */
    @Override
    public final boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            CellRef cellRef = (CellRef) o;
            if (this.cellType != cellRef.cellType) {
                return false;
            }
            if (this.cellKey == null ? cellRef.cellKey != null : !this.cellKey.equals(cellRef.cellKey)) {
                result = false;
            }
            return result;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Built from the same two fields as equals, so equal cells hash alike; for a null key and
        // type 10 the result is 310.
        return (this.cellKey != null ? this.cellKey.hashCode() : 0) + (this.cellType * 31);
    }

    /**
     * Reflects the last successful filter-word parse, since the list is only cleared when a new
     * array arrives.
     */
    public final boolean hasFilterWords() {
        return this.filterWords.size() > 0;
    }

    /** The cell's dislike panel was dealt with: its extra counts as consumed. */
    public final void onDislikeHandled() {
        // Does nothing when the cell has no extra.
        if (cellExtra != null) {
            cellExtra.consumed = true;
        }
    }

    /** An action of the cell's action panel was picked: its extra counts as consumed. */
    public final void onActionClick() {
        // Marks the extra the same way as onDislikeHandled, and likewise does nothing without an
        // extra.
        if (cellExtra != null) {
            cellExtra.consumed = true;
        }
    }
    /** The cell carries a recommendation reason to show under it. */
    public final boolean hasReason() {
        // Empty or null reason gives false; reason is reset on every extractCommon call.
        return !AppHelpers.isEmpty(this.reason);
    }

    /** The cell's article is marked hot by the server. */
    public final boolean isHot() {
        // False when the article is missing.
        return this.article != null && this.article.hot > 0;
    }

    /** The cell's article has an abstract to show. */
    public final boolean showAbstract() {
        // False when there is no article or its abstract is empty.
        return this.article != null && !AppHelpers.isEmpty(this.article.abstractText);
    }

    /** The cell has a label to show. */
    public final boolean showLabel() {
        // The label may come from the JSON "label" key or from the article's ad detail, whichever
        // was applied last.
        return !AppHelpers.isEmpty(this.label);
    }
    /** A plain article cell (type 0), the kind a detail page can be opened on. */
    public boolean isArticleCell() {
        // Same test as isAdCell.
        return cellType == 0;
    }
}
