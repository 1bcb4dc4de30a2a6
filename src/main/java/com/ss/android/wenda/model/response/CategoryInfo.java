/*
 * Holds the category entrance that WDQuestionBrowResponseEntity receives under module_info, filled
 * by Gson from the keys in the annotations.
 */
package com.ss.android.wenda.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The entrance to a question's category shown in its answer list: at which row (type), its
 * introduction text and the URL it opens.
 */
public class CategoryInfo {
    @SerializedName("type")
    public int type;
    @SerializedName("introduction")
    public String introduction;
    @SerializedName("url")
    public String url;
}
