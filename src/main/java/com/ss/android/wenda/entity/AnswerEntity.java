/*
 * Holds one answer as Gson fills it from the server's JSON. Each field is bound to the key named
 * in its annotation, and any key the JSON lacks leaves the Java default: null, zero or false.
 */
package com.ss.android.wenda.entity;

import com.google.gson.annotations.SerializedName;
import com.ss.android.image.Image;

import java.util.List;

/**
 * An answer as the wenda server sends it: its text, author, abstract with pictures, and its digg
 * and bury counts and states.
 */
public class AnswerEntity {
    @SerializedName("ansid")
    public String ansId;
    @SerializedName("content")
    public String content;
    @SerializedName("ans_url")
    public String ansUrl;
    @SerializedName("schema")
    public String schema;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("user")
    public UserEntity user;
    /**
     * The JSON key is a Java keyword, so the field takes another name.
     */
    @SerializedName("abstract")
    public String abstractText;
    @SerializedName("thumb_image_list")
    public List<Image> thumbImageList;
    @SerializedName("large_image_list")
    public List<Image> largeImageList;
    @SerializedName("digg_count")
    public int diggCount;
    @SerializedName("is_digg")
    public boolean isDigg;
    @SerializedName("bury_count")
    public int buryCount;
    /**
     * Only the annotation's key must match the server's spelling; the field name can be changed
     * freely.
     */
    @SerializedName("is_buryed")
    public boolean isBury;
    @SerializedName("is_show_bury")
    public boolean isShowBury;
}
