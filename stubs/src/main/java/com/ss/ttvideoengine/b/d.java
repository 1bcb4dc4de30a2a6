// Replaces the obfuscated com.ss.ttvideoengine.b.d (the maker's video engine; not served by any
// registry): a clarity of a video as the player's menu lists it; h is its definition ("720p").
package com.ss.ttvideoengine.b;

public class d {
    public String h;
}
