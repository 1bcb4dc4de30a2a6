/*
 * Owns one CompositeSubscription that groups Rx subscriptions so they can all be unsubscribed
 * together.
 */
package com.ss.android.bling.bling;

public class SubscriptionHolder {
  final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
}
