/*
 * Handles the cancel button of the save dialog shown on back: it disables the save button, logs
 * the cancel and, with an activity attached, returns accountResult as RESULT_OK under
 * "account_info" before going back.
 */
package com.ss.android.article.base.feature.user.account.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ss.android.article.base.feature.user.account.presenter.AccountEditPresenter;

final class CancelSaveListener implements DialogInterface.OnClickListener {
    private AccountEditFragment fragment;

    CancelSaveListener(AccountEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With the save button disabled, a later call to the fragment's onBackPressed returns
        // false instead of showing this dialog again.
        this.fragment.setLoading(false);
        ((AccountEditPresenter) this.fragment.getPresenter()).sendEvent("pgc_profile_confirm", "cancel");
        if (this.fragment.getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("account_info", this.fragment.accountResult);
            this.fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            this.fragment.getActivity().onBackPressed();
        }
    }
}
