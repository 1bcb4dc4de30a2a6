/*
 * Handles the buttons of a dialog that offers to switch to a detected city. The negative button
 * dismisses the location callback. The positive button logs an event, saves the city name into
 * AppData and the app_setting preferences, uploads the location on a named background thread and
 * shows a confirmation toast with an icon.
 */
package com.ss.android.article.base.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.common.utility.concurrent.NamedThread;
import com.ss.android.article.base.R;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.location.LocationCallback;
import com.ss.android.common.location.LocationUploadTask;

final class LocationDialogClickListener implements DialogInterface.OnClickListener {
    private AppData appData;
    private Activity activity;
    private String cityName;
    private LocationCallback callback;

    LocationDialogClickListener(AppData appData, Activity activity, String cityName, LocationCallback callback) {
        super();
        this.appData = appData;
        this.activity = activity;
        this.cityName = cityName;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE; any other button,
        // such as neutral, does nothing.
        switch (which) {
            case -2:
                this.callback.dismiss();
                return;

            case -1:
                EventLogger.logEvent(this.activity, "pop", "locate_change_category_open");
                // An empty city name skips only the save to AppData and preferences. The upload
                // thread and the toast still run with that name.
                if (!AppHelpers.isEmpty(this.cityName)) {
                    this.appData.localCityName = this.cityName;
                    SharedPreferences.Editor editor = this.appData.context
                            .getSharedPreferences("app_setting", 0).edit();
                    editor.putString("local_city_name", this.appData.localCityName);
                    EditorCompat.apply(editor);
                }

                (new NamedThread(new LocationUploadTask(this.callback, this.cityName), "user_loc_uplode", true))
                        .start();

                String toast = this.activity.getString(R.string.location_server_change_switch_toast, this.cityName);
                Drawable icon = this.activity.getResources().getDrawable(R.drawable.doneicon_popup_textpage);
                AppHelpers.showIconToast(this.activity, toast, icon);
                return;

            default:
        }
    }
}
