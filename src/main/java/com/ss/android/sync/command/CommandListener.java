/*
 * Callback interface for server commands, carrying a timestamp, a command name and a JSON payload.
 */
package com.ss.android.sync.command;

import org.json.JSONObject;

/**
 * Gets the commands the server sends to the app.
 */
public interface CommandListener {
    void onCommand(long timestamp, String command, JSONObject json);
}
