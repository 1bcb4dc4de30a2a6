/*
 * Base for beans that tie Rx subscriptions to their own lifetime. Each connect overload subscribes
 * at once and records the resulting Subscription in the one eventConnector the bean owns.
 * onDestroy then cancels everything recorded, so subscriptions made through connect stop
 * delivering after it.
 */
package solid.bean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import solid.rx.EventConnector;

/**
 * 功能： 单元基类。
 */
public abstract class BaseBean implements Bean {

    protected final EventConnector eventConnector = new EventConnector();

    @Override
    public void onCreate() {

    }

    public void onDestroy() {
        eventConnector.unsubscribeAll();
    }

    protected final <T> void connect(Observable<T> observable, Action1<? super T> onNext) {
        eventConnector.subscribe(observable, onNext);
    }

    protected final <T> void connect(Observable<T> observable, Action1<? super T> onNext, Action1<Throwable> onError) {
        eventConnector.subscribe(observable, onNext, onError);
    }

    /**
     * This overload adds to the connector's composite directly because EventConnector offers no
     * subscribe taking a Subscriber.
     */
    protected final <T> void connect(Observable<T> observable, Subscriber<T> subscriber) {
        Subscription subscription = observable.subscribe(subscriber);
        eventConnector.subscriptions.add(subscription);
    }
}
