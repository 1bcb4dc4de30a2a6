/*
 * Checks that DeviceIdManager keeps a device id read from preferences in its other storages.
 * Preferences that lack the id get it back from those storages. A new id given by preferences
 * replaces the old one for every later call. The manager is a per-process instance, so the order
 * of calls matters: "empty" answers 1001 only because "with_id" was read first.
 */
package com.ss.android.deviceregister;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.deviceregister.ids.DeviceIdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdManagerTest {

    @Test
    public void deviceIdIsKeptInTheChainAndRestoredForEmptyPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceIdManager manager = DeviceIdManager.getInstance(context);

        SharedPreferences withId = context.getSharedPreferences("with_id", 0);
        // commit writes at once, so the manager's next read sees the id.
        withId.edit().putString("device_id", "1001").commit();
        assertEquals("1001", manager.getDeviceId(withId));

        // preferences that lost the id get it back from the storages behind them
        SharedPreferences empty = context.getSharedPreferences("empty", 0);
        assertEquals("1001", manager.getDeviceId(empty));

        // a new id given by the preferences replaces the old one everywhere
        withId.edit().putString("device_id", "2002").commit();
        // Reading "with_id" again with a new value makes 2002 the kept id.
        assertEquals("2002", manager.getDeviceId(withId));
        assertEquals("2002", manager.getDeviceId(empty));
    }
}
