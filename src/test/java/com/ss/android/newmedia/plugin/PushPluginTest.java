/*
 * Checks that NewMediaApplication.onPluginInstallFinished gives LiteProxy the lite plug-in only
 * once both static registries hold an entry under its package name: Plugin.plugins for its config
 * and PluginManager.plugins for the loaded Plugin. The hook is called once with both empty and
 * again after both are filled. The @After method removes both entries and clears the proxy's
 * plug-in, because all three are shared static state that would otherwise leak into later tests in
 * the same JVM.
 */
package com.ss.android.newmedia.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.common.plugin.baseface.BasePlugin;
import com.bytedance.common.plugin.faces.LiteProxy;
import com.bytedance.common.plugin.framework.model.Plugin;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.model.ResourceType;
import com.ss.android.newmedia.NewMediaApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app told that its plug-ins are installed: with the framework holding a loaded plug-in of the
 * push process (here the lite plug-in), the push is set up and the lite plug-in set going (its face
 * holds the plug-in); with none loaded, nothing is.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {
    /**
     * The one key used in both registries and the name LiteProxy.check is asked about.
     */
    private static final String LITE = "com.bytedance.common.plugin.lite";

    /** The lite plug-in's entry object, as its apk would give it. */
    public static final class LiteEntry implements BasePlugin {
    }

    @After
    public void forgetThePlugin() {
        com.bytedance.common.plugin.framework.PluginManager.plugins.remove(LITE);
        Plugin.plugins.remove(LITE);
        // LiteProxy.inst() hands out one shared instance, so a plug-in left set here would make
        // the first assertFalse of a later run fail.
        LiteProxy.inst().setPlugin(null);
    }

    @Test
    public void aLoadedPushPluginIsSetGoingWhenThePluginsAreInstalled() throws Throwable {
        NewMediaApplication app = (NewMediaApplication) RuntimeEnvironment.getApplication();
        app.onPluginInstallFinished();
        // Neither registry knows the name yet, so the first call must leave the proxy empty.
        assertFalse(LiteProxy.inst().check(LITE));

        // The config names LiteProxy as the face and LiteEntry as the entry class, for a WORK
        // process called ":push"; the framework registry entry below must use the same key for the
        // lookup to match.
        Plugin.plugins.put(LITE, new Plugin.PluginConfig(LiteProxy.class.getName(), LiteEntry.class.getName(),
                ResourceType.PLUGIN, ProcessType.WORK, ":push", null, true));
        // These paths are only strings handed to Plugin; nothing is written under the files dir.
        String dir = app.getFilesDir() + "/ss_plugins/" + LITE;
        com.bytedance.common.plugin.framework.PluginManager.plugins.put(LITE,
                new Plugin(LITE, dir + "/apk", dir + "/dex", dir + "/lib", null, null));
        app.onPluginInstallFinished();
        assertTrue(LiteProxy.inst().check(LITE));
    }
}
