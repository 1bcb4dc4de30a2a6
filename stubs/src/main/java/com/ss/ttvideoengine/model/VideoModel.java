// Replaces com.ss.ttvideoengine.model.VideoModel (the maker's video engine; not served by any
// registry): a video with its encodings (fast, fluent, HD) and the one played.
package com.ss.ttvideoengine.model;

public class VideoModel {
    public String videoId;
    public VideoInfo videoInfo;
    public VideoInfo videoUrls;
    public VideoInfo fastVideoInfo;
    public VideoInfo fluencyVideoInfo;
    public VideoInfo hdVideoInfo;
}
