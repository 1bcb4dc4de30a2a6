package com.bytedance.common.plugin.interfaces.pushmanager;

public class ApiConstants {

  public static final String API_HOST_LOG = "log.push.example";

  public static final String API_HOST_SRV_SNSSDK = "ichannel.push.example";
  public static final String API_HOST_I_SNSSDK = "ib.push.example";
  public static final String API_HOST_SI_SNSSDK = "security.push.example";
  public static final String API_HOST_API_SNSSDK = "isub.push.example";
  public static final String API_HOST_MON = "mon.push.example";

  /**
   * The API_HOST_* aliases below take their values from the *_SNSSDK hosts, so changing one of
   * those hosts also changes the matching URL prefix.
   */
  public static final String API_HOST_SRV = API_HOST_SRV_SNSSDK;
  public static final String API_HOST_I = API_HOST_I_SNSSDK;
  public static final String API_HOST_SI = API_HOST_SI_SNSSDK;
  public static final String API_HOST_API = API_HOST_API_SNSSDK;

  public static final String API_URL_PREFIX_SI = "https://" + API_HOST_SI;
  public static final String API_URL_PREFIX_SRV = "https://" + API_HOST_SRV;
  public static final String API_URL_PREFIX_I = "https://" + API_HOST_I;
  public static final String API_URL_PREFIX_API = "https://" + API_HOST_API;

  /**
   * 拼接 ib 域名下接口的完整地址
   */
  public static String i(String path) {
    return API_URL_PREFIX_I + path;
  }

  /**
   * Unlike i and srv, this builder is only reachable from this package or subclasses.
   */
  protected static String si(String path) {
    return API_URL_PREFIX_SI + path;
  }

  protected static String api(String path) {
    return API_URL_PREFIX_API + path;
  }

  /**
   * 拼接 ichannel 域名下接口的完整地址
   */
  public static String srv(String path) {
    return API_URL_PREFIX_SRV + path;
  }

}
