// Replaces com.ss.ttvideoengine.model.PatchAdInfo (the maker's video engine; not served by any
// registry): an ad video played before or after a video (position), with its landing page,
// tracking URLs, duration and the seconds before it may be skipped (-1: never).
package com.ss.ttvideoengine.model;

import java.util.List;

public class PatchAdInfo {
    public int position;
    public VideoInfo videoInfo;
    public long adId;
    public String logExtra;
    public String webUrl;
    public int skipSeconds;
    public int duration;
    public List<String> trackUrls;
}
