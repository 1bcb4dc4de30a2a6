/*
 * Keeps redrawing view every 10 ms while appConfig.running is true, posting itself again after
 * each invalidate and stopping once the flag clears.
 */
package com.bytedance.article.common.action;

final class AppConfig$1 implements Runnable {
    private AppConfig appConfig;
    AppConfig$1(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public final void run() {
        if (this.appConfig.running) {
            this.appConfig.view.invalidate();
            this.appConfig.view.postDelayed(this, 10);
        }
    }
}
