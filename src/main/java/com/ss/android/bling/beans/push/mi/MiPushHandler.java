package com.ss.android.bling.beans.push.mi;

/**
 * The Xiaomi push channel's handler (plain stand-in: the push service's SDK is not part of the
 * build, so the channel receives nothing).
 */
public final class MiPushHandler {
}
