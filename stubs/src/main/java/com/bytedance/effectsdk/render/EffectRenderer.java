// Replaces the obfuscated com.bytedance.effectsdk.render.a (the maker's camera-effect renderer;
// not served by any registry): what the camera asks of an effect renderer: the device rotation
// vector a(float[]), a filter a(path, intensity), a sticker b(path), a reshape b(path, intensity),
// rendering a frame a(in, out, width, height, rotation), and freeing it (a(), release()).
package com.bytedance.effectsdk.render;

public interface a {
    void a(float[] rotationVector);

    void a(String filterPath, float intensity);

    void b(String stickerPath);

    void b(String reshapePath, float intensity);

    // Renders the effects of the frame in texture inTexture into outTexture; true when it did.
    boolean a(int inTexture, int outTexture, int width, int height, RenderManager.Rotation rotation);

    void a();

    void release();
}
