/*
 * Models an answer whose vote state lives in one shared Sync object per answer id, so every Answer
 * built with the same id reads and writes the same counters. diggAnswer and buryAnswer change that
 * shared state and then call notifyAnswerChanged, which posts to the main thread and calls each
 * registered AnswerListener. Answers are passed as Parcels. On reading one back, an id already in
 * the shared map keeps its in-memory counters, while an unseen id is seeded from the parcel. The
 * write order and the read order must match field for field.
 */
package com.ss.android.wenda.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.collection.KeyValueMap;
import com.bytedance.common.utility.collection.ListenerList;
import com.ss.android.article.common.model.ShareData;
import com.ss.android.image.Image;

import java.util.Iterator;
import java.util.List;

public class Answer implements Parcelable {

    /**
     * Listeners receive no id or answer, so a listener has to re-read whatever answers it shows.
     */
    public static interface AnswerListener {
        void onAnswerChanged();
    }
    public static class Sync implements Parcelable {

        /**
         * Holds at most one Sync per non-empty answer id, created lazily on first lookup. Nothing
         * in this file removes entries, so counters persist for the life of the process.
         */
        private static KeyValueMap<String, Sync> sSyncMap;

        /**
         * Returns null for an empty id. Otherwise it returns the stored entry, or stores and
         * returns a new zeroed one, so two calls with "42" give the same object.
         */
        public static Sync get(String ansId) {
            if (AppHelpers.isEmpty(ansId)) {
                return null;
            }
            if (sSyncMap == null) {
                sSyncMap = new KeyValueMap<>();
            }
            Sync sync = sSyncMap.get(ansId);
            if (sync == null) {
                sync = new Sync();
                sSyncMap.put(ansId, sync);
            }
            return sync;
        }

        public Sync() {}

        /**
         * These vote counters and flags are changed in place by Answer.diggAnswer,
         * Answer.buryAnswer and Answer's Parcel constructor.
         */
        public int diggCount;
        public boolean isDigg;
        public int buryCount;
        public boolean isBury;
        public int readCount;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must match the read order in Sync(Parcel). Each boolean travels as one byte, 1 or 0.
            dest.writeInt(this.diggCount);
            dest.writeByte(this.isDigg ? (byte) 1 : (byte) 0);
            dest.writeInt(this.buryCount);
            dest.writeByte(this.isBury ? (byte) 1 : (byte) 0);
            dest.writeInt(this.readCount);
        }

        protected Sync(Parcel in) {
            this.diggCount = in.readInt();
            this.isDigg = in.readByte() != 0;
            this.buryCount = in.readInt();
            this.isBury = in.readByte() != 0;
            this.readCount = in.readInt();
        }

        public static final Creator<Sync> CREATOR = new Creator<Sync>() {
            @Override
            public Sync createFromParcel(Parcel source) {
                return new Sync(source);
            }

            @Override
            public Sync[] newArray(int size) {
                return new Sync[size];
            }
        };
    }

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread calls
     * notifyAnswerChanged.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final ListenerList<AnswerListener> LISTENERS = new ListenerList<>();

    public static void registerListener(AnswerListener listener) {
        LISTENERS.add(listener);
    }

    public static void unregisterListener(AnswerListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * An empty id posts nothing. Otherwise the id is only checked, not passed on. Listeners are
     * read when the Runnable runs, not when it is posted, so one registered in between is still
     * called.
     */
    public static void notifyAnswerChanged(final String ansId) {
        if (AppHelpers.isEmpty(ansId)) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator iterator = LISTENERS.iterator(); iterator.hasNext(); ) {
                    AnswerListener listener = (AnswerListener) iterator.next();
                    listener.onAnswerChanged();
                }
            }
        });
    }

    public boolean mIsShowBury;

    public String mAnsId;

    public String mContent;

    public String mAnsUrl;

    public long mCreateTime;

    public String mSchema;

    public User mUser;

    /**
     * Shared through Sync.get with every Answer of the same id. It is null when the id is empty,
     * and then the vote getters report 0 and false.
     */
    public Sync mSync;

    public AnswerAbstract mAnswerAbstract;

    public ShareData mShareData;

    public UserPrivilege mPrivilege;

    /**
     * An empty id leaves mSync null, and digg or bury then only notifies.
     */
    public Answer(String ansId) {
        this.mAnsId = ansId;
        mSync = Sync.get(mAnsId);
    }

    public String getAnswerId() {
        return this.mAnsId;
    }

    public String getContent() {
        return this.mContent;
    }

    public String getAnswerUrl() {
        return this.mAnsUrl;
    }

    public void setAnswerUrl(String answerUrl) {
        mAnsUrl = answerUrl;
    }

    public ShareData getShareData() {
        return mShareData;
    }

    public User getUser() {
        return this.mUser;
    }

    public long getCreateTime() {
        return this.mCreateTime;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public AnswerAbstract getAnswerAbstract() {
        return mAnswerAbstract;
    }

    public void setAnswerAbstract(AnswerAbstract answerAbstract) {
        this.mAnswerAbstract = answerAbstract;
    }

    public List<Image> getThumbImageList() {
        return this.mAnswerAbstract == null ? null : mAnswerAbstract.mThumbImageList;
    }

    /**
     * True only when an abstract exists and its thumb list holds at least one image.
     */
    public boolean hasThumbImage() {
        return this.mAnswerAbstract != null &&
                this.mAnswerAbstract.mThumbImageList != null &&
                this.mAnswerAbstract.mThumbImageList.size() > 0;
    }

    public List<Image> getLargeImageList() {
        return this.mAnswerAbstract == null ? null : mAnswerAbstract.mLargeImageList;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Answer)) {
            return false;
        }
        Answer that = (Answer) obj;
        // Equality rests on the id alone, with two null ids counting as equal; content and
        // counters are ignored.
        return this.mAnsId == null ? that.mAnsId == null : this.mAnsId.equals(that.mAnsId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, matching equals, which allows one.
        return this.mAnsId == null ? 0 : this.mAnsId.hashCode();
    }

    /**
     * Because mSync is shared, every Answer with this id sees the new count and flag. The
     * notification is posted even when mSync is null.
     */
    public void diggAnswer() {
        if (mSync != null) {
            mSync.diggCount++;
            mSync.isDigg = true;
        }
        notifyAnswerChanged(mAnsId);
    }

    public void buryAnswer() {
        if (mSync != null) {
            mSync.buryCount++;
            mSync.isBury = true;
        }
        notifyAnswerChanged(mAnsId);
    }

    public boolean isDigg() {
        return mSync != null && mSync.isDigg;
    }

    public boolean isBury() {
        return mSync != null && mSync.isBury;
    }

    public int getDiggCount() {
        return mSync == null ? 0 : mSync.diggCount;
    }

    public int getBuryCount() {
        return mSync == null ? 0 : mSync.buryCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAnsId);
        dest.writeString(this.mContent);
        dest.writeLong(this.mCreateTime);
        dest.writeParcelable(this.mUser, flags);
        dest.writeParcelable(this.mAnswerAbstract, flags);
        dest.writeString(this.mAnsUrl);
        dest.writeParcelable(this.mShareData, flags);
        dest.writeParcelable(this.mPrivilege, flags);
        dest.writeParcelable(this.mSync, flags);
        dest.writeString(this.mSchema);
    }

    protected Answer(Parcel in) {
        this.mAnsId = in.readString();
        this.mContent = in.readString();
        this.mCreateTime = in.readLong();
        this.mUser = in.readParcelable(User.class.getClassLoader());
        this.mAnswerAbstract = in.readParcelable(AnswerAbstract.class.getClassLoader());
        this.mAnsUrl = in.readString();
        this.mShareData = in.readParcelable(ShareData.class.getClassLoader());
        this.mPrivilege = in.readParcelable(UserPrivilege.class.getClassLoader());
        // The parcel's Sync is a fresh, unshared copy.
        Sync parcelSync = in.readParcelable(Sync.class.getClassLoader());
        // This must be computed before Sync.get, which inserts an entry for an unseen id and would
        // then make every id look known. Example: if the map holds "7" with diggCount 5 and the
        // parcel carries 3, the count stays 5. For an unseen "8", the new entry takes the parcel's
        // 3.
        boolean known = Sync.sSyncMap != null && !AppHelpers.isEmpty(this.mAnsId)
                && Sync.sSyncMap.get(this.mAnsId) != null;
        this.mSync = Sync.get(this.mAnsId);
        // With an empty id, Sync.get gave null, so the parcel copy is used on its own.
        if (this.mSync == null) {
            this.mSync = parcelSync;
        } else if (!known && parcelSync != null) {
            this.mSync.diggCount = parcelSync.diggCount;
            this.mSync.isDigg = parcelSync.isDigg;
            this.mSync.buryCount = parcelSync.buryCount;
            this.mSync.isBury = parcelSync.isBury;
            this.mSync.readCount = parcelSync.readCount;
        }
        // Read last, after the Sync, as in writeToParcel.
        this.mSchema = in.readString();
    }

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel source) {
            return new Answer(source);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
