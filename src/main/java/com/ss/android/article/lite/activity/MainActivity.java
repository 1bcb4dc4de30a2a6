/*
 * Ends older main screens so only the newest stays tracked. Each new instance finishes every other
 * live instance in a static set of weak references. It then becomes the only entry in that set,
 * and it removes itself again when destroyed. Create and resume are wrapped in launch-trace calls,
 * and create is also wrapped in profiler toggles.
 */
package com.ss.android.article.lite.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ss.android.article.base.feature.main.MainActivity2;
import com.ss.android.profiler.Profiler;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends MainActivity2 {
  // 所有的实例
  private static Set<WeakReference<MainActivity>> instances = new HashSet<>();
  // 引用自己的弱引用对象
  private WeakReference<MainActivity> selfRef = new WeakReference<>(this);

  @Override
  public void onCreate(Bundle bundle) {
    com.bytedance.ttstat.LaunchTracer.onMainCreateStart(this);
    Profiler profiler1 = Profiler.instance;
    Profiler.toggle();
    try { // 结束其他的主页面实例
      for (WeakReference<MainActivity> reference : instances) {
        if (reference != null) {
          Activity activity = reference.get();
          if (activity != null && activity != this) {
            activity.finish();
          }
        }
      }
      // Clearing before adding drops references to finished or collected activities, so the set
      // then holds only this instance's selfRef.
      instances.clear();
      instances.add(selfRef);
    } catch (Throwable e) {
    }
    super.onCreate(bundle);
    com.bytedance.ttstat.LaunchTracer.onMainCreateEnd(this);
    Profiler profiler2 = Profiler.instance;
    Profiler.toggle();
  }

  @Override
  public void onResume() {
    com.bytedance.ttstat.LaunchTracer.onMainResumeStart(this);
    super.onResume();
    com.bytedance.ttstat.LaunchTracer.onMainResumeEnd(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // 移除当前实例
    try {
      // The same selfRef object added in onCreate is removed here; WeakReference does not override
      // equals, so removal matches by identity.
      instances.remove(selfRef);
    } catch (Throwable e) {

    }
  }
}
