// Replaces the obfuscated com.bytedance.effectsdk.render.a (the maker's camera-effect renderer;
// not served by any registry): what the camera asks of an effect renderer: the device rotation
// vector setDeviceRotation(float[]), a reshape setReshape(path, intensity), a sticker
// setSticker(path), a filter setFilter(path, intensity), rendering a frame
// processTexture(in, out, width, height, rotation), and freeing it (release()).
package com.bytedance.effectsdk.render;

public interface EffectRenderer {
    void setDeviceRotation(float[] rotationVector);

    void setReshape(String reshapePath, float intensity);

    void setSticker(String stickerPath);

    void setFilter(String filterPath, float intensity);

    // Renders the effects of the frame in texture inTexture into outTexture; true when it did.
    boolean processTexture(int inTexture, int outTexture, int width, int height, RenderManager.Rotation rotation);

    void release();
}
