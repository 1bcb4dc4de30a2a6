/*
 * Download-style ad cell that adds button text, ui type, source and type parsing on top of
 * ActionAdCell's JSON parsing, and customises its event logging. Button clicks are logged as
 * click_pause or click_continue depending on download status. Ad events of kind 6 are dropped. A
 * successful dismiss logs a hide event that carries log_extra when it is present.
 */
package com.ss.android.article.base.feature.feed.ad;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.model.ActionAdCell;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.download.DownloadStatus2;

import org.json.JSONObject;

public final class DownloadAdInfo extends ActionAdCell {
    public String buttonText;
    public int uiType;
    public String source;
    public String type;

    public DownloadAdInfo() {
        super(1);
    }

    @Override
    public final void logButtonEvent(DownloadStatus2 statusCode, Context context, String label,
                                           long adId, long extValue, JSONObject extJson, int adKind) {
        // An explicit label always wins; only an empty label is replaced by a tag derived from
        // adKind: 7 gives feed_download_ad, 6 gives detail_download_ad, and any other kind keeps
        // the empty label.
        String tag = label;
        if (TextUtils.isEmpty(label)) {
            if (adKind == 7) {
                tag = "feed_download_ad";
            } else if (adKind == 6) {
                tag = "detail_download_ad";
            }
        }

        // Statuses 1 and 2 both log click_pause, 4 logs click_continue, and any other status logs
        // nothing.
        switch (statusCode.status) {
            case 2:
                AdEventLogger.logEvent(context, tag, "click_pause", adId, extValue, extJson, logType);
                break;
            case 1:
                AdEventLogger.logEvent(context, tag, "click_pause", adId, extValue, extJson, logType);
                break;
            case 4:
                AdEventLogger.logEvent(context, tag, "click_continue", adId, extValue, extJson, logType);
                break;
        }
    }

    @Override
    public final void logAdEvent(Context context, String tag, String label, long adId, long extValue, JSONObject extJson, int adKind) {
        // Kind 6 events stop here and never reach the base logger.
        if (adKind == 6)
            return;
        super.logAdEvent(context, tag, label, adId, extValue, extJson, adKind);
    }

    @Override
    public final boolean onDismiss(Context context) {
        // The hide event is logged only when the base dismiss returns true, and any logging
        // exception is swallowed, so the returned status is never affected.
        boolean status = super.onDismiss(context);
        if (status) {
            try {
                JSONObject json = new JSONObject();
                if (!AppHelpers.isEmpty(this.logExtra)) {
                    json.put("log_extra", this.logExtra);
                }
                AdEventLogger.logEvent(context, "feed_download_ad", "hide", adId, 0L, json, 2);
            } catch (Exception ignored) {
            }
        }
        return status;
    }

    @Override
    public final void parseFromJson(JSONObject json) {
        super.parseFromJson(json);
        if (null != json) {
            try {
                this.type = json.optString("type");
                this.buttonText = json.optString("button_text");
                // Only type "action" switches mode to 1; other types leave mode as the base parse
                // set it.
                if ("action".equals(this.type)) {
                    json.optString("display_info");
                    this.mode = 1;
                }
                this.source = json.optString("source");
                this.uiType = json.optInt("ui_type", 0);
            } catch (Exception ignored) {
            }
        }
    }
}
