/*
 * A GPUImage two-input filter that recolors each pixel in HSV space. Its fragment shader converts
 * the input color to hue, saturation and value, reads target levels from a one-row lookup texture
 * bound as the second input, and shifts saturation and value (and, in one branch, hue) by an
 * amount scaled by the integer ratio uniform. It then converts back to RGB and keeps the source
 * alpha. The constructor fixes the ratio, onInit resolves the uniform's location, and
 * onInitialized uploads the value, so the location must be found before the value is set.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

public final class HsvLookupFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter {
    /**
     * Signed strength handed to the shader. Its magnitude is read as a percentage, so 50 gives a
     * mix factor r of 0.5, and 0 makes the shader output the input color unchanged.
     */
    private int ratio;
    /**
     * Uniform handle for ratio, valid only after onInit has run against the linked program.
     */
    private int ratioLocation;

    /**
     * Zero strength, so the filter passes colors through unchanged.
     */
    public HsvLookupFilter() {
        this(0);
    }

    /**
     * The lookup texture is sampled at y = 0.5 with x set to the pixel's saturation or value, so
     * it is read as a single row indexed by level. Its channels are scaled by 0.01 * 255, so a
     * texel of 100/255 maps to a level of 1.0. Positive ratio takes target saturation from the
     * blue channel and negative ratio from green. The red channel at the pixel's value drives an
     * extra saturation correction used only for positive ratio, and that correction is zeroed for
     * hues between 5/36 and 30/36.
     */
    public HsvLookupFilter(int light) {
        // Worked case for light = 50, so ratio = -50 and r = 0.5, with v = 0.5 and s = 0.5: v
        // falls past every band test, giving delta_v = -0.09, then s > 0.3 weights it by 1.428 *
        // (1 - 0.5) to about -0.064, and v becomes 0.5 - 0.064 * 0.5, about 0.468. The saturation
        // change is boosted 1.5x below v = 0.3 and tapers linearly to 1x at v = 0.5 (2.25 - 2.5 *
        // 0.5 = 1.0). Both results are clamped to [0, 1] before the HSV-to-RGB sector switch.
        super("precision highp float;   \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform int ratio;\n" +
                "vec4 lookTable(float location)\n" +
                "{\n" +
                "   vec4 result;\n" +
                "   result = texture2D(inputImageTexture2, vec2(location,0.5));\n" +
                "   return result;\n" +
                "}\n" +
                "void main()\n" +
                " {\n" +
                "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float maxValue = max(textureColor.r, max(textureColor.g, textureColor.b));\n" +
                "    float minValue = min(textureColor.r, min(textureColor.g, textureColor.b));\n" +
                "    float v = maxValue;\n" +
                "    float s = 0.0;\n" +
                "    float h = 0.0;\n" +
                "    if(maxValue!=0.0) s = 1.0 - minValue/maxValue;\n" +
                "    if(maxValue == minValue) h = 0.0;\n" +
                "    else if(maxValue == textureColor.r && textureColor.g >= textureColor.b)\n" +
                "       h = (textureColor.g - textureColor.b)/(maxValue-minValue)/6.0;\n" +
                "    else if(maxValue == textureColor.r && textureColor.g < textureColor.b)\n" +
                "       h = (textureColor.g - textureColor.b)/(maxValue-minValue)/6.0 +1.0;\n" +
                "    else if(maxValue == textureColor.g)\n" +
                "       h = (textureColor.b - textureColor.r)/(maxValue-minValue)/6.0+1.0/3.0;\n" +
                "    else if(maxValue == textureColor.b)\n" +
                "       h = (textureColor.r -textureColor.g)/(maxValue-minValue)/6.0 +2.0/3.0;\n" +
                "   float end_s;\n" +
                "   float radio_abs;\n" +
                "   if(ratio<0) radio_abs = float(-ratio);\n" +
                "   else radio_abs = float(ratio);\n" +
                "   float r = radio_abs*0.01;\n" +
                "   vec4 looks = lookTable(s);\n" +
                "   if(ratio == 0) gl_FragColor = textureColor;\n" +
                "   else if(ratio > 0)   {\n" +
                "       \n" +
                "        end_s = 0.01 *255.0*looks.b;\n" +
                "   }\n" +
                "   else \n" +
                "   {\n" +
                "       end_s = 0.01 * 255.0*looks.g;\n" +
                "   }\n" +
                "   float delta_s = end_s - s;\n" +
                "   \n" +
                "   if(v<0.3) delta_s = delta_s*(1.5);\n" +
                "   else if(v<0.5) delta_s = delta_s*(2.25 - 2.5*v);\n" +
                "   \n" +
                "   float delta_v = 0.0;\n" +
                "   float refine_s = 0.0;\n" +
                "   vec4 lookv = lookTable(v);\n" +
                "   if(ratio>0)\n" +
                "   {\n" +
                "       if(v<0.1||v>=0.95) delta_v = 0.0;\n" +
                "       else if(v>= 0.3&&v<0.75) delta_v = 0.02;\n" +
                "       else delta_v = 0.01;\n" +
                "\n" +
                "       refine_s = 0.01*255.0*lookv.r;\n" +
                "\n" +
                "       if(s<0.25) refine_s = refine_s*(4.0*s);\n" +
                "       else refine_s = refine_s*(4.0*(1.0-s)/3.0);\n" +
                "\n" +
                "       if(h>5.0/36.0 && h<30.0/36.0) refine_s = 0.0;\n" +
                "       else if(h>4.0/36.0 && h<=5.0/36.0) refine_s = refine_s * (5.0-h*36.0);\n" +
                "       else if(h>=30.0/36.0 && h<35.0/36.0) refine_s = refine_s *(7.2*h -6.0);\n" +
                "       if(h<0.152&&h>0.042) h = h +r*min(1.0/120.0,1.0/60.0 -0.15*abs(h-35.0/360.0));\n" +
                "   }\n" +
                "   else\n" +
                "   {\n" +
                "           if (v < 0.06 || v >= 0.99) delta_v = 0.0;\n" +
                "           else if (v < 0.16 || v >= 0.96) delta_v = -0.01;\n" +
                "           else if (v < 0.18 || v >= 0.94) delta_v = -0.02;\n" +
                "           else if (v < 0.20 || v >= 0.92) delta_v = -0.03;\n" +
                "           else if (v < 0.22 || v >= 0.88) delta_v = -0.04;\n" +
                "           else if (v < 0.24 || v >= 0.85) delta_v = -0.05;\n" +
                "           else if (v < 0.29 || v >= 0.81) delta_v = -0.06;\n" +
                "           else if (v < 0.35 || v >= 0.74) delta_v = -0.07;\n" +
                "           else if (v < 0.44 || v >= 0.68) delta_v = -0.08;\n" +
                "           else delta_v = -0.09;\n" +
                "    }\n" +
                "       if(s<0.2) delta_v = delta_v*5.0*s;\n" +
                "       else if(s>0.3) delta_v= delta_v*1.428*(1.0-s);\n" +
                "       v =v+ delta_v * r;\n" +
                "       s =s+ (delta_s - refine_s*0.5) * r; \n" +
                "       v = clamp(v,0.0,1.0);\n" +
                "       s = clamp(s,0.0,1.0);\n" +
                "       \n" +
                "       float f;\n" +
                "       float temp;\n" +
                "       float p, q, t, k;\n" +
                "       vec3 rgb;\n" +
                "       temp = mod(floor(h * 6.0),6.0);\n" +
                "       f = h * 6.0 - temp;\n" +
                "       p = min(1.0, v * (1.0 - s));\n" +
                "       q = min(1.0, v * (1.0 - f * s));\n" +
                "       t = min(1.0, v * (1.0 - (1.0 - f) * s));\n" +
                "       k = v;\n" +
                "       int tempi = int(temp); \n" +
                "       if(tempi == 0) { rgb.r = k; rgb.g = t; rgb.b = p;}\n" +
                "       else if(tempi == 1){ rgb.r = q; rgb.g = k; rgb.b = p;}\n" +
                "       else if(tempi == 2) {rgb.r = p; rgb.g = k; rgb.b = t;}\n" +
                "       else if(tempi == 3) {rgb.r = p; rgb.g = q; rgb.b = k;}\n" +
                "       else if(tempi == 4) { rgb.r = t; rgb.g = p; rgb.b = k;} \n" +
                "       else { rgb.r = k; rgb.g = p; rgb.b = q;} \n" +
                "       gl_FragColor = vec4(rgb,textureColor.a);\n" +
                "       if(ratio == 0) gl_FragColor = textureColor;\n" +
                "     \n" +
                " }");
        // the shader's ratio uniform has the opposite sign of the requested strength
        this.ratio = -light;
    }

    @Override
    public final void onInit() {
        super.onInit();
        GLES20.glUseProgram(this.getProgram());
        // The location is cached so onInitialized can set the value without another lookup.
        this.ratioLocation = GLES20.glGetUniformLocation(this.getProgram(), "ratio");
    }

    @Override
    public final void onInitialized() {
        super.onInitialized();
        // Runs after onInit, so ratioLocation is already resolved when the stored strength is
        // uploaded.
        setInteger(this.ratioLocation, this.ratio);
    }
}
