/*
 * Calls the update API synchronously on the subscribing thread, emits the response's data or null
 * if the call threw or returned nothing, and then completes. Exceptions are printed and swallowed,
 * so subscribers never receive onError.
 */
package com.ss.android.bling.beans.update;

import rx.Observable.OnSubscribe;

import lorriren.model.api.response.NUpdateResponse;
import lorriren.model.util.RetrofitHelper;

import rx.Subscriber;

public final class UpdateFetcher implements OnSubscribe {

    private final UpdateStore store;

    public UpdateFetcher(UpdateStore store) {
        this.store = store;
    }

    @Override
    public void call(Object o) {
        Subscriber subscriber = (Subscriber) o;
        NUpdateResponse updateResponse = null;
        try {
            updateResponse = RetrofitHelper.execute(store.api.update());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A single null value stands for every failure, including a response with no data.
        subscriber.onNext(updateResponse == null ? null : updateResponse.data);
        subscriber.onCompleted();
    }
}
