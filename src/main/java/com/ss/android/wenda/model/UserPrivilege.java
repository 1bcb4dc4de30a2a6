/*
 * Holds three per-user permission flags for an answer, filled from JSON through the Gson
 * serialized names and carried between Android components as a Parcelable of one byte per flag.
 * The Parcel constructor and writeToParcel must agree on the field order.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 用户操作回答的权限
 */
public class UserPrivilege implements Parcelable {
    @SerializedName("can_comment_answer")
    public boolean isCanCommentAnswer; // 是否允许评论

    @SerializedName("can_delete_answer")
    public boolean isCanDeleteAnswer; // 是否允许删除回答
    @SerializedName("can_digg_answer")
            public boolean isCanDiggAnswer;

    public UserPrivilege() {

    }


    //--------------- Parcelable implementations ---------------------------------------------


    protected UserPrivilege(Parcel in) {
        // Reads in the order delete, comment, digg, which is the order writeToParcel writes and
        // not the declaration order; changing one side alone swaps the flags.
        isCanDeleteAnswer = in.readByte() != 0;
        isCanCommentAnswer = in.readByte() != 0;
        isCanDiggAnswer = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(isCanDeleteAnswer ? (byte) 1 : (byte) 0);
        dest.writeByte(isCanCommentAnswer ? (byte) 1 : (byte) 0);
        dest.writeByte(isCanDiggAnswer ? (byte) 1 : (byte) 0);;
    }

    public static final Creator<UserPrivilege> CREATOR = new Creator<UserPrivilege>() {
        @Override
        public UserPrivilege createFromParcel(Parcel in) {
            return new UserPrivilege(in);
        }

        @Override
        public UserPrivilege[] newArray(int size) {
            return new UserPrivilege[size];
        }
    };
}
