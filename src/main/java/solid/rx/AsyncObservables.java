/*
 * Factories that wrap a Func0 into a cold Observable emitting one value and then completing, plus
 * two schedulers: RxJava's computation pool and a single-threaded, maximum-priority executor.
 * asyncCall runs the callable on whatever thread subscribes. syncCall goes through fromEmitter, so
 * its callable runs on a computation thread. The work repeats for each subscription.
 */
package solid.rx;

import android.support.annotation.NonNull;


import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.Observable;
import rx.Subscriber;

/**
 * 功能： 创建回调的 Rx 实现
 */
public final class AsyncObservables {

    /**
     * There is one worker thread for the whole process, so work scheduled on refreshScheduler runs
     * one task at a time, in submission order.
     */
    private static Executor refreshExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public final Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(r);
            t.setName("EP-Refresh-Worker");
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    });

    /**
     * 将调用采用 {@link Observable} 包装起来，已取消订阅时不再执行。
     */
    public static <T> Observable<T> asyncCall(final rx.functions.Func0<T> callable) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public final void call(Subscriber<? super T> subscriber) {
                // The check happens once, before the call. Unsubscribing while callable.call() is
                // running does not stop the following onNext.
                if (subscriber.isUnsubscribed()) return;
                subscriber.onNext(callable.call());
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 用 {@link Observable#create(Observable.OnSubscribe)} 创建事件流，并在 {@link #computationScheduler()} 上订阅。
     */
    public static <T> Observable<T> fromEmitter(Observable.OnSubscribe<T> discrete) {
        // subscribeOn moves the OnSubscribe to a computation thread. Emissions stay on that thread
        // unless observeOn is added downstream.
        return Observable.create(discrete).subscribeOn(computationScheduler());
    }

    public static <T> Observable<T> syncCall(final rx.functions.Func0<T> callable) {
        return fromEmitter(new Observable.OnSubscribe<T>() {
            @Override
            public final void call(Subscriber<? super T> subscriber) {
                subscriber.onNext(callable.call());
                subscriber.onCompleted();
            }
        });
    }

    public static rx.Scheduler refreshScheduler() {
        // Each call builds a new Scheduler wrapper, but every wrapper feeds the same single
        // executor thread.
        return rx.schedulers.Schedulers.from(refreshExecutor);
    }

    public static rx.Scheduler computationScheduler() {
        return rx.schedulers.Schedulers.computation();
    }

}
