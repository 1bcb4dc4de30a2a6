// Replaces com.ss.ttvideoengine.model.VideoInfo (the maker's video engine; not served by any
// registry): one encoding of a video: its URLs, definition and size (videoUrls: the URL set used
// for playing).
package com.ss.ttvideoengine.model;

import org.json.JSONObject;

public class VideoInfo {
    public String mainUrl;
    public String backupUrl1;
    public String backupUrl2;
    public String backupUrl3;
    public String definition;
    public int width;
    public int height;
    public VideoInfo videoUrls;

    // Reads an encoding from the JSON of the video API (null when there is none).
    static VideoInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        VideoInfo info = new VideoInfo();
        info.mainUrl = json.optString("main_url", null);
        info.backupUrl1 = json.optString("backup_url_1", null);
        info.backupUrl2 = json.optString("backup_url_2", null);
        info.backupUrl3 = json.optString("backup_url_3", null);
        info.definition = json.optString("definition", null);
        info.width = json.optInt("vwidth");
        info.height = json.optInt("vheight");
        info.videoUrls = info;
        return info;
    }
}
