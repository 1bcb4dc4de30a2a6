/*
 * Tracks which push channels the client can carry and which ones the server allows. Local
 * inclusion flags on the singleton are set through chainable setters, and buildApplogHeader turns
 * them into a numeric channel list. A server-sent JSON array of channel numbers is persisted in
 * PushSetting, and handlerApplogConfig parses it into a static allow set. The static availability
 * queries reload that set from PushSetting whenever it is empty, then test membership.
 * hasSupportChannel checks whether a server list names any channel the local flags include.
 */
package com.bytedance.common.plugin.interfaces.pushmanager;

import android.text.TextUtils;

import com.bytedance.common.plugin.interfaces.pushmanager.setting.PushSetting;
import com.bytedance.common.utility.Logger;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 推送渠道帮助类
 */

public class PushChannelHelper {

    /**
     * These channel ids appear both in the reported header array and in the server allow list. Ids
     * 3, 4 and 5 have no inclusion flag, so buildApplogHeader never reports them.
     */
    public final static int MI_PUSH = 1;
    public final static int MYSELF_PUSH = 2;
    public final static int IXINTUI_PUSH = 3;
    public final static int GETUI_PUSH = 4;
    public final static int GCM_PUSH = 5;
    public final static int UMENG_PUSH = 6;
    public final static int HW_PUSH = 7;
    public final static int MZ_PUSH = 8;
    public final static int ALIYUN_PUSH = 9;
    public final static int OPPO_PUSH = 10;

    private static final String TAG = "PushChannelHelper";

    /**
     * If a server list's first entry equals this value, hasSupportChannel returns true whatever
     * the local flags are.
     */
    private static final int UNREGISTER_ALL_SENDER = -9307;

    private static PushChannelHelper sPushChannelHelper = new PushChannelHelper();

    /**
     * Holds only the positive ids from the last parsed server array. While it is empty, every
     * availability query first re-reads the stored array from PushSetting.
     */
    private static final HashSet<Integer> mAllowPushSet = new HashSet<>();

    private PushChannelHelper() {
    }

    public static PushChannelHelper getInstance() {
        return sPushChannelHelper;
    }

    private boolean mMiPushInclude = true;
    private boolean mMyPushInclude = true;
    private boolean mUmengPushInclude = true;
    private boolean mHwPushInclude = true;
    private boolean mMzPushInclude = true;
    private boolean mAliyunPushInclude = true;

    /**
     * Unlike the other channels, Oppo starts excluded, so it is reported only after
     * setOppoPushInclude(true).
     */
    private boolean mOppoPushInclude = false;

    /**
     * 第三方推送 dex 加载失败时，只保留自有推送通道
     */
    public PushChannelHelper onThirdPushDexLoadFailed() {
        mMiPushInclude = false;
        mMyPushInclude = true;
        mUmengPushInclude = false;
        mHwPushInclude = false;
        mMzPushInclude = false;
        mAliyunPushInclude = false;
        mOppoPushInclude = false;
        return this;
    }

    public PushChannelHelper setMiPushInclude(boolean miPushInclude) {
        mMiPushInclude = miPushInclude;
        return this;
    }

    public PushChannelHelper setMyPushInclude(boolean myPushInclude) {
        mMyPushInclude = myPushInclude;
        return this;
    }

    public PushChannelHelper setUmengPushInclude(boolean umengPushInclude) {
        mUmengPushInclude = umengPushInclude;
        return this;
    }

    public PushChannelHelper setHwPushInclude(boolean hwPushInclude) {
        mHwPushInclude = hwPushInclude;
        return this;
    }

    public PushChannelHelper setMzPushInclude(boolean mzPushInclude) {
        mMzPushInclude = mzPushInclude;
        return this;
    }

    public PushChannelHelper setAliyunPushInclude(boolean aliyunPushInclude) {
        mAliyunPushInclude = aliyunPushInclude;
        return this;
    }

    /**
     * 设置是否支持Oppo推送
     */
    public PushChannelHelper setOppoPushInclude(boolean oppoPushInclude) {
        mOppoPushInclude = oppoPushInclude;
        return this;
    }

    public boolean isMiPushInclude() {
        return mMiPushInclude;
    }

    public boolean isMyPushInclude() {
        return mMyPushInclude;
    }

    public boolean isUmengPushInclude() {
        return mUmengPushInclude;
    }

    public boolean isHwPushInclude() {
        return mHwPushInclude;
    }

    public boolean isMzPushInclude() {
        return mMzPushInclude;
    }

    public boolean isAliyunPushInclude() {
        return mAliyunPushInclude;
    }

    public boolean isOppoPushInclude() {
        return mOppoPushInclude;
    }

    public JSONArray buildApplogHeader() {
        // Appends ids in a fixed order, one for each flag that is true. With the default flags the
        // result is [1,2,6,7,8,9].
        final JSONArray jsonArray = new JSONArray();
        if (mMiPushInclude) {
            jsonArray.put(MI_PUSH);
        }
        if (mMyPushInclude) {
            jsonArray.put(MYSELF_PUSH);
        }
        if (mUmengPushInclude) {
            jsonArray.put(UMENG_PUSH);
        }
        if (mHwPushInclude) {
            jsonArray.put(HW_PUSH);
        }
        if (mMzPushInclude) {
            jsonArray.put(MZ_PUSH);
        }
        if (mAliyunPushInclude) {
            jsonArray.put(ALIYUN_PUSH);
        }
        if (mOppoPushInclude) {
            jsonArray.put(OPPO_PUSH);
        }
        return jsonArray;
    }

    public boolean hasSupportChannel(String jsonArrayStr) {
        final boolean[] hasSupportChannel = { false };
        try {
            // A null, empty or "[]" input returns false without parsing. Malformed JSON is printed
            // and also gives false.
            if ( !TextUtils.isEmpty(jsonArrayStr) && !"[]".equals(jsonArrayStr) ) {
                JSONArray jsonArray = new JSONArray(jsonArrayStr);
                if ( jsonArray.length() > 0 ) {
                    if ( jsonArray.optInt(0) == UNREGISTER_ALL_SENDER ) {
                        hasSupportChannel[0] = true;
                    } else {
                        // Support is tested by searching for each entry's digits as text inside
                        // the header's JSON string. For example, with header "[1,2,6,7,8,9]" the
                        // server list [3,7] matches on "7" and returns true. The loop stops at the
                        // first hit.
                        String supportChannelArrayStr = PushChannelHelper.getInstance().buildApplogHeader().toString();
                        for ( int i = 0; i < jsonArray.length() ; i++ ) {
                            int pushCh = jsonArray.optInt(i);
                            if ( supportChannelArrayStr.contains(String.valueOf(pushCh)) ) {
                                hasSupportChannel[0] = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasSupportChannel[0];
    }

    /**
     * The raw string is stored in PushSetting before parsing, so empty or unparseable input is
     * still persisted. Only an array that parses replaces the allow set and the self-push setting.
     */
    public static void handlerApplogConfig(String jsonArrayStr) {
        PushSetting.getInstance().setPushChannelsJsonArray(jsonArrayStr);
        JSONArray jsonArray = null;

        if (!TextUtils.isEmpty(jsonArrayStr)) {
            try {
                jsonArray = new JSONArray(jsonArrayStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonArray != null) {
            if (Logger.debug()) {
                new StringBuilder("handlerApplogConfig: jsonArray = ").append(jsonArray);
            }
            // The set is cleared first so that ids the server drops stop being allowed. Zero,
            // negative and non-numeric entries (optInt returns 0 for those) are skipped. For
            // example, "[-9307,2,7]" leaves {2,7} and turns self push on.
            mAllowPushSet.clear();
            boolean allowSelfPush = false;
            for (int i = 0, n = jsonArray.length(); i < n; i++) {
                int pushType = jsonArray.optInt(i);

                if (pushType > 0) {
                    mAllowPushSet.add(pushType);

                    if (pushType == MYSELF_PUSH) {
                        allowSelfPush = true;
                    }

                }
            }

            if (Logger.debug()) {
                new StringBuilder("handlerApplogConfig: mAllowPushSet = ").append(mAllowPushSet);
            }

            // Becomes false whenever the parsed array lacks 2, even if it was enabled before.
            PushSetting.getInstance().setAllowSelfPushEnable(allowSelfPush);
        }
    }

    private static void initAllowPushSet() {

        if (Logger.debug()) {
            new StringBuilder("initAllowPushSet: mAllowPushSet = ").append(mAllowPushSet);
        }

        // Reloads only while the set is empty. If the stored array holds no positive id, each
        // later query parses it again.
        if (mAllowPushSet.isEmpty()) {
            handlerApplogConfig(PushSetting.getInstance().getPushChannelsJsonArray());
        }
    }

    /**
     * 根据配置下发的允许列表判断对应推送是否可用
     */
    public static boolean isPushAvailable(int pushType){
        initAllowPushSet();

        // Aliyun goes through isAliYunPushAvailable so that the Umeng-precedence rule applies.
        // Every other id is a plain membership test, including ids that have no dedicated query.
        if(pushType == ALIYUN_PUSH) {
            return isAliYunPushAvailable();
        } else {
            return mAllowPushSet.contains(pushType);
        }
    }

    public static boolean isMiPushAvailable() {
        initAllowPushSet();
        return mAllowPushSet.contains(MI_PUSH);
    }

    public static boolean isMySelfPushAvailable() {
        initAllowPushSet();
        return mAllowPushSet.contains(MYSELF_PUSH);
    }

    public static boolean isUmengPushAvailable() {
        initAllowPushSet();
        return mAllowPushSet.contains(UMENG_PUSH);
    }

    /**
     * Like the other queries, this one loads the set first.
     */
    public static boolean isHWPushAvailable() {
        initAllowPushSet();
        return mAllowPushSet.contains(HW_PUSH);
    }

    public static boolean isMZPushAvailable() {
        initAllowPushSet();
        return mAllowPushSet.contains(MZ_PUSH);
    }

    public static boolean isAliYunPushAvailable() {
        initAllowPushSet();

        // For example, the set {6,9} gives false here, and {9} alone gives true.
        if(mAllowPushSet.contains(ALIYUN_PUSH)
                && mAllowPushSet.contains(UMENG_PUSH)
            ) {
            //如果同时开启阿里和友盟推送时，优先使用友盟推送.
            return false;
        }

        return mAllowPushSet.contains(ALIYUN_PUSH) ? true: false;
    }

    public static boolean isOppoPushAvailable() {
        initAllowPushSet();
        return mAllowPushSet.contains(OPPO_PUSH) ? true : false;
    }
}
