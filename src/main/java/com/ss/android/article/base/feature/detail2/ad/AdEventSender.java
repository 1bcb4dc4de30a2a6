/*
 * Reports ad events for one AdModel through AdEventLogger, passing the ad's creativeId and a JSON
 * object holding its logExtra; sendInstallFinish wraps sendEvent so the install_finish label goes
 * out at most once per instance.
 */
package com.ss.android.article.base.feature.detail2.ad;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.common.ad.AdEventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventSender {
    public AdModel ad;
    public boolean installFinishSent;
    public boolean pending;

    public AdEventSender(final AdModel adInfo) {
        installFinishSent = false;
        pending = false;
        this.ad = adInfo;
    }

    /**
     * The flag is set after sendEvent returns even when sendEvent logged nothing, so a call made
     * while tag is empty or ad is null still blocks every later install_finish report from this
     * instance.
     */
    public final void sendInstallFinish(final String tag) {
        if (!this.installFinishSent) {
            this.sendEvent(tag, "install_finish");
            this.installFinishSent = true;
        }
    }
    
    public final void sendEvent(final String tag, final String label) {
        // Nothing is logged when either string fails the AppHelpers.isEmpty check or no ad is
        // set.
        if (!AppHelpers.isEmpty(tag) && !AppHelpers.isEmpty(label) && this.ad != null) {
            JSONObject jsonObject = null;
            try {
                // The object is created before the put, so if put throws, an empty JSONObject
                // rather than null is still passed to the logger.
                jsonObject = new JSONObject();
                jsonObject.put("log_extra", this.ad.logExtra);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            AdEventLogger.logEvent(ArticleBaseApplication.getInstance(), tag, label, this.ad.creativeId, 0L, jsonObject, 1);
        }
    }
}
