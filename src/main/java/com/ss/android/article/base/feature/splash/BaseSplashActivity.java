package com.ss.android.article.base.feature.splash;

import com.ss.android.newmedia.activity.SplashActivity;

/**
 * The article app's splash screen: newmedia's splash flow (welcome, permissions, splash ad), which
 * ends in the main intent that the app's splash builds.
 */
public abstract class BaseSplashActivity extends SplashActivity {
}
