/*
 * Supplies the subscribe step that fetches one template's result for the uploaded media with a
 * blocking API call, on whatever thread subscribes. It times the call into the presenter's elapsed
 * field, which BlingActivity reads when a preview loads. It uses the md5 that ParseTemplateAction
 * stores, so it only works after the upload has been parsed.
 */
package com.ss.android.bling.bling;

import com.ss.android.bling.api.ApiService;
import com.ss.android.bling.api.response.NMediaTemplateResponse;

import lorriren.model.util.RetrofitHelper;
import lorriren.presentation.BeanManager;

final class FetchTemplateAction implements rx.Observable.OnSubscribe {
    private final MediaBlingTask presenter;
    private final String templateId;

    @Override
    public final void call(Object result) {
        MediaBlingTask mediaBlingTask = this.presenter;
        String templateId = this.templateId;
        rx.Subscriber type = (rx.Subscriber) result;

        // elapsed first holds the start timestamp and is replaced by the duration after the call;
        // for example 1000 and then 1250 give 250 ms.
        mediaBlingTask.elapsed = System.currentTimeMillis();

        ApiService apiService = (ApiService) BeanManager.getInstance().getBean("api");
        NMediaTemplateResponse response = RetrofitHelper.execute(apiService.getTemplate
                (mediaBlingTask.md5, templateId));

        mediaBlingTask.elapsed = System.currentTimeMillis() - mediaBlingTask.elapsed;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("api = ").append(mediaBlingTask.elapsed);

        // Emits exactly one response and then completes.
        type.onNext(response);
        type.onCompleted();
    }

    FetchTemplateAction(MediaBlingTask mediaBlingTask, String param) {
        this.presenter = mediaBlingTask;
        this.templateId = param;
    }
}
