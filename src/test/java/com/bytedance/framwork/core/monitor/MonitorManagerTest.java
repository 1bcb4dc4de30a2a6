package com.bytedance.framwork.core.monitor;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorManagerTest {

    @Test
    public void reportsGoToTheConfiguredHostWithTheHeaderFields() throws Exception {
        MonitorUtils.DefaultConfig config = new MonitorUtils.DefaultConfig();
        config.reportHost = "http://127.0.0.1:8080";
        MonitorUtils.initMonitor(RuntimeEnvironment.getApplication(), new JSONObject().put("aid", 35), config);
        MonitorManager manager = MonitorManager.getInstance();
        assertEquals("http://127.0.0.1:8080/collect/?aid=35",
                manager.buildRequestUrl("http://lag-report.example/collect/"));
        assertEquals("http://127.0.0.1:8080/collect/?aid=7",
                manager.buildRequestUrl("http://lag-report.example/collect/?aid=7"));
    }
}
