/*
 * Extends the app-ad model with rating, download count, size, preload flag and optional video
 * details, all read from the same ad JSON after the parent's fields.
 */
package com.ss.android.article.base.feature.model;

import org.json.JSONObject;

public final class AppAd extends AppAdTypes {

    public int rate = -1;
    public String downloadCount;
    public String appSize;
    public int preloadWeb;
    public String title4;

    public int videoDuration;
    public int videoWidth;
    public int videoHeight;
    public String videoId;
    public String coverUrl;
    private JSONObject videoInfo;
    public int displaySubtype;

    public AppAd(int style) {
        super(style);
    }

    @Override
    public final void parseFromJson(JSONObject json) {
        // json must be non-null here, because the reads after the parent call use it without a
        // guard.
        super.parseFromJson(json);
        // Overwrites the initial -1 with 0 when rate is absent, since optInt defaults to 0.
        rate = json.optInt("rate");
        downloadCount = json.optString("download_count");
        appSize = json.optString("app_size");
        displaySubtype = json.optInt("display_subtype");
        videoInfo = json.optJSONObject("video_info");
        title4 = json.optString("title");
        preloadWeb = json.optInt("preload_web");
        // The video fields change only when video_info is an object; otherwise they keep their
        // prior values.
        if (videoInfo != null) {
            try {
                videoWidth = videoInfo.optInt("width");
                videoHeight = videoInfo.optInt("height");
                videoDuration = videoInfo.optInt("video_duration");
                videoId = videoInfo.optString("video_id");
                coverUrl = videoInfo.optString("cover_url");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
