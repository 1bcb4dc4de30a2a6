/*
 * Describes one filter entry as read by Gson, with names, background colour and base bitmap.
 */
package com.ss.android.bling.editor.filters;

import com.google.gson.annotations.SerializedName;

public class GPUImageFilterInfo {


    // 英文名称
    @SerializedName("nameEng")
    public String nameEng;

    // 中文名称
    @SerializedName("nameCH")
    public String nameCH;

    // 背景色
    @SerializedName("bgColor")
    public String bgColor;

    @SerializedName("baseBitmap")
    public String baseBitmap;

    public String id;

}
