/*
 * Confirm-button handler of the logout dialog shown by the settings activity. Without a network it
 * only shows a toast; otherwise it logs the sign-out event and starts a high-priority LogoutTask
 * on the activity's account manager.
 */
package com.ss.android.mine;

import android.content.DialogInterface;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.LogoutTask;
import com.ss.android.common.event.MobClickCombiner;
import com.ss.android.common.util.NetworkUtils;

final class LogoutListener implements DialogInterface.OnClickListener {

    private BaseSettingActivity activity;

    LogoutListener(BaseSettingActivity baseSettingActivity) {
        activity = baseSettingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        BaseSettingActivity baseSettingActivity = this.activity;
        if (!NetworkUtils.isNetworkAvailable(baseSettingActivity)) {
            DimensUtils.displayToast(baseSettingActivity, R.drawable.close_popup_textpage, R.string.ss_error_no_connections);
        } else {
            MobClickCombiner.onEvent(baseSettingActivity, "xiangping", "account_setting_signout");
            AccountManager2 accountManager = baseSettingActivity.accountManager;
            System.currentTimeMillis();
            // The task runs on its own thread named LogoutThread, so the click returns at once.
            new LogoutTask(accountManager, "LogoutThread", IRequest.Priority.HIGH).start();
        }
    }
}
