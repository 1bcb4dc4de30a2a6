/*
 * Holds a user parsed from update JSON on top of BaseUser. extractFields fills the fields with
 * fallbacks, toJson writes them back under the same keys, and fromJson resolves the id before
 * building and filling an instance.
 */
package com.ss.android.article.base.feature.update.user;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.delegate.JsonDelegate;
import com.ss.android.account.model.BaseUser;
import com.ss.android.article.common.entity.UserRoleEntity;
import com.ss.android.article.common.model.UserRole;
import com.ss.android.common.CancelableThread;
import com.ss.android.image.model.ImageInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateUser extends BaseUser {
    /**
     * The same id that is passed to the BaseUser constructor.
     */
    public final long userId;

    public String screenName;
    public String avatarUrl;
    private String description;
    public boolean userVerified;
    public String verifiedReason;

    public int role;

    public List<ImageInfo> authorBadges;

    public UserRole userRole;

    public UpdateUser(long id) {
        super(id);
        userId = id;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // Builds on the superclass JSON. "author_badge" is added only when the badge list converts
        // to a non-null array.
        JSONObject json = super.toJson();
        json.put("user_id", userId);
        json.put("screen_name", screenName);
        json.put("avatar_url", avatarUrl);
        json.put("description", description);
        json.put("user_verified", userVerified);
        json.put("verified_reason", verifiedReason);
        json.put("role", role);
        // badge
        JSONArray authorBadges = ImageInfo.toJsonArray(this.authorBadges);
        if (authorBadges != null) {
            json.put("author_badge", authorBadges);
        }

        if (userRole != null) {
            JSONObject userRoleObj = new JSONObject();
            userRoleObj.put("role_name", userRole.mRoleName);
            // Writes the enum ordinal plus one, so the first display type is stored as 1.
            userRoleObj.put("role_display_type", userRole.mDisplayType.ordinal() + 1);
            json.put("user_role", userRoleObj);
        }

        return json;
    }

    @Override
    public final boolean extractFields(JSONObject object) {
        // Key precedence for the name is "screen_name", then "name", then "user_name"; if none is
        // present, the previous screenName is kept. The other string fields are overwritten,
        // becoming "" when their key is absent.
        super.extractFields(object);

        if (object.has("screen_name")) {
            screenName = object.optString("screen_name");
        } else if (object.has("name")) {
            screenName = object.optString("name");
        } else if (object.has("user_name")) {
            screenName = object.optString("user_name");
        }
        authorBadges = ImageInfo.optImageList(object, "author_badge", true);
        avatarUrl = object.optString("avatar_url");
        description = object.optString("description");
        userVerified = CancelableThread.optBoolean(object, "user_verified", false);
        verifiedReason = object.optString("verified_reason");
        role = object.optInt("role");

        // The role object is mapped to a UserRoleEntity through JsonDelegate and then converted;
        // userRole stays unchanged when the key is absent or mapping yields null.
        JSONObject userRoleObj = object.optJSONObject("user_role");
        if (userRoleObj != null) {
            UserRoleEntity userRoleEntity =
                    JsonDelegate.getInstance().fromJson(userRoleObj.toString(), UserRoleEntity.class);
            if (userRoleEntity != null) {
                userRole = AppHelpers.toUserRole(userRoleEntity);
            }
        }

        // a friend also counts as followed
        if (mStatus != null) {
            // An "is_friend" of 1 can only turn following on; it never clears an existing follow
            // state.
            mStatus.setIsFollowing(mStatus.isFollowing() || object.optInt("is_friend") == 1);
        }

        // Always returns true, so fromJson returns the user whenever the id check passes.
        return true;
    }

    public static UpdateUser fromJson(JSONObject json, boolean checkId) {
        if (json != null) {
            // With neither "user_id" nor "id" present, id stays 0, which fails the checkId
            // test.
            long id = json.optLong("user_id");
            // "user_id" wins over "id": {"user_id":3,"id":5} gives 3, while {"id":5} gives 5. A
            // null json returns null.
            if (json.has("user_id")) {
                id = json.optLong("user_id");
            } else if (json.has("id")) {
                id = json.optLong("id");
            }

            // checkId rejects zero and negative ids; without checkId, any id is accepted.
            if ((!checkId || id > 0)) {
                UpdateUser user = new UpdateUser(id);
                if (user.extractFields(json)) {
                    return user;
                }
            }
        }
        return null;
    }
}
