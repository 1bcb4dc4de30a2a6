// Replaces com.bytedance.effectsdk.render.RenderManager (the maker's camera-effect renderer; not
// served by any registry): a plain stand-in. It takes the effect settings and keeps them, but
// renders nothing: processTexture(in, out, ...) answers false, so the camera keeps its own frame.
package com.bytedance.effectsdk.render;

public class RenderManager implements EffectRenderer {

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
    public void setDeviceRotation(float[] rotationVector) {
        this.rotationVector = rotationVector == null ? null : rotationVector.clone();
    }

    @Override
    public void setReshape(String reshapePath, float intensity) {
        this.reshapePath = reshapePath;
        this.reshapeIntensity = intensity;
    }

    // The beauty effect: its resource and the smoothing and whitening strengths.
    public void setBeauty(String beautyPath, float smooth, float white) {
        this.beautyPath = beautyPath;
        this.smooth = smooth;
        this.white = white;
    }

    @Override
    public void setSticker(String stickerPath) {
        this.stickerPath = stickerPath;
    }

    @Override
    public void setFilter(String filterPath, float intensity) {
        this.filterPath = filterPath;
        this.filterIntensity = intensity;
    }

    @Override
    public boolean processTexture(int inTexture, int outTexture, int width, int height, Rotation rotation) {
        return false;
    }

    @Override
    public void release() {
        released = true;
    }
}
