/*
 * Stretches image levels on the GPU by remapping each colour channel linearly, so the chosen
 * minimum goes to 0 and the maximum to 1, with alpha forced to 1. The constructor scales both
 * bounds from 0–255 into 0–1, and onInit uploads them once the program exists. With no setter, the
 * bounds stay fixed for the filter's lifetime.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public final class LevelsFilter extends GPUImageFilter {

    private int minLocation;
    private int maxLocation;
    private float minValue;
    private float maxValue;

    /**
     * Takes the maximum first and the minimum second. The shader computes (c - min) / (max - min):
     * with max 200 and min 50, a channel at 0.5 becomes (0.5 - 0.196) / (0.784 - 0.196), about
     * 0.517. Equal bounds make the divisor zero.
     */
    public LevelsFilter(float maxSet, float minSet) {

        super(
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "" +
                        "precision highp float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform float maxValue;\n" +
                        "uniform float minValue;\n" +
                        "void main()\n" +
                        "{\n" +
                        "   vec4 centralColor;\n" +
                        "  float k;\n" +
                        " float b;\n" +
                        "b = minValue/(maxValue-minValue);\n" +
                        "   k = 1.0/(maxValue-minValue);\n" +
                        "  centralColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "vec4 outcolor;\n" +
                        "outcolor = vec4(centralColor.r*k,centralColor.g*k,centralColor.b*k,0.0);\n" +
                        "   outcolor = outcolor -vec4(b);clamp(outcolor,vec4(0.0),vec4(1.0));\n" +
                        "   gl_FragColor = vec4(outcolor.rgb, 1.0);\n" +
                        " } \n"
        );

        this.maxValue = maxSet / 255.0f;
        this.minValue = minSet / 255.0f;
    }


    @Override
    public final void onInit() {
        super.onInit();
        maxLocation = GLES20.glGetUniformLocation(getProgram(), "maxValue");
        minLocation = GLES20.glGetUniformLocation(getProgram(), "minValue");

        setFloat(maxLocation, maxValue);
        setFloat(minLocation, minValue);
    }
}
