/*
 * Unlike PlayerNotifier, these callbacks carry no handle; the engine's values are passed on as
 * they come.
 */
package com.ss.ttm.player;

/** The client of a player: it is told of the engine's events, play logs and a crash of the service. */
public interface TTPlayerClient {

    void onPlayerNotify(int what, int arg1, int arg2, String notifyStr);

    void onPlayLogInfo(int logLevel, int errcode, String log);

    void onCrashedInfo(String info);
}
