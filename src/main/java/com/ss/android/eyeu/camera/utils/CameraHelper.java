/*
 * Loads sticker items on a new named thread for each call. The sticker provider's ShareInfo
 * entries are read from disk and wrapped as StickerItem objects. The list is then sent to the
 * camera fragment's handler as a Message with what 102 and the list as obj. It therefore arrives
 * on that handler's thread, and nothing is sent when the fragment has no handler.
 */
package com.ss.android.eyeu.camera.utils;

import android.content.Context;
import android.os.Message;

import com.ss.android.eyeu.camera.CameraFragment;
import com.ss.android.eyeu.camera.effect.StickerItem;
import com.ss.android.eyeu.common.data.DataManager;
import com.ss.android.eyeu.common.data.provider.StickerDataProvider;
import com.ss.baselibrary.retrofitMode.mode.ShareInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the camera its stickers: the sticker provider's items, read off the main thread, handed to
 * the camera page as message 102 of its handler.
 */
public final class CameraHelper {
    private static CameraHelper instance;

    /**
     * Synchronized, so concurrent first calls still make just one instance.
     */
    public static synchronized CameraHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /**
     * Each call starts its own thread, so two calls read the disk twice and post two messages in
     * whichever order they finish; the listener is used on that thread and must not be null.
     */
    public void fetchStickers(final StickerFetchListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<StickerItem> stickers = new ArrayList<>();
                List<ShareInfo> items = DataManager.getInstance().getProvider(StickerDataProvider.class)
                        .getItems(StickerDataProvider.CATEGORY_STICKER);
                for (ShareInfo info : items) {
                    stickers.add(new StickerItem(info));
                }
                listener.onStickersFetched(stickers);
            }
        }, "camera-stickers").start();
    }

    public static final class StickerFetchListener {
        private final CameraFragment fragment;

        public StickerFetchListener(CameraFragment fragment) {
            this.fragment = fragment;
        }

        void onStickersFetched(List<StickerItem> stickers) {
            // A null handler drops the list silently, so the fragment gets no message.
            if (CameraFragment.getHandler(fragment) != null) {
                Message message = Message.obtain(CameraFragment.getHandler(fragment), 102, stickers);
                message.sendToTarget();
            }
        }
    }
}
