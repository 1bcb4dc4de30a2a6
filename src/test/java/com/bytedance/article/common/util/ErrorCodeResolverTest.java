/*
 * Checks under Robolectric how ErrorCodeResolver maps a failed request to an error code and a code
 * to a string resource, and how it classifies URL strings.
 */
package com.bytedance.article.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.article.base.R;

import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodeResolverTest {

    @Test
    public void failedRequestsGetTheirErrorCodeAndMessage() {
        Context context = RuntimeEnvironment.getApplication();
        // While a network is active, a timeout gives 14, a 503 gives 19 and a 500 gives 16, so the
        // HTTP status picks the code.
        assertEquals(14, ErrorCodeResolver.resolve(context, new SocketTimeoutException()));
        assertEquals(19, ErrorCodeResolver.resolve(context, new HttpResponseException(503, "busy")));
        assertEquals(16, ErrorCodeResolver.resolve(context, new HttpResponseException(500, "error")));
        assertEquals(R.string.ss_error_service_unavailable, ErrorCodeResolver.getErrorStringRes(19));
        assertEquals(R.string.ss_error_unknown, ErrorCodeResolver.resolve(18));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same timeout gives 12, so having no network decides the code
        // over the exception's type.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(12, ErrorCodeResolver.resolve(context, new SocketTimeoutException()));
        assertEquals(R.string.ss_error_no_connections, ErrorCodeResolver.getErrorMessageRes(12));
    }

    @Test
    public void onlyWebUrlsCountAsValid() {
        // The scheme match ignores case, so HTTPS in capitals passes.
        assertTrue(ErrorCodeResolver.isHttpUrl("HTTPS://example.com/a"));
        // A custom scheme is not a valid URL, and null is rejected without throwing.
        assertFalse(ErrorCodeResolver.isValidUrl("sslocal://detail?id=1"));
        assertFalse(ErrorCodeResolver.isValidUrl(null));
        assertTrue(ErrorCodeResolver.isUrlError("javascript:void(0)"));
        // isAbsoluteUrl accepts any scheme, a custom one included, and rejects a relative path.
        assertTrue(ErrorCodeResolver.isAbsoluteUrl("sslocal://detail"));
        assertFalse(ErrorCodeResolver.isAbsoluteUrl("next/page.html"));
    }
}
