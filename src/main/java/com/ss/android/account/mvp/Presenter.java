/*
 * Lifecycle contract a fragment drives: attach, init with arguments and saved state, start,
 * activity results, and detach.
 */
package com.ss.android.account.mvp;

import android.content.Intent;
import android.os.Bundle;

public interface Presenter<V extends MvpView> {
    void attachView(V view);

    void detachView();

    void init(Bundle arguments, Bundle savedInstanceState);

    void onStart();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
