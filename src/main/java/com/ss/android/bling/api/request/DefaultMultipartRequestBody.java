/*
 * Final multipart request body that adds nothing to its abstract base.
 */
package com.ss.android.bling.api.request;

public final class DefaultMultipartRequestBody extends AbsMultipartRequestBody {
}
