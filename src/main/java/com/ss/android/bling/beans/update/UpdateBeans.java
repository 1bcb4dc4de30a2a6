/*
 * Fetches the app model bean and the update store bean from BeanManager when the object is
 * created, so both must already be registered.
 */
package com.ss.android.bling.beans.update;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

public final class UpdateBeans {

    public final AppModel appModel = (AppModel) BeanManager.getInstance().getBean("app_model");

    final UpdateStore updateStore =
            (UpdateStore) BeanManager.getInstance().getBean("update_model");

}
