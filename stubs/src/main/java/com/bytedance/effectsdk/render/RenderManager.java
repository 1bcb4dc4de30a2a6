// Replaces com.bytedance.effectsdk.render.RenderManager (the maker's camera-effect renderer; not
// served by any registry): a plain stand-in. It takes the effect settings and keeps them, but
// renders nothing: a(in, out, ...) answers false, so the camera keeps its own frame.
package com.bytedance.effectsdk.render;

public class RenderManager implements a {

    public enum Rotation { CLOCKWISE_ROTATE_0, CLOCKWISE_ROTATE_90, CLOCKWISE_ROTATE_180, CLOCKWISE_ROTATE_270 }

    private float[] rotationVector;
    private String filterPath = "";
    private float filterIntensity;
    private String stickerPath = "";
    private String reshapePath = "";
    private float reshapeIntensity;
    private String beautyPath = "";
    private float smooth;
    private float white;
    private boolean released;

    @Override
    public void a(float[] rotationVector) {
        this.rotationVector = rotationVector == null ? null : rotationVector.clone();
    }

    @Override
    public void a(String filterPath, float intensity) {
        this.filterPath = filterPath;
        this.filterIntensity = intensity;
    }

    // The beauty effect: its resource and the smoothing and whitening strengths.
    public void a(String beautyPath, float smooth, float white) {
        this.beautyPath = beautyPath;
        this.smooth = smooth;
        this.white = white;
    }

    @Override
    public void b(String stickerPath) {
        this.stickerPath = stickerPath;
    }

    @Override
    public void b(String reshapePath, float intensity) {
        this.reshapePath = reshapePath;
        this.reshapeIntensity = intensity;
    }

    @Override
    public boolean a(int inTexture, int outTexture, int width, int height, Rotation rotation) {
        return false;
    }

    @Override
    public void a() {
        released = true;
    }

    @Override
    public void release() {
        released = true;
    }
}
