/*
 * Checks feed response bodies against a signature sent with them, and uploads gzip-compressed
 * response samples through AppLog. init must run first: it stores the feed endpoint's path. Until
 * then isFeedUrl returns false and verifySign skips its comparison. verifySign builds a local
 * MD5-based signature of the body and decodes the received one with AppHelpers.decodeFeedSign. It
 * records both, the decode time and a JSON check on the RequestInfo, then compares the two
 * signatures. verifyCodeContent applies the same decode-and-compare to a code/content pair inside
 * a JSON object.
 */
package com.ss.android.article.base.app;

import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.FileTextUtils;
import com.bytedance.ttnet.config.TtNetStatus;
import com.bytedance.ttnet.model.RequestInfo;
import com.bytedance.ttnet.utils.NetHookUtils;
import com.ss.android.common.applog.AppLog;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedSignUtils {

    private static String feedPath = null;

    public static void init() {
        try {
            // Only the path part is kept, so matching ignores the host. A parse failure leaves
            // feedPath null, which turns off both URL checks.
            feedPath = URI.create("http://api.example/api/news/feed/v46/").getPath();
        } catch (Throwable e) {
        }

        NetHookUtils.setHandler(new NetHookUtils.DefaultHandler());
    }

    public static boolean isFeedUrl(String url) {
        // indexOf > 0 needs the path to appear after at least one leading character, so a url that
        // is exactly the path returns false.
        return !AppHelpers.isEmpty(feedPath) && !AppHelpers.isEmpty(url) && url.indexOf(feedPath) > 0;
    }

    public static boolean verifySign(String url, String sign0, String content, RequestInfo info) {
        // Starts as valid, so non-feed URLs, disabled checking or an unexpected local hash all
        // pass. Only an empty url or content fails outright.
        boolean isValid = true;
        if (!AppHelpers.isEmpty(url) && !AppHelpers.isEmpty(content)) {
            if (TtNetStatus.isSignCheckEnabled() && !AppHelpers.isEmpty(feedPath) && url.indexOf(feedPath) > 0) {
                String magic = "SIGN_SALT";
                // The local signature is the MD5 hex of the constant prefix joined to the MD5 hex
                // of the body.
                String sign1 = FileTextUtils.md5Hex(magic + FileTextUtils.md5Hex(content));
                if (!TextUtils.isEmpty(sign1) && sign1.length() == 32) {
                    String sign2 = "";
                    // ts and tc bracket only the decode step, so decodeDuration measures decoding
                    // alone.
                    long ts = System.currentTimeMillis();

                    if (!TextUtils.isEmpty(sign0)) {
                        try {
                            // A decode failure, or an empty sign0, leaves sign2 empty, so the
                            // comparison below returns false.
                            sign2 = AppHelpers.decodeFeedSign(sign0);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    long tc = System.currentTimeMillis();

                    // These fields are written only when the comparison actually runs. Otherwise
                    // info is never touched.
                    info.ssSign = sign2;
                    info.localSign = sign1;
                    info.bodyIsJson = isJsonString(content);
                    info.decodeDuration = tc - ts;
                    isValid = sign1.equals(sign2);
                }
            }
        } else {
            isValid = false;
        }

        return isValid;
    }

    public static boolean verifyCodeContent(JSONObject jsonObject) {
        boolean isValidate = false;
        if (jsonObject != null) {
            String code = jsonObject.optString("code");
            String content = jsonObject.optString("content");
            String codeString = FileTextUtils.md5Hex(content);
            String aesData = "";
            try {
                aesData = AppHelpers.decodeFeedSign(code);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Valid only when the decoded code equals the MD5 hex of content. A missing key yields
            // an empty string from optString, and a decode failure leaves aesData empty.
            isValidate = (null != codeString && codeString.equals(aesData));
        }

        return isValidate;
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array; anything else returns
     * false.
     */
    private static boolean isJsonString(String content) {
        try {
            new JSONObject(content);
        } catch (JSONException jsonE1) {
            try {
                new JSONArray(content);
            } catch (JSONException jsonE2) {
                return false;
            }
        }
        return true;
    }

    // 上报一份响应内容样本
    public static void reportSignSample(String url, String content, JSONObject resHeaders, JSONArray hijackCellIndexes) {
        if (!AppHelpers.isEmpty(content)) {

            try {
                byte[] data = content.getBytes();
                int data_len = data.length;
                // Used both as the initial buffer size and as the cap on how many compressed bytes
                // are encoded.
                int capacity = 32 * 1024; // 上传大小限制为不超过32KB

                JSONObject obj = new JSONObject();
                obj.put("uri", url);
                // Timestamp is in whole seconds, not milliseconds.
                obj.put("timestamp", System.currentTimeMillis() / 1000);
                if (null != hijackCellIndexes && hijackCellIndexes.length() > 0) {
                    obj.put("hijack_cell_indexes", hijackCellIndexes);
                }
                if (null != resHeaders) {
                    obj.put("res_headers", resHeaders);
                }

                ByteArrayOutputStream bos = new ByteArrayOutputStream(capacity);
                GZIPOutputStream gos = new GZIPOutputStream(bos);
                try {
                    gos.write(data, 0, data_len);
                } catch (Throwable e) {
                    // 压缩失败时不上报
                    return;
                } finally {
                    // Closing writes the gzip trailer into bos, so it must happen before
                    // toByteArray. It also runs when the write failed and the method returns
                    // early.
                    gos.close();
                }
                data = bos.toByteArray();
                data_len = data.length;

                // The length passed is capped at capacity. For example, 40000 compressed bytes are
                // cut to the first 32768.
                obj.put("response", FileTextUtils.encodeToString(data, data_len > capacity ? capacity : data_len));

                AppLog.logEvent("ss_sign_sample", obj.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
