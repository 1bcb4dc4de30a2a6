/*
 * Reads a forum link from JSON into three string fields. optString turns missing fields into empty
 * strings, so only a null object yields null.
 */
package com.ss.android.model;

import org.json.JSONObject;

/**
 * The forum a comment or post links to: its name, title and the url that opens it.
 */
public final class ForumLink {
    public String name;
    public String title;
    public String url;

    /**
     * Null when the item carries no "forum_link" object.
     */
    public static ForumLink parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ForumLink link = new ForumLink();
        link.name = json.optString("name");
        link.title = json.optString("title");
        link.url = json.optString("url");
        return link;
    }
}
