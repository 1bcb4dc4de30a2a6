/*
 * Confirms the large-image dialog by resetting the shared click counter, then setting it to 50,
 * above every count DetailWebClient shows the dialog for.
 */
package com.ss.android.article.base.feature.detail2.article.webclient;

import android.content.DialogInterface;

final class LargeImageDialogListener implements DialogInterface.OnClickListener {
    private DetailWebClient host;

    LargeImageDialogListener(DetailWebClient host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        host.app.resetLargeImageButtonClicked();
        host.app.setLargeImageButtonClicked(50);
    }
}
