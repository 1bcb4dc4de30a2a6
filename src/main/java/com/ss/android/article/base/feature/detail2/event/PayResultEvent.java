/*
 * Carries one immutable int payment result to the event's receivers.
 */
package com.ss.android.article.base.feature.detail2.event;

/** Posted with the result of a payment a page started. */
public class PayResultEvent {
    public final int result;

    public PayResultEvent(int result) {
        this.result = result;
    }
}
