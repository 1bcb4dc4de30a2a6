package com.ss.android.bling.bling;

public class SubscriptionHolder {
  final rx.subscriptions.b subscriptions = new rx.subscriptions.b();
}
