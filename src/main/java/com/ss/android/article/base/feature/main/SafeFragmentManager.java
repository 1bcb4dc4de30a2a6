/*
 * Wraps a FragmentManager and forwards each overridden method to it. Only
 * executePendingTransactions and the three popBackStack overloads catch any Throwable; they report
 * a shortened call stack as a "main_fragment_manager" event, log the exception and return
 * normally, with executePendingTransactions returning false. beginTransaction and the
 * popBackStackImmediate overloads pass straight through, so their exceptions reach the caller.
 * Instances come only from wrap, since the constructor is private.
 */
package com.ss.android.article.base.feature.main;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bytedance.article.common.action.EventReporter;
import com.bytedance.common.utility.Logger;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

import org.json.JSONObject;

public final class SafeFragmentManager extends FragmentManager {
  /**
   * Set once in the constructor and not reassigned in this class.
   */
  private FragmentManager delegate;

  /**
   * The only way to build one; the result can stand anywhere a FragmentManager is expected.
   */
  public static FragmentManager wrap(@NonNull FragmentManager manager) {
    return new SafeFragmentManager(manager);
  }

  private SafeFragmentManager(@NonNull FragmentManager delegate) {
    this.delegate = delegate;
  }

  /**
   * The delegate's own transaction is returned, so work committed through it is not covered by the
   * guards here.
   */
  @Override
  public final FragmentTransaction beginTransaction() {
    return delegate.beginTransaction();
  }

  /**
   * A thrown failure gives false, the same result as when nothing was pending.
   */
  @Override
  public final boolean executePendingTransactions() {
    boolean excuted = false;
    try {
      excuted = delegate.executePendingTransactions();
    } catch (Throwable e) {
      reportCallStack("exception_executePendingTransactions");
      Logger.logException(e);
    }
    return excuted;
  }

  @Override
  public final Fragment getPrimaryNavigationFragment() {
    return delegate.getPrimaryNavigationFragment();
  }

  @Override
  public final boolean isStateSaved() {
    return delegate.isStateSaved();
  }

  @Override
  public final Fragment findFragmentById(@IdRes int id) {
    return delegate.findFragmentById(id);
  }

  @Override
  public final Fragment findFragmentByTag(String tag) {
    return delegate.findFragmentByTag(tag);
  }

  /**
   * The failure is reported and logged, and the caller continues as if the pop had been queued.
   */
  @Override
  public final void popBackStack() {
    try {
      delegate.popBackStack();
    } catch (Throwable e) {
      reportCallStack("exception_popBackStack");
      Logger.logException(e);
    }
  }

  /**
   * Not guarded: an exception from the delegate propagates.
   */
  @Override
  public final boolean popBackStackImmediate() {
    return delegate.popBackStackImmediate();
  }

  @Override
  public final void popBackStack(String name, int flags) {
    try {
      delegate.popBackStack(name, flags);
    } catch (Throwable e) {
      reportCallStack("exception_popBackStack");
      Logger.logException(e);
    }
  }

  @Override
  public final boolean popBackStackImmediate(String name, int flags) {
    return delegate.popBackStackImmediate(name, flags);
  }

  @Override
  public final void popBackStack(int id, int flags) {
    try {
      delegate.popBackStack(id, flags);
    } catch (Throwable e) {
      reportCallStack("exception_popBackStack");
      Logger.logException(e);
    }
  }

  @Override
  public final boolean popBackStackImmediate(int id, int flags) {
    return delegate.popBackStackImmediate(id, flags);
  }

  @Override
  public final int getBackStackEntryCount() {
    return delegate.getBackStackEntryCount();
  }

  @Override
  public final FragmentManager.BackStackEntry getBackStackEntryAt(int index) {
    return delegate.getBackStackEntryAt(index);
  }

  @Override
  public final void addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener listener) {
    delegate.addOnBackStackChangedListener(listener);
  }

  @Override
  public final void removeOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener listener) {
    delegate.removeOnBackStackChangedListener(listener);
  }

  @Override
  public final void putFragment(Bundle bundle, String key, Fragment fragment) {
    delegate.putFragment(bundle, key, fragment);
  }

  @Override
  public final Fragment getFragment(Bundle bundle, String key) {
    return delegate.getFragment(bundle, key);
  }

  @Override
  public final Fragment.SavedState saveFragmentInstanceState(Fragment fragment) {
    return delegate.saveFragmentInstanceState(fragment);
  }

  @Override
  public final boolean isDestroyed() {
    return delegate.isDestroyed();
  }

  @Override
  public final void dump(String prefix, FileDescriptor descriptor, PrintWriter writer, String[] args) {
    delegate.dump(prefix, descriptor, writer, args);
  }

  // reports the shortened call stack (up to 7 frames) that led to the failure
  private void reportCallStack(String reason) {
    // Creating an Exception only captures the current stack; it is never thrown.
    try {
      StackTraceElement[] stackTrace = (new Exception(reason)).getStackTrace();
      StringBuilder builder = new StringBuilder();

      // Frame 0 is this method, where the Exception was created, so frames 1 to 7 are kept; a
      // 5-frame stack yields frames 1 to 4.
      for(int i = 1; i < Math.min(8, stackTrace.length); ++i) {
        if (i > 1) {
          builder.append("\n");
        }

        String className = stackTrace[i].getClassName();
        int lastIndexOf = className.lastIndexOf(46);
        // A class name without that character is kept whole.
        if (lastIndexOf >= 0) {
          className = className.substring(lastIndexOf + 1);
        }

        builder.append(className);
        builder.append(".");
        builder.append(stackTrace[i].getMethodName());
      }

      String callStack = builder.toString();
      JSONObject object = new JSONObject();
      object.put("instance", this);
      object.put("call_stack", callStack);
      EventReporter.reportJsonEvent("main_fragment_manager", object);
      new StringBuilder().append(reason).append("\t\n").append(callStack);
    } catch (Throwable e) {
      Logger.logException(e);
    }
  }

  @Override
  public final void registerFragmentLifecycleCallbacks(FragmentManager.FragmentLifecycleCallbacks callbacks, boolean recursive) {
    delegate.registerFragmentLifecycleCallbacks(callbacks, recursive);
  }

  @Override
  public final void unregisterFragmentLifecycleCallbacks(FragmentManager.FragmentLifecycleCallbacks callbacks) {
    delegate.unregisterFragmentLifecycleCallbacks(callbacks);
  }

  @Override
  public final List<Fragment> getFragments() {
    return delegate.getFragments();
  }
}
