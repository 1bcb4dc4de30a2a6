/*
 * Applies a contrast curve on the GPU by looking up each colour channel in a second texture, the
 * bitmap handed to the parent lookup filter. The constructor fixes the shader source and the
 * contrast level. onInit runs once the program is linked; it finds the contrast uniform and passes
 * it the stored value. A contrast of zero leaves pixels unchanged.
 */
package com.ss.android.bling.editor.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public final class ContrastFilter extends BitmapLookupFilter {

    /**
     * Fixed at construction and used to pick the lookup row: the shader maps it through (contrast
     * + 150) / 300, so -150 reads row 0.0, 30 reads 180 / 300 = 0.6 and 150 reads row 1.0.
     */
    private int contrast;
    private int contrastLocation;

    @Override
    public final void onInit() {
        // The parent must link the program first, or glGetUniformLocation has nothing to query.
        super.onInit();
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        setInteger(contrastLocation, contrast);
    }

    @Override
    public final void onInitialized() {
        super.onInitialized();
    }


    public ContrastFilter(int contrast, Bitmap bitmap) {
        super("varying highp vec2 textureCoordinate;\n" +
                        " varying highp vec2 textureCoordinate2;\n" +
                        "\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform sampler2D inputImageTexture2;\n" +
                        " uniform int contrast;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    if(contrast==0)    { gl_FragColor = textureColor;}\n" +
                        "    else\n" +
                        "    {\n" +
                        "       highp float contrastIndex;\n" +
                        "       contrastIndex = float(contrast);\n" +
                        "       contrastIndex = (contrastIndex+150.0)/300.0;\n" +
                        "       highp vec2 maprIdx = vec2(textureColor.r,contrastIndex);\n" +
                        "       highp vec2 mapgIdx = vec2(textureColor.g,contrastIndex);\n" +
                        "       highp vec2 mapbIdx = vec2(textureColor.b,contrastIndex);\n" +
                        "       mediump vec4 textureColor2r = texture2D(inputImageTexture2, maprIdx);\n" +
                        "       mediump vec4 textureColor2g = texture2D(inputImageTexture2, mapgIdx);\n" +
                        "       mediump vec4 textureColor2b = texture2D(inputImageTexture2, mapbIdx);\n" +
                        "       gl_FragColor = vec4(textureColor2r.r,textureColor2g.g,textureColor2b.b,1.0);\n" +
                        "    }\n" +
                        " }",
                bitmap);

        this.contrast = contrast;
    }
}
