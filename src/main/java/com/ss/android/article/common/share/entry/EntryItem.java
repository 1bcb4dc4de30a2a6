/*
 * Models a subscribable media or category entry that is filled from server JSON, carried through
 * Parcels and exposed as a MediaAccountItem for sharing. obtain keeps one instance per id in a
 * static cache under the class lock. getFake builds uncached id-only instances. Subscription state
 * is tied to a global generation counter: clearAllSubscribeFlag bumps it, and isSubscribed then
 * reports false for every item until setSubscribed records the new generation.
 */
package com.ss.android.article.common.share.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.common.utility.collection.CacheMap;
import com.ss.android.article.common.share.model.MediaAccountItem;
import com.ss.android.common.CancelableThread;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class EntryItem implements Parcelable, MediaAccountItem {

    public static final int TYPE_PGC_MEDIA = 1;
    public static final int TYPE_CATEGORY = 2;
    public static final int TYPE_CITY = 3;
    public static final int TYPE_TOPIC = 4;
    public static final int TYPE_WAP = 5;
    
    /**
     * Holds the shared instance for each id, and it is read and written only inside the
     * synchronized obtain and optObtain.
     */
    private static CacheMap<Long, EntryItem>
        sEntryMapCache = new CacheMap<Long, EntryItem>();
    /**
     * This is the subscription generation. Each item copies it into mSubTag when it is constructed
     * and again on setSubscribed.
     */
    private static AtomicInteger
        sSubTagGlobal = new AtomicInteger();
    
    public final long mId;
    public int mType;
    public String mName;
    public String mDescription;
    public String mIconUrl;
    public int mSubscribeCount;
    private boolean mSubscribed;
    public boolean mShowNewTip;
    public String mWapUrl;
    public long mGroupId;
    public long mUserId;
    /**
     * A value of -1 means no position, and it is also extractFields' default when "index" is
     * missing.
     */
    public int mPosition = -1;
    /**
     * None of these three fields are written by writeToParcel. A parcel-built item therefore keeps
     * mSubTag 0 and mIdOnly false.
     */
    public transient boolean mIsLoading = false;
    private transient int mSubTag = 0;
    private transient boolean mIdOnly = false;
    public String mShareUrl;
    public int mLabelStyle;
    public String mLabel; // 有可能为 null
    
    /**
     * 让所有订阅状态实现失效，使下次调用 isSubscribed 方法时返回 false
     */
    public static void clearAllSubscribeFlag() {
        // Old items are not touched here. They become stale because their mSubTag no longer equals
        // the counter.
        sSubTagGlobal.incrementAndGet();
    }
    
    /**
     * Repeated calls with the same id return the same object, so changes to its fields are seen by
     * every holder.
     */
    public static synchronized EntryItem obtain(long id) {
        EntryItem entryItem = sEntryMapCache.get(id);
        if (entryItem == null) {
            entryItem = new EntryItem(id, false);
            sEntryMapCache.put(id, entryItem);
        }
        return entryItem;
    }
    
    /**
     * Returns null if the id was never obtained, and it never creates an entry.
     */
    public static synchronized EntryItem optObtain(long id) {
        return sEntryMapCache.get(id);
    }
    
    /**
     * 获取的 EntryItem 的字段中只有 mId 的值有效
     * @return 获取的 EntryItem 的字段中只有 mId 的值有效的 EntryItem
     */
    public static EntryItem getFake(long id) {
        // Fake items bypass the cache, so obtain(id) later returns a different object that is
        // still equal to this one.
        return new EntryItem(id, true);
    }
    
    public boolean isIdOnly() {
        return mIdOnly;
    }
    
    @Override
    public int hashCode() {
        // The hash folds the high and low 32 bits of mId, matching equals, which compares only
        // mId: mId 1 gives 31 + 1 = 32.
        return 31 + (int) (mId ^ (mId >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // A class comparison means a subclass instance is never equal to an EntryItem with the
        // same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        EntryItem other = (EntryItem) obj;
        if (mId != other.mId) {
            return false;
        }
        return true;
    }

    private EntryItem(long id, boolean idOnly) {
        mId = id;
        // Snapshotting the counter makes a fresh item's subscription count until the next
        // clearAllSubscribeFlag.
        mSubTag = sSubTagGlobal.get();
        mIdOnly = idOnly;
    }
    
    /**
     * Null input leaves all fields unchanged. Missing keys reset their fields to the opt defaults,
     * and mUserId and mUseImage4QQShare are never set here.
     */
    public void extractFields(JSONObject item) {
        if (item == null) {
            return;
        }
        mType = item.optInt("type");
        mName = item.optString("name");
        mDescription = item.optString("description");
        mIconUrl = item.optString("icon");
        mSubscribeCount = item.optInt("subscribe_count");
        // The flag goes through setSubscribed so the item's generation is refreshed too.
        setSubscribed(CancelableThread.optBoolean(item, "is_subscribed", false));
        mShowNewTip = CancelableThread.optBoolean(item, "tip_new", false);
        mGroupId = item.optLong("group_id");
        mWapUrl = item.optString("url");
        mPosition = item.optInt("index", -1);
        mLabel = item.optString("label");
        mLabelStyle = item.optInt("label_style");
        mShareUrl = item.optString("share_url");
    }
    
    public boolean isSubscribed() {
        // For example, an item subscribed at generation 2 reads false once the counter moves to 3,
        // until setSubscribed runs again.
        return mSubscribed && mSubTag == sSubTagGlobal.get();
    }
    
    public void setSubscribed(boolean subscribed) {
        mSubscribed = subscribed;
        // The tag is refreshed even when subscribed is false, so a later true is counted from the
        // current generation.
        if (mSubTag != sSubTagGlobal.get()) {
            mSubTag = sSubTagGlobal.get();
        }
    }

    @Override
    public String toString() {
        return "EntryItem [mId=" + mId + ", mType=" + mType + ", mName=" + mName
                + ", mDescription=" + mDescription + ", mIconUrl=" + mIconUrl
                + ", mSubscribeCount=" + mSubscribeCount + ", mSubscribed="
                + mSubscribed + ", mShowNewTip=" + mShowNewTip + ", mPosition=" + mPosition
                + ", mIsLoading=" + mIsLoading+ ", mLabelStyle=" + mLabelStyle + ", mLabel=" + mLabel + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. mUserId and
        // mUseImage4QQShare are not carried.
        dest.writeLong(mId);
        dest.writeInt(mType);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mIconUrl);
        dest.writeInt(mSubscribeCount);
        // Booleans travel as bytes 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (mSubscribed ? 1 : 0));
        dest.writeByte((byte) (mShowNewTip ? 1 : 0));
        dest.writeString(mWapUrl);
        dest.writeLong(mGroupId);
        dest.writeInt(mPosition);
        dest.writeString(mShareUrl);
        dest.writeInt(mLabelStyle);
        dest.writeString(mLabel);
    }
    
    /**
     * A parcel-built item is not added to the cache, so obtain(mId) may return a different
     * instance.
     */
    protected EntryItem(Parcel in) {
        mId = in.readLong();
        mType = in.readInt();
        mName = in.readString();
        mDescription = in.readString();
        mIconUrl = in.readString();
        mSubscribeCount = in.readInt();
        mSubscribed = in.readByte() != 0;
        mShowNewTip = in.readByte() != 0;
        mWapUrl = in.readString();
        mGroupId = in.readLong();
        mPosition = in.readInt();
        mShareUrl = in.readString();
        mLabelStyle = in.readInt();
        mLabel = in.readString();
    }

    public static final Parcelable.Creator<EntryItem> CREATOR = new Parcelable.Creator<EntryItem>() {
        @Override
        public EntryItem createFromParcel(Parcel source) {
            return new EntryItem(source);
        }

        @Override
        public EntryItem[] newArray(int size) {
            return new EntryItem[size];
        }
    };

    // The account's profile as a share item (PgcActivity shares its entry)
    /** Whether a QQ share of the account shows its icon; no file sets it (no key of the entry JSON names it). */
    public int mUseImage4QQShare;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    @Override
    public int getUseImage4QQShare() {
        return mUseImage4QQShare;
    }

    @Override
    public String getShareUrl() {
        return mShareUrl;
    }
}
