/*
 * Models one comment, or a reply nested inside one, as read from a server JSON object. parseJson
 * fills the fields in place: it requires an id and a text, gives the other fields defaults when
 * their keys are missing, and recurses into reply_list to build child items. Items are built empty
 * with the default constructor and then filled by parseJson, as both this class and
 * PostCommentThread do. formatDisplayText turns a user name and text into one display line, and
 * toJson writes back a small subset of the fields.
 */
package com.ss.android.action.comment.data;

import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.SpipeUser;
import com.ss.android.common.CancelableThread;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.ForumLink;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentItem {
    private static SimpleDateFormat dateFormat;
    public String additionalInfo;
    public long commentId;
    public long createTime;
    public String expiredPlatform;
    public ForumLink forumLink;
    public long groupId;
    public long itemId;
    public String itemKey;
    public String mediaId;
    public String mediaInfo;
    public String mediaName;
    public String mediaType;
    public String openUrl;
    public SpipeUser user;
    public long userId;
    public String userName;
    public String userProfileUrl;
    public String text;
    public String userAvatarUrl;
    public String verifiedReason;
    public boolean userVerified;
    public int isPgcAuthor;
    public List<ImageInfo> authorBadges;
    public boolean userDigg;
    public boolean userBury;
    public boolean flagged;
    public int buryCount;
    public int diggCount;
    public int replyCount;
    public List<CommentItem> replies;
    
    static {
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    }
    
    public final void parseJson(JSONObject jsonObject) throws JSONException {
        // id wins over comment_id when both exist; an object with neither is rejected, and the
        // reply loop below skips such entries.
        if (jsonObject.has("id")) {
            this.commentId = jsonObject.getLong("id");
        } else if (jsonObject.has("comment_id")) {
            this.commentId = jsonObject.getLong("comment_id");
        } else {
            throw new JSONException("must have comment id");
        }
        this.groupId = jsonObject.optLong("group_id");
        this.itemId = jsonObject.optLong("item_id");
        jsonObject.optInt("aggr_type");
        // createTime holds seconds, as the date conversion below multiplies it by 1000 to get
        // milliseconds.
        this.createTime = jsonObject.optLong("create_time");
        this.userName = jsonObject.optString("user_name");
        // Falls back to screen_name when AppHelpers.isEmpty holds for user_name; the same rule
        // applies to the avatar URL below.
        if (AppHelpers.isEmpty(this.userName)) {
            this.userName = jsonObject.optString("screen_name");
        }
        this.isPgcAuthor = jsonObject.optInt("is_pgc_author", 0);
        // text is the other required key: getString throws JSONException when it is missing,
        // aborting the parse after the earlier fields were already assigned.
        this.text = jsonObject.getString("text");
        this.userAvatarUrl = jsonObject.optString("user_profile_image_url");
        if (AppHelpers.isEmpty(this.userAvatarUrl)) {
            this.userAvatarUrl = jsonObject.optString("avatar_url");
        }
        jsonObject.optString("platform");
        this.userVerified = jsonObject.optBoolean("user_verified");
        this.verifiedReason = jsonObject.optString("verified_reason");
        // A missing user_id yields 0, and the SpipeUser built from it below then carries id 0.
        this.userId = jsonObject.optLong("user_id");
        this.userProfileUrl = jsonObject.optString("user_profile_url");
        this.replyCount = jsonObject.optInt("reply_count");
        this.diggCount = jsonObject.optInt("digg_count");
        jsonObject.optInt("bury_count");
        this.openUrl = jsonObject.optString("open_url");
        // Any positive user_digg counts as dugg; a missing key reads as 0 and gives false.
        this.userDigg = jsonObject.optInt("user_digg") > 0;
        jsonObject.optInt("user_bury");
        this.additionalInfo = jsonObject.optString("additional_info");
        this.forumLink = ForumLink.parse(jsonObject.optJSONObject("forum_link"));
        dateFormat.format(new Date(1000L * this.createTime));
        this.user = new SpipeUser(this.userId);
        // The block flags are set only when their key is present; otherwise the SpipeUser keeps
        // whatever its constructor gives it.
        if (jsonObject.has("is_blocked")) {
            this.user.setIsBlocked(CancelableThread.optBoolean(jsonObject, "is_blocked", false));
        }
        if (jsonObject.has("is_blocking")) {
            this.user.setIsBlocking(CancelableThread.optBoolean(jsonObject, "is_blocking", false));
        }
        JSONArray jsonArray;
        // A reply_list that is absent or not an array leaves replies null rather than empty.
        if (jsonObject.has("reply_list") && (jsonArray = jsonObject.optJSONArray("reply_list")) != null) {
            int count = jsonArray.length();
            this.replies = new ArrayList<>(count);
            for (int idx = 0; idx < count; idx++) {
                JSONObject optJSONObject = jsonArray.optJSONObject(idx);
                CommentItem commentItem = new CommentItem();
                // A reply that fails to parse is printed and dropped, so replies can be shorter
                // than reply_list; for example, three entries where one lacks text give a list of
                // two.
                try {
                    commentItem.parseJson(optJSONObject);
                    this.replies.add(commentItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONObject mediaInfoObj = jsonObject.optJSONObject("media_info");
        if (mediaInfoObj != null) {
            // The whole media_info object is kept as a string so toJson can rebuild it as an
            // object.
            this.mediaInfo = mediaInfoObj.toString();
            this.mediaName = mediaInfoObj.optString("name");
            this.mediaId = mediaInfoObj.optString("media_id");
            if (!AppHelpers.isEmpty(this.mediaId)) {
            	new StringBuilder("http://www.media.example/m").append(this.mediaId).append("/");
            }
        }
        this.authorBadges = ImageInfo.optImageList(jsonObject, "author_badge", true);
    }
    
    public final String getDisplayText(AccountManager2 AccountManager2) {
        return formatDisplayText(AccountManager2, this.userName, this.text);
    }
    
    public static String formatDisplayText(AccountManager2 AccountManager2, String userName, String text) {
        if (AppHelpers.isEmpty(userName) && AppHelpers.isEmpty(text)) {
            return "";
        }
        StringBuilder displayStr = new StringBuilder(" ");
        if (AccountManager2.isPlatformLoggedIn("qq_weibo")) {
        	displayStr.append("|| ");
        } else {
        	displayStr.append("// ");
        }
        if (!AppHelpers.isEmpty(userName)) {
        	displayStr.append("@").append(userName).append(": ");
        }
        if (!AppHelpers.isEmpty(text)) {
            displayStr.append(text);
        }
        return displayStr.toString();
    }
    
    /**
     * Since parseJson accepts comment_id, user_name and avatar_url as keys, the result can be
     * parsed back into an item carrying those fields. A JSONException, such as an unparsable
     * mediaInfo string, is only printed, and the keys written before it are returned.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comment_id", this.commentId);
            jsonObject.put("text", this.text);
            jsonObject.put("user_id", this.userId);
            jsonObject.put("user_name", this.userName);
            if (!TextUtils.isEmpty(this.mediaInfo)) {
                jsonObject.put("media_info", new JSONObject(this.mediaInfo));
            }
            jsonObject.put("avatar_url", this.userAvatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
