/*
 * Routes a deep-link URI to an app screen. openMainPage asks buildIntent for an intent matched on
 * the URI host and path, and uses the intent AppUtils.getLaunchIntent returns when that gives
 * null. It then adds notification and stay_tt extras and starts the intent. buildIntent reads
 * query values through helpers and fields not declared in this class (host, path, uri,
 * fromNotification and others), runs one block per host, then adds extras shared by all hosts.
 * isStayInApp and isAppRunning together decide whether FLAG_ACTIVITY_NEW_TASK is added.
 */
package com.ss.android.article.base.feature.app.schema;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.DetailIntentFactory;
import com.ss.android.article.base.feature.message.MessageTabActvity;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.subscribe.activity.EntryGroupListActivity;
import com.ss.android.article.base.feature.update.activity.UpdateDetailActivity;
import com.ss.android.article.common.wenda.WendaIntentFactory;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.json.JsonArticleParser;
import com.ss.android.newmedia.widget.SchemeRouteActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsAppActivity extends SchemeRouteActivity {

    /**
     * Holds the hosts isStayHost reports as stay hosts. The static block fills it once, and since
     * it is private it is only read after that, through contains.
     */
    private static Set<String> sStayHosts = new HashSet<>();

    static {
        sStayHosts.add("feedback");
        sStayHosts.add("webview");
        sStayHosts.add("home");
        sStayHosts.add("detail");
        sStayHosts.add("search");
        sStayHosts.add("more");
        sStayHosts.add("notification");
        sStayHosts.add("msg");
        sStayHosts.add("favorite");
        sStayHosts.add("add_entry");
        sStayHosts.add("media_account");
        sStayHosts.add("pgcprofile");
        sStayHosts.add("wenda_list");
        sStayHosts.add("wenda_list_more");
        sStayHosts.add("wenda_detail");
        sStayHosts.add("talk");
        sStayHosts.add("login");
        sStayHosts.add("main_feed");
    }

    /**
     * An empty or missing host, as judged by AppHelpers.isEmpty, is never a stay host, even
     * though the set is never queried for it.
     */
    public static boolean isStayHost(String host) {
        if (AppHelpers.isEmpty(host)) {
            return false;
        }
        return sStayHosts.contains(host);
    }

    @Override
    public final void openMainPage() {
        // A null here means no host block matched, the matched block built nothing, or building
        // threw into buildIntent's outer catch.
        Intent i = buildIntent();
        if (i == null) {
            i = AppUtils.getLaunchIntent(this, getPackageName());
        }
        try {
            // Notification extras are added before the stay logic, so they appear on the fallback
            // intent too.
            if (fromNotification) {
                i.putExtra("from_notification", true);
                if (!AppHelpers.isEmpty(notificationSource)) {
                    i.putExtra("notification_source", notificationSource);
                }

                // 如果是点击通知栏消息启动应用，就设置source为2
                AppLog.launchFrom = 2;
            }

            // stay_tt is 0 only when isStayInApp holds and the launch is not fromSelf; every other
            // path puts 1 and, unless fromSelf, adds NEW_TASK.
            boolean stayTT = isStayInApp(uri);
            if (!fromSelf) {
                // The running and cold-start branches differ only in that a cold start that stays
                // also records the previous task.
                if (isAppRunning()) {
                    if (stayTT) {
                        i.putExtra("stay_tt", 0);
                    } else {
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("stay_tt", 1);
                    }
                } else {
                    if (stayTT) {
                        i.putExtra("stay_tt", 0);
                        // record last task
                        try {
                            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                            // Recent tasks come most recent first, so index 0 is the current task
                            // and index 1 the one before it; a list of one entry leaves nothing to
                            // record.
                            List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(2, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                            ActivityManager.RecentTaskInfo lastTaskInfo = null;
                            if (recentTasks != null && recentTasks.size() > 1) {
                                lastTaskInfo = recentTasks.get(1);
                            }
                            if (lastTaskInfo != null && lastTaskInfo.baseIntent != null) {
                                i.putExtra("previous_task_id", lastTaskInfo.id);
                                // The base intent is stored as an intent-scheme URI string, which
                                // Intent.parseUri can turn back into an intent.
                                i.putExtra("previous_task_intent", lastTaskInfo.baseIntent.toUri(Intent.URI_INTENT_SCHEME));
                            }
                        } catch (Exception e2) {
                            // ignore
                        }
                    } else {
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("stay_tt", 1);
                    }
                }
            } else {
                i.putExtra("stay_tt", 1);
            }
            startActivity(i);
        } catch (Exception e) {
            // Any failure while tagging or starting, such as no activity matching the intent, is
            // logged and swallowed, so nothing opens.
            Logger.log("ads app activity", "start error" + e.toString());
        }
    }

    /**
     * Whether the app was already running: one of its tasks holds a screen besides this router.
     */
    private boolean isAppRunning() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Any exception while querying tasks falls through to the false at the end.
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                // && binds tighter than ||, so a task counts when it holds more than one activity,
                // or when its top activity is a class other than this one. A task holding only
                // this router, with one activity, does not count.
                if (info.numActivities > 1 || info.topActivity != null
                        && !getClass().getName().equals(info.topActivity.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Each host has its own if-block that assigns i. Because host holds one value, at most one
     * block runs; the common block then adds extras to a non-null result. Returns null when
     * nothing was built or an exception reached the outer catch.
     */
    private Intent buildIntent() {
        Intent i = null;

        try {
            if ("home".equals(host)) {
                if ("/news".equals(path)) {
                    i = AppData.getInstance().getMainIntent();
                    i.putExtra("open_category_name", "__all__");
                }
                if ("/activity".equals(path)) {
                    i = AppData.getInstance().getMainIntent();
                    i.putExtra("view_update", true);
                }
                if ("/category".equals(path)) {
                    i = AppData.getInstance().getMainIntent();
                    i.putExtra("view_category", true);
                }
                // An unknown home path leaves i null, which addClearFlags ignores.
                addClearFlags(i);
                // The launch event is logged for every home link with growth_from, even one whose
                // path builds no intent.
                String growthFrom = (uri == null) ? "" : uri.getQueryParameter("growth_from");
                if (!AppHelpers.isEmpty(growthFrom)) {
                    EventLogger.logEvent(this, "launch", growthFrom);
                }
            }

            // @@ detail
            if ("detail".equals(host)) {
                int group_flag = getIntParamOr("group_flags", 0);
                int article_type = getIntParamOr("article_type", -1);
                long flags = getLongParamOrZero("flags");

                long group_id = getLongParam("groupid");
                long item_id = getLongParam("item_id");
                int aggr_type = getIntParamOr("aggr_type", 0);
                //  ad_id
                long ad_id = getLongParam("ad_id");
                long fromGid = getLongParam("from_gid");
                boolean showcomment = uri != null &&
                        isTrueFlag(uri.getQueryParameter("showcomment"));
                boolean no_hw = uri != null &&
                        isTrueFlag(uri.getQueryParameter("no_hw"));

                // A link without a positive groupid builds nothing here, so openMainPage falls
                // back.
                if (group_id > 0) {
                    // 用于替换source的内容
                    String gdLabel = getStringParam("gd_label");

                    // 以便要打开文章的url
                    String article_url = getStringParam("article_url");

                    // detailIntent only collects extras: its Bundle is handed to
                    // DetailIntentFactory, and the intent object itself is dropped.
                    Intent detailIntent = new Intent();
                    detailIntent.putExtra("view_single_id", true);// 单 id 模式
                    detailIntent.putExtra("group_id", group_id);// 大 ID
                    detailIntent.putExtra("item_id", item_id);// 小 ID
                    detailIntent.putExtra("aggr_type", aggr_type);
                    detailIntent.putExtra("group_flags", group_flag);
                    detailIntent.putExtra("article_type", article_type);
                    detailIntent.putExtra("flags", flags);

                    // 埋点， 加入enter_from
                    String enter_from = getStringParam("enter_from");
                    detailIntent.putExtra("enter_from", enter_from);
                    detailIntent.putExtra("from_gid", fromGid);
                    detailIntent.putExtra("extra_schema_uri", uri);

                    // gd_label takes precedence. Without it, a notification launch maps msgFrom 1
                    // to click_news_notify and 2 to click_news_alert, and any other msgFrom leaves
                    // detail_source unset.
                    if (!AppHelpers.isEmpty(gdLabel)) {
                        detailIntent.putExtra("detail_source", gdLabel);
                    } else if (fromNotification) {
                        // 否则就检查一下是否需要替换source的文字
                        switch (msgFrom) {
                            case 1:
                                detailIntent.putExtra("detail_source", "click_news_notify");
                                break;
                            case 2:
                                detailIntent.putExtra("detail_source", "click_news_alert");
                                break;
                        }
                    }
                    // article_url and the download log extra are forwarded only together with a
                    // positive ad_id.
                    if (ad_id > 0) {
                        detailIntent.putExtra("ad_id", ad_id);
                        if (!AppHelpers.isEmpty(article_url)) {
                            detailIntent.putExtra("article_url", article_url);
                        }
                        if (!AppHelpers.isEmpty(downloadAppLogExtra)) {
                            detailIntent.putExtra("bundle_download_app_extra", downloadAppLogExtra);
                        }
                    }
                    if (no_hw) {
                        detailIntent.putExtra("bundle_no_hw_acceleration", no_hw);
                    }
                    if (showcomment) {
                        detailIntent.putExtra("is_jump_comment", showcomment);
                    }

                    // The video screen is chosen when either flags or group_flags passes
                    // AppHelpers.isVideoDetail; otherwise the regular detail intent is built from
                    // the same extras.
                    if (AppHelpers.isVideoDetail(flags) || AppHelpers.isVideoDetail(group_flag)) {
                        i = ServiceProvider.getService(DetailIntentFactory.class).createVideoDetailIntent(this, detailIntent.getExtras());
                    } else{
                        i = ServiceProvider.getService(DetailIntentFactory.class).createDetailIntent(this, detailIntent.getExtras());
                    }

                }

            }

            // @@ search
            if ("search".equals(host)) {
                // 如果是search页面，那么再处理一下
                if (uri == null) {
                    i = null;
                } else {
                    i = new Intent();
                    // When this router is the root of its task, the alias component is launched
                    // instead of SearchActivity directly.
                    if (isTaskRoot()) {
                        i.setClassName(this, "com.ss.android.article.base.feature.search.SearchActivityAlias");
                    } else {
                        i.setClassName(this, "com.ss.android.article.base.feature.search.SearchActivity");
                    }
                    i.putExtra("keyword", uri.getQueryParameter("keyword"));
                    i.putExtra("from", uri.getQueryParameter("from"));
                }
            }

            // @@ more
            if ("more".equals(host)) {
                i = new Intent();
                i.setClassName(this, "com.ss.android.mine.BaseSettingActivity");
                i.putExtra("tag", "news");
            }

            // @@ notification
            if ("notification".equals(host)) {
                i = MessageTabActvity.createIntent(this, "notify");
            }

            // @@ msg
            if ("msg".equals(host)) {
                i = MessageTabActvity.createIntent(this, "reply");
            }

            // @@ favorite
            if ("favorite".equals(host)) {
                i = new Intent();
                i.setClassName(this, "com.ss.android.article.base.feature.favorite.FavoriteActivity");
                // This brings an existing favorite screen forward instead of stacking a new one.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }

            // @@ add_entry
            if ("add_entry".equals(host)) {
                // The subscription event is logged only for this enter_from value; a JSONException
                // here would reach the outer catch and null the result.
                String enterFrom = getStringParam("enter_from");
                if ("feed_header_footer_click".equals(enterFrom)) {
                    JSONObject extra = new JSONObject();
                    extra.put("source", "card");
                    long cardId = getLongParam("card_id");
                    EventLogger.logEvent(this, "subscription", "enter", cardId, 0, extra);
                }
                i = new Intent(this, EntryGroupListActivity.class);
            }

            // @@ category_feed
            if ("category_feed".equals(host)) {
                // Only category is required; without it i stays null, while type and name are
                // added just when present.
                String categoryId = getStringParam("category");
                String categoryType = getStringParam("type");
                String categoryName = getStringParam("name");
                if (!AppHelpers.isEmpty(categoryId)) {

                    i = AppData.getInstance().getMainIntent();
                    addClearFlags(i);
                    i.putExtra("open_category_name", categoryId);
                    if (!AppHelpers.isEmpty(categoryType)) {
                        i.putExtra("open_category_type", categoryType);
                    }
                    if (!AppHelpers.isEmpty(categoryName)) {
                        i.putExtra("open_category_title", categoryName);
                    }
                }
            }

            // @@ media_account
            if ("media_account".equals(host) || "pgcprofile".equals(host)) {
                i = new Intent(this, PgcActivity.class);
                long entry_id = getLongParam("entry_id");
                long media_id = getLongParam("media_id");
                String gdExtJson = getStringParam("gd_ext_json");

                // Example: entry_id 0, media_id -1 and mediaid 55 give mediaId 55, and since
                // entry_id is not positive the mediaid extra is 55. A positive entry_id would win
                // instead.
                long mediaId = media_id != -1 ? media_id : getLongParam("mediaid");
                if (entry_id > 0) {
                    i.putExtra("mediaid", entry_id);
                } else if (mediaId > 0) {
                    i.putExtra("mediaid", mediaId);
                }

                if (!AppHelpers.isEmpty(gdExtJson)) {
                    i.putExtra("gd_ext_json", gdExtJson);
                }

                // page_type is parsed only when the raw string is non-empty, and a negative
                // result, including this -1 start value, is not put.
                int pageType = -1;
                // Reads uri with no null check, so a null URI goes to the outer catch and the
                // result is null.
                String page_type = uri.getQueryParameter("page_type");
                if (!AppHelpers.isEmpty(page_type)) {
                    pageType = getIntParam("page_type");
                }
                if (pageType >= 0) {
                    i.putExtra("page_type", pageType);
                }

                i.putExtra("use_swipe", true);
            }

            // @@ wenda_list
            if ("wenda_list".equals(host)) {
                // When the factory returns null, the extras are skipped and i stays null.
                i = WendaIntentFactory.getInstance().createListIntent(this);
                if (i != null) {
                    String listAnsid = getStringParam("enterfrom_answerid");
                    String scope = getStringParam("scope");
                    // scope and then ansid are set on the JSON from buildExtJson. Since this
                    // branch sets gd_ext_json itself, the common block keeps it unless it is
                    // empty.
                    String gdExtJson = JsonArticleParser.putJsonField(JsonArticleParser.putJsonField(buildExtJson(), "scope", scope), "ansid", listAnsid);
                    i.putExtra("gd_ext_json", gdExtJson);
                    i.putExtra("qid", getStringParam("qid"));
                    i = appendApiParam(i);
                }
            }
            // @@ wenda_list_more
            if ("wenda_list_more".equals(host)) {
                i = WendaIntentFactory.getInstance().createMoreIntent(this);
                if (i != null) {
                    i.putExtra("gd_ext_json", buildExtJson());
                    i.putExtra("qid", getStringParam("qid"));
                    i = appendApiParam(i);
                }
            }

            // @@ wenda_detail
            if ("wenda_detail".equals(host)) {
                int group_flag = getIntParamOr("group_flags", 0);
                int article_type = getIntParamOr("article_type", -1);
                long flags = getLongParamOrZero("flags");

                // ansid wins, and groupid is used only when ansid reads as -1. Either one is
                // stored under group_id, as for a regular detail link.
                long qid = getLongParam("ansid");
                if (qid == -1) {
                    qid = getLongParam("groupid");
                }
                long item_id = getLongParam("item_id");
                int aggr_type = getIntParamOr("aggr_type", 0);
                //  ad_id
                long ad_id = getLongParam("ad_id");
                long fromGid = getLongParam("from_gid");
                boolean showcomment = uri != null &&
                        isTrueFlag(uri.getQueryParameter("showcomment"));
                boolean no_hw = uri != null &&
                        isTrueFlag(uri.getQueryParameter("no_hw"));

                if (qid > 0) {
                    // 用于替换source的内容
                    String gd_label = getStringParam("gd_label");
                    // 以便要打开文章的url
                    String articleUrl = getStringParam("article_url");

                    Intent detailIntent = new Intent();
                    detailIntent.putExtra("view_single_id", true);// 单 id 模式
                    detailIntent.putExtra("group_id", qid);// 大 ID
                    detailIntent.putExtra("item_id", item_id);// 小 ID
                    detailIntent.putExtra("aggr_type", aggr_type);
                    detailIntent.putExtra("group_flags", group_flag);
                    detailIntent.putExtra("article_type", article_type);
                    detailIntent.putExtra("flags", flags);

                    // 埋点， 加入enter_from
                    String enter_from = getStringParam("enter_from");
                    detailIntent.putExtra("enter_from", enter_from);
                    detailIntent.putExtra("from_gid", fromGid);
                    String scope = getStringParam("scope");
                    String gdExtJson = JsonArticleParser.putJsonField(buildExtJson(), "scope", scope);
                    detailIntent.putExtra("gd_ext_json", gdExtJson);

                    if (!AppHelpers.isEmpty(gd_label)) {
                        detailIntent.putExtra("detail_source", gd_label);
                    } else if (fromNotification) {
                        // 否则就检查一下是否需要替换source的文字
                        switch (msgFrom) {
                            case 1:
                                detailIntent.putExtra("detail_source", "click_news_notify");
                                break;
                            case 2:
                                detailIntent.putExtra("detail_source", "click_news_alert");
                                break;
                        }
                    }
                    if (ad_id > 0) {
                        detailIntent.putExtra("ad_id", ad_id);
                        if (!AppHelpers.isEmpty(articleUrl)) {
                            detailIntent.putExtra("article_url", articleUrl);
                        }
                        if (!AppHelpers.isEmpty(downloadAppLogExtra)) {
                            detailIntent.putExtra("bundle_download_app_extra", downloadAppLogExtra);
                        }
                    }
                    if (no_hw) {
                        detailIntent.putExtra("bundle_no_hw_acceleration", no_hw);
                    }
                    if (showcomment) {
                        detailIntent.putExtra("is_jump_comment", showcomment);
                    }

                    // The factory is called with null, and all prepared extras are then copied
                    // onto the intent it returns.
                    i = WendaIntentFactory.getInstance().createDetailIntent(this, null);
                    i.putExtras(detailIntent.getExtras());
                    i = appendApiParam(i);
                }

            }
            // @@ talk update
            if ("talk".equals(host)) {
                i = new Intent(this, UpdateDetailActivity.class);
                // A missing or non-numeric id throws NumberFormatException outside the inner try,
                // so it reaches the outer catch and no intent is returned.
                i.putExtra("id", Long.valueOf(getStringParam("id")).longValue());

                try {
                    // is_from_u11 and item_id are optional. A missing or bad value is caught
                    // below, leaving the intent with just its id; item_id is read only when
                    // is_from_u11 is positive.
                    int is_from_u11 = Integer.valueOf(getStringParam("is_from_u11"));
                    if (is_from_u11 > 0) {
                        i.putExtra("is_from_u11", is_from_u11);
                        i.putExtra("item_id", Long.valueOf(getStringParam("item_id")).longValue());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if ("login".equals(host)) {
                String platform = getStringParam("platform");

                // 保证platform能和Login platform保持一致
                if (!TextUtils.isEmpty(platform)) {
                    // Only qq is renamed, to qzone_sns. mobile and weixin map to themselves; other
                    // values stay as given and build no login intent below.
                    switch (platform) {
                        case "mobile":
                            platform = "mobile";
                            break;
                        case "weixin":
                            platform = "weixin";
                            break;
                        case "qq":
                            platform = "qzone_sns";
                            break;
                    }
                }

                // uri is read without a null check, so a null uri ends in the outer catch.
                String titleType = uri.getQueryParameter("title_type");
                String loginSource = uri.getQueryParameter("login_source");

                AccountLoginService accountInstance = ServiceProvider.getService(AccountLoginService.class);
                if ("mobile".equals(platform)) {
                    // A mobile login link builds nothing when appConfig.mobileLoginBlocked is set,
                    // so openMainPage falls back.
                    if(!appConfig.mobileLoginBlocked) {
                        i = accountInstance.getLoginIntent(this, platform);
                        i.putExtras(AppHelpers.loginExtras(titleType, loginSource));
                    }
                } else if ("weixin".equals(platform) ||
                        "qzone_sns".equals(platform)) {
                    i = accountInstance.getLoginIntent(this, platform);
                    i.putExtras(AppHelpers.loginExtras(titleType, loginSource));
                }

            }

            // @@ home feed
            if ("main_feed".equals(host)) {
                i = new Intent();
                i.setComponent(new ComponentName(getPackageName(), "com.ss.android.article.lite.activity.MainActivity"));
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and drops
                // the screens above it, rather than stacking a new instance.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            // ========================  补充部分  ===============================

            if (i == null) {
                i = null;
            } else {

                // 全局处理
                String growthFrom = uri.getQueryParameter("growth_from");
                // growth_from is read straight from uri here as well, so this shared block also
                // ends in the outer catch for a null uri.
                if (!TextUtils.isEmpty(growthFrom)) {
                    i.putExtra("growth_from", growthFrom);
                }


                String categoryId = getStringParam("category_id");
                if (!AppHelpers.isEmpty(categoryId)) {
                    i.putExtra("category_id", categoryId);
                }

                String fromCategory = getStringParam("from_category");
                if (!AppHelpers.isEmpty(fromCategory)) {
                    i.putExtra("from_category", fromCategory);
                }

                // The URI's gd_ext_json is copied only when the branch put no non-empty value
                // itself, so branch-built JSON is never overwritten.
                String gdExtJson = getStringParam("gd_ext_json");
                String iGdExtJson = null;
                Bundle b = i.getExtras();
                if (b != null) {
                    iGdExtJson = b.getString("gd_ext_json");
                }
                if (!AppHelpers.isEmpty(gdExtJson) && AppHelpers.isEmpty(iGdExtJson)) {
                    i.putExtra("gd_ext_json", gdExtJson);
                }
                int listType = getIntParam("list_type");
                if (listType != -1) {
                    i.putExtra("list_type", listType);
                }


                // Every built intent gets swipe_mode 2 and then whatever applyUriParams adds from
                // the uri.
                i.putExtra("swipe_mode", 2);
                applyUriParams(i, uri);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from a host block or the shared block discards the partly built
            // intent.
            i = null;
        }

        return i;
    }

    /**
     * Returns the URI's gd_ext_json unchanged when present. Otherwise it builds a new object
     * holding only enter_from: for example, enter_from=click_feed gives
     * {"enter_from":"click_feed"}, and with no enter_from the result is {}.
     */
    private String buildExtJson() {
        String gdExtJson = getStringParam("gd_ext_json");
        if (TextUtils.isEmpty(gdExtJson)) {
            JSONObject extJson = new JSONObject();
            String enterFrom = getStringParam("enter_from");
            if (!TextUtils.isEmpty(enterFrom)) {
                try {
                    extJson.put("enter_from", enterFrom);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            gdExtJson = extJson.toString();
        }
        return gdExtJson;
    }

    /**
     * Adds api_param only when present and returns the same intent object, so callers that
     * reassign i keep the same intent.
     */
    private Intent appendApiParam(Intent i) {
        String apiParam = getStringParam("api_param");
        if (!TextUtils.isEmpty(apiParam)){
            i.putExtra("api_param", apiParam);
        }
        return i;
    }

    // Clears the activities above the target and the rest of its task
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void addClearFlags(Intent i) {
        // A null intent is ignored, so the home branch may pass the null it gets for an unknown
        // path.
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    /**
     * Only detail links can stay: gd_label baidu_inapp or toutiao_yy, or a stay_tt query value of
     * exactly "0", returns true. Any other host, any other label, or a null uri returns false. The
     * host is read from the passed uri, not from the host field.
     */
    protected final boolean isStayInApp(Uri uri) {
        if (uri != null) {
            String gdLabel = uri.getQueryParameter("gd_label");
            String host = uri.getHost();
            if ("detail".equals(host)) {
                if ("baidu_inapp".equals(gdLabel)) {
                    return true;
                } else if ("toutiao_yy".equals(gdLabel)) {
                    return true;
                } else {
                    try {
                        if ("0".equals(uri.getQueryParameter("stay_tt"))) {
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

}
