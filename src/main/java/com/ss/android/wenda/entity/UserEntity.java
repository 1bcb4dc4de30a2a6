/*
 * Holds the author of a question or answer as Gson fills it. AnswerEntity and QuestionEntity both
 * embed it under the key user.
 */
package com.ss.android.wenda.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the wenda server sends it.
 */
public class UserEntity {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("uname")
    public String userName;
    @SerializedName("avatar_url")
    public String avatarUrl;
    @SerializedName("user_intro")
    public String userIntro;
    @SerializedName("is_verify")
    public int isVerify;
}
