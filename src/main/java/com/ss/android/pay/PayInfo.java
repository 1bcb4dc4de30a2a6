/*
 * Parses the server's pay response JSON into a PayInfo. Fields of data.sdk_info fill the SDK order
 * fields, and data.trade_info supplies ttSign and payWay. When both objects exist, parse also
 * builds signedParams, the canonical string that AbstractPayTask verifies against ttSign. Any
 * parse error is swallowed and the partly filled object is returned, so callers cannot assume that
 * any field is set.
 */
package com.ss.android.pay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class PayInfo {
    public String appId;
    public String nonceStr;
    public String orderInfo;
    public String partnerId;
    public String prepayId;
    public int payWay;
    public String sign;
    public String signType;
    public String signedParams;
    public String timestamp;
    public String ttSign;

    public static PayInfo parse(String jsonString) {
        PayInfo payInfo = new PayInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing data, sdk_info or trade_info object leaves the matching fields null;
            // optString returns "" for a missing key inside a present object.
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                JSONObject sdkInfo = data.optJSONObject("sdk_info");
                JSONObject tradeInfo = data.optJSONObject("trade_info");
                if (sdkInfo != null) {
                    payInfo.sign = sdkInfo.optString("sign");
                    sdkInfo.optString("package");
                    payInfo.timestamp = sdkInfo.optString("timestamp");
                    payInfo.partnerId = sdkInfo.optString("partnerid");
                    payInfo.appId = sdkInfo.optString("appid");
                    payInfo.prepayId = sdkInfo.optString("prepayid");
                    payInfo.nonceStr = sdkInfo.optString("noncestr");
                    payInfo.signType = sdkInfo.optString("sign_type");
                    payInfo.orderInfo = sdkInfo.optString("order_info");
                }
                if (tradeInfo != null) {
                    payInfo.ttSign = tradeInfo.optString("tt_sign");
                    tradeInfo.optString("call_back_url");
                    // Defaults to 1 when "way" is absent.
                    payInfo.payWay = tradeInfo.optInt("way", 1);
                    tradeInfo.optString("tt_sign_type");
                }
                if (sdkInfo != null && tradeInfo != null) {
                    // Build the sorted "name=value&..." string that the tt_sign signature covers
                    List<NameValuePair> params = new ArrayList<>();
                    // The removals below apply to this copy, so tradeInfo itself is left
                    // untouched.
                    JSONObject tradeParams = new JSONObject(tradeInfo.toString());
                    params.add(new NameValuePair("sign", payInfo.sign));
                    tradeParams.remove("tt_sign");
                    tradeParams.remove("tt_sign_type");
                    Iterator<String> j2NameItr = tradeParams.keys();
                    while (j2NameItr.hasNext()) {
                        String key = j2NameItr.next();
                        // Every remaining trade_info key is included, lowercased, with its value
                        // read as a string, so numbers appear in their JSON text form.
                        params.add(new NameValuePair(key.toLowerCase(), tradeParams.optString(key, "")));
                    }
                    // Uses ordinal String.compareTo; pairs with equal names keep their insertion
                    // order because Collections.sort is stable.
                    Collections.sort(params, new Comparator() {
                        @Override
                        public final int compare(Object lhs, Object rhs) {
                            return ((NameValuePair) lhs).name.compareTo(((NameValuePair) rhs).name);
                        }
                    });
                    StringBuilder sb = new StringBuilder();
                    boolean first = true;
                    for (NameValuePair paramObj : params) {
                        if (!first) {
                            sb.append("&");
                        }
                        first = false;
                        // Example: sign "abc" with trade_info {"Way":2,"amount":"5","tt_sign":"x"}
                        // gives amount=5&sign=abc&way=2.
                        sb.append(paramObj.name).append("=").append(paramObj.value);
                    }
                    payInfo.signedParams = sb.toString();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return payInfo;
    }
}
