/*
 * Converts a user profile between JSON and a serializable object. extractFromUserInfoJson reads
 * flags that may arrive as numbers or booleans, and unpacks auth_info and auth_type from the
 * nested user_auth_info JSON text. extractFromUgcUser writes the stored fields back, with flags as
 * 1 or 0. Both return null for null input.
 */
package com.ss.android.article.base.feature.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UgcUser implements Serializable {
    public boolean follow;
    public long user_id;
    public String name;
    public String avatar_url;
    public String description;
    @Deprecated
    public boolean user_verified;
    public String verified_content;
    public String user_auth_info;
    public boolean isLoading;
    /**
     * Kept as "0" and "" when user_auth_info is empty or not valid JSON; parsed JSON lacking a key
     * sets that field to the empty string.
     */
    public String authType = "0";
    public String authInfo = "";

    public UgcUser() {
    }

    public static UgcUser extractFromUserInfoJson(JSONObject info) {
        UgcUser user = null;
        if (info != null) {
            user = new UgcUser();
            user.avatar_url = info.optString("avatar_url");
            user.name = info.optString("name");
            user.description = info.optString("description");
            user.user_id = info.optLong("user_id");
            // optInt gives -1 for a missing or non-numeric value, which falls back to optBoolean:
            // true gives true, 2 gives true and 0 gives false. A literal -1 also falls through and
            // gives false.
            int verified = info.optInt("user_verified", -1);
            user.user_verified = verified == -1 ? info.optBoolean("user_verified", false) : verified != 0;
            user.verified_content = info.optString("verified_content");

            user.user_auth_info = info.optString("user_auth_info");
            if (!TextUtils.isEmpty(user.user_auth_info)) {
                try {
                    JSONObject authInfo = new JSONObject(user.user_auth_info);
                    user.authInfo = authInfo.optString("auth_info");
                    user.authType = authInfo.optString("auth_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            int follow = info.optInt("follow", -1);
            user.follow = follow == -1 ? info.optBoolean("follow", false) : (follow != 0);
        }
        return user;
    }


    public static JSONObject extractFromUgcUser(UgcUser info) {
        JSONObject user = null;
        if (info != null) {
            user = new JSONObject();
            try {
                user.put("avatar_url", info.avatar_url);
                user.put("name", info.name);
                user.put("description", info.description);
                user.put("user_id", info.user_id);
                // Flags go out as 1 or 0, which the reader takes back through its optInt path.
                // authInfo and authType are not written; reading back derives them again from
                // user_auth_info.
                user.put("user_verified", info.user_verified ? 1 : 0);
                user.put("verified_content", info.verified_content);
                user.put("user_auth_info", info.user_auth_info);
                user.put("follow", info.follow ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    public boolean isUserVerified() {
        // Verification follows user_auth_info being non-empty, not the user_verified flag.
        return !TextUtils.isEmpty(user_auth_info);
    }
}
