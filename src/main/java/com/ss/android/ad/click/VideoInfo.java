/*
 * Plain data holder for a splash ad's video, its tracking URL lists and the local file path filled
 * in after download.
 */
package com.ss.android.ad.click;

import java.util.List;

/**
 * The video of a video splash ad: its id and URLs, the tracking URLs of its play, play-over and
 * action events, its height, and the path of its cached copy once downloaded.
 */
public class VideoInfo {
    public String videoId;
    public List<String> videoUrls;
    public List<String> playTrackUrls;
    public List<String> playoverTrackUrls;
    public List<String> actionTrackUrls;
    public int videoHeight;
    public String localPath;
}
