/*
 * Handles the confirm button of the save dialog shown on back: it calls the presenter's
 * saveUserInfo and logs the confirm choice, leaving the screen open.
 */
package com.ss.android.article.base.feature.user.account.view;

import android.content.DialogInterface;

import com.ss.android.article.base.feature.user.account.presenter.AccountEditPresenter;

final class ConfirmSaveListener implements DialogInterface.OnClickListener {
    private AccountEditFragment fragment;

    ConfirmSaveListener(AccountEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((AccountEditPresenter) this.fragment.getPresenter()).saveUserInfo();
        ((AccountEditPresenter) this.fragment.getPresenter()).sendEvent("pgc_profile_confirm", "confirm");
    }
}
