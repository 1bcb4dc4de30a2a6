// Replaces the maker's com.bytedance.retrofit2.http.Body (not served by any registry): marks
// the request body (an OkHttp RequestBody, a typed output, or an object sent as JSON).
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Body {
}
