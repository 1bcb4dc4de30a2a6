/*
 * Holds process-wide push switches in static fields. The constructor or the static setters fill
 * those fields, and the channel-inclusion flags are copied into the PushChannelHelper singleton.
 * Building an instance matters only for these side effects: it overwrites each static field it
 * receives, then sends the self, Mi, Umeng, Hw and Mz flags to the helper.
 */
package com.bytedance.common.plugin.interfaces.pushmanager;

import com.bytedance.common.plugin.interfaces.pushmanager.app.ShutPushType;

public class MessageCustomConfig {
  public static boolean sConfirmNetWork = false;
  public static boolean sCloseBootReceiver = false;

  protected static boolean sMiPushInclude = true;
  protected static boolean sMyPushInclude = true;
  public static boolean sUmengPushInclude = true;
  public static boolean sHwPushInclude = true;
  public static boolean sMzPushInclude = true;

  public static boolean sCloseAlarmWakeUp = false;
  // 是否展示消息设置界面中的推送开关
  public static boolean sShowSettingsNotifyEnable = true;

  /**
   * Stays BACK_CONTROL until the constructor replaces it.
   */
  public static ShutPushType sShutPushType = ShutPushType.BACK_CONTROL;

  public MessageCustomConfig(boolean confirmNetWork, boolean closeBootReceiver, ShutPushType shutPushType,
                             boolean miPushInclude, boolean selfPushInclude,
                             boolean closeAlarmWakeUp, boolean showSettingsNotifyEnable,
                             boolean umengPushInclude) {
    sConfirmNetWork = confirmNetWork;
    sCloseBootReceiver = closeBootReceiver;
    sShutPushType = shutPushType;
    sMiPushInclude = miPushInclude;
    sMyPushInclude = selfPushInclude;
    sCloseAlarmWakeUp = closeAlarmWakeUp;
    sShowSettingsNotifyEnable = showSettingsNotifyEnable;
    sUmengPushInclude = umengPushInclude;

    // Hw and Mz are not constructor parameters, so their current static values are re-sent to the
    // helper next to the new Mi and Umeng values. Those values are true unless setPushInclude ran
    // earlier.
    setMyPushInclude(selfPushInclude);
    setPushInclude(sMiPushInclude, sUmengPushInclude, sHwPushInclude, sMzPushInclude);
  }

  /**
   * Stores the four flags statically and copies each one into the helper. The self-push flag is
   * not touched here, and this class never sets the Aliyun or Oppo flags.
   */
  public static void setPushInclude(boolean miPushInclude, boolean umengPushInclude, boolean hwPushInclude, boolean mzPushInclude) {
    sMiPushInclude = miPushInclude;
    sUmengPushInclude = umengPushInclude;
    sHwPushInclude = hwPushInclude;
    sMzPushInclude = mzPushInclude;
    PushChannelHelper.getInstance()
        .setMiPushInclude(sMiPushInclude);
    PushChannelHelper.getInstance().setUmengPushInclude(sUmengPushInclude);
    PushChannelHelper.getInstance().setHwPushInclude(sHwPushInclude);
    PushChannelHelper.getInstance().setMzPushInclude(sMzPushInclude);
  }

  @SuppressWarnings("all")
  public static void setMyPushInclude(boolean myPushInclude) {
    PushChannelHelper.getInstance().setMyPushInclude(myPushInclude);
  }

}
