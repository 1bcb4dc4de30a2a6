package solid.rx;

import com.ss.android.article.base.feature.feed.activity.DislikeRelativeLayout;

import rx.b_2;
import rx.g;

/**
 * 功能： 统一管理 Rx Subscription 的订阅和解除。
 */
public final class EventConnector {

    /**
     * Every subscribe overload registers here, and unsubscribeAll acts on the whole field at once.
     */
    public rx.subscriptions.b subscriptions = new rx.subscriptions.b();

    public EventConnector() {
    }

    /**
     * The subscription is also returned, so a caller can keep a handle to this one stream.
     */
    public final <T> g subscribe(b_2<T> observable, rx.a.a<? super T> onNext) {
        g subscription = observable.a(onNext);
        subscriptions.a(subscription);
        return subscription;
    }

    public final <T> g subscribe(b_2<T> observable, rx.a.a<? super T> onNext, rx.a.a<Throwable> onError) {
        g subscription = observable.a(onNext, onError);
        subscriptions.a(subscription);
        return subscription;
    }

    public final <T> g subscribe(b_2<T> observable, rx.a.a<? super T> onNext, rx.a.a<Throwable> onError, DislikeRelativeLayout.Action0 onComplete) {
        g subscription = b_2.a(new rx.internal.util.b(onNext, onError, onComplete), observable);
        subscriptions.a(subscription);
        return subscription;
    }

    /**
     * BaseBean.onDestroy calls this.
     */
    public final void unsubscribeAll() {
        subscriptions.a();
    }

}
