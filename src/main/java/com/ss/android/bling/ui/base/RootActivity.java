package com.ss.android.bling.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * The root of the photo editor's screens (BaseActivity builds on it): an AppCompat activity, so
 * the screens have the support fragment manager and AppCompat widgets.
 */
public class RootActivity extends AppCompatActivity {
}
