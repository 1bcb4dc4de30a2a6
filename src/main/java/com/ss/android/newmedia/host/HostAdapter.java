/*
 * Implements the network library's ITTNetDepend callbacks by forwarding them to host services.
 * These cover the application context, the FeedLoader service for actions and extra data,
 * location, a GET helper, the app id, event reporting and the multi-process shared settings. It
 * also returns fixed values for the register type, config servers and cookie domain. One lazily
 * created instance is shared through getInstance.
 */
package com.ss.android.newmedia.host;

import android.content.Context;
import android.location.Address;

import com.bytedance.article.common.action.EventReporter;
import com.bytedance.common.plugin.faces.CronetProxy;
import com.bytedance.frameworks.base.service.ServiceManager;
import com.bytedance.ttnet.ITTNetDepend;
import com.ss.android.FeedLoader;
import com.ss.android.common.applog.AppLogUtils;
import com.ss.android.common.location.LocationHelper;
import com.bytedance.common.plugin.interfaces.pushmanager.setting.PushMultiProcessSharedProvider;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.NewMediaApplication;

import java.util.Map;

import org.json.JSONObject;

/**
 * 主App 一些组件提供给插件的接口
 */

public class HostAdapter implements ITTNetDepend {
  /**
   * volatile so that the double-checked locking in getInstance publishes a fully constructed
   * instance to other threads.
   */
  private volatile static HostAdapter adapter;

  public static HostAdapter getInstance(){
    if(adapter==null){
      synchronized (HostAdapter.class){
        if(adapter==null){
          adapter=new HostAdapter();
        }
      }
    }
    return adapter;
  }

  @Override
  public final Context getContext() {
    return NewMediaApplication.getAppContext();
  }

  @Override
  public final boolean isCronetPluginInstalled() {
      // True whenever the Cronet proxy currently holds a plugin object.
      return CronetProxy.inst().getPlugin()!=null?true:false;
  }

  @Override
  public final void handleAction(Context context, String source, String action) {
    // A null context skips the call, while handleExtraData below has no such check. Both do
    // nothing when no FeedLoader service is registered.
    if (context == null) {
      return;
    }
    FeedLoader service = ServiceManager.getService(FeedLoader.class);
    if (service != null) {
      service.handleAction(context,source, action);
    }
  }
  @Override
  public final void handleExtraData(Context context, JSONObject extraJson) {
    FeedLoader service = ServiceManager.getService(FeedLoader.class);
    if (service != null) {
      service.handleExtraData(context,extraJson);
    }
  }

  @Override
  public final Address getLocationAddress(Context context) {
   return LocationHelper.getInstance(context).getAddress();
  }
  @Override
  public final String executeGet(String url) throws Exception {
    return NetworkUtils.executeGet(-1,url);
  }
  @Override
  public final int getAppId() {
    return AppLogUtils.getAppId();
  }

  @Override
  public final void reportJsonEvent(String event, JSONObject json) {
    EventReporter.reportJsonEvent(event, json);
  }

  @Override
  public final int getProviderInt(Context context, String key, int defaultValue) {
    // Reads the same multi-process store that saveMapToProvider writes; a missing key returns the
    // given default.
    return PushMultiProcessSharedProvider.getMultiprocessShared(context).getInt(key,defaultValue);
  }

  @Override
  public final String getProviderString(Context context, String key, String defaultValue) {
    return PushMultiProcessSharedProvider.getMultiprocessShared(context).getString(key,defaultValue);
  }

  @Override
  public final void saveMapToProvider(Context context, Map<String, ?> map) {
    try {
      final PushMultiProcessSharedProvider.Editor editor = PushMultiProcessSharedProvider.edit(context);
      // Only Integer, Long, Float, Boolean and String values are written; any other type, or a
      // null value, is skipped without error.
      for (final Map.Entry<String, ?> entry : map.entrySet()) {
        final Object value = entry.getValue();
        if (value instanceof Integer) {
          editor.putInt(entry.getKey(), (Integer) value);
        } else if (value instanceof Long) {
          editor.putLong(entry.getKey(), (Long) value);
        } else if (value instanceof Float) {
          editor.putFloat(entry.getKey(), (Float) value);
        } else if (value instanceof Boolean) {
          editor.putBoolean(entry.getKey(), (Boolean) value);
        } else if (value instanceof String) {
          editor.putString(entry.getKey(), (String) value);
        }
      }
      // Changes are applied once, after the loop. If anything throws earlier, the catch below
      // swallows it and apply is never reached.
      editor.apply();
    } catch (Throwable ex) {

    }
  }

  @Override
  public final String getRegisterType(){
      return "ib";
  }

  @Override
  public final String[] getConfigServers() {
    return new String[]{"config1.example","config2.example","config3.example"};
  }

  @Override
  public final String getCookieDomain() {
    return ".service.example";
  }
}
