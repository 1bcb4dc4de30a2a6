/*
 * A generic Gson wrapper whose data type comes from the type given to Gson; isApiSuccess is false
 * for a missing message or any text other than exactly "success".
 */
package com.ss.android.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * An account API answer read by Gson: its message ("success" or "error") and its data.
 */
public class AccountResponseModel<T> {
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;

    public boolean isApiSuccess() {
        return "success".equals(message);
    }

    public T getData() {
        return data;
    }
}
