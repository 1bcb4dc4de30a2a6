/*
 * Extends the base entry with an update's counts, diggers, comments and forwarded update, and
 * exposes the update as share content. parse requires a positive id and then fills the item
 * through fromJson, which runs the base fromJson first and parses the forwarded update
 * recursively; toJson writes the same keys back. merge folds a fresher copy of the same update
 * into this one while keeping a few local values, and the share getters read the author, text and
 * share URL.
 */
package com.ss.android.article.base.feature.update.user;

import com.ss.android.article.common.share.model.ShareWebContent;
import com.ss.android.image.model.ImageInfo;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One update (a user's post) of the update screens, known by its update id (the key of the
 * update_item rows): its counts, diggers, comments, the update it forwards and the local state
 * (when it was fetched, deleted, changed on the detail screen).
 */
public class UpdateItem extends UpdateEntry implements ShareWebContent {
    public long modifyTime;
    public long refreshTime;
    public boolean deleted;
    public boolean changed;
    public UpdateItem nextItem;
    public final Post post = new Post();
    public final DiggInfo diggInfo = new DiggInfo();
    public int diggCount;
    public int commentCount;
    public boolean digged;
    public boolean hasComments;
    public String device;
    public long adId;

    /** The comments that come with the update. */
    public static final class Post {
        public final List<UpdateComment> comments = new ArrayList<>();
    }

    /** The users who digged the update, newest first, and how many they are. */
    public static final class DiggInfo {
        public final List<UpdateUser> diggUsers = new ArrayList<>();
        public int diggUserCount;
    }

    public UpdateItem(long id) {
        super(id);
    }

    /**
     * Returns null for null data or a non-positive id, so callers can pass any JSON object.
     */
    public static UpdateItem parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        long id = data.optLong("id");
        if (id <= 0) {
            return null;
        }
        UpdateItem item = new UpdateItem(id);
        if (!item.fromJson(data)) {
            return null;
        }
        return item;
    }

    /**
     * The decimal id, for example "1234" for id 1234; it also serves as the share tag.
     */
    public final String getItemKey() {
        return String.valueOf(id);
    }

    @Override
    public boolean fromJson(JSONObject data) {
        // Base fields first; the keys read below are the ones toJson writes back.
        super.fromJson(data);
        modifyTime = data.optLong("modify_time");
        deleted = data.optBoolean("is_deleted");
        diggCount = data.optInt("digg_count");
        commentCount = data.optInt("comment_count");
        digged = data.optInt("user_digg") > 0;
        device = data.optString("device");
        adId = data.optLong("ad_id");
        shareUrl = data.optString("share_url");
        // Cleared before filling, so parsing into an existing item replaces its diggers instead of
        // appending to them.
        diggInfo.diggUsers.clear();
        JSONArray diggers = data.optJSONArray("digg_list");
        if (diggers != null) {
            for (int i = 0; i < diggers.length(); i++) {
                // A digger that UpdateUser.fromJson returns as null is skipped.
                UpdateUser user = UpdateUser.fromJson(diggers.optJSONObject(i), true);
                if (user != null) {
                    diggInfo.diggUsers.add(user);
                }
            }
        }
        // Without digg_user_count the count falls back to the diggers parsed: three valid entries
        // give 3.
        diggInfo.diggUserCount = data.optInt("digg_user_count", diggInfo.diggUsers.size());
        // Comments are replaced the same way, and any that UpdateComment.fromJson returns as null
        // are skipped.
        post.comments.clear();
        JSONArray comments = data.optJSONArray("comments");
        if (comments != null) {
            for (int i = 0; i < comments.length(); i++) {
                UpdateComment comment = UpdateComment.fromJson(comments.optJSONObject(i));
                if (comment != null) {
                    post.comments.add(comment);
                }
            }
        }
        hasComments = !post.comments.isEmpty();
        JSONObject forwarded = data.optJSONObject("origin_item");
        // The forwarded update goes through parse, so one without a positive id becomes null, and
        // nesting recurses as deep as the JSON goes.
        nextItem = forwarded != null ? parse(forwarded) : null;
        return true;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("modify_time", modifyTime);
        json.put("is_deleted", deleted);
        json.put("digg_count", diggCount);
        json.put("comment_count", commentCount);
        // Written as 1 or 0 so that fromJson's greater-than-zero test reads it back.
        json.put("user_digg", digged ? 1 : 0);
        json.put("device", device);
        json.put("ad_id", adId);
        json.put("share_url", shareUrl);
        JSONArray diggers = new JSONArray();
        for (UpdateUser user : diggInfo.diggUsers) {
            diggers.put(user.toJson());
        }
        json.put("digg_list", diggers);
        json.put("digg_user_count", diggInfo.diggUserCount);
        if (nextItem != null) {
            json.put("origin_item", nextItem.toJson());
        }
        return json;
    }

    /** Takes the fresher copy's values of the same update. */
    public final void merge(UpdateItem other) {
        // Ignores null, this item itself and a copy with a different id.
        if (other == null || other == this || other.id != id) {
            return;
        }
        // Fields not assigned here, such as cursor, fetchTime, changed and shareUrl, keep this
        // copy's values.
        type = other.type;
        content = other.content;
        // A copy without an author keeps the current one.
        if (other.user != null) {
            user = other.user;
        }
        actionDesc = other.actionDesc;
        createTime = other.createTime;
        modifyTime = other.modifyTime;
        // Keeps the later refresh time: 100 here and 80 in the other copy stays 100.
        if (other.refreshTime > refreshTime) {
            refreshTime = other.refreshTime;
        }
        deleted = other.deleted;
        diggCount = other.diggCount;
        commentCount = other.commentCount;
        // Once digged locally, the update stays digged even if the fresher copy says it is not.
        digged = digged || other.digged;
        hasComments = other.hasComments;
        device = other.device;
        adId = other.adId;
        diggInfo.diggUsers.clear();
        diggInfo.diggUsers.addAll(other.diggInfo.diggUsers);
        diggInfo.diggUserCount = other.diggInfo.diggUserCount;
        // An empty comment list in the copy keeps these comments; a missing forwarded update below
        // is handled the same way.
        if (!other.post.comments.isEmpty()) {
            post.comments.clear();
            post.comments.addAll(other.post.comments);
        }
        if (other.nextItem != null) {
            nextItem = other.nextItem;
        }
    }

    // The update as the share handlers' post (ShareActionHelper): action type 203, the author's
    // name and avatar, the text and the page of the update.
    /** The address of the update's page (its "share_url"). */
    public String shareUrl;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getActionType() {
        return 203;
    }

    @Override
    public String getTag() {
        return getItemKey();
    }

    @Override
    public String getTitle() {
        // The author's screen name serves as the share title, null without an author.
        return user != null ? user.screenName : null;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getImageUrl() {
        return user != null ? user.avatarUrl : null;
    }

    @Override
    public List<ImageInfo> getImageList() {
        return null;
    }

    @Override
    public int getUseImageForShare() {
        // 1 only when the author has a non-empty avatar URL, otherwise 0.
        return getImageUrl() != null && getImageUrl().length() > 0 ? 1 : 0;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }
}
