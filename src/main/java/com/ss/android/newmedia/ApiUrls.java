/*
 * Collects endpoint URLs as constants built once when the class initialises, using helpers
 * inherited from UrlUtils. It also exposes two public lists of device model and manufacturer
 * strings.
 */
package com.ss.android.newmedia;

import com.ss.android.common.util.UrlUtils;

public class ApiUrls extends UrlUtils {
    public static final String FAQ_PATH = buildApiUrl("/faq/v2/");

    static {
        buildSecondaryUrl("/2/data/ad_event/");
    }

    public static final String FEEDBACK_REPORT_PATH = buildApiUrl("/feedback/1/report_json/");
    public static final String VIDEO_REPORT_PATH = buildApiUrl("/video_api/report/");
    public static final String FEEDBACK_USER_PATH = buildApiUrl("/feedback/1/report_user/");
    public static final String FEEDBACK_COMMAND_PATH = buildApiUrl("/command/feedback/");
    public static final String FEEDBACK_LIST_PATH = buildApiUrl("/feedback/2/list/");
    public static final String UNINSTALL_QUESTIONNAIRE_PATH = buildApiUrl("/questionnaire/uninstall/");

    public static final String JS_SDK_CONFIG_PATH = buildApiUrl("/client_auth/js_sdk/config/v1/");
    public static final String SETTINGS_PATH = buildApiUrl("/service/settings/v2/");
    public static final String USER_SETTINGS_PATH = buildApiUrl("/service/settings/v2/user/");


    /**
     * These public arrays stay mutable: any caller can overwrite an element, and every reader then
     * sees the change.
     */
    public static final String[] DEVICE_MODELS = new String[]{
            "yidong-HUAWEI-M100-TL00",
            "yidong-HUAWEI-SUR-TL00"
    };

    public static final String[] MANUFACTURERS = new String[]{
            "wo",
            "SAMSUNG",
            "google",
            "91dingzhi"
    };

    static {
        String[] models = new String[] {
                "com/xiaomi",
                "itell",
                "yusun1",
                "Coolpad8297N-W00",
                "Coolpad8713",
                "Coolpad5313S"
        };
    }
}
