/*
 * Routes dependency calls from the rest of the program to one pluggable adapter, held by a lazily
 * created shared instance. Callers get the instance through inst() and install an implementation
 * with setAdapter. Each forwarding method then checks the stored adapter before delegating, so
 * swapping the adapter redirects later calls without touching callers.
 */
package com.ss.android.dex.party;

import android.content.Context;

import com.bytedance.article.dex.DexDependAdapter;

/**
 * Singleton that forwards every call to the adapter set through {@link #setAdapter}.
 * Without an adapter, calls do nothing and return false or 0.
 */
public class DexDependManager implements DexDependAdapter {

  private static DexDependManager sDexDependManager;
  private DexDependAdapter mDexDependAdapter;

  public static DexDependManager inst() {
    // The outer null check skips locking once the instance exists, and the inner check inside the
    // lock stops two threads that both saw null from each creating an instance.
    if (sDexDependManager == null) {
      synchronized (DexDependManager.class) {
        if (sDexDependManager == null) {
          sDexDependManager = new DexDependManager();
        }
      }
    }
    return sDexDependManager;
  }

  private DexDependManager() {

  }

  @Override
  public void setAdapter(DexDependAdapter adapter) {
    // A later call replaces the previous adapter, and passing null removes it.
    mDexDependAdapter = adapter;
  }

  @Override
  public boolean isNetworkAvailable(Context context) {
    return mDexDependAdapter != null && mDexDependAdapter.isNetworkAvailable(context);
  }

  @Override
  public void initWeiboSdk(Context context, String appKey) {
    // Intentionally not forwarded to the adapter.
  }

  @Override
  public void loggerD(String tag, String msg) {
    if (mDexDependAdapter != null) {
      mDexDependAdapter.loggerD(tag, msg);
    }
  }

  @Override
  public boolean loggerDebug() {
    return mDexDependAdapter != null && mDexDependAdapter.loggerDebug();
  }

  @Override
  public boolean canUseWeiBoSso() {
    return mDexDependAdapter != null && mDexDependAdapter.canUseWeiBoSso();
  }

  @Override
  public int getWeiBoSSOReqCode() {
    return mDexDependAdapter != null ? mDexDependAdapter.getWeiBoSSOReqCode() : 0;
  }

  @Override
  public void monitorSoLoad(String soName, boolean success) {
    if (mDexDependAdapter != null) {
      mDexDependAdapter.monitorSoLoad(soName, success);
    }
  }
}
