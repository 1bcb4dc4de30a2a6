// Replaces com.ss.ttvideoengine.model.ClarityInfo (the maker's video engine; not served by any
// registry): a clarity a video offers, by its definition ("360p", "480p", "720p").
package com.ss.ttvideoengine.model;

public class ClarityInfo {
    public String definition;
}
