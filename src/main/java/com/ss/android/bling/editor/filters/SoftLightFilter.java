/*
 * Blends two inputs on the GPU with an overlay step and then a soft light formula, and mixes the
 * result back over the second input. The caller supplies the second image through
 * setSecondaryBitmap, and the empty recycleBitmap override leaves that bitmap in the caller's
 * hands. Both textures are sampled at the same coordinate, and the output keeps the second input's
 * alpha.
 */
package com.ss.android.bling.editor.filters;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public final class SoftLightFilter extends GPUImageTwoInputFilter {

    /**
     * With an empty body the parent's recycling of the second bitmap never runs, so releasing that
     * bitmap stays the caller's job.
     */
    @Override
    public final void recycleBitmap() {
    }

    /**
     * Forwards to setBitmap, which feeds inputImageTexture2.
     */
    public final void setSecondaryBitmap(Bitmap bm) {
        super.setBitmap(bm);
    }

    public SoftLightFilter() {
        // In the fragment shader, the variable called base comes from inputImageTexture2 and
        // gaussian from inputImageTexture. blendfun is an overlay: with both alphas at 1, base 0.3
        // and gaussian 0.6 give 2 × 0.6 × 0.3 = 0.36, while base 0.8 gives 1 - 2 × 0.2 × 0.4 =
        // 0.84. alphaDivisor is 1 when base.a is 0, and the final mix weight is softlight.a times
        // mixturePercent.
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "precision mediump float;\n" +
                        " varying mediump vec2 textureCoordinate;\n" +
                        " varying mediump vec2 textureCoordinate2;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;    //origin image\n" +
                        " uniform sampler2D inputImageTexture2;   //gaussian blur image\n" +
                        " \n" +
                        " uniform float mixturePercent;\n" +
                        " float blendfun(float base_in,float gaussian_in,float base_a,float gaussian_a) {\n" +
                        "     mediump float ra;\n" +
                        "     if (2.0 * base_in < base_a) {\n" +
                        "         ra = 2.0 * gaussian_in * base_in;     } else {\n" +
                        "         ra = gaussian_a * base_a - 2.0 * (base_a - base_in) * (gaussian_a - gaussian_in);\n" +
                        "     }\n" +
                        "   return ra;\n" +
                        " }\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     mediump vec4 base = texture2D(inputImageTexture2, textureCoordinate);\n" +
                        "     mediump vec4 gaussian = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     \n" +
                        "     mediump float ra = blendfun(base.r,gaussian.r,base.a,gaussian.a);\n" +
                        "     mediump float ga = blendfun(base.g,gaussian.g,base.a,gaussian.a);\n" +
                        "     mediump float ba = blendfun(base.b,gaussian.b,base.a,gaussian.a);\n" +
                        "     \n" +
                        "     mediump vec4 overlay = vec4(ra, ga, ba, 1.0);\n" +
                        "     overlay = clamp(overlay,0.0, 1.0);\n" +
                        "     \n" +
                        "     float alphaDivisor = base.a + step(base.a, 0.0); // Protect against a divide-by-zero blacking out things in the output\n" +
                        "     mediump vec4 softlight = base * (overlay.a * (base / alphaDivisor) + (2.0 * overlay * (1.0 - (base / alphaDivisor)))) + overlay * (1.0 - base.a) + base * (1.0 - overlay.a);\n" +
                        "     \n" +
                        "     gl_FragColor = vec4(mix(base.rgb, softlight.rgb, softlight.a * mixturePercent), base.a);\n" +
                        " }");
    }

}
