/*
 * A package-private holder with one mutable field, so only code in this package reads or writes
 * it.
 */
package com.ss.android.article.share.config;

/**
 * The app id a share target is registered with.
 */
final class AppIdConfig {
    String appId;
}
