/*
 * Subscribes observables and keeps each resulting Subscription in one public
 * CompositeSubscription, so an owner can cancel them all at once with unsubscribeAll. Every
 * overload also returns its Subscription so a caller can cancel a single one early.
 */
package solid.rx;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.internal.util.ActionSubscriber;

/**
 * 功能： 统一管理 Rx Subscription 的订阅和解除。
 */
public final class EventConnector {

    /**
     * Public so that code holding a Subscription made elsewhere, such as BaseBean, can register it
     * here.
     */
    public rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public EventConnector() {
    }

    public final <T> Subscription subscribe(Observable<T> observable, Action1<? super T> onNext) {
        // With no onError handler, RxJava reports a stream error as
        // OnErrorNotImplementedException.
        Subscription subscription = observable.subscribe(onNext);
        subscriptions.add(subscription);
        return subscription;
    }

    public final <T> Subscription subscribe(Observable<T> observable, Action1<? super T> onNext, Action1<Throwable> onError) {
        Subscription subscription = observable.subscribe(onNext, onError);
        subscriptions.add(subscription);
        return subscription;
    }

    public final <T> Subscription subscribe(Observable<T> observable, Action1<? super T> onNext, Action1<Throwable> onError, Action0 onComplete) {
        Subscription subscription = observable.subscribe(new ActionSubscriber<T>(onNext, onError, onComplete));
        subscriptions.add(subscription);
        return subscription;
    }

    public final void unsubscribeAll() {
        // clear() unsubscribes everything held but, unlike unsubscribe(), leaves the composite
        // usable, so later subscribe calls still register and can be cleared again.
        subscriptions.clear();
    }

}
