/*
 * Client-side update info that round-trips through JSON via Jsons, with force read as a flag.
 */
package lorriren.model.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import lorriren.model.util.Jsons;

public class AppUpdateInfo {
    public String title;
    public String desc1;
    public String appLink;
    public int force;

    public AppUpdateInfo(String title, String desc1, String appLink, int force) {
        this.title = title;
        this.desc1 = desc1;
        this.appLink = appLink;
        this.force = force;
    }

    /**
     * Only the value 1 means forced; 0, 2 or any other value returns false.
     */
    public boolean isForce() {
        return force == 1;
    }

    @NonNull
    public String toJson() {
        return Jsons.toJson(this, AppUpdateInfo.class);
    }

    @Nullable
    public static AppUpdateInfo fromJson(@Nullable String json) {
        try {
            // A null input returns null without parsing. Any Throwable from parsing is printed and
            // also becomes null.
            return json == null ? null : Jsons.parse(json, AppUpdateInfo.class);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
