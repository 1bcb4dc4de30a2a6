/*
 * Answers whether a host belongs to an allowed domain and whether a scheme is allowed. A host
 * matches either the built-in list, created lazily on first use, or else the domain list from app
 * settings, by equality or as a subdomain. Allowed schemes are copied from app settings into a
 * static list on the first call and reused afterwards.
 */
package com.ss.android.article.base.feature.app.config;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.common.util.LazyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class SafeDomainChecker {

    private static final LazyValue<List<String>> safeDomains = new LazyValue() {
        @Override
        public final Object create() {
            return Arrays.asList("first.example", "second.example", "third.example", "fourth.example", "fifth.example", "sixth.example", "seventh.example", "eighth.example", "ninth.example");
        }
    };
    /**
     * Null until the first isAllowedScheme call; filled once and not refreshed, so later changes
     * to settings are not seen.
     */
    private static List<String> allowedSchemes;

    public static boolean isSafeDomain(String host) {
        boolean empty = AppHelpers.isEmpty(host);
        if (empty) {
            return false;
        }
        List<String> builtInDomains = safeDomains.get();
        if (!SafeDomainChecker.matchesDomain(host, builtInDomains)) {
            // Settings are consulted only when the built-in list has no match.
            boolean matched = matchesDomain(host, AppData.getInstance3().getAppSettings().getSafeDomainList());
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    // true when host equals one of the domains or is a subdomain of it
    private static boolean matchesDomain(String host, List<String> domains) {
        if (!AppHelpers.isEmpty(host) && !AppHelpers.isEmpty((Collection) domains)) {
            Iterator<String> iterator = domains.iterator();
            while (iterator.hasNext()) {
                String domain = iterator.next();
                // For example, host "a.b.example" matches domain "b.example" by suffix, while
                // "xb.example" does not, because the dot is required.
                if (!AppHelpers.isEmpty(host) && !AppHelpers.isEmpty(domain)
                        && (host.equals(domain) || host.endsWith("." + domain))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAllowedScheme(String str) {
        if (allowedSchemes == null) {
            allowedSchemes = new ArrayList<>();
            try {
                JSONArray schemes = AppData.getInstance3().getAppSettings().getAllowedSchemeArray();
                for (int i = 0; i < schemes.length(); i++) {
                    allowedSchemes.add(schemes.getString(i));
                }
            } catch (JSONException e) {
                // The list was already assigned, so later calls do not retry and use whatever
                // entries were added before the failure.
                return false;
            }
        }
        // Exact, case-sensitive comparison against the copied entries.
        return allowedSchemes.contains(str);
    }
}
