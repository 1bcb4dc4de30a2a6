package com.ss.android.article.lite.wxapi;

import com.ss.android.pay.BaseWXPayEntryActivity;

/**
 * Entry point for pay callbacks; all behavior comes from BaseWXPayEntryActivity.
 */
public class WXPayEntryActivity extends BaseWXPayEntryActivity {}
