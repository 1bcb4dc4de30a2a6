/*
 * Handles JavaScript bridge calls from the browser page. invokeMethod dispatches on the message's
 * function name. It applies status-bar, back-button, history and operation-button changes to the
 * browserView page controller, and passes any other name to the parent bridge. handleUri consumes
 * the "disable_overlay" host and forwards other non-empty hosts to the parent. addPublicMethods
 * and addProtectedMethods add the names handled here to the parent's lists.
 */
package com.ss.android.article.base.feature.app.browser.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.share.ArticleJsBridge;
import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.activity.browser.BrowserPageController;
import com.ss.android.newmedia.jsbridge.JsBridge.JsMessage;
import com.ss.android.newmedia.widget.ActionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JsBridge in BrowserActivity
 */
public final class BrowserJsBridge extends ArticleJsBridge {
    /**
     * The constructor does not set this, so it must be assigned from outside. Every use below
     * checks it for null, so commands that arrive before it is set change nothing on the page,
     * although statusBar still replies with a code.
     */
    public BrowserPageController browserView;

    public BrowserJsBridge(AppData appData, Context context) {
        super(appData, context);
    }

    @Override
    public final boolean invokeMethod(JsMessage jsMessage, JSONObject jsObject) throws Exception {
        // Only statusBar, getStatusBarInfo and the default branch can make this true. backButton,
        // disableHistory and setBrowserOpBtnVisible return false even when they act.
        boolean result = false;
        // A null or empty func is switched as "", which matches no case and goes to the parent;
        // switching on a null String would throw NullPointerException.
        switch (TextUtils.isEmpty(jsMessage.func) ? "" : jsMessage.func) {
            case "statusBar":
                // "white" maps to isDark false and "black" to isDark true. Any other or missing
                // color (optString gives "") leaves the style alone, but a code is still returned.
                String color = jsMessage.params.optString("color");
                if ("white".equals(color)) {
                    applyStatusBarStyle(false);
                } else if ("black".equals(color)) {
                    applyStatusBarStyle(true);
                }
                // code is 1 only when immersive status bars are supported and the device runs API
                // 23 (M) or later; for example, immersive support on API 22 still yields 0.
                jsObject.put("code", StatusBarHelper.isImmersiveSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 1 : 0);
                result = true;
                break;
            case "backButton":
                JSONObject backParams = jsMessage.params;
                // Each of icon, color and position is applied only when non-empty, so a page can
                // change one attribute without resetting the others.
                if (backParams != null && browserView != null) {
                    String icon = backParams.optString("icon");
                    String backColor = backParams.optString("color");
                    String position = backParams.optString("position");
                    if (!AppHelpers.isEmpty(icon)) {
                        browserView.setBackButtonIcon(icon);
                    }
                    if (!AppHelpers.isEmpty(backColor)) {
                        browserView.setBackButtonColor(backColor);
                    }
                    if (!AppHelpers.isEmpty(position)) {
                        browserView.setBackButtonPosition(position);
                    }
                }
                break;
            case "disableHistory":
                if (browserView != null) {
                    browserView.disableHistory();
                }
                break;
            case "getStatusBarInfo":
                // contextRef may hold a cleared reference; without a context no height is computed
                // and result stays false.
                if (contextRef.get() != null) {
                    final JSONObject obj = new JSONObject();
                    obj.put("isEnable", StatusBarHelper.isImmersiveSupported());
                    obj.put("height", StatusBarHelper.computeStatusBarHeight(contextRef.get(), false));
                    // Here the reply's code is an object such as {"isEnable":true,"height":N}, not
                    // the integer code that statusBar returns.
                    jsObject.put("code", obj);
                    result = true;
                }
                break;
            case "setBrowserOpBtnVisible":
                JSONObject opParams = jsMessage.params;
                Activity activity = getActivity();
                if (opParams != null && activity != null && browserView != null) {
                    JSONArray jsonArray = opParams.optJSONArray("data");
                    // An absent or empty data array leaves the current buttons untouched. A
                    // non-empty array whose entries are all hidden or unknown instead sets an
                    // empty list.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<BrowserActivity.OperationButton> visibleIds = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                            if (jsonObject2 != null) {
                                String str = jsonObject2.optString("key");
                                // visible defaults to 1, so an entry without that field shows its
                                // button, and any other value omits it. Example:
                                // [{"key":"share"},{"key":"refresh","visible":0}] yields [SHARE].
                                int visible = jsonObject2.optInt("visible", 1);
                                if (!AppHelpers.isEmpty(str) && visible == 1) {
                                    // Unknown keys are ignored. List order follows the data array,
                                    // and a repeated key adds a repeated entry.
                                    switch (str) {
                                        case "refresh":
                                            visibleIds.add(BrowserActivity.OperationButton.REFRESH);
                                            break;
                                        case "openwithbrowser":
                                            visibleIds.add(BrowserActivity.OperationButton.OPEN_WITH_BROWSER);
                                            break;
                                        case "copylink":
                                            visibleIds.add(BrowserActivity.OperationButton.COPYLINK);
                                            break;
                                        case "share":
                                            visibleIds.add(BrowserActivity.OperationButton.SHARE);
                                            break;
                                    }
                                }
                            }
                        }
                        browserView.setOperationButtons(visibleIds);
                    }
                }
                break;
            default:
                result = super.invokeMethod(jsMessage, jsObject);
                break;
        }
        return result;
    }

    @Override
    public final void handleUri(Uri uri) {
        if (uri != null) {
            // Any exception from reading the host or from the parent's handling is swallowed, so a
            // bad URI simply does nothing.
            try {
                String host = uri.getHost();
                // When AppHelpers.isEmpty(host) is true, the URL is dropped without reaching the
                // parent.
                if (!AppHelpers.isEmpty(host)) {
                    // disable_overlay never reaches the parent, and it has an effect only when the
                    // bridge's context implements ActionListener.
                    if ("disable_overlay".equals(host)) {
                        Context act = null;
                        if (this.contextRef != null) {
                            act = this.contextRef.get();
                        }
                        if (act instanceof ActionListener) {
                            ActionListener actionListener = (ActionListener) act;
                            actionListener.onAction();
                        }
                    } else super.handleUri(uri);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void addPublicMethods(List<String> list) {
        // Keep these names in step with the case labels in invokeMethod.
        super.addPublicMethods(list);
        list.add("setBrowserOpBtnVisible");
        list.add("disableHistory");
        list.add("statusBar");
        list.add("backButton");
    }

    @Override
    public final void addProtectedMethods(List<String> list) {
        // getStatusBarInfo goes to the protected list, whereas the four names above go to the
        // public one.
        super.addProtectedMethods(list);
        list.add("getStatusBarInfo");
    }

    private void applyStatusBarStyle(boolean isDark) {
        if (browserView == null) {
            return;
        }

        browserView.setStatusBarDarkMode(isDark);
    }
}
