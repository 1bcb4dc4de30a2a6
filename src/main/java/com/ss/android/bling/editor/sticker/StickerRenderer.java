/*
 * Draws stickers onto a canvas, where each sticker gives its position and size as fractions of the
 * canvas plus a rotation angle. loadStickerBitmaps fetches sticker images in parallel into a map.
 * Each StickerDrawer reads either that map, by sticker URL, or a thumbnail bitmap. FrameRenderer
 * centre-crops the thumbnail into the sticker's box, CropStickerRenderer can crop around a
 * detected face instead, and the other two drawers place a downloaded bitmap.
 */
package com.ss.android.bling.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.ss.android.common.util.MiscHelpers;

import com.ss.android.bling.download.StickerPreloadService;
import com.ss.android.bling.editor.util.FaceDetector;

import lorriren.model.data.Sticker;
import lorriren.presentation.BeanManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public final class StickerRenderer {
    public Context context;

    public StickerRenderer(Context context) {
        this.context = context;
    }

    @NonNull
    public static Map<String, Bitmap> loadStickerBitmaps(Context context, List<Sticker> stickers) {
        if (!MiscHelpers.supportsGlEs2(context)) {
            return Collections.emptyMap();
        }
        Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
        StickerPreloadService downloadService = (StickerPreloadService) BeanManager.getInstance().getBean("download_kit");
        List<Future<Pair<String, Bitmap>>> futures = new ArrayList<>();
        for (Sticker sticker : stickers) {
            // Self-drawn stickers and stickers without a URL need no downloaded bitmap.
            if (sticker.isDrawSelf() || TextUtils.isEmpty(sticker.url)) { continue; }
            futures.add(downloadService.executor.submit(downloadService.new LoadBitmapCallable(sticker.url)));
        }
        for (Future<Pair<String, Bitmap>> future : futures) {
            try {
                Pair<String, Bitmap> pair = future.get();
                bitmaps.put(pair.first, pair.second);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return bitmaps;
    }

    /**
     * Uses the thumbnail as the sticker image, centre-cropped to the sticker's pixel size, rotated
     * about the box centre, and moved so the unrotated box's top-left corner lands at the
     * sticker's position.
     */
    static class FrameRenderer implements StickerDrawer {
        private Matrix matrix = null;

        @Override
        public void draw(Canvas canvas, int canvasW, int canvasH, Bitmap thumbBitmap, Sticker sticker, Map<String, Bitmap> bitmaps) {
            if (thumbBitmap == null || thumbBitmap.isRecycled()) {
                return;
            }
            int stickerW = (int) (canvasW * sticker.w);
            int stickerH = (int) (canvasH * sticker.h);
            if (matrix == null) {
                matrix = new Matrix();
            } else {
                matrix.reset();
            }

            // The angle is negated before rotating, so a positive sticker angle turns
            // counter-clockwise on screen, and the pivot uses integer halves of the size.
            float angle = (float) -sticker.angle;
            matrix.postRotate(angle, stickerW / 2, stickerH / 2);
            // Adding 0.5 before the cast rounds non-negative values to the nearest int: canvasW
            // 1000 and x 0.2506 give 251.1, stored as 251.
            int x = (int) (canvasW * sticker.x + 0.5);
            int y = (int) (canvasH * sticker.y + 0.5);
            matrix.postTranslate(x, y);
            RectF dstRect = new RectF(0, 0, stickerW, stickerH);

            Bitmap target = Bitmap.createBitmap((int) dstRect.width(),
                    (int) dstRect.height(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(target);
            Matrix fitMatrix = new Matrix();
            float viewWidth = dstRect.width();
            float viewHeight = dstRect.height();
            // The larger ratio makes the thumbnail cover the box, and the translate centres the
            // overflow: a 200x100 thumbnail in a 100x100 box gets scale 1 and shift -50, keeping
            // its middle 100 columns.
            float scale = Math.max(viewWidth / thumbBitmap.getWidth(),
                    viewHeight / thumbBitmap.getHeight());
            fitMatrix.setScale(scale, scale);
            fitMatrix.postTranslate((viewWidth - thumbBitmap.getWidth() * scale) / 2,
                    (viewHeight - thumbBitmap.getHeight() * scale) / 2);
            c.drawBitmap(thumbBitmap, fitMatrix, null);
            canvas.drawBitmap(target, matrix, null);
        }
    }

    /**
     * For mode 3 stickers the thumbnail is cropped around the first detected face, while other
     * modes, and images with no face found, fall back to FrameRenderer.draw.
     */
    public static final class CropStickerRenderer extends FrameRenderer {
        private Matrix matrix2 = null;
        private Context mContext;

        public CropStickerRenderer(Context context) {
            mContext = context;
        }

        /**
         * FaceDetector.detectFaces fills this buffer, and its first four entries are read as the
         * first face's left, top, width and height; it is cleared before each detection.
         */
        private float[] points = new float[10 * 4];
        private float[] scratch = new float[5 * 4 * 68];

        @Override
        public void draw(Canvas canvas, int canvasW, int canvasH, Bitmap thumbBitmap, Sticker sticker, Map<String, Bitmap> bitmaps) {
            if (thumbBitmap == null || thumbBitmap.isRecycled()) {
                return;
            }
            int stickerW = (int) (canvasW * sticker.w);
            int stickerH = (int) (canvasH * sticker.h);
            if (sticker.getMode() != 3) {
                super.draw(canvas, canvasW, canvasH, thumbBitmap, sticker, bitmaps);
                return;
            }
            final float[] pts = points;
            for (int i = 0; i < pts.length; i++) {
                pts[i] = 0;
            }
            int faceNum = FaceDetector.detectFaces(mContext, thumbBitmap, pts, scratch);
            if (faceNum <= 0) {
                super.draw(canvas, canvasW, canvasH, thumbBitmap, sticker, bitmaps);
                return;
            }

            if (matrix2 == null) {
                matrix2 = new Matrix();
            } else {
                matrix2.reset();
            }

            float angle = (float) -sticker.angle;
            matrix2.postRotate(angle, stickerW / 2, stickerH / 2);
            int x = (int) (canvasW * sticker.x + 0.5);
            int y = (int) (canvasH * sticker.y + 0.5);
            matrix2.postTranslate(x, y);

            RectF dstRect = new RectF(0, 0, stickerW, stickerH);

/**
 * 脸部定位算法
 */
            float ratio = 1.1f;
            final float faceX = pts[0] + pts[2] / 2;
            final float faceY = pts[1] + pts[3] / 2;
            float faceArea = pts[3] * pts[2];
            float bitmapW = thumbBitmap.getWidth();
            float bitmapH = thumbBitmap.getHeight();
            float processArea = thumbBitmap.getWidth() * thumbBitmap.getHeight();
            float dstArea = dstRect.width() * dstRect.height();
            float offsetX;
            float offsetY;
            float scale;
            Matrix matrix = new Matrix();
            // The face-aware crop needs the thumbnail to be larger than the box in area and in
            // both dimensions; otherwise the else branch centre-crops.
            if (processArea > dstArea
                    && bitmapW > dstRect.width()
                    && bitmapH > dstRect.height()) {
                scale = 1;
                // Each step grows the shrink factor by 1.1 until the face covers at most half the
                // box area or the shrunk image is no larger than the box. Example: a 1000x1000
                // thumbnail, a 400x400 box and a 500x500 face stop after six steps at about 1.77,
                // with face area about 79,658, under the 80,000 limit.
                while (faceArea > dstArea / 2
                        && processArea > dstArea) {
                    scale *= ratio;
                    processArea /= ratio * ratio;
                    faceArea = pts[2] * pts[3] / (scale * scale);
                }
                // Inverting gives the scale actually applied, about 0.564 in the example, so the
                // image becomes about 564 pixels wide.
                scale = 1 / scale;
                matrix.postScale(scale, scale);
                float[] result = new float[2];
                float[] faceXY = new float[]{faceX, faceY};
                RectF thumbBitmapRect = new RectF(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
                matrix.mapRect(thumbBitmapRect);
                matrix.mapPoints(result, faceXY);
                // The window is centred on the scaled face and clamped at zero, then pulled back
                // if it would pass the right or bottom edge. In the example the centre 500 maps to
                // about 282, which gives an offset of about 82 that fits, since 482 is under 564.
                offsetX = Math.max(result[0] - dstRect.width() / 2, 0);
                offsetY = Math.max(result[1] - dstRect.height() / 2, 0);
                if (offsetX + dstRect.width() < thumbBitmapRect.width()) {
// ok
                } else {
                    offsetX = Math.min(offsetX + dstRect.width(), thumbBitmapRect.width()) - dstRect.width();
                }

                if (offsetY + dstRect.height() < thumbBitmapRect.height()) {

                } else {
                    offsetY = Math.min(offsetY + dstRect.height(), thumbBitmapRect.height()) - dstRect.height();
                }
            } else {
                scale = Math.max(dstRect.width() / thumbBitmap.getWidth(),
                        dstRect.height() / thumbBitmap.getHeight());
                offsetX = ((thumbBitmap.getWidth() * scale) - dstRect.width()) / 2;
                offsetY = ((thumbBitmap.getHeight() * scale) - dstRect.height()) / 2;
            }

            Bitmap target = Bitmap.createBitmap((int) dstRect.width(),
                    (int) dstRect.height(),
                    Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(target);
            // Reset so that the face branch's scale is not applied twice.
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate(-offsetX, -offsetY);
            c.drawBitmap(thumbBitmap, matrix, null);

            canvas.drawBitmap(target, matrix2, null);
        }
    }

    /**
     * Stretches the sticker's downloaded bitmap over the whole canvas, ignoring position, size,
     * angle and thumbnail, and draws nothing when the URL has no live bitmap.
     */
    public static final class FullStickerRenderer implements StickerDrawer {
        @Override
        public void draw(Canvas canvas, int canvasW, int canvasH, Bitmap thumbBitmap, Sticker sticker, Map<String, Bitmap> bitmaps) {
            Bitmap stickerBitmap = bitmaps.get(sticker.url);
            if (stickerBitmap == null || stickerBitmap.isRecycled()) {
                return;
            }
            Rect dstRect = new Rect(0, 0, canvasW, canvasH);
            Rect sourceRect = new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
            canvas.drawBitmap(stickerBitmap, sourceRect, dstRect, null);
        }
    }

    /**
     * Scales the downloaded bitmap to the sticker's pixel size and rotates it, so that the
     * top-left corner of the rotated bounding box sits at the sticker's position; a missing or
     * recycled bitmap draws nothing.
     */
    public static final class DownloadedStickerRenderer implements StickerDrawer {
        private Matrix matrix = null;

        @Override
        public void draw(Canvas canvas, int canvasW, int canvasH, Bitmap thumbBitmap, Sticker sticker, Map<String, Bitmap> bitmaps) {
            Bitmap stickerBitmap = bitmaps.get(sticker.url);
            if (stickerBitmap == null || stickerBitmap.isRecycled()) {
                return;
            }
            int stickerW = (int) (canvasW * sticker.w);
            int stickerH = (int) (canvasH * sticker.h);
            if (matrix == null) {
                matrix = new Matrix();
            } else {
                matrix.reset();
            }
            int bmpWid = stickerBitmap.getWidth();
            int bmpHig = stickerBitmap.getHeight();
            float scaleX = (float) stickerW / bmpWid;
            float scaleY = (float) stickerH / bmpHig;
            float angle = (float) -sticker.angle;

            matrix.setScale(scaleX, scaleY);
            matrix.postRotate(angle);
            RectF srcRect = new RectF(0, 0, bmpWid, bmpHig);
            RectF dstRect = new RectF();

            matrix.mapRect(dstRect, srcRect);
            int x = (int) (canvasW * sticker.x + 0.5);
            int y = (int) (canvasH * sticker.y + 0.5);
            matrix.setTranslate(-dstRect.left, -dstRect.top);
            matrix.postTranslate(x, y);

            matrix.mapRect(dstRect);
            // dx and dy move the source centre to the placed box centre, truncated to ints.
            // Example: a 100x50 bitmap drawn at 200x100, angle 0 and position (10, 20) gives box
            // centre (110, 70) and source centre (50, 25), so dx is 60 and dy is 45.
            int dx = (int) (dstRect.centerX() - srcRect.centerX());
            int dy = (int) (dstRect.centerY() - srcRect.centerY());

            // Scaling and rotating about the source centre keeps that centre fixed before the
            // shift, so in the example corner (0, 0) goes to (-50, -25) and then to (10, 20).
            matrix.setScale(scaleX, scaleY, srcRect.centerX(), srcRect.centerY());
            matrix.postRotate(angle, srcRect.centerX(), srcRect.centerY());
            matrix.postTranslate(dx, dy);
            canvas.drawBitmap(stickerBitmap, matrix, null);
        }
    }

    /**
     * Sizes are canvas pixels, and each drawer here reads either the thumbnail or the bitmaps map,
     * looked up by sticker URL.
     */
    public interface StickerDrawer {
        void draw(Canvas canvas, int canvasW, int canvasH, Bitmap thumbnail,
                  Sticker sticker, Map<String, Bitmap> bitmaps);
    }
}
