/*
 * Subscriber base that leaves onNext to subclasses, ignores completion and prints the stack trace
 * of any error instead of rethrowing it.
 */
package solid.rx;

import rx.Subscriber;
import solid.util.LogUtils;

/**
 * 功能： 仅打印所有错误的 {@link f} 实现。
 */
public abstract class LogSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        new StringBuilder("ignore error: ").append(e.toString());
        LogUtils.logWarn("Subscriber");
    }
}
