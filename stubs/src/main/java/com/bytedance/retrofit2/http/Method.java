// Replaces the maker's com.bytedance.retrofit2.http.Method (not served by any registry): a parameter
// giving the request's HTTP method ("GET", "POST", ...) as an argument of the call.
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Method {
}
