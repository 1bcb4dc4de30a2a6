/*
 * Builds account endpoint URLs once, at class initialization, from the inherited buildUrl and
 * buildSecureUrl helpers and exposes some as constants.
 */
package com.ss.android.account;

import com.ss.android.common.util.UrlUtils;

public final class AccountUrls extends UrlUtils {

    /**
     * Initialized in declaration order before the static block runs, so it is ready before the
     * other constants.
     */
    public static final String CONTACTS_COLLECT_URL = buildUrl("/user/contacts/collect/");
    public static final String GATEWAY_AUTH_URL;
    public static final String GET_MOBILE_URL;
    public static final String REFRESH_CAPTCHA_URL;
    public static final String SEND_CODE_URL;
    public static final String QUICK_LOGIN_URL;

    static {
        buildUrl("/user/contacts/collect/v2/");
        // Each blank final field here must be assigned exactly once in this block, or compilation
        // fails.
        GATEWAY_AUTH_URL = buildUrl("/user/contacts/gateway_auth/");
        GET_MOBILE_URL = buildUrl("/user/contacts/get_mobile/");
        buildUrl("/2/user/check_name/");
        // The captcha and mobile code paths go through buildSecureUrl and the contacts paths
        // through buildUrl; what each helper adds to the path is decided in UrlUtils.
        REFRESH_CAPTCHA_URL = buildSecureUrl("/user/refresh_captcha/");
        SEND_CODE_URL = buildSecureUrl("/user/mobile/send_code/v2/");
        buildSecureUrl("/user/mobile/register/v2/");
        buildSecureUrl("/user/mobile/login/v2/");
        QUICK_LOGIN_URL = buildSecureUrl("/user/mobile/quick_login/");
        buildSecureUrl("/user/mobile/reset_password/");
        buildSecureUrl("/user/mobile/change_password/");
        buildSecureUrl("/user/mobile/bind_mobile/v2/");
        buildSecureUrl("/user/mobile/unbind_mobile/");
        buildSecureUrl("/user/mobile/change_mobile/");
    }

}
