/*
 * Activity that receives WeChat pay callbacks. onCreate hands the incoming intent to the wxApi of
 * PayManager's current WxPayTask and finishes at once. onResp sends the pay response's error code
 * to the matching task's notifyResult. For tasks started through PayService, onResp then opens the
 * client's redirect intent.
 */
package com.ss.android.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        PayTask payTask = PayManager.getInstance().currentTask;
        // Without a current WxPayTask, the intent is not handled and the activity simply closes.
        if (payTask != null && (payTask instanceof WxPayTask)) {
            IWXAPI iwxapi = ((WxPayTask) payTask).wxApi;
            if (iwxapi != null) {
                iwxapi.handleIntent(intent, this);
            }
        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (Logger.isDebug()) {
            new StringBuilder("onPayFinish, errCode = ").append(baseResp.errCode);
        }
        // 5 is the WeChat pay response type
        if (baseResp.getType() == 5) {
            PayTask payTask = PayManager.getInstance().currentTask;
            if (baseResp instanceof PayResp) {
                PayManager manager = PayManager.getInstance();
                String prepayId = ((PayResp) baseResp).prepayId;
                // For a PayResp, the task comes from PayManager's tasks by prepay id, replacing
                // currentTask even when that lookup finds nothing.
                payTask = manager.tasks.get(prepayId);
            }
            if (payTask != null) {
                // Example: errCode 0 is passed as "0"; notifyResult unregisters the task, but the
                // local reference is still used below.
                payTask.notifyResult(String.valueOf(baseResp.errCode));
                if (payTask instanceof WxPayTask) {
                    WxPayTask wxPayTask = (WxPayTask) payTask;
                    if (wxPayTask.redirectEnabled) {
                        try {
                            String redirectIntent = wxPayTask.redirectIntent;
                            if (!TextUtils.isEmpty(redirectIntent)) {
                                // Flag 1 is Intent.URI_INTENT_SCHEME, so the string is parsed as
                                // an intent: URI.
                                Intent intent = Intent.parseUri(redirectIntent, 1);
                                // The selector and the URI grant flags are cleared so the parsed
                                // intent carries neither, and NEW_TASK is added because the intent
                                // is started from this finishing activity.
                                intent.setSelector(null);
                                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                // Starts only a resolved activity that is exported or belongs to
                                // another package, so activities private to this app are never
                                // launched; exceptions from parsing or launching are ignored.
                                if (info != null && info.activityInfo != null
                                        && (info.activityInfo.exported || !getPackageName().equals(info.activityInfo.packageName))) {
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
}
