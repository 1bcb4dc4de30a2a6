/*
 * Handler callback that keeps StickerPreloadService's preload counters; a Handler delivers
 * messages one at a time on its looper thread, so busyCount and preloadedCount change without
 * locks. Increment and decrement messages bracket foreground bitmap loads, and preloading resumes
 * when the busy count falls back to zero.
 */
package com.ss.android.bling.download;

import android.os.Handler;
import android.os.Message;

final class PreloadMessageHandler implements Handler.Callback {
    private final StickerPreloadService object;

    @Override public final boolean handleMessage(Message message) {
        boolean handled = true;
        StickerPreloadService service = this.object;
        switch (message.what) {
            case StickerPreloadService.MSG_INC_BUSY_COUNT:
                service.busyCount++;
                break;
            case StickerPreloadService.MSG_DEC_BUSY_COUNT:
                if (--service.busyCount == 0) {
                    service.preloadNext();
                }
                break;
            case StickerPreloadService.MSG_PRELOAD:
                service.preloadNext();
                break;
            case StickerPreloadService.MSG_DOWNLOAD_DONE:
                // Stop preloading once the download limit is reached
                if (++service.preloadedCount >= 100) {
                    // The count rises after every preload download attempt, failed or not, so
                    // after the 100th the queue is emptied and preloadNext finds nothing.
                    service.pendingUrls.clear();
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private PreloadMessageHandler(StickerPreloadService service) {
        this.object = service;
    }

    public static Handler.Callback create(StickerPreloadService service) {
        return new PreloadMessageHandler(service);
    }
}
