// Replaces com.ss.ttvideoengine.model.VideoPlayInfo (the maker's video engine; not served by any
// registry): the play information of a video as the video API gives it: its id and up to three
// encodings ("video_list": "video_1" .. "video_3").
package com.ss.ttvideoengine.model;

import org.json.JSONObject;

public class VideoPlayInfo {
    public String videoId;
    public VideoInfo videoInfo1;
    public VideoInfo videoInfo2;
    public VideoInfo videoInfo3;

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        videoId = json.optString("video_id", null);
        JSONObject list = json.optJSONObject("video_list");
        if (list != null) {
            videoInfo1 = VideoInfo.fromJson(list.optJSONObject("video_1"));
            videoInfo2 = VideoInfo.fromJson(list.optJSONObject("video_2"));
            videoInfo3 = VideoInfo.fromJson(list.optJSONObject("video_3"));
        }
    }
}
