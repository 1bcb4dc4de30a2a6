/*
 * Both back-flow switches always return false. The two deep-link URLs are built once, at class
 * load, from the app id that SpipeCore reports.
 */
package com.ss.android.ad;

import com.ss.android.account.model.SpipeCore;

public final class BackFlowConfig {
	
	public static boolean isBackFlowFeedEnabled() {
		return false;
	}
	
	public static final String feedBackFlowUrl = "snssdk" + SpipeCore.getAppId() + "://openurlfeed/back_flow";

	public static boolean isBackFlowDetailEnabled() {
		return false;
	}

	public static final String detailBackFlowUrl = "snssdk" + SpipeCore.getAppId() + "://openurldetail/back_flow";
}
