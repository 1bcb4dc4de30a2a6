/*
 * Subclasses add their fields after the description. A reading constructor must call super(in)
 * first, and writeToParcel must call super first, so reading and writing keep the same order. Gson
 * fills description directly.
 */
package com.ss.android.account.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the account's Gson models that travel in a Parcel (UserModel, UserAuditModel): the
 * "description" of the answer (a user's self-description; the reason of a refused edit), which
 * it writes first in the Parcel.
 */
public class BaseModel {
    @SerializedName("description")
    private String description;

    public BaseModel() {
    }

    protected BaseModel(Parcel in) {
        this.description = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
