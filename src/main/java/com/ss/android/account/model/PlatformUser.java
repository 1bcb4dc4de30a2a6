/*
 * Identifies a user on an external platform. The key is the platform directly followed by the user
 * id; for example, "weixin" and "123" give "weixin123".
 */
package com.ss.android.account.model;

public class PlatformUser {
    public final String mPlatform;
    public final String mUserId;
    public final String mKey;
    public String mName;
    public String mScreenName;
    public String mAvatarUrl;
    public boolean mHasInvited;
    public boolean mFailInvited = false;
    public boolean mIsloading;

    public PlatformUser(String platform, String userId) {
        mPlatform = platform;
        mUserId = userId;
        mKey = mPlatform + mUserId;
    }
}
