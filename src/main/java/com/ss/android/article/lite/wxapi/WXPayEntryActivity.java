package com.ss.android.article.lite.wxapi;

/**
 * Entry point for pay callbacks; all behavior comes from the pay module's WXPayEntryActivity.
 */
public class WXPayEntryActivity extends com.ss.android.pay.WXPayEntryActivity {}
