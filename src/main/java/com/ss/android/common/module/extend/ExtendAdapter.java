package com.ss.android.common.module.extend;

/**
 * An optional extension of the app (an ad SDK, a statistics SDK, the reading app's installer),
 * present only in the builds that carry its class; the extend manager loads it by class name.
 */
public interface ExtendAdapter {
}
