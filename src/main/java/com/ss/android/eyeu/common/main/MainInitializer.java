/*
 * Builds an AppPrefs and launches it through AppLauncher. It then prepares the camera's base
 * folder, and copies the built-in effects only when that folder was set up.
 */
package com.ss.android.eyeu.common.main;

import com.ss.android.common.app.BaseApplication;
import com.ss.android.eyeu.camera.utils.FileUtils2;
import com.ss.android.eyeu.common.appdata.AppLauncher;

/**
 * The main process's last start-up step, run by the Application after its own set-up: the camera
 * part's app data (AppPrefs, the shared SettingsAppData the camera screens read) is made and set
 * through its launcher; the camera's files get their folder (FileUtils2's paths are null until then)
 * and the built-in effects are put into it.
 */
public class MainInitializer {
    public void init() {
        new AppLauncher() {
            @Override
            public AppPrefs getTarget() {
                // Each launch makes a fresh AppPrefs bound to the current BaseApplication.
                return new AppPrefs(BaseApplication.getInstance());
            }
        }.launch();
        BaseApplication app = BaseApplication.getInstance();
        // initBaseDir must come first, since the copy writes into the folder it sets; a false
        // result skips the copy.
        if (FileUtils2.initBaseDir(app)) {
            FileUtils2.copyBuiltinAssets(app);
        }
    }
}
