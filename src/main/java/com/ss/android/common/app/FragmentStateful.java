/*
 * Receives a map of string keys and values that describes how the page was reached.
 */
package com.ss.android.common.app;

import java.util.Map;

/**
 * A page that is told how the user came to it (for its event logs).
 */
public interface FragmentStateful {
    void setEnterContext(Map<String, String> context);
}
