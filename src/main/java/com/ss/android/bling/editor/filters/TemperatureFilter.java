/*
 * Shifts colour temperature on the GPU by moving each pixel in a YUV-style space and converting it
 * back to RGB. The stored temperature starts at 0.85. onInit uploads it once the program is
 * linked, and setTemperature changes it afterwards. Because onInit reads the field, a value set
 * before init still takes effect. Inside the shader, a magnitude of 0.01 or less leaves pixels
 * untouched.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public final class TemperatureFilter extends GPUImageFilter {
    private int temperatureLocation;
    /**
     * Signed strength: positive values use one shift vector and negative values use the negated
     * other vector, both scaled by the value itself. 0.85 is also the fallback createFilter uses.
     */
    private float temperature = 0.85f;

    public TemperatureFilter() {
        // Luma uses the 0.299, 0.587 and 0.114 weights, and the shift is scaled by sin(luma × π),
        // so black and white barely move and mid-tones move most. With temperature 0.85 and luma
        // 0.5 the factor is 0.375 × 0.85 × 1 ≈ 0.319. That adds about 0.056 to Y, -0.040 to U and
        // 0.029 to V. Back in RGB, red rises by about 0.097, green by about 0.050, and blue falls
        // by about 0.015.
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
                        " uniform float temperature;\n" +
                        " \n" +
                        " varying highp vec2 textureCoordinate;\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        " float getLuma(vec3 rgbP) {\n" +
                        "     return  (0.299 * rgbP.r) +\n" +
                        "     (0.587 * rgbP.g) +\n" +
                        "     (0.114 * rgbP.b);\n" +
                        " }\n" +
                        " \n" +
                        " vec3 rgbToYuv(vec3 inP) {\n" +
                        "     vec3 outP;\n" +
                        "     outP.r = getLuma(inP);\n" +
                        "     outP.g = (1.0/1.772)*(inP.b - outP.r);\n" +
                        "     outP.b = (1.0/1.402)*(inP.r - outP.r);\n" +
                        "     return outP;\n" +
                        " }\n" +
                        "\n" +
                        " vec3 yuvToRgb(vec3 inP) {\n" +
                        "     float y = inP.r;\n" +
                        "     float u = inP.g;\n" +
                        "     float v = inP.b;\n" +
                        "     vec3 outP;\n" +
                        "     outP.r = 1.402 * v + y;\n" +
                        "     outP.g = (y - (0.299 * 1.402 / 0.587) * v -\n" +
                        "               (0.114 * 1.772 / 0.587) * u);\n" +
                        "     outP.b = 1.772 * u + y;\n" +
                        "     return outP;\n" +
                        " }\n" +
                        " \n" +
                        " vec3 adjustTemperature(float tempDelta, vec3 inRgb) {\n" +
                        "     vec3 yuvVec;\n" +
                        "     \n" +
                        "     if (tempDelta > 0.0 ) {\n" +
                        "         yuvVec = vec3(0.1765, -0.1255, 0.0902);\n" +
                        "     } else {\n" +
                        "         yuvVec = -vec3(0.0588,  0.1569, -0.1255);\n" +
                        "     }\n" +
                        "     vec3 yuvColor = rgbToYuv(inRgb);\n" +
                        "     \n" +
                        "     float luma = yuvColor.r;\n" +
                        "     \n" +
                        "     float curveScale = sin(luma * 3.14159); // a hump\n" +
                        "     \n" +
                        "     yuvColor += 0.375 * tempDelta * curveScale * yuvVec;\n" +
                        "     inRgb = yuvToRgb(yuvColor);\n" +
                        "     return inRgb;\n" +
                        " }\n" +
                        " \n" +
                        " void main() {\n" +
                        "     vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     vec4 inputTexel = texel;\n" +
                        "     const float TOOL_ON_EPSILON = 0.01;\n" +
                        "     \n" +
                        "     if (abs(temperature) > TOOL_ON_EPSILON) {\n" +
                        "         texel.rgb = adjustTemperature(temperature, texel.rgb);\n" +
                        "     }\n" +
                        "\n" +
                        "     gl_FragColor = texel;\n" +
                        " }\n");
    }

    @Override
    public final void onInit() {
        super.onInit();
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        setFloat(temperatureLocation, temperature);
    }

    /**
     * Any float is accepted: the shader picks the shift vector by sign and ignores magnitudes of
     * 0.01 or less.
     */
    public final void setTemperature(float temperatureValue) {
        this.temperature = temperatureValue;
        setFloat(temperatureLocation, temperature);
    }
}
