package com.bytedance.article.common.launchcrash;

/**
 * A listener kept by ListenerList, notified when LaunchCrashHandler has reported a crash at launch.
 * The obfuscator had merged it into the banner library's BGAViewPager as BGAViewPager.a; no caller
 * calls a member of it.
 */
public interface LaunchCrashListener {
}
