package com.bytedance.common.plugin.interfaces.pushmanager.setting;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ss.android.article.base.app.AppData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings the app's processes share: the server's plug-in check address (the app's settings
 * answer) goes through the provider into its file and is read back by any process's reader.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMultiProcessSharedProviderTest {
    @Test
    public void theServersPluginAddressIsSharedWithTheOtherProcesses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppData.getInstance().applySettings(
                new JSONObject("{\"lite_plugin_check_url\":\"http://127.0.0.1/plugin/check/\"}"));

        PushMultiProcessSharedProvider.MultiProcessShared reader = PushMultiProcessSharedProvider.getMultiprocessShared(app);
        assertEquals("http://127.0.0.1/plugin/check/", reader.getString("lite_plugin_check_url", ""));
        assertEquals("http://127.0.0.1/plugin/check/", app.getSharedPreferences("push_multi_process_config",
                Context.MODE_PRIVATE).getString("lite_plugin_check_url", ""));
        // a key never set reads as the caller's default; a cleared file forgets what it held
        assertEquals(7, reader.getInt("no_such_key", 7));
        reader.edit().clear();
        assertEquals("", reader.getString("lite_plugin_check_url", ""));
    }
}
