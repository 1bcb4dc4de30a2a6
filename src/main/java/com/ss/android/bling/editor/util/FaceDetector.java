/*
 * Finds faces with the platform android.media.FaceDetector and writes each one as a square box
 * (left, top, width, height) into the caller's array, four floats a face. detect only forwards to
 * detectFaces, and the landmarks array is never written here.
 */
package com.ss.android.bling.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * Finds the faces in a photo for the beauty filter and the face stickers: each face as its box
 * (left, top, width, height) in the first array, four values a face. The face landmarks (the
 * second array) come from a native alignment engine that this build does not have: a plain
 * stand-in leaves them zero, so the beauty filter runs without a face mesh.
 */
public final class FaceDetector {

    private static final int MAX_FACES = 10;

    private FaceDetector() {
    }

    /** Nothing to load: the detection needs no model. */
    public static void initialize(Context context) {
    }

    /** The number of faces found; their boxes go into faceParams. */
    public static int detect(Context context, Bitmap bitmap, float[] faceParams, float[] landmarks) {
        return detectFaces(context, bitmap, faceParams, landmarks);
    }

    public static int detectFaces(Context context, Bitmap bitmap, float[] faceParams, float[] landmarks) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        // The platform detector wants an even width and RGB_565 pixels.
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return 0;
        }
        Bitmap rgb = Bitmap.createBitmap(bitmap, 0, 0, width, height).copy(Bitmap.Config.RGB_565, false);
        // The caller's array bounds the count: twelve floats allow three faces, never more than
        // ten, and fewer than four floats allow none.
        int maxFaces = Math.min(MAX_FACES, faceParams.length / 4);
        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[maxFaces];
        int count;
        try {
            count = new android.media.FaceDetector(width, height, maxFaces).findFaces(rgb, faces);
        } catch (Throwable noDetector) {
            // Without the platform's native detector no face is found.
            count = 0;
        } finally {
            // The RGB_565 copy is freed even when detection threw.
            rgb.recycle();
        }
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            faces[i].getMidPoint(mid);
            // A face is about two eye distances wide and high around the point between the eyes.
            float size = faces[i].eyesDistance() * 2;
            // Example: midpoint (200, 150) and eye distance 40 give size 80 and the box (160, 110,
            // 80, 80). Only the first count*4 floats are written; the rest keep their old values.
            faceParams[i * 4] = mid.x - size / 2;
            faceParams[i * 4 + 1] = mid.y - size / 2;
            faceParams[i * 4 + 2] = size;
            faceParams[i * 4 + 3] = size;
        }
        return count;
    }
}
