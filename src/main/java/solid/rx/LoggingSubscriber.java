/*
 * Subscriber that discards every item, ignores completion apart from a verbose-level check, and
 * prints the stack trace of any error. Subscribing with it runs a stream only for its side effects
 * without failing on errors.
 */
package solid.rx;

import rx.Subscriber;
import solid.util.LogUtils;

/**
 * 功能： 打印所有错误，忽略结束消息的 {@link rx.Subscriber} 实现。
 */
public final class LoggingSubscriber<T> extends Subscriber<T> {

    @Override
    public final void onCompleted() {
        if (LogUtils.isEnabled()) LogUtils.logVerbose("Subscriber");
    }

    @Override
    public final void onError(Throwable e) {
        e.printStackTrace();
        if (LogUtils.isEnabled()) {
            new StringBuilder("ignore error: ").append(e.toString());
            LogUtils.logVerbose("Subscriber");
        }
    }

    @Override
    public final void onNext(T t) {
    }
}
