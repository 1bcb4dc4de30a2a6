package com.ss.android.bling.schema.route;

import android.support.v4.util.ArrayMap;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Patterns are compiled once at construction, so an invalid regex fails when the route is added.
 */
public final class RoutePattern {

    public static final class RouteMatch {
        /**
         * 表明当前pattern对访问的url是否匹配 <br/>
         * 若匹配，则截取的参数放于 {@link #params} 中
         */
        public boolean matched;

        /**
         * 当前RoutePattern(只考虑path的部分)匹配时所包含的参数
         * 以正则group取从左到右的截取结果为key(从0开始)　和　value 存储
         */
        public Map<String, String> params = new ArrayMap<>();
    }

    // use java-lang regexes for routing.
    public Pattern pattern;

    /**
     * Throws PatternSyntaxException for an invalid pattern string.
     */
    public RoutePattern(String patternString) {
        this.pattern = Pattern.compile(patternString);
    }
}
