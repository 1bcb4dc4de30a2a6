/*
 * Holds one question as Gson fills it from the server's JSON, including its author, pictures,
 * answer counts and follow state. Absent keys leave null, zero or false.
 */
package com.ss.android.wenda.entity;

import com.google.gson.annotations.SerializedName;
import com.ss.android.image.Image;

import java.util.List;

/**
 * A question as the wenda server sends it.
 */
public class QuestionEntity {
    @SerializedName("qid")
    public String qid;
    @SerializedName("title")
    public String title;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("user")
    public UserEntity user;
    @SerializedName("content")
    public String content;
    @SerializedName("thumb_image_list")
    public List<Image> thumbImageList;
    @SerializedName("large_image_list")
    public List<Image> largeImageList;
    @SerializedName("nice_ans_count")
    public int niceAnswerCount;
    @SerializedName("normal_ans_count")
    public int normalAnswerCount;
    @SerializedName("follow_count")
    public int followCount;
    @SerializedName("is_follow")
    public boolean isFollow;
    /**
     * Kept as the raw integer the server sends; this class attaches no meaning to its values.
     */
    @SerializedName("status")
    public int status;
}
