/*
 * Describes a user account as read from server JSON and passed between Android components. parse
 * lets Gson fill the private fields from the JSON keys named in their @SerializedName annotations.
 * writeToParcel and the Parcel constructor carry the same fields, after BaseModel's own, in one
 * fixed order. convertUserInfoModel derives a fresh UserInfoModel for display, using the avatar
 * URL, the name and the auth type read from the userAuthInfo JSON string.
 */
package com.ss.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.common.util.AppHelpers;

import com.google.gson.Gson;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ss.android.account.adapter.LongTypeAdapter;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends BaseModel implements Parcelable {

    /**
     * Read through LongTypeAdapter, while mediaId below uses Gson's default handling for long.
     */
    @SerializedName("user_id")
    @JsonAdapter(LongTypeAdapter.class)
    private long userId;
    @SerializedName("media_id")
    private long mediaId;
    @SerializedName(value = "name")
    private String userName;
    @SerializedName(value = "avatar_url")
    private String avatarUrl;
    @SerializedName(value = "share_url")
    private String shareUrl;
    /**
     * Kept as the int found in the JSON. isBlocking and setBlocking expose it as a boolean.
     */
    @SerializedName(value = "is_blocking")
    private int is_blocking;
    @SerializedName(value = "followings_count")
    private int followingsCount;
    @SerializedName(value = "followers_count")
    private int followersCount;
    @SerializedName(value = "visit_count_recent")
    private int visitCountRecent;

    //-------------- profile related --------------//
    @SerializedName("screen_name")
    private String screenName;
    @SerializedName("gender")
    private String gender;
    @SerializedName("user_type")
    private String userType;
    @SerializedName("user_verified")
    private String userVerified;
    @SerializedName("create_time")
    private String createTime;
    @SerializedName("punish_status")
    private String punishStatus;
    /**
     * Holds JSON text rather than an object. It is parsed only inside convertUserInfoModel.
     */
    @SerializedName("user_auth_info")
    private String userAuthInfo;

    @SerializedName("area")
    private String area;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("industry")
    private String industry;

    public long getUserId() {
        return userId;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getFollowingsCount() {
        return followingsCount;
    }

    public void setFollowingsCount(int followingsCount) {
        this.followingsCount = followingsCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getVisitCountRecent() {
        return visitCountRecent;
    }

    public void setVisitCountRecent(int visitCountRecent) {
        this.visitCountRecent = visitCountRecent;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Any non-zero value counts as blocking, so a stored 2 reads as true. setBlocking writes back
     * only 1 or 0.
     */
    public boolean isBlocking() {
        return is_blocking != 0;
    }

    public void setBlocking(boolean blocking) {
        is_blocking = blocking ? 1 : 0;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Turns the JSONObject back into text and lets a new Gson build the model from it. Gson can
     * use the public no-arg constructor, so a key missing from the JSON leaves its field at 0 or
     * null. A null obj throws NullPointerException at toString(). Here the TypeToken gives the
     * same type as UserModel.class.
     */
    public static UserModel parse(JSONObject obj) {
        Gson gson = new Gson();
        Type type = new TypeToken<UserModel>(){}.getType();
        return gson.fromJson(obj.toString(), type);
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserVerified() {
        return userVerified;
    }

    public void setUserVerified(String userVerified) {
        this.userVerified = userVerified;
    }

    public String getPunishStatus() {
        return punishStatus;
    }

    public void setPunishStatus(String punishStatus) {
        this.punishStatus = punishStatus;
    }

    public String getUserAuthInfo() {
        return userAuthInfo;
    }

    public void setUserAuthInfo(String userAuthInfo) {
        this.userAuthInfo = userAuthInfo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * BaseModel writes its fields first, and the Parcel constructor reads them back first through
     * super(in). A Parcel is read by position, so the writes below must match the reads there one
     * for one. Adding, removing or reordering a field in only one of the two would shift every
     * value after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.userId);
        dest.writeLong(this.mediaId);
        dest.writeString(this.userName);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.is_blocking);
        dest.writeInt(this.followingsCount);
        dest.writeInt(this.followersCount);
        dest.writeInt(this.visitCountRecent);
        dest.writeString(this.screenName);
        dest.writeString(this.gender);
        dest.writeString(this.userType);
        dest.writeString(this.userVerified);
        dest.writeString(this.createTime);
        dest.writeString(this.punishStatus);
        dest.writeString(this.userAuthInfo);
        dest.writeString(this.area);
        dest.writeString(this.birthday);
        dest.writeString(this.industry);
    }

    /**
     * No-arg constructor for direct creation; parse also relies on it when Gson builds an
     * instance.
     */
    public UserModel() {
    }

    /**
     * Mirrors writeToParcel field for field. For example, is_blocking is the first int after the
     * three strings that follow mediaId.
     */
    protected UserModel(Parcel in) {
        super(in);
        this.userId = in.readLong();
        this.mediaId = in.readLong();
        this.userName = in.readString();
        this.avatarUrl = in.readString();
        this.shareUrl = in.readString();
        this.is_blocking = in.readInt();
        this.followingsCount = in.readInt();
        this.followersCount = in.readInt();
        this.visitCountRecent = in.readInt();
        this.screenName = in.readString();
        this.gender = in.readString();
        this.userType = in.readString();
        this.userVerified = in.readString();
        this.createTime = in.readString();
        this.punishStatus = in.readString();
        this.userAuthInfo = in.readString();
        this.area = in.readString();
        this.birthday = in.readString();
        this.industry = in.readString();
    }

    /**
     * The Parcelable framework calls this to rebuild instances from a Parcel. newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public final UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public final UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    /**
     * Builds a new UserInfoModel on each call, so later changes to this model don't reach it.
     * verifiedViewVisible becomes true only when userAuthInfo parses as JSON and has a non-empty
     * auth_type. For example, {"auth_type":"x"} sets the auth type to "x" and shows the view.
     * Empty auth info, text that isn't JSON, or a missing or empty auth_type each leave the auth
     * type unset and hide the view.
     */
    public UserInfoModel convertUserInfoModel() {
        UserInfoModel userInfoModel = new UserInfoModel();
        if (!AppHelpers.isEmpty(userAuthInfo)) {
            JSONObject auth_info = null;
            try {
                // If userAuthInfo is not valid JSON, the exception is caught and the conversion
                // carries on. In that case the auth type is not set and verifiedViewVisible is
                // set to false.
                auth_info = new JSONObject(userAuthInfo);
                // optString returns "" when the key is absent, so a missing auth_type falls into
                // the else branch rather than throwing.
                String auth_type = auth_info.optString("auth_type");
                if (!AppHelpers.isEmpty(auth_type)) {
                    userInfoModel.setUserAuthType(auth_type);
                    userInfoModel.setVerifiedViewVisible(true);
                } else {
                    userInfoModel.setVerifiedViewVisible(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                userInfoModel.setVerifiedViewVisible(false);
            }
        } else {
            userInfoModel.setVerifiedViewVisible(false);
        }
        // These two are copied whatever the auth outcome, and the verified info is always hidden.
        // Every other field of the result is left as UserInfoModel creates it.
        userInfoModel.setAvatarUrl(this.avatarUrl);
        userInfoModel.setName(this.userName);
        userInfoModel.setVerifiedInfoVisible(false);
        return userInfoModel;
    }
}
