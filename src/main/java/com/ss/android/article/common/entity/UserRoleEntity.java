/*
 * A role filled by Gson: the snake_case JSON keys map onto the two fields, and a missing key
 * leaves null or 0.
 */
package com.ss.android.article.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A user's role as the server sends it: the role's name and the badge colour (1: red, 2: blue,
 * 3: yellow).
 */
public class UserRoleEntity {
    @SerializedName("role_name")
    public String roleName;
    @SerializedName("role_display_type")
    public int roleDisplayType;
}
