/*
 * Builds a comment from its JSON and keeps its fields as plain public state, with only the id
 * fixed.
 */
package com.ss.android.article.base.feature.update.user;

import org.json.JSONObject;

/**
 * A comment on an update: its author, the user it replies to, its text, time and diggs.
 */
public final class UpdateComment {
    public final long id;
    public UpdateUser user;
    public UpdateUser replyUser;
    public String content;
    public long createTime;
    public int diggCount;
    public boolean digged;

    public UpdateComment(long id) {
        this.id = id;
    }

    public static UpdateComment fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        long id = json.optLong("id");
        // A missing, zero or negative id makes the whole comment null, and UpdateItem drops such
        // comments from its list.
        if (id <= 0) {
            return null;
        }
        UpdateComment comment = new UpdateComment(id);
        comment.user = UpdateUser.fromJson(json.optJSONObject("user"), true);
        comment.replyUser = UpdateUser.fromJson(json.optJSONObject("reply_user"), true);
        comment.content = json.optString("content");
        comment.createTime = json.optLong("create_time");
        comment.diggCount = json.optInt("digg_count");
        // Any positive user_digg counts as digged; 0 or a missing key means not.
        comment.digged = json.optInt("user_digg") > 0;
        return comment;
    }
}
