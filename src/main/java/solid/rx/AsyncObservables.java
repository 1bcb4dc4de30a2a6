package solid.rx;

import android.support.annotation.NonNull;

import com.bumptech.glide.b.h;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.b_2;
import rx.f;

/**
 * 功能： 创建回调的 Rx 实现
 */
public final class AsyncObservables {

    /**
     * There is one worker thread, so tasks given to this executor run one at a time, in submission
     * order, at maximum priority.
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
     * 将调用采用 {@link b_2} 包装起来，已取消订阅时不再执行。
     */
    public static <T> b_2<T> asyncCall(final rx.a.d<T> callable) {
        return b_2.a(new h<T>() {
            @Override
            public final void call_2(Object o) {
                f subscriber = (f) o;
                // This is checked only once, before the call. An unsubscribe during
                // callable.call() still gets onNext invoked.
                if (subscriber.isUnsubscribed()) return;
                // Exactly one value is emitted, then completion. Exceptions from callable.call()
                // are not caught here.
                subscriber.onNext(callable.call());
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 用 {@link b_2#a(h)} 创建事件流，并在 {@link #computationScheduler()} 上订阅。
     */
    public static <T> b_2<T> fromEmitter(h<T> discrete) {
        return b_2.a(discrete).b(computationScheduler());
    }

    public static <T> b_2<T> syncCall(final rx.a.d<T> callable) {
        return fromEmitter(new h<T>() {
            @Override
            public final void call_2(Object o) {
                f subscriber = (f) o;
                // Unlike asyncCall, no isUnsubscribed check comes before the call.
                subscriber.onNext(callable.call());
                subscriber.onCompleted();
            }
        });
    }

    public static rx.e refreshScheduler() {
        return rx.d.a.a(refreshExecutor);
    }

    public static rx.e computationScheduler() {
        return rx.d.a.b();
    }

}
