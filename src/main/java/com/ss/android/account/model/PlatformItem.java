/*
 * Describes an external login or share platform by its name and a string resource for its label,
 * plus mutable login, selection and profile state. Three shared instances are predefined, and
 * getByName finds one by its exact name.
 */
package com.ss.android.account.model;

import android.text.TextUtils;

import com.ss.android.account.R;

public class PlatformItem {
    public final String mName;
    public final int mVerbose;
    public boolean mLogin;
    public boolean mSelected;
    public boolean mPublishSelected;
    public long mExpire;
    public String mNickname;
    public String mAvatar;
    public long mExpireIn;
    public boolean mRecommendShowed;
    public String mPlatformUid;
    public long mNotTipExpiredTime=-1;

    /**
     * Each constant is one shared object, so changing mLogin or mSelected on it is seen by every
     * holder.
     */
    static public final PlatformItem QZONE =  new PlatformItem("qzone_sns",R.string.ss_pname_qzone);
    static public final PlatformItem MOBILE = new PlatformItem("mobile",R.string.ss_pname_mobile);
    static public final PlatformItem WEIXIN = new PlatformItem("weixin",R.string.ss_pname_weixin);

    public PlatformItem(String name, int verbose) {
        mName = name;
        mVerbose = verbose;
        mLogin = false;
        mSelected = false;
        mPublishSelected = false;
        mNickname = "";
        mAvatar = null;
        mRecommendShowed = false;
        mPlatformUid = "";
    }

    /**
     * Must come after the three constants: static fields initialize in textual order, so declaring
     * it earlier would fill the array with nulls.
     */
    private static final PlatformItem[] ALL = new PlatformItem[] {QZONE,MOBILE,WEIXIN};

    /**
     * Matching is exact and case-sensitive; unknown or null names return null.
     */
    static public PlatformItem getByName(String name) {
        PlatformItem result = null;
        for (PlatformItem item : ALL) {
            if (TextUtils.equals(item.mName, name)) {
                result = item;
                break;
            }
        }
        return result;
    }
}
