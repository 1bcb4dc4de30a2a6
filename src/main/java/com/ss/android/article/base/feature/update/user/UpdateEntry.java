/*
 * Holds the fields common to the update list entries and converts them to and from JSON under the
 * same keys, so toJson output read back by fromJson restores them. id is fixed at construction,
 * and fetchTime takes part in neither conversion.
 */
package com.ss.android.article.base.feature.update.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of the update lists (an update, a message): its id, kind, text, author, the cursor the
 * list pages by and when it was fetched.
 */
public class UpdateEntry {
    public final long id;
    public int type;
    public String content;
    public UpdateUser user;
    public String actionDesc;
    public long createTime;
    public long cursor;
    public long fetchTime;

    public UpdateEntry(long id) {
        this.id = id;
    }

    /**
     * data must not be null; a missing key gives 0 or an empty string, and the result is always
     * true here, though an override may return false.
     */
    public boolean fromJson(JSONObject data) {
        type = data.optInt("type");
        content = data.optString("content");
        user = UpdateUser.fromJson(data.optJSONObject("user"), true);
        actionDesc = data.optString("action_desc");
        createTime = data.optLong("create_time");
        cursor = data.optLong("cursor");
        return true;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("type", type);
        // org.json drops a key whose value is null, so a null content or actionDesc is left out of
        // the output.
        json.put("content", content);
        if (user != null) {
            json.put("user", user.toJson());
        }
        json.put("action_desc", actionDesc);
        json.put("create_time", createTime);
        json.put("cursor", cursor);
        return json;
    }
}
