// Replaces the maker's com.bytedance.common.utility.AppConfig (not served by any registry):
// the marker interface an activity of the app implements.
package com.bytedance.common.utility;

public interface AppConfig {
}
