package com.ss.android.article.base.feature.shrink.extend;

import android.content.Context;
import android.content.Intent;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.module.extend.BaseExtendManager;
import com.ss.android.common.module.extend.ExtendAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads optional extension adapters by class name through reflection, so they are used only when
 * that class is present in the build.
 */
public class ArticleBaseExtendManager extends BaseExtendManager {
  private static BaseExtendManager instance = null;
  private Map<String,ExtendAdapter> adapters = new HashMap<String,ExtendAdapter>();
  
  /**
   * Lazy singleton with double-checked locking. The field is not volatile.
   */
  public static BaseExtendManager getInstance() {
    if (instance == null) {
      synchronized (ArticleBaseExtendManager.class) {
        if (instance == null) {
          instance = new ArticleBaseExtendManager();
        }
      }
    }
    return instance;
  }
  
  private ExtendAdapter loadAdapter(String className) {
    ExtendAdapter adapter = null;
    // When this check on the class name is true, null is returned right away, without touching the
    // cache or doing a reflective load.
    if (AppHelpers.isEmpty(className)) {
      return adapter;
    }
    try {
      adapter = adapters.get(className);
      if (adapter != null) {
        return adapter;
      }
      // Needs a public no-arg constructor. Any Throwable, including a missing class, is caught and
      // null is returned.
      Class<?> refrectClass = Class.forName(className);
      Object obj = refrectClass.newInstance();
      if (obj instanceof ExtendAdapter) {
        adapter = (ExtendAdapter)obj;
      }
      // The result is cached even when it is null because the object was not an ExtendAdapter. A
      // failed load that throws is not cached and will be tried again on the next call.
      adapters.put(className, adapter);
    } catch (Throwable t) {
      new StringBuilder("load ").append(className).append(" has exception: ").append(t);
    }
    return adapter;
  }
  
  @Override
  public final void initGoogleAd() {
    String className = "com.ss.android.article.base.feature.shrink.extend.GoogleAdAdapter";
    ExtendAdapter adapter = loadAdapter(className);
    if (adapter != null) {
    }
  }
  
  @Override
  public final boolean isReadApkAvailable(Context paramContext) {
    String className = "com.ss.android.article.base.feature.shrink.extend.UgrReadApkAdapter";
    ExtendAdapter adapter = loadAdapter(className);
    // The superclass default is used only when the adapter cannot be loaded. When it does load,
    // the method returns false.
    if (adapter == null) {
        return super.isReadApkAvailable(paramContext);
    }
    return false;
  }
  
  @Override
  public final Intent getReadApkIntent(Context paramContext) {
    String className = "com.ss.android.article.base.feature.shrink.extend.UgrReadApkAdapter";
    ExtendAdapter adapter = loadAdapter(className);
    // The superclass intent is used only when the adapter is missing. When it does load, the
    // method returns null.
    if (adapter == null) {
        return super.getReadApkIntent(paramContext);
    }
    return null;
  }
  
  @Override
  public final void registerDeviceManager() {
    String className = "com.ss.android.article.base.feature.shrink.extend.RegistDeviceManagerAda";
    ExtendAdapter adapter = loadAdapter(className);
    if (adapter != null) {
    }
  }
  
  @Override
  public final void initBaiduStatistics() {
    String className = "com.ss.android.article.base.feature.shrink.extend.BaiduStatisticsAdapter";
    ExtendAdapter adapter = loadAdapter(className);
    if (adapter != null) {
    }
  }
  
  @Override
  public final void initAppseeStatistics() {
    String className = "com.ss.android.article.base.feature.shrink.extend.AppseeStatisticsAdapter";
    ExtendAdapter adapter = loadAdapter(className);
    if (adapter != null) {
    }
  }
  
}
