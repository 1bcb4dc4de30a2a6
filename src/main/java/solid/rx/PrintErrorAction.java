package solid.rx;

/**
 * 功能：当 Rx 事件流出现异常时的处理。 仅将异常打印出来。
 */
public final class PrintErrorAction implements rx.functions.Action1 {

    /**
     * rx.functions.Action1 is used raw, so the argument arrives as Object and a non-Throwable fails the cast.
     */
    @Override
    public final void call(Object throwable) {
        ((Throwable) throwable).printStackTrace();
    }
}
