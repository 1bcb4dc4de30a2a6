package com.ss.android.account.model;

import android.os.Parcel;

/**
 * Base of the account's Gson models that travel in a Parcel (UserModel, UserAuditModel); it holds
 * no state of its own, so its part of the Parcel is empty.
 */
public class BaseModel {

    public BaseModel() {
    }

    protected BaseModel(Parcel in) {
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
