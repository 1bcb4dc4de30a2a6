/*
 * Declares an empty final class in the push server package.
 */
package com.ss.android.bling.beans.push.server;

public final class PushServer {
}
