/*
 * Holds the quad that covers the whole viewport, and turns a rotation in degrees plus two flip
 * flags into the matching texture coordinates.
 */
package com.ss.android.eyeu.camera.glutils;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * The camera renderer's quad: the full-screen triangle strip and the texture coordinates of a
 * camera image turned by its sensor rotation (GPUImage's TextureRotationUtil).
 */
public final class TextureCoords {
    /**
     * Corners in normalized device coordinates, ordered bottom-left, bottom-right, top-left,
     * top-right, so a four-vertex triangle strip fills the viewport.
     */
    public static final float[] vertices = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Same corners as vertices but a separate array, so writing into one leaves the other as it
     * is.
     */
    public static final float[] displayVertices = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    public static float[] forRotation(int rotation, boolean flipHorizontal, boolean flipVertical) {
        return TextureRotationUtil.getRotation(Rotation.fromInt(rotation), flipHorizontal, flipVertical);
    }
}
