package solid.bean;

import rx.b_2;
import rx.f;
import rx.g;
import solid.rx.EventConnector;

/**
 * 功能： 单元基类。
 */
public abstract class BaseBean implements Bean {

    /**
     * Every connect overload registers here, so onDestroy can release them all at once.
     */
    protected final EventConnector eventConnector = new EventConnector();

    @Override
    public void onCreate() {

    }

    /**
     * A subclass overriding this must call super, or unsubscribeAll is skipped.
     */
    public void onDestroy() {
        eventConnector.unsubscribeAll();
    }

    protected final <T> void connect(b_2<T> observable, rx.a.a<? super T> onNext) {
        eventConnector.subscribe(observable, onNext);
    }

    protected final <T> void connect(b_2<T> observable, rx.a.a<? super T> onNext, rx.a.a<Throwable> onError) {
        eventConnector.subscribe(observable, onNext, onError);
    }

    protected final <T> void connect(b_2<T> observable, f<T> subscriber) {
        // The result goes into the same subscriptions field that unsubscribeAll uses, not through
        // EventConnector.subscribe.
        g subscription = b_2.a(subscriber, observable);
        eventConnector.subscriptions.a(subscription);
    }
}
