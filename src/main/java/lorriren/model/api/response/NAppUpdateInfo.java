/*
 * Update info as delivered by the server, converted field for field into the AppUpdateInfo model.
 */
package lorriren.model.api.response;

import android.support.annotation.NonNull;

import lorriren.model.data.AppUpdateInfo;

public class NAppUpdateInfo {
    public String title;
    public String desc1;
    public String appLink;
    public int force;

    @NonNull
    public AppUpdateInfo toAppUpdateInfo() {
        // Always builds a new object, so the result is never null.
        return new AppUpdateInfo(title, desc1, appLink, force);
    }
}
