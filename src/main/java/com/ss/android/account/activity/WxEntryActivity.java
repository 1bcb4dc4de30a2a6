/*
 * Receives WeChat SDK callbacks. onCreate builds an IWXAPI from the delegate's app id, has it
 * dispatch the launch intent to onReq or onResp on this activity, and then finishes.
 */
package com.ss.android.account.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.AccountDelegateProxy;
import com.ss.android.account.sso.ActivityHolder;
import com.ss.android.newmedia.activity.BaseToastActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxEntryActivity extends BaseToastActivity implements IWXAPIEventHandler {
	
	private ActivityHolder authHandler = new ActivityHolder(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI wxApi = null;
		String appId = AccountDelegateProxy.getInstance().getAccessToken();
		if (!TextUtils.isEmpty(appId)) {
			wxApi = WXAPIFactory.createWXAPI(this, appId, true);
		}
		// With no app id the intent is not handled and the activity simply closes.
		if (wxApi != null) {
			wxApi.handleIntent(getIntent(), this);
		}
		finish();
	}
	
	@Override
	public void onReq(BaseReq req) {}
	
	@Override
	public void onResp(BaseResp resp) {
		// Only responses of type 1 that are SendAuth.Resp go on to the login handler; other
		// responses are ignored.
		if (1 == resp.getType()) {
			if ((resp instanceof SendAuth.Resp)) {
				AppHelpers.onWeChatLoginResp((SendAuth.Resp) resp, authHandler);
				finish();
			}
		}
	}
}
