/*
 * Each call returns the update info currently held by the UpdateStore, which is null if none has
 * been set.
 */
package com.ss.android.bling.beans.update;

import rx.functions.Func0;

public final class UpdateInfoSupplier implements Func0 {

    private UpdateBeans beans;

    public UpdateInfoSupplier(UpdateBeans beans) {
        this.beans = beans;
    }
    @Override
    public Object call() {
        return beans.updateStore.getUpdateInfo();
    }
}
