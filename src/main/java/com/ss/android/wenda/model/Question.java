/*
 * Models a question with its author, description, answer counts, permission flags, fold reason and
 * tags, and parcels all of them. Its LinkContent side draws on mShareData, and the question's own
 * fields supply only the id.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.common.model.ShareData;
import com.ss.android.article.common.share.model.LinkContent;

import java.util.List;

/**
 * A question, with its share data exposed through LinkContent. The share getters return ""
 * when mShareData is null.
 */
public class Question implements Parcelable, LinkContent {

    public static final int NORMAL = 0;

    public static final int AUDITING = 1;

    public static final int RECOMMEND_MODIFY = 2;

    public static final int DENY = 3;

    public String mQid;

    public String mTitle;

    public long mCreateTime;

    public User mUser;

    public QuestionDesc mQuestionDesc;

    public int mNiceAnswerCount;

    public int mNormalAnswerCount;

    public int mFollowCount;

    public boolean mShowEdit;

    public boolean mCanEdit;

    public boolean mShowDelete;

    public boolean mCanDelete;

    public boolean mIsFollow;

    public ShareData mShareData;

    public AnswerFoldReason mAnswerFoldReason;

    /**
     * Parcelled as a plain int; nothing in this class compares it with the constants above.
     */
    public int mStatus;

    public List<ConcernTag> mConcernTags;

    public Question() {
    }

    /**
     * Needs both the id and the title to be non-empty; no other field is checked.
     */
    public boolean isValid() {
        return !AppHelpers.isEmpty(this.mQid) && !AppHelpers.isEmpty(this.mTitle);
    }

    @Override
    public String getTitle() {
        return this.mShareData == null ? "" : this.mShareData.mTitle;
    }

    public String getContent() {
        return this.mShareData == null ? "" : this.mShareData.mContent;
    }

    public String getImageUrl() {
        return this.mShareData == null ? "" : this.mShareData.mImageUrl;
    }

    @Override
    public String getShareUrl() {
        return this.mShareData == null ? "" : this.mShareData.mShareUrl;
    }

    public String getShareSource() {
        return mShareData == null ? "" : this.mShareData.mShareSource;
    }

    /**
     * Returns mQid only when mShareData is set. Without share data it gives "", even if mQid has a
     * value.
     */
    public String getId() {
        return this.mShareData == null ? "" : this.mQid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match Question(Parcel) field for field. The five flags travel as single bytes, 1 or
        // 0, and a mismatch would shift every later read.
        dest.writeString(this.mQid);
        dest.writeString(this.mTitle);
        dest.writeLong(this.mCreateTime);
        dest.writeParcelable(this.mUser, flags);
        dest.writeParcelable(this.mQuestionDesc, flags);
        dest.writeInt(this.mNiceAnswerCount);
        dest.writeInt(this.mNormalAnswerCount);
        dest.writeInt(this.mFollowCount);
        dest.writeByte(this.mShowEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mCanEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mShowDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mCanDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFollow ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mShareData, flags);
        dest.writeParcelable(this.mAnswerFoldReason, flags);
        dest.writeInt(this.mStatus);
        // A null tag list is read back as null, not as an empty list.
        dest.writeTypedList(this.mConcernTags);
    }

    protected Question(Parcel in) {
        this.mQid = in.readString();
        this.mTitle = in.readString();
        this.mCreateTime = in.readLong();
        // Nested Parcelables need their own class loader, since writeParcelable stores the class
        // name.
        this.mUser = in.readParcelable(User.class.getClassLoader());
        this.mQuestionDesc = in.readParcelable(QuestionDesc.class.getClassLoader());
        this.mNiceAnswerCount = in.readInt();
        this.mNormalAnswerCount = in.readInt();
        this.mFollowCount = in.readInt();
        this.mShowEdit = in.readByte() != 0;
        this.mCanEdit = in.readByte() != 0;
        this.mShowDelete = in.readByte() != 0;
        this.mCanDelete = in.readByte() != 0;
        this.mIsFollow = in.readByte() != 0;
        this.mShareData = in.readParcelable(ShareData.class.getClassLoader());
        this.mAnswerFoldReason = in.readParcelable(AnswerFoldReason.class.getClassLoader());
        this.mStatus = in.readInt();
        this.mConcernTags = in.createTypedArrayList(ConcernTag.CREATOR);
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
