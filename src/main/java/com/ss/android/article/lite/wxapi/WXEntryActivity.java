/*
 * Activity with no code of its own; all handling comes from WeixinShareCallback.
 */
package com.ss.android.article.lite.wxapi;

import com.ss.android.article.base.feature.share.WeixinShareCallback;

public class WXEntryActivity extends WeixinShareCallback {}
