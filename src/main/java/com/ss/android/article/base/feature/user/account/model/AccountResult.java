/*
 * Gathers the profile editor's edited values into one serializable object with public fields,
 * which the receiving screen reads directly.
 */
package com.ss.android.article.base.feature.user.account.model;

import java.io.Serializable;

/**
 * The profile edits made on the profile editor (avatar, name, description, gender 1 male / 2
 * female, region, birthday), handed back to the screen that opened it.
 */
public class AccountResult implements Serializable {
    public String avatarUrl;
    public String userName;
    public String description;
    public int gender;
    public String location;
    public String birthday;
}
