/*
 * Runs a third-party login for the platform named in the "platform" intent extra. init checks that
 * name against AccountManager2.allPlatforms and registers for EventBus and account callbacks. The
 * first onResume picks the flow: QQ SSO for qzone_sns, the WeChat SDK for weixin, and otherwise,
 * or if both QQ SSO attempts fail, startAuthorize opens AuthActivity. Outcomes arrive through
 * onActivityResult (web flow or QQ SSO), onLoginResult (WeChat) and onAccountRefresh, which sets
 * the result and leaves. resumePending makes the flow start only once per init.
 */
package com.ss.android.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.AccountDelegateProxy;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.R;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.account.social.PlatformAuthTask;
import com.ss.android.account.bus.event.AuthSuccessEvent;
import com.ss.android.account.bus.event.BindExistEvent;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.account.sso.LoginCallback;
import com.ss.android.account.sso.QqShareHelper;
import com.ss.android.account.sso.QqShareHelper.AuthorizeHolder;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.newmedia.activity.BaseTitleActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AuthorizeActivity extends BaseTitleActivity implements WeakHandler.MessageCallback, AccountListener, LoginCallback {
	
	/**
	 * Message code handled in handleMsg by falling back to the web flow.
	 */
	private static final int MSG_WHAT_TIMEOUT = 13;
	
	public AccountManager2 platformManager;
	public String platformName;
	/**
	 * When true, a failed account refresh retries once through the web flow, or gives up for
	 * huawei and flyme; a BindExistEvent clears it.
	 */
	public boolean retryPending = false;
	/**
	 * Consumed by the first onResume and also cleared in onActivityResult, so returning from a
	 * child screen does not restart the flow.
	 */
	private boolean resumePending = true;
	/**
	 * Set to -1 before any WeChat reply, 1 on success and 0 on failure from onLoginResult.
	 */
	private int authState = -1;
	private IWXAPI wxApi;
	WeakHandler handler = new WeakHandler(this);
	/**
	 * Set once the timeout message is handled; the timeout runnable sends nothing after that.
	 */
	boolean timedOut = false;
	private AuthorizeHolder listener;
	
	
	public AuthorizeActivity() {
		// Wraps this activity so that QQ SSO results can be delivered through handleSsoResult.
		this.listener = new AuthorizeHolder(this);
		Runnable timeoutRunnable = new Runnable() {
			@Override
			public final void run() {
				if (!timedOut) {
					handler.sendEmptyMessage(MSG_WHAT_TIMEOUT);
				}
			}
		};
	}
	
	@Override
	public int getLayout() {
		return R.layout.ss_authorize_activity;
	}
	
	@Override
	public void init() {
		super.init();
		mTitleView.setText(R.string.ss_authorize_title);
		this.platformManager = AccountManager2.getInstance();
		this.platformName = getIntent().getStringExtra("platform");
		if ("weixin".equals(this.platformName)) {
			// The WeChat app id comes from the delegate; if creation throws, wxApi stays null and
			// onResume treats WeChat as not installed.
			String weixinAppId = AccountDelegateProxy.getInstance().getAccessToken();
			if (!AppHelpers.isEmpty(weixinAppId)) {
				try {
					this.wxApi = WXAPIFactory.createWXAPI(this, weixinAppId, true);
					this.wxApi.registerApp(weixinAppId);
				} catch (Throwable ignored) {
					ignored.printStackTrace();
					this.wxApi = null;
				}
			}
		}
		AccountManager2 manager = this.platformManager;
		String platformName = this.platformName;
		boolean platformSupported = false;
		PlatformItem[] allPlatforms = manager.allPlatforms;
		int length = allPlatforms.length;
		int index = 0;
		// There is no break, but any exact match sets the flag; a null name matches nothing and
		// the activity finishes.
		for (; index < length; index++) {
			PlatformItem platformItem = allPlatforms[index];
			if (platformItem.mName.equals(platformName)) {
				platformSupported = true;
			}
		}
		if (!platformSupported) {
			finish();
		} else {
			EventBus.register(this);
			this.platformManager.addAccountListener(this);
			this.resumePending = true;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// For example, for weixin on a later resume (resumePending false) with authState still -1,
		// no WeChat reply has arrived, so the activity backs out.
		if (("weixin".equals(this.platformName)) && (!this.resumePending) && (this.authState == -1)) {
			onBackPressed();
		} else {
			if (!this.resumePending) {
				return;
			}
			this.resumePending = false;
			// Both SSO calls use the same scope list and differ only in the last flag; when both
			// return false, control falls through to the web flow.
			if ("qzone_sns".equals(this.platformName)) {
				if (QqShareHelper.ssoLogin(this, "get_simple_userinfo,get_user_info,add_share,add_t,add_pic_t,add_topic,get_info,get_other_info,get_fanslist,get_idollist,add_idol,get_repost_list", false)) {
					return;
				}
				if (QqShareHelper.ssoLogin(this, "get_simple_userinfo,get_user_info,add_share,add_t,add_pic_t,add_topic,get_info,get_other_info,get_fanslist,get_idollist,add_idol,get_repost_list", true)) {
					return;
				}
			} else if ("weixin".equals(this.platformName)) {
				if ((this.wxApi == null) || (!this.wxApi.isWXAppInstalled())) {
					DimensUtils.showToast(this, R.drawable.close_popup_textpage, R.string.toast_weixin_not_install);
					finish();
					return;
				}
				// A true return means the WeChat request went out and the result comes back later;
				// false ends the activity.
				if (AppHelpers.requestWeChatLogin(this, this.wxApi, "snsapi_userinfo", "wx_state")) {
					return;
				}
				finish();
				return;
			}
			startAuthorize();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		this.resumePending = false;
		if (requestCode == 32974) {
			QqShareHelper.handleSsoResult(resultCode, intent, this.listener);
		} else if (requestCode == 32972) {
			AuthResult result = parseAuthResult(resultCode, intent);
			if (result != null) {
				AccountManager2 manager = this.platformManager;
				String platformName = result.platformName;
				boolean newPlatform = result.newPlatform;
				// A fresh loginSequence value is stored as pendingSequence and passed to the auth
				// task.
				int platformCode = manager.getPlatformCode(newPlatform, platformName);
				System.currentTimeMillis();
				manager.loginSequence += 1;
				manager.pendingSequence = manager.loginSequence;
				manager.startAuthTask(this, manager.pendingSequence, platformCode);
				return;
			} else {
				onBackPressed();
				return;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
			return;
		}
	}
	
	/**
	 * Returns non-null only for RESULT_OK with a "callback" whose scheme starts with "snssdk" and
	 * has a non-empty session_key. For example, "snssdk…?session_key=k&new_platform=1" gives
	 * newPlatform true. A missing session_key shows error_description if there is one, and parse
	 * errors give null.
	 */
	private AuthResult parseAuthResult(int resultCode, Intent intent) {
		AuthResult authResult = null;
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					if (extras.containsKey("callback")) {
						String callbackValue = extras.getString("callback");
						String platformName = extras.getString("platform");
						try {
							Uri uri = Uri.parse(callbackValue);
							if (uri != null) {
								String uriScheme = uri.getScheme();
								if (uriScheme != null) {
									if (uriScheme.startsWith("snssdk")) {
										if (TextUtils.isEmpty(uri.getQueryParameter("session_key"))) {
											String errorDescription = uri.getQueryParameter("error_description");
											if (errorDescription != null) {
												DimensUtils.showToastMessage(this, R.drawable.close_popup_textpage, errorDescription);
											}
										} else {
											AuthResult newAuthResult = new AuthResult();
											newAuthResult.platformName = platformName;
											newAuthResult.newPlatform = "1".equals(uri.getQueryParameter("new_platform"));
											authResult = newAuthResult;
										}
									}
								}
							}
						} catch (Exception e){ }
					}
				}
			}
		}
		return authResult;
	}
	
	@Override
	public final void onLoginResult(boolean success, String accessCode) {
		if (success) {
			this.authState = 1;
			AccountManager2 manager = this.platformManager;
			String platformName = "weixin";
			boolean newPlatform = true;
			int platformCode = manager.getPlatformCode(newPlatform, platformName);
			new PlatformAuthTask(this, manager.handler, manager.loginSequence, platformName, accessCode, platformCode).start();
			return;
		} else {
			this.authState = 0;
			onBackPressed();
		}
	}
	
	public final void startAuthorize() {
		Object authUrl;
		String sessionBase = null;
		String platformName = this.platformName;
		// sessionBase is null here, so the URL always comes from buildLoginUrl.
		if (TextUtils.isEmpty(sessionBase)) {
			authUrl = AccountManager2.buildLoginUrl(platformName);
		} else {
			authUrl = AccountManager2.buildLoginContinueUrl(platformName);
		}
		Intent intent = new Intent(this, AuthActivity.class);
		intent.setData(Uri.parse((String) authUrl));
		// This request code is the one onActivityResult routes to parseAuthResult.
		startActivityForResult(intent, 32972);
	}
	
	@Override
	public final void onAccountRefresh(boolean needPrompt, int promptCode) {
		EventBus.post(new AuthSuccessEvent());
		if (this.platformManager.isPlatformLoggedIn(this.platformName)) {
			Intent intent = new Intent();
			if (needPrompt) {
				intent.putExtra("auth_ext_value", promptCode);
			}
			setResult(Activity.RESULT_OK, intent);
		} else if (this.retryPending){
			this.retryPending = false;
			if (("huawei".equals(this.platformName)) || ("flyme".equals(this.platformName))) {
				DimensUtils.showToast(getApplicationContext(), R.drawable.close_popup_textpage, R.string.ss_states_fail_unknown);
				onBackPressed();
			} else { startAuthorize(); }
			return;
		} else {
			if (!needPrompt) {
				// For example, a session-expire failure on a cellular network shows the "try wifi"
				// message instead.
				if (promptCode == R.string.ss_states_fail_session_expire) {
					NetworkType networkType = NetworkUtils.getNetworkType(this);
					if (networkType != NetworkType.NONE && networkType != NetworkType.WIFI) {
						promptCode = R.string.ss_states_fail_session_expire_try_wifi;
					}
				}
				DimensUtils.showToast(this, R.drawable.close_popup_textpage, promptCode);
			}
		}
		onBackPressed();
	}
	
	@Subscriber
	public void onBindExistEvent(BindExistEvent event) {
		this.retryPending = false;
	}
	
	@Override
	public void onBackPressed() {
		// Guards against finishing twice, since several paths call this.
		if (!isFinishing()) {
			finish();
		}
	}
	
	@Override
	public void handleMsg(Message msg) {
		// Messages arriving after the view is gone are dropped.
		if (!isViewValid()) {
			return;
		}
		switch (msg.what) {
			// There is only one case, so falling off the end needs no break.
			case MSG_WHAT_TIMEOUT:
				this.timedOut = true;
			startAuthorize();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.unregister(this);
		// Only the listener is null-checked here; EventBus.unregister above runs in every case.
		if (this.platformManager != null) {
			this.platformManager.removeAccountListener(this);
		}
	}
	
	/**
	 * Holds what parseAuthResult extracts from the web callback.
	 */
	static final class AuthResult {
		String platformName;
		boolean newPlatform;
	}
}
