// Replaces the maker's com.bytedance.common.utility.AppConfig (not served by any registry):
// the interface of an activity of the app that shows its own toasts (an icon and a text, for a
// time and at a gravity).
package com.bytedance.common.utility;

public interface AppConfig {

    void showCustomLongToast(int iconId, String text);

    void showCustomToast(int iconId, String text, int time, int gravity);
}
