/*
 * Keeps the partner wake-up list and the time of the last partner check in the provider-backed
 * cross-process store. A single lazily created instance per process wraps the application context,
 * and each setter sends its one key through a fresh editor.
 */
package com.bytedance.common.plugin.interfaces.pushmanager.setting;

import android.content.Context;

public class PartnerWakeUpSetting {

  public static final String WAKE_UP_PARTNERS = "wake_up_partners";
  public static final String LAST_CHECK_PARTNERS_TIME = "last_check_partners_time";
  private static PartnerWakeUpSetting sPushSetting;

  private Context mContext;

  private PushMultiProcessSharedProvider.MultiProcessShared multiProcessShared;

  public static synchronized PartnerWakeUpSetting getInstance(Context context) {
    if (sPushSetting == null) {
      sPushSetting = new PartnerWakeUpSetting(context);
    }
    return sPushSetting;
  }

  private PartnerWakeUpSetting(Context context) {
    mContext = context.getApplicationContext();
    multiProcessShared = PushMultiProcessSharedProvider.getMultiprocessShared(mContext);
  }

  /**
   * The write goes through the provider's insert, which skips the disk write and the change notice
   * when the value equals the cached one.
   */
  public void setWakeUpPartners(String partners) {
    multiProcessShared.edit().putString(PartnerWakeUpSetting.WAKE_UP_PARTNERS, partners).apply();
  }

  public String getWakeUpPartners() {
    return multiProcessShared.getString(PartnerWakeUpSetting.WAKE_UP_PARTNERS, "");
  }

  public void setLastCheckPartnersTime(long time) {
    multiProcessShared.edit().putLong(PartnerWakeUpSetting.LAST_CHECK_PARTNERS_TIME, time).apply();
  }

  /**
   * Returns 0 when no time is stored or the provider cannot be reached, because every failed
   * lookup falls back to the default.
   */
  public long getLastCheckPartnersTime() {
    return multiProcessShared.getLong(PartnerWakeUpSetting.LAST_CHECK_PARTNERS_TIME, 0);
  }
}
