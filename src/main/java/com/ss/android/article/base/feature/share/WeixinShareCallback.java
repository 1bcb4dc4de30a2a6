/*
 * WeChat callback activity that turns a send-message response into share analytics. It takes the
 * most recent share record from ShareEventReporter.lastEvent and adds identifying fields to its
 * JSON. It then logs a done or fail event, split by target (0 gives the "weixin" events, any other
 * value gives "weixin_moments") and by the extended-object setting. Finally it clears the static
 * share state so that record is not reported again.
 */
package com.ss.android.article.base.feature.share;

import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.activity.WxEntryActivity;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.common.share.base.ShareEventReporter;
import com.ss.android.article.common.share.tracking.ShareContent;
import com.ss.android.article.share.handler.WeChatShareHandler;
import com.ss.android.common.event.EventLogger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinShareCallback extends WxEntryActivity {
    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq == null) {
            return;
        }
        super.onReq(baseReq);
        baseReq.getType();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp == null) {
            return;
        }
        super.onResp(baseResp);
        int i = baseResp.getType();
        ShareContent event = ShareEventReporter.lastEvent;
        // type 2 is the response to a message sent to WeChat
        if (event != null && i == 2) {
            JSONObject jsonObj = null;
            try {
                // Fields are written into the event's own JSON. The error code goes only into a
                // copy, so the event object does not keep it. If a JSONException occurs, jsonObj
                // can stay null.
                if (event.extraJson == null) {
                    event.extraJson = new JSONObject();
                }
                event.extraJson.put("group_id", event.groupId);
                event.extraJson.put("title", event.title);
                event.extraJson.put("gtype", event.groupType);
                event.extraJson.put("item_id", event.itemId);
                jsonObj = new JSONObject(event.extraJson.toString());
                jsonObj.put("weixin_share_error_code", baseResp.errCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An error code of 0 counts as success; any other code is a failure.
            boolean success = baseResp.errCode == 0;
            boolean enableExt = AppData.getInstance().isExtendedObjectEnabled();
            // With extended objects enabled only the result event is logged. Otherwise a
            // "share_to_platform" event is logged as well.
            if (event.shareTarget == 0) {
                String eventName;
                if (enableExt) {
                    eventName = success ? "share_weixin_extend_done" : "share_weixin_extend_fail";
                    logShareResult(event, eventName, jsonObj);
                } else {
                    eventName = success ? "share_weixin_done" : "share_weixin_fail";
                    logShareResult(event, eventName, jsonObj);
                    logPlatformShareEvent(success ? "share_to_platform_success" : "share_to_platform_fail", "weixin", jsonObj);
                }
            } else if (enableExt) {
                logShareResult(event, success ? "share_weixin_moment_extend_done" : "share_weixin_moment_extend_fail", jsonObj);
            } else {
                logShareResult(event, success ? "share_weixin_moment_done" : "share_weixin_moment_fail", jsonObj);
                logPlatformShareEvent(success ? "share_to_platform_success" : "share_to_platform_fail", "weixin_moments", jsonObj);
            }
            // Clearing these statics stops a later response from reusing this share's record.
            WeixinShare.appLinkNavigation = null;
            WeChatShareHandler.glideHelper = null;
            ShareEventReporter.lastEvent = null;
        }
    }

    /**
     * Works out "enter_from" from "source": "headline" gives "click_headline", a value equal to
     * the category name gives "click_category", and anything else is prefixed with "click_". For
     * example, "search" gives "click_search". If both keys are missing, both read as empty and
     * match, giving "click_category". logData is edited in place, and it is the same object onResp
     * just passed to logShareResult.
     */
    private static void logPlatformShareEvent(String tag, String vendorName, JSONObject logData) {
        if (AppHelpers.isEmpty(tag)) {
            return;
        }
        String fromType = logData.optString("source");
        String categoryName = logData.optString("category_name");
        String source = "";
        if (fromType.equals("headline")) {
            source = "click_headline";
        } else if (fromType.equals(categoryName)) {
            source = "click_category";
        } else {
            source = new StringBuilder("click_").append(fromType).toString();
        }
        try {
            logData.remove("source");
            logData.put("share_platform", vendorName);
            logData.put("enter_from", source);
            logData.put("category_name", categoryName);
            if (AppData.getInstance().getAbSettings().isApplogStaging()) {
                logData.put("_staging_flag", 1);
            }
        } catch (JSONException e) {
        }
        AppHelpers.onEvent(tag, logData);
    }

    /**
     * The tag is the category name when it is non-empty; otherwise it comes from sourceType, and
     * unknown types get an empty tag. The id comes from the field that sourceType selects, and the
     * extra value is set only for 199 to 201. For example, 204 with no category gives
     * "share_topic_post" with the post id and 0. 207 and 208 get a tag but an id of 0. 213 gets
     * the group id and an extra value of 0.
     */
    private void logShareResult(ShareContent shareContent, String eventName, JSONObject logData) {
        if (shareContent != null && !TextUtils.isEmpty(eventName)) {
            String tag = null;
            long id = 0;
            long ext = 0;
            if (shareContent != null) {
                if (!TextUtils.isEmpty(shareContent.categoryName)) {
                    tag = shareContent.categoryName;
                } else {
                    tag = "";
                    switch (shareContent.sourceType) {
                        case 199:
                            tag = "detail_mid_share";
                            break;
                        case 200:
                        case 208:
                            tag = "detail_share";
                            break;
                        case 201:
                        case 213:
                            tag = "list_share";
                            break;
                        case 202:
                            tag = "share_topic";
                            break;
                        case 203:
                            tag = "share_update_post";
                            break;
                        case 204:
                        case 207:
                            tag = "share_topic_post";
                            break;
                        case 205:
                            tag = "pgc_profile";
                            break;
                        case 209:
                            tag = "share_concern";
                            break;
                        case 211:
                            tag = "share_answer_list";
                            break;
                        case 212:
                            tag = "share_live_chat";
                            break;
                        default:
                            break;
                    }
                }
            }
            if (shareContent != null) {
                switch (shareContent.sourceType) {
                    case 199:
                    case 200:
                    case 201:
                    case 213:
                        id = shareContent.groupId;
                        break;
                    case 203:
                    case 204:
                        id = shareContent.postId;
                        break;
                    case 205:
                        id = shareContent.profileId;
                        break;
                    case 209:
                        id = shareContent.concernId;
                        break;
                    case 211:
                        id = shareContent.answerId;
                        break;
                    case 212:
                        id = shareContent.liveId;
                        break;
                    default:
                        break;
                }
            }
            if (shareContent != null) {
                switch (shareContent.sourceType) {
                    case 199:
                    case 200:
                    case 201:
                        ext = shareContent.extValue;
                        break;
                    default:
                        break;
                }
            }
            // This activity serves as the logging context.
            EventLogger.onEvent(this, tag, eventName, id, ext, logData);
        }
    }
}
