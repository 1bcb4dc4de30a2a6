/*
 * Draws a list of stickers onto a new ARGB_8888 bitmap. If no sticker is a board, the canvas takes
 * the source size and the source is drawn first. With a board, the canvas uses the requested size
 * and starts blank. Each sticker is drawn by a drawer chosen from its type, using the bitmaps that
 * prepare loads and release recycles, so prepare must run before transform. A null or empty list
 * returns the input bitmap itself.
 */
package com.ss.android.bling.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.ss.android.bling.editor.sticker.StickerRenderer;

import lorriren.model.data.Sticker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StickerTransformation extends FilterTransformation implements ResourceLifecycle {
    private List<Sticker> stickers;
    private StickerRenderer renderer;
    private Context context;
    private Map<String, Bitmap> stickerBitmaps;

    public StickerTransformation(Context context, @NonNull List<Sticker> stickers) {
        super(context);
        this.stickers = stickers;
        this.renderer = new StickerRenderer(context);
        this.context = context;
    }

    @Override
    protected final String getKey() {
        // The list's hashCode is read only when the key bytes are first built, so later changes to
        // the list leave the key as it was.
        return "sticker("
                + (stickers == null ? "null" : stickers.hashCode())
                + ")";
    }

    @Override
    protected final int getVersion() {
        return 1;
    }

    @Override
    protected final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        long timeMs = System.currentTimeMillis();

        Bitmap bitmap;
        StickerRenderer renderer = this.renderer;
        List<Sticker> stickers = this.stickers;
        Map<String, Bitmap> stickerBitmaps = this.stickerBitmaps;

        if (stickers != null && stickers.size() != 0) {
            boolean hasBoard = false;
            if (!MiscHelpers.isEmpty(stickers)) {
                for (Sticker sticker : stickers) {
                    if (sticker.isBoard()) {
                        hasBoard = true;
                        break;
                    }
                }
            }
            // without a board the output keeps the source size and draws the source first
            if (!hasBoard) {
                outWidth = toTransform.getWidth();
                outHeight = toTransform.getHeight();
            }

            bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (!hasBoard) {
                canvas.drawBitmap(toTransform, 0, 0, null);
            }

            StickerRenderer.StickerDrawer loadedStickerRenderer = new StickerRenderer.DownloadedStickerRenderer();
            Map<String, StickerRenderer.StickerDrawer> rendererMaps = new HashMap<>();
            rendererMaps.put("board", new StickerRenderer.FullStickerRenderer());
            rendererMaps.put("sticker", loadedStickerRenderer);
            rendererMaps.put("original", new StickerRenderer.CropStickerRenderer(renderer.context));

            for (Sticker sticker : stickers) {
                // An empty type uses the downloaded-sticker drawer, as does any type other than
                // "board", "sticker" and "original". For example, a type "text" would be drawn as
                // a downloaded sticker.
                StickerRenderer.StickerDrawer drawer = TextUtils.isEmpty(sticker.getType())
                        ? loadedStickerRenderer
                        : rendererMaps.get(sticker.getType());
                if (drawer == null) {
                    drawer = loadedStickerRenderer;
                }
                // Drawers receive the final width and height, which equal the source size when
                // there is no board.
                drawer.draw(canvas, outWidth, outHeight, toTransform, sticker, stickerBitmaps);
            }
        } else {
            bitmap = toTransform;
        }

        new StringBuilder("sticker transform = ")
                .append(System.currentTimeMillis() - timeMs);
        return bitmap;
    }

    @Override
    public final void prepare() {
        // Loads the bitmaps that transform hands to each drawer; until this runs, the drawers
        // receive null.
        stickerBitmaps = StickerRenderer.loadStickerBitmaps(context, stickers);
    }

    @Override
    public final void release() {
        // Recycles each loaded bitmap, then clears and drops the map. A second call does nothing,
        // and a transform after it passes null to the drawers.
        if (stickerBitmaps != null) {
            Set<String> keys = stickerBitmaps.keySet();
            for (String key : keys) {
                Bitmap bitmap = stickerBitmaps.get(key);
                MiscHelpers.recycle(bitmap);
            }
            stickerBitmaps.clear();
            stickerBitmaps = null;
        }
    }
}
