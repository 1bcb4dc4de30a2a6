package com.ss.android.abtest;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ss.android.common.AppInfoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * The A/B groups of this install, from the layers and client keys it stored: the group names the
 * experiment of each layer that has one and has not ended; the client names the label of each
 * client key's stored value.
 */
@RunWith(RobolectricTestRunner.class)
public class AbTestManagerTest {

    private static JSONObject layer(String name, String experiment, long endTimeStamp) throws Exception {
        return new JSONObject().put("name", name).put("experiment", experiment).put("randomNum", 500)
                .put("endTimeStamp", endTimeStamp);
    }

    @Test
    public void groupAndClientComeFromTheStoredLayersAndKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONArray layers = new JSONArray()
                .put(layer("feed_layer", "feed_big_image", -1))
                .put(layer("empty_layer", "__no_experiment", -1))
                .put(layer("old_layer", "old_experiment", System.currentTimeMillis() - 1000))
                .put(layer("video_layer", "video_autoplay", System.currentTimeMillis() + 100000));
        JSONObject clientKeys = new JSONObject()
                .put("feed_style", new JSONObject().put("big", "feed_big_image").put("small", "feed_small_image"));
        context.getSharedPreferences("app_setting", 0).edit()
                .putString("ab_traffic_map", layers.toString())
                .putString("ab_client_keys", clientKeys.toString())
                .putString("feed_style", "big")
                .commit();
        AppInfoProvider host = (AppInfoProvider) Proxy.newProxyInstance(AppInfoProvider.class.getClassLoader(),
                new Class<?>[]{AppInfoProvider.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContext":
                            return context;
                        case "getVersionCode":
                            return 7;
                        default:
                            return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        AbTestManager.setAppVersion(7);

        AbTestManager manager = AbTestManager.getInstance(host);

        assertEquals("feed_big_image,video_autoplay", manager.getAbGroup());
        assertEquals("feed_big_image", manager.getAbClient());
    }
}
