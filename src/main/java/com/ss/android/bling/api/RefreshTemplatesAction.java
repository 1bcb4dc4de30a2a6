/*
 * Fetches the template list synchronously and stores it in the app model, serving as the
 * OnSubscribe source for BlingDataRefresher.refreshTemplates. It runs on whichever thread
 * subscribes, which there is a computation thread.
 */
package com.ss.android.bling.api;

import rx.Observable.OnSubscribe;
import com.ss.android.bling.api.response.NTemplateResponse;

import lorriren.model.AppModel;
import lorriren.model.util.RetrofitHelper;
import lorriren.presentation.BeanManager;

/**
 * a function of refresh templates
 *
 */
final class RefreshTemplatesAction implements
        OnSubscribe {
    /**
     * One shared instance with no fields; call looks up its beans each time, so a single instance
     * serves every subscription.
     */
    private static final RefreshTemplatesAction INSTANCE = new
            RefreshTemplatesAction();

    private RefreshTemplatesAction() {

    }

    public static OnSubscribe getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object ob) {
        rx.Subscriber subscriber = (rx.Subscriber) ob;

        ApiService api = (ApiService) BeanManager.getInstance()
                .getBean("api");
        AppModel appModel = (AppModel) BeanManager.getInstance()
                .getBean("app_model");
        try {
            NTemplateResponse response = RetrofitHelper
                    .execute
                            (api.getTemplates());
            // The response is stored before onNext, so subscribers see it only once it is saved;
            // any failure, including the save, goes to onError instead.
            appModel.setCustomProperty(AppModel.Property.Templates, response,
                    new NTemplateResponse.TemplateStringer());
            subscriber.onNext(response);
            subscriber.onCompleted();
        } catch (Throwable t) {
            subscriber.onError(t);
        }
    }
}
