/*
 * Turns the image grey with weights 0.3, 0.6 and 0.1, maps that grey through the red channel of
 * row y ≈ 1/6 of the second input texture, and blends with the original by strength (1 by default,
 * fully toned). Pure red (1, 0, 0) gives grey 0.3, read at x 0.3. Alpha is forced to 1.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

public final class ToneMapFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter {

    private float strength = 1f;
    private int strengthLocation;


    public ToneMapFilter() {
        super("precision lowp float;" +
                "varying highp vec2 textureCoordinate;" +

                "uniform sampler2D inputImageTexture;" +
                "uniform sampler2D inputImageTexture2;" +

                "uniform float strength;" +

                "void main()" +
                "{" +
                "vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
                "vec3 inputTexel = texel;" +

                "texel = vec3(dot(vec3(0.3, 0.6, 0.1), texel));" +

                "texel = vec3(texture2D(inputImageTexture2, vec2(texel.r, .16666)).r);" +

                "texel = mix(inputTexel, texel, strength);" +

                "gl_FragColor = vec4(texel, 1.0);" +
                "}");
    }

    @Override
    public final void onInit() {
        super.onInit();
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public final void onInitialized() {
        super.onInitialized();
        // Re-applies the stored value once strengthLocation is known, so setStrength calls made
        // before initialization still reach the shader.
        setStrength(strength);
    }

    public final void setStrength(float strength) {
        this.strength = strength;
        setFloat(strengthLocation, this.strength);
    }
}
