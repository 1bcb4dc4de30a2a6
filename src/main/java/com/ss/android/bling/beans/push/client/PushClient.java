/*
 * Declares an empty final class in the push client package.
 */
package com.ss.android.bling.beans.push.client;

public final class PushClient {
}
