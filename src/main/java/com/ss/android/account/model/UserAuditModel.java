/*
 * Carries the current user's profile together with two optional pending-audit records. Gson binds
 * the fields from JSON by their serialized names, and the class can be written to and read from an
 * Android Parcel. Writing and reading must follow the same order: the base model's fields first,
 * then the current model, the pgc audit and the verified audit. AuditModel nests the same way,
 * holding an expiry time, an in-audit flag and the profile under audit.
 */
package com.ss.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserAuditModel extends BaseModel implements Parcelable {

    /**
     * 当前用户信息
     */
    @SerializedName("current_info")
    private UserModel currentModel;

    /**
     * pgc身份审核信息【可能不存在，则为空】
     */
    @SerializedName("pgc_audit_info")
    private AuditModel pgcAuditModel;

    /**
     * 个人认证审核信息【可能不存在，则为空】
     */
    @SerializedName("verified_audit_info")
    private AuditModel verifiedAuditModel;

    public UserModel getCurrentModel() {
        return currentModel;
    }

    public void setCurrentModel(UserModel currentModel) {
        this.currentModel = currentModel;
    }

    public AuditModel getPgcAuditModel() {
        return pgcAuditModel;
    }

    public void setPgcAuditModel(AuditModel pgcAuditModel) {
        this.pgcAuditModel = pgcAuditModel;
    }

    public AuditModel getVerifiedAuditModel() {
        return verifiedAuditModel;
    }

    public void setVerifiedAuditModel(AuditModel verifiedAuditModel) {
        this.verifiedAuditModel = verifiedAuditModel;
    }

    /** parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first and mirror super(in) in the parcel constructor, because the base class's
        // fields come first in the stream.
        super.writeToParcel(dest, flags);
        // Null models are allowed: writeParcelable writes a null marker that readParcelable turns
        // back into null.
        dest.writeParcelable(this.currentModel, flags);
        dest.writeParcelable(this.pgcAuditModel, flags);
        dest.writeParcelable(this.verifiedAuditModel, flags);
    }

    /**
     * Gson can use this no-argument constructor; all three fields start null.
     */
    public UserAuditModel() {
    }

    protected UserAuditModel(Parcel in) {
        super(in);
        // Reads must follow the order used in writeToParcel. The two audit fields share one type,
        // so swapping their lines would silently exchange their contents.
        this.currentModel = in.readParcelable(UserModel.class.getClassLoader());
        this.pgcAuditModel = in.readParcelable(AuditModel.class.getClassLoader());
        this.verifiedAuditModel = in.readParcelable(AuditModel.class.getClassLoader());
    }

    /**
     * Lets Parcel readers rebuild instances through the protected constructor.
     */
    public static final Parcelable.Creator<UserAuditModel> CREATOR = new Parcelable.Creator<UserAuditModel>() {
        @Override
        public UserAuditModel createFromParcel(Parcel source) {
            return new UserAuditModel(source);
        }

        @Override
        public UserAuditModel[] newArray(int size) {
            return new UserAuditModel[size];
        }
    };

    /**
     * One audit record. Its own CREATOR lets the outer model read it back with readParcelable.
     */
    public static class AuditModel implements Parcelable {


        /**
         * 申请到什么时候过期
         */
        @SerializedName("audit_expire_time")
        private long auditExpireTime;

        /**
         * 是否正在审核中
         */
        @SerializedName("is_auditing")
        private boolean isAuditing;


        /**
         * 审核中信息
         */
        @SerializedName("audit_info")
        private UserModel auditModel;

        public long getAuditExpireTime() {
            return auditExpireTime;
        }

        public void setAuditExpireTime(long auditExpireTime) {
            this.auditExpireTime = auditExpireTime;
        }

        public boolean isAuditing() {
            return isAuditing;
        }

        public void setAuditing(boolean auditing) {
            isAuditing = auditing;
        }

        public UserModel getAuditModel() {
            return auditModel;
        }

        public void setAuditModel(UserModel auditModel) {
            this.auditModel = auditModel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.auditExpireTime);
            // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
            // non-zero byte as true.
            dest.writeByte(this.isAuditing ? (byte) 1 : (byte) 0);
            dest.writeParcelable(this.auditModel, flags);
        }

        public AuditModel() {
        }

        /**
         * The field order must match writeToParcel: the long, then the byte, then the nested
         * model.
         */
        protected AuditModel(Parcel in) {
            this.auditExpireTime = in.readLong();
            this.isAuditing = in.readByte() != 0;
            this.auditModel = in.readParcelable(UserModel.class.getClassLoader());
        }

        public static final Parcelable.Creator<AuditModel> CREATOR = new Parcelable.Creator<AuditModel>() {
            @Override
            public AuditModel createFromParcel(Parcel source) {
                return new AuditModel(source);
            }

            @Override
            public AuditModel[] newArray(int size) {
                return new AuditModel[size];
            }
        };
    }
}
