/*
 * Bound service that lets another process start a WeChat payment and receive its result over
 * Messengers. A client sends message 0 with its own replyTo and a Bundle holding prepayid, request
 * and taskintent. The service records replyTo under the prepay id, creates a task through
 * PayManager with a ReplyCallback and starts it. When the task reports, ReplyCallback posts
 * message 1 to the service's own Messenger, and that case forwards the Bundle to the recorded
 * client; the client's message 2 then drops both map entries. The service stops itself whenever it
 * finds no client waiting for a result.
 */
package com.ss.android.pay;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

public abstract class PayService extends Service implements WeakHandler.MessageCallback {
    /**
     * Keyed by prepay id and kept until the client acknowledges with message 2.
     */
    private Map<String, ReplyCallback> callbacks = new HashMap();
    /**
     * Clients awaiting a result, keyed by prepay id; while this map is non-empty, the service does
     * not stop itself on unbind, on malformed messages or on errors.
     */
    private Map<String, Messenger> replyMessengers = new HashMap();
    Messenger messenger = null;

    public abstract IWXAPI getWxApi();

    @Override
    public void onCreate() {
        new StringBuilder("onCreate ").append(this);
        // Client messages and ReplyCallback's own messages both reach handleMsg through this
        // handler, so they are processed one at a time on its looper.
        this.messenger = new Messenger(new WeakHandler(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        new StringBuilder("onBind ").append(this);
        return this.messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        new StringBuilder("onUnBind ").append(this);
        // Stops only if no client is still waiting; otherwise the service keeps running until a
        // later message finds the map empty.
        if (this.replyMessengers.isEmpty()) {
            stopSelf();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void handleMsg(Message msg) {
        try {
            new StringBuilder("handleMsg msg.what = ").append(msg.what);
            // 0: payment request from a client, 1: payment result, 2: client has received the result
            switch (msg.what) {
                case 0:
                    if (msg.replyTo != null) {
                        Messenger replyTo = msg.replyTo;
                        // msg.obj must be a Bundle; a missing or different object throws and lands
                        // in the outer catch.
                        Bundle bundle = (Bundle) msg.obj;
                        String prepayId = bundle.getString("prepayid");
                        String request = bundle.getString("request");
                        if (request != null) {
                            request = AppHelpers.f(request);
                        }
                        String redirectIntent = bundle.getString("taskintent");
                        // A request missing either the prepay id or the request is ignored, and
                        // the service stops only if no other client is waiting.
                        if (!TextUtils.isEmpty(prepayId) && !TextUtils.isEmpty(request)) {
                            new StringBuilder("prePayId = ").append(prepayId).append(" send_request request = ").append(request);
                            // A second request with the same prepay id replaces the earlier
                            // client's messenger.
                            this.replyMessengers.put(prepayId, replyTo);
                            if (!TextUtils.isEmpty(prepayId) && replyTo != null && !TextUtils.isEmpty(request)) {
                                IWXAPI wxApi = getWxApi();
                                ReplyCallback replyCallback = null;
                                try {
                                    replyCallback = new ReplyCallback(prepayId);
                                    this.callbacks.put(prepayId, replyCallback);
                                    PayTask task = PayManager.getInstance().createTask(null, wxApi, request, replyCallback);
                                    if (task instanceof WxPayTask) {
                                        WxPayTask wxPayTask = (WxPayTask) task;
                                        // Tells WXPayEntryActivity to launch redirectIntent after
                                        // the result is reported.
                                        wxPayTask.redirectEnabled = true;
                                        wxPayTask.redirectIntent = redirectIntent;
                                    }
                                    if (task != null) {
                                        task.start2();
                                    }
                                } catch (WXNotInstalledException e) {
                                    DimensUtils.showToast(this, R.drawable.close_popup_textpage, R.string.toast_weixin_not_install);
                                    if (replyCallback != null) {
                                        // Every failure path reports -2 with extra "-1" through
                                        // the same ReplyCallback, so the client still gets a
                                        // message 1 for its prepay id.
                                        replyCallback.onResult(-2, String.valueOf("-1"));
                                    }
                                } catch (UnsupportedPayException e) {
                                    e.printStackTrace();
                                    if (replyCallback != null) {
                                        replyCallback.onResult(-2, String.valueOf("-1"));
                                    }
                                } catch (PayException e2) {
                                    // A toast is shown only for a positive resource id.
                                    if (e2.getErrResId() > 0) {
                                        DimensUtils.showToast(this, R.drawable.close_popup_textpage, e2.getErrResId());
                                    }
                                    if (replyCallback != null) {
                                        replyCallback.onResult(-2, String.valueOf("-1"));
                                    }
                                } catch (Exception e3) {
                                    if (replyCallback != null) {
                                        replyCallback.onResult(-2, String.valueOf("-1"));
                                    }
                                }
                            }
                            break;
                        } else if (this.replyMessengers.isEmpty()) {
                            stopSelf();
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 1:
                    Bundle bundle2 = (Bundle) msg.obj;
                    String prepayId2 = bundle2.getString("prepayid");
                    String result = bundle2.getString("result");
                    if (TextUtils.isEmpty(prepayId2)) {
                        if (this.replyMessengers.isEmpty()) {
                            stopSelf();
                            return;
                        }
                        return;
                    }
                    new StringBuilder("prePayId = ").append(prepayId2).append(" notify result = ").append(result);
                    // The Bundle, holding the prepay id and result, is forwarded unchanged; the
                    // entry is not removed here, and a result for an unknown id is dropped.
                    Messenger messenger = this.replyMessengers.get(prepayId2);
                    if (messenger != null) {
                        Message reply = Message.obtain((Handler) null, 1);
                        reply.obj = bundle2;
                        // A RemoteException from a dead client falls through to the outer catch.
                        messenger.send(reply);
                        return;
                    }
                    return;
                case 2:
                    String prepayId3 = ((Bundle) msg.obj).getString("prepayid");
                    if (TextUtils.isEmpty(prepayId3)) {
                        if (this.replyMessengers.isEmpty()) {
                            stopSelf();
                            return;
                        }
                        return;
                    }
                    new StringBuilder("prePayId = ").append(prepayId3).append(" notify received");
                    // Removing both entries on acknowledgement is what later lets unbind or a
                    // malformed message stop the service.
                    if (this.replyMessengers.containsKey(prepayId3)) {
                        this.replyMessengers.remove(prepayId3);
                    }
                    if (this.callbacks.containsKey(prepayId3)) {
                        this.callbacks.remove(prepayId3);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Throwable e) {
            // Reached on any failure, such as a non-Bundle obj or a dead client; the service stops
            // only if no client is waiting.
            if (this.replyMessengers.isEmpty()) {
                stopSelf();
            }
        }
    }

    /**
     * Feeds a task's result back into the service's own message loop as message 1, keyed by the
     * prepay id.
     */
    final class ReplyCallback implements PayCallback {
        private String prepayId;
        private PayService service = PayService.this;

        public ReplyCallback(String prepayId) {
            this.prepayId = prepayId;
        }

        @Override
        public final void onResult(int errCode, String extra) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("prepayid", this.prepayId);
                bundle.putString("result", extra);
                Message message = Message.obtain((Handler) null, 1);
                message.obj = bundle;
                this.service.messenger.send(message);
            } catch (Throwable e) {
            }
        }
    }
}
