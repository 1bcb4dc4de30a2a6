/*
 * Singleton facade over NetworkClient.getDefault(). Each get/post overload passes its arguments
 * straight through and returns the response body string, and any exception propagates to the
 * caller. ReqContext carries per-request options and is converted into a NetworkClient.ReqContext
 * before a call that accepts one.
 */
package com.bytedance.common.plugin.interfaces.pushmanager;

import android.util.Pair;

import com.bytedance.common.utility.NetworkClient;

import java.util.List;
import java.util.Map;

public class PushPluginDepend {
  public static class ReqContext {

    public boolean addCommonParams;
    public boolean fetchResponseHeaders;
    public Map<String, String> responseHeaders;

    public ReqContext() {
    }

    /**
     * Builds a fresh NetworkClient context for each call and copies only addCommonParams into it.
     * fetchResponseHeaders and responseHeaders are not carried across here.
     */
    public NetworkClient.ReqContext toNetworkClientReqContext() {
      NetworkClient.ReqContext ctx = new NetworkClient.ReqContext();
      ctx.addCommonParams = this.addCommonParams;
      return ctx;
    }
  }

  private static PushPluginDepend sPushPluginDepend;

  public static synchronized PushPluginDepend inst() {
    if (sPushPluginDepend == null) {
      sPushPluginDepend = new PushPluginDepend();
    }
    return sPushPluginDepend;
  }

  public String get(String url) throws Exception {
    return NetworkClient.getDefault().get(url);
  }

  /**
   * The context is dereferenced directly, so a null context throws NullPointerException before any
   * request is sent. The same holds for the other overloads that take a ReqContext.
   */
  public String get(final String url, Map<String, String> parsMap, final ReqContext context)
      throws Exception {
    return NetworkClient.getDefault().get(url, parsMap, context.toNetworkClientReqContext());
  }

  public String post(final String url, List<Pair<String, String>> params) throws Exception {
    return NetworkClient.getDefault().post(url, params);
  }

  /**
   * Sends a raw byte body. The gzip, contentType and retry arguments go to NetworkClient exactly
   * as given.
   */
  public String post(String url, byte[] content,
                     boolean gzip, String contentType, boolean retry) throws Exception {
    return NetworkClient.getDefault().post(url, content, gzip, contentType, retry);
  }

  public String post(String url, List<Pair<String, String>> params,
                     Map<String, String> headerParams, ReqContext context) throws Exception {
    return NetworkClient.getDefault().post(url, params, headerParams, context.toNetworkClientReqContext());
  }

  public String post(String url,
                     byte[] content,
                     Map<String, String> headerParams,
                     ReqContext context) throws Exception {
    return NetworkClient.getDefault()
        .post(url, content, headerParams, context.toNetworkClientReqContext());
  }

}
