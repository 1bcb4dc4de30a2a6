/*
 * Holds one beauty setting: a resource path kept in name, plus smoothing and whitening strengths
 * as floats.
 */
package com.ss.android.eyeu.camera.effect;

public final class BeautyConfig {
    public String name;
    public float smoothness;
    public float whitening;

    public BeautyConfig(String name, float smoothness, float whitening) {
        this.name = name;
        this.smoothness = smoothness;
        this.whitening = whitening;
    }
}
