/*
 * Pairs a reshape resource path, kept in name, with one strength value.
 */
package com.ss.android.eyeu.camera.effect;

public final class ReshapeConfig {
    public String name;
    public float strength;

    public ReshapeConfig(String name, float strength) {
        this.name = name;
        this.strength = strength;
    }
}
