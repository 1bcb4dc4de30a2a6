/*
 * A chain of stores that keeps the device identifiers, all of which must agree. Each lookup goes
 * down the chain from the first link: every link passes on the given value if it is non-empty,
 * otherwise its own stored value. The last link falls back to the candidate when nothing was
 * found. On the way back up, every link stores the final value if it differs from what it held, so
 * all links end with the same value. Subclasses only supply plain get and put of strings and
 * string arrays by key.
 */
package com.ss.android.deviceregister.cache;

import android.text.TextUtils;

/**
 * One link of the chain of places that keep the device identifiers (preferences, memory, files on
 * external storage). A lookup takes the value already known, else the one this link keeps, else
 * asks the next link, else the candidate; the result is then kept here as well, so every link of
 * the chain ends up with the same value.
 */
public abstract class ParamCache {

    /**
     * The following store in the chain; null marks the last link, which is where the candidate is
     * applied.
     */
    public ParamCache next;

    protected abstract void cacheString(String key, String value);

    protected abstract String getCachedString(String key);

    protected abstract String[] getCachedStringArray(String key);

    protected abstract void cacheStringArray(String key, String[] value);

    /**
     * Trace with links A, B and C, value null, A holding "a", B and C empty and candidate "c": A
     * passes "a" on, B passes "a", C keeps "a" and stores it, B stores it, and A already holds it,
     * so it writes nothing.
     */
    private String resolveString(String key, String value, String candidate) {
        String cached = getCachedString(key);
        // A non-empty value given by the caller or by an earlier link outranks this link's stored
        // one.
        String result = !TextUtils.isEmpty(value) ? value : cached;
        if (next != null) {
            result = next.resolveString(key, result, candidate);
        } else if (TextUtils.isEmpty(result)) {
            result = candidate;
        }
        // Empty results are never stored, and a link that already holds the result is not written
        // again.
        if (!TextUtils.isEmpty(result) && !result.equals(cached)) {
            cacheString(key, result);
        }
        return result;
    }

    private String[] resolveStringArray(String key, String[] value, String[] candidate) {
        String[] cached = getCachedStringArray(key);
        // The same lookup as resolveString, with null or zero-length arrays treated as empty.
        String[] result = value != null && value.length > 0 ? value : cached;
        if (next != null) {
            result = next.resolveStringArray(key, result, candidate);
        } else if (result == null || result.length == 0) {
            result = candidate;
        }
        // Arrays.equals compares the elements, so an equal array with different identity is not
        // stored again.
        if (result != null && result.length > 0 && !java.util.Arrays.equals(result, cached)) {
            cacheStringArray(key, result);
        }
        return result;
    }

    public String resolveOpenUdid(String value, String candidate) {
        return resolveString("openudid", value, candidate);
    }

    public String resolveClientUdid(String value, String candidate) {
        return resolveString("clientudid", value, candidate);
    }

    public String resolveSerialNumber(String value, String candidate) {
        return resolveString("serial_number", value, candidate);
    }

    public String resolveMacAddress(String value, String candidate) {
        return resolveString("mac_address", value, candidate);
    }

    public String resolveDeviceId(String value, String candidate) {
        return resolveString("device_id", value, candidate);
    }

    public String[] resolveAccountNames(String[] value, String[] candidate) {
        return resolveStringArray("account_names", value, candidate);
    }
}
