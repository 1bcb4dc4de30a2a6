// Replaces com.ss.ttvideoengine.model.LiveStream (the maker's video engine; not served by any
// registry): one stream of a live video.
package com.ss.ttvideoengine.model;

public class LiveStream {
    public String url;
}
