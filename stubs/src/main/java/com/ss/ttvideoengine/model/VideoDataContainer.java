// Replaces com.ss.ttvideoengine.model.VideoDataContainer (the maker's video engine; not served by
// any registry): what is known to play a video: its play information, its model, its patch ads
// and, for a live video, its streams and status.
package com.ss.ttvideoengine.model;

import java.util.List;

public class VideoDataContainer {

    // A live video's streams and status (0 not started, 1 live, 2 ended).
    public static class LiveInfo {
        public LiveStream mainStream;
        public LiveStream backupStream;
        public int status;
    }

    public VideoPlayInfo playInfo;
    public VideoModel videoModel;
    public List<PatchAdInfo> patchAds;
    public LiveInfo liveInfo;
}
