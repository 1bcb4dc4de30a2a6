/*
 * Holds one ad parsed from a JSON object sent by the ad interface. It decides whether the ad is
 * usable and whether a click should skip the download step, and it reports the ad's impression.
 * parseFromJson fills the ids, the open-page type, the tracking URL lists and the type-specific
 * fields. isValid then requires a positive creative id and a recognised type. URL fields may be a
 * single string or a JSON array, and parseUrlList resolves both forms for parseTrackUrls and
 * parseUrls as well. reportShow logs a "show" event carrying the log extra, then hits the
 * impression tracking URLs through the shared ad manager.
 */
package com.ss.android.ad.click;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.ad.AdManager;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告model，解析网络接口下发的广告数据，并上报广告展示。
 */
public class AdModel {
    /** 打开激活页 */
    public static final int TYPE_APP = 1;

    /** 打开落地页 */
    public static final int TYPE_WEB = 2;

    /** 打开电商页 */
    public static final int TYPE_ACTION = 3;

    /** 自定义动作 sdk */
    public static final int TYPE_SDK = 3;

    /** 广告id */
    public long adId;

    /** 创意id */
    public long creativeId;

    /** 从广告接口下发的关联的日志extra */
    public String logExtra;

    /** 打开页面类型，详见TYPE_* */
    public int type;

    /** 展示时要上报的URL，可能有多个 */
    public List<String> trackUrls;

    /** 点击时要上报的URL，可能有多个 */
    public List<String> clickTrackUrls;

    /** web，打开页面的标题 */
    public String webTitle;

    /** web，网页地址 */
    public String webUrl;

    /** web，期望的屏幕方向 */
    public int orientation = 0;

    /** 下载的app的包名 */
    public String packageName;

    /** 激活的app名字 */
    public String appName;

    /** 优先尝试打开的链接 */
    public String openUrl;

    /** 激活，下载页地址 */
    public String downloadUrl;

    /** 激活，点击时候提示用户的弹框文案 */
    public String alertText;

    /** 激活，app的版本号 */
    public String version;

    /** 激活，下载按钮的文案 */
    public String buttonText;

    /** 激活，如果app已安装，则跳过下载 */
    private boolean hideIfExists;

    /** 激活，是否只在wifi下下载 */
    private boolean wifiOnly;

    /** 此条广告是否是有效的 */
    public boolean valid = true;

    /** 正在下载的downloadId */
    public long downloadId;

    /**
     * 根据 json 初始化 ad
     *
     * @param json     数据
     */
    public void parseFromJson(JSONObject json) {
        // A null object leaves every field at its default, so creativeId stays 0 and isValid
        // returns false.
        if (json == null) {
            return;
        }

        // The creative id falls back to ad_id when "id" is absent or null. For example,
        // {"ad_id":5} sets both creativeId and adId to 5.
        if (json.isNull("id")) {
            creativeId = json.optLong("ad_id");
        } else {
            creativeId = json.optLong("id");
        }
        adId = json.optLong("ad_id");
        // An unrecognised or missing type leaves this.type unchanged; on a fresh object that is 0,
        // which isValid rejects.
        String type = json.optString("type");
        if ("app".equals(type)) {
            this.type = TYPE_APP;
        } else if ("web".equals(type)) {
            this.type = TYPE_WEB;
        } else if ("action".equals(type)) {
            this.type = TYPE_ACTION;
        } else if ("sdk".equals(type)) {
            this.type = TYPE_SDK;
        }

        // One-slot output array shared by both calls below. parseUrlList clears it first and then
        // stores the raw string or array text it accepted.
        String[] param = new String[1];
        this.trackUrls = parseTrackUrls(json, param);
        Object clickTrackUrl = json.opt("click_track_url_list");
        // The list key takes precedence; the single click_track_url is read only when
        // click_track_url_list is absent.
        this.clickTrackUrls = parseUrlList(clickTrackUrl == null ? json.opt("click_track_url") : clickTrackUrl, param);
        this.openUrl = AdManager.getInstance().resolveUrl(json.optString("open_url"));
        // Only web and app ads read extra fields; other types keep their defaults for those
        // fields.
        if (this.type == TYPE_WEB) {
            this.webTitle = json.optString("web_title");
            this.webUrl = json.optString("web_url");
            this.orientation = json.optInt("orientation", 0);
        } else if (this.type == TYPE_APP) {
            this.packageName = json.optString("package");
            this.downloadUrl = json.optString("download_url");
            this.alertText = json.optString("alert_text");
            this.appName = json.optString("app_name");
            this.hideIfExists = CancelableThread.optBoolean(json, "hide_if_exists", false);
            this.wifiOnly = CancelableThread.optBoolean(json, "wifi_only", false);
            this.version = json.optString("version");
            this.buttonText = json.optString("button_text");
        }

        this.logExtra = json.optString("log_extra");
    }

    /**
     * 判断广告是否有效
     */
    public boolean isValid() {
        // For example, creativeId 7 with TYPE_WEB is valid, while creativeId 0 or type 0 is not.
        return creativeId > 0 &&
                (type == TYPE_APP || type == TYPE_WEB || type == TYPE_ACTION || type == TYPE_SDK);
    }

    /**
     * 点击之后，是否跳过下载
     */
    public boolean shouldSkipDownload(Context context) {
        // Only app ads with at least one of the two flags can skip. A non-zero downloadId bypasses
        // the openAppLink call and treats the app as not installed; otherwise the boolean that
        // call returns is taken as the installed state.
        if (this.type == TYPE_APP && (hideIfExists || wifiOnly)) {
            // 检查app是否存在
            boolean appInstalled = downloadId > 0 ? false :
                    AdManager.getInstance().openAppLink(context, packageName, openUrl);

            // app已安装，或者只wifi下载而当前不在wifi下
            if ((hideIfExists && appInstalled) ||
                    (wifiOnly && !appInstalled && !NetworkUtils.isWifi(context))) {
                // For example, with wifiOnly set, the app not installed and a mobile connection,
                // the download is skipped.
                return true;
            }
        }

        return false;
    }


    /**
     * 解析单个或者多个url
     *
     * @param input json string
     */
    public static List<String> parseUrls(String input) {
        // Returns null for empty input, for a string that is neither a supported URL nor a JSON
        // array, and for an array with no non-empty entries.
        if (AppHelpers.isEmpty(input)) {
            return null;
        }

        List<String> trackUrls;
        try {
            boolean valid = false;
            trackUrls = new ArrayList<String>();
            // A string the ad manager accepts as a URL becomes a one-element list. Anything else
            // is parsed as JSON array text, so "[\"u1\",\"\"]" gives ["u1"].
            if (AdManager.getInstance().isUrlSupported(input)) {
                trackUrls.add(input);
                valid = true;
            } else {
                JSONArray array = new JSONArray(input);
                trackUrls = parseUrlList(array, null);
                valid = trackUrls != null;
            }

            if (!valid) {
                trackUrls = null;
            }
        } catch (Exception e) {
            trackUrls = null;
        }

        return trackUrls;
    }

    /**
     * 从接口中解析url列表字段，
     * trackUrl -> track_url_list | track_url
     * clickTrackUrl -> click_track_url_list | click_track_url.
     *
     * @param input json array or string
     * @param param resultParam
     */
    public static List<String> parseUrlList(Object input, String[] param) {
        // Clearing the output slot first means a caller never sees a value left over from an
        // earlier call.
        if (param != null && param.length > 0) {
            param[0] = null;
        }
        if (input == null) {
            return null;
        }

        List<String> urls;
        try {
            // A plain string is kept as is, without an emptiness check, so "" yields a one-element
            // list [""].
            if (input instanceof String) {
                urls = new ArrayList<String>();
                String url = (String) input;
                urls.add(url);
                if (param != null && param.length > 0) {
                    param[0] = url;
                }
            } else if (input instanceof JSONArray) {
                boolean valid = false;
                JSONArray array = (JSONArray) input;
                int length = array.length();
                // An empty array gives null rather than an empty list.
                if (length == 0) {
                    urls = null;
                } else {
                    urls = new ArrayList<String>();
                    for (int idx = 0; idx < length; idx++) {
                        // Empty entries are skipped. An exception while reading any element makes
                        // the whole result null through the catch below.
                        String url = array.getString(idx);
                        if (AppHelpers.isEmpty(url)) {
                            continue;
                        }

                        urls.add(url);
                    }

                    // The array's JSON text goes into the output slot only when at least one
                    // non-empty URL was found.
                    valid = !urls.isEmpty();
                    if (valid) {
                        if (param != null && param.length > 0) {
                            param[0] = array.toString();
                        }
                    }
                    if (!valid) {
                        urls = null;
                    }
                }
            } else {
                // Numbers, objects and other value types give null.
                urls = null;
            }
        } catch (Exception e) {
            urls = null;
        }

        return urls;
    }

    /**
     * 上报时候的trackUrls字段，从json中解析整理成一个array
     */
    public static List<String> parseTrackUrls(JSONObject json, String[] param) {
        if (json == null) {
            return null;
        }
        // The list key is preferred; the single track_url is read only when track_url_list is
        // absent.
        Object value = json.opt("track_url_list");
        if (value == null) {
            value = json.opt("track_url");
        }

        return parseUrlList(value, param);
    }

    /**
     * 上报广告展示
     */
    public static void reportShow(Context context, String tag, AdModel model, int groupId) {
        // Ads that fail isValid, null models and a null context report nothing.
        if (model == null || !model.isValid() || (context == null)) {
            return;
        }
        context = context.getApplicationContext();

        // If building the extra object fails, the event is still logged, with a null extra.
        JSONObject extra = null;
        try {
            extra = new JSONObject();
            extra.put("log_extra", model.logExtra);
        } catch (Exception e) {
            extra = null;
        }

        // 1、上报展示事件
        AdEventLogger.logEvent(context, tag, "show", model.creativeId, 0, extra, groupId);
        // 2、上报第三方展示监测链接
        AdManager.getInstance().trackUrls(model.trackUrls, context);
    }

    public boolean isAppAd() {
        return type == TYPE_APP;
    }

    /** Whether the ad is to be hidden once its app is installed ("hide_if_exists"). */
    public boolean hideIfInstalled(Context context) {
        // The context is not consulted. The result is the parsed hide_if_exists flag, which stays
        // false unless an app ad set it.
        return hideIfExists;
    }

    // video detail: whether the page logs the ad's show when the ad comes on screen.
    public boolean needShowEvent = true;
}
