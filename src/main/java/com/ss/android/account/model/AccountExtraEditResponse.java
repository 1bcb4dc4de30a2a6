/*
 * Filled by Gson through reflection, so there are no setters; data stays a raw JsonObject for the
 * caller to read, and either field is null when absent from the answer.
 */
package com.ss.android.account.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of the extra profile update, read by Gson: its message and its data as JSON.
 */
public class AccountExtraEditResponse {
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private JsonObject data;

    public String getMessage() {
        return message;
    }

    public JsonObject getData() {
        return data;
    }
}
