/*
 * Extends the base user with profile fields read from a user JSON object and with a merge that
 * folds a newer copy into an existing one. parseUser builds the object and marks it parsed, and
 * the relation flags it reads go through the base class into the status shared per user id.
 * updateFields first copies those flags, then takes each profile field from the other user unless
 * that value counts as missing under the field's own rule: null, non-positive or negative.
 */
package com.ss.android.account.model;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.CancelableThread;
import com.ss.android.image.model.ImageInfo;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpipeUser extends BaseUser implements Serializable {
    public String mName;

    public String mScreenName;

    public String mAvatarUrl;

    /**
     * Null means the response did not say. Keeping it apart from false lets updateFields tell
     * "unknown" from "not verified".
     */
    public Boolean mUserVerified = null;

    public String mDescription;

    public String mVerifiedContent;

    /**
     * Starts as false rather than null, so updateFields copies it from the other user unless it
     * has been set to null.
     */
    public Boolean mIsSnsFriend = false;

    public long mCreateTime = -1; // 用户创建时间
    public String mLastUpdate;
    public String mPlatform;
    public String mPlatformScreenName;
    /**
     * The constructor resets this to 0. parseUser stores -1 when is_newer is absent, and
     * updateFields treats -1 as unknown.
     */
    public int mIsNew = -1;
    public String mReason;
    public String mMobileHash;
    public String mVerifiedAgency;

    public int mFollowCount = 0;
    public int mFanCount = 0;
    public int mSubscribeCount = 0;
    public int mLikeCount = 0;

    public boolean mShowSpringFestivalIcon;

    public List<ImageInfo> mAuthorBadges;

    public String mSpringFestivalScheme;

    public SpipeUser(long id) {
        super(id);
        mIsNew = 0;
    }

    public static SpipeUser parseUser(JSONObject jObj) throws JSONException {
        if (jObj == null) {
            return null;
        }
        // A missing, zero or negative user_id returns null, just as null input does, so callers
        // must handle null in both cases.
        long userId = jObj.optLong("user_id", 0L);
        if (userId <= 0) {
            return null;
        }
        SpipeUser user = new SpipeUser(userId);
        user.mShowSpringFestivalIcon = CancelableThread.optBoolean(jObj,"show_spring_festival_icon",false);
        user.mAuthorBadges = ImageInfo.optImageList(jObj,"author_badge",true);
        user.mSpringFestivalScheme = jObj.optString("spring_festival_scheme");
        // Stores -1 when the key is absent; updateFields takes only positive creation times.
        user.mCreateTime = jObj.optLong("create_time", -1);
        user.mName = jObj.optString("name", null);
        user.mScreenName = jObj.optString("screen_name", null);
        user.mDescription = jObj.optString("description", null);
        user.mAvatarUrl = jObj.optString("avatar_url", null);
        // The second key is consulted only when avatar_url is missing or empty.
        if (AppHelpers.isEmpty(user.mAvatarUrl)) {
            user.mAvatarUrl = jObj.optString("user_profile_image_url", null);//could null
        }
        user.extractIsFollowing(jObj);
        user.extractIsFollowed(jObj);
        // Only type 1 sets the flag; any other value clears it, and an absent key keeps the
        // default false.
        if (jObj.has("type")) {
            user.mIsSnsFriend = jObj.optInt("type") == 1;
        }
        user.mLastUpdate = jObj.optString("last_update", null);
        // When display_info is present, it takes precedence over last_update.
        if (jObj.has("display_info")) {
            user.mLastUpdate = jObj.optString("display_info", null);
        }
        // Stays null when absent, so a later merge keeps the older value.
        if (jObj.has("user_verified")) {
            user.mUserVerified = jObj.optBoolean("user_verified");
        }
        user.mVerifiedContent = jObj.optString("verified_content",null);
        user.mPlatform = jObj.optString("platform",null);
        user.mPlatformScreenName = jObj.optString("platform_screen_name",null);
        // Stores -1 when the key is absent, replacing the base default of 0.
        user.mReasonType = jObj.optInt("reason_type",-1);
        user.mReason = jObj.optString("recommend_reason", null);
        user.mIsNew = jObj.optInt("is_newer",-1);
        user.mMobileHash = jObj.optString("mobile_hash",null);
        user.extractIsBlocked(jObj);
        user.extractIsBlocking(jObj);
        user.extractMessageUserId(jObj);
        // Counts default to 0 when absent, and updateFields accepts any value of 0 or more. So a
        // newer copy without a count replaces a known count with 0.
        user.mFollowCount = jObj.optInt("followings_count",0);
        user.mFanCount = jObj.optInt("followers_count",0);
        user.mSubscribeCount = jObj.optInt("pgc_like_count",0);
        user.mLikeCount = jObj.optInt("entity_like_count",0);
        user.mVerifiedAgency = jObj.optString("verified_agency",null);
        // Marks the shared per-id status, so every user object with this id now reports parsed.
        user.setIsParsed(true);
        return user;
    }

    /**
     * Overloads rather than overrides the base method: a SpipeUser passed as a BaseUser reaches
     * only the base version. otherUser must not be null, because its fields are read after the
     * base call.
     */
    public void updateFields(SpipeUser otherUser) {
        super.updateFields(otherUser);
        this.mAvatarUrl = (otherUser.mAvatarUrl != null) ? otherUser.mAvatarUrl : this.mAvatarUrl;
        this.mScreenName = (otherUser.mScreenName != null) ? otherUser.mScreenName : this.mScreenName;
        this.mName = (otherUser.mName != null) ? otherUser.mName : this.mName;
        // Taken only when positive; for example, the -1 default from parseUser keeps the current
        // value.
        this.mCreateTime = (otherUser.mCreateTime > 0) ? otherUser.mCreateTime : this.mCreateTime;
        this.mUserVerified = (otherUser.mUserVerified != null) ? otherUser.mUserVerified : this.mUserVerified;
        this.mDescription = (otherUser.mDescription != null) ? otherUser.mDescription : this.mDescription;
        this.mVerifiedContent = (otherUser.mVerifiedContent != null) ? otherUser.mVerifiedContent : this.mVerifiedContent;
        this.mIsSnsFriend = (otherUser.mIsSnsFriend != null) ? otherUser.mIsSnsFriend : this.mIsSnsFriend;
        this.mLastUpdate = (otherUser.mLastUpdate != null) ? otherUser.mLastUpdate : this.mLastUpdate;
        this.mPlatform = (otherUser.mPlatform != null) ? otherUser.mPlatform : this.mPlatform;
        this.mPlatformScreenName = (otherUser.mPlatformScreenName != null) ? otherUser.mPlatformScreenName : this.mPlatformScreenName;
        // -1 (is_newer absent) keeps the current value; any value of 0 or more replaces it.
        this.mIsNew = otherUser.mIsNew >= 0 ? otherUser.mIsNew : this.mIsNew;
        this.mReason = (otherUser.mReason != null) ? otherUser.mReason : this.mReason;
        this.mMobileHash = (otherUser.mMobileHash != null) ? otherUser.mMobileHash : this.mMobileHash;
        this.mFollowCount = otherUser.mFollowCount >= 0 ? otherUser.mFollowCount : this.mFollowCount;
        this.mFanCount = otherUser.mFanCount >= 0 ? otherUser.mFanCount : this.mFanCount;
        this.mSubscribeCount = otherUser.mSubscribeCount >= 0 ? otherUser.mSubscribeCount : this.mSubscribeCount;
        this.mLikeCount = otherUser.mLikeCount >= 0 ? otherUser.mLikeCount : this.mLikeCount;
        this.mVerifiedAgency = (otherUser.mVerifiedAgency != null) ? otherUser.mVerifiedAgency : this.mVerifiedAgency;
        // These three are copied with no presence check, so whatever otherUser holds replaces the
        // current values.
        this.mShowSpringFestivalIcon = otherUser.mShowSpringFestivalIcon;
        this.mAuthorBadges = otherUser.mAuthorBadges;
        this.mSpringFestivalScheme = otherUser.mSpringFestivalScheme;
    }
}
