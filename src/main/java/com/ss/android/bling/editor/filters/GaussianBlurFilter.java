/*
 * One-dimensional Gaussian blur whose 41 weights are computed on the CPU and written into the
 * fragment shader as literals, one texture read per tap. The constructor's direction picks
 * horizontal or vertical sampling, so a two-dimensional blur takes one instance per direction.
 * Texel steps come from a fixed 360×540 size set in onInitialized, and mixturePercent blends the
 * blurred rgb over the original while keeping its alpha.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public final class GaussianBlurFilter extends GPUImageFilter {
    private float texelWidthOffset;
    private float texelHeightOffset;

    // location of texel-offset uniform in shader
    private int texelWidthOffsetLocation;
    private int texelHeightOffsetLocation;
    private int mixturePercentLocation;

    /**
     * 1.0 replaces rgb entirely with the blur; 0.0 returns the input colour.
     */
    private float mixturePercent = 1.0f;

    /**
     * Gives offsets 1/360 ≈ 0.00278 and 1/540 ≈ 0.00185, so the taps span about ±0.056 of the
     * width or ±0.037 of the height.
     */
    private int viewWidth = 360;
    private int viewHeight = 540;

    // direction 0 samples along x, direction 1 along y
    private static String createBlurShader(int direction) {
        int blurRadius = 20;
        double sigma = 10;

        // 计算高斯模板
        double[] w = new double[blurRadius * 2 + 1];

        // Dividing by w_sum below cancels this coefficient and makes the truncated kernel sum to
        // 1, keeping brightness. With sigma 10 the exp terms sum to about 24.05, so the centre
        // weight is about 0.042 and each end weight about 0.0056 (exp(−2) ≈ 0.135 before
        // normalizing).
        double sigma_coef = 1 / (Math.sqrt(2 * Math.PI) * sigma);
        double w_sum = 0.0;
        for (int i = -blurRadius; i <= blurRadius; i++) {
            w[blurRadius + i] = sigma_coef * Math.exp(-(i * i) / 2.0 / sigma / sigma);
            w_sum += w[blurRadius + i];
        }

        for (int i = -blurRadius; i <= blurRadius; i++) {
            w[blurRadius + i] = w[blurRadius + i] / w_sum;
        }

        String fragmentShader = "" +
                " varying mediump vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform mediump float texelWidthOffset;\n" +
                " uniform mediump float texelHeightOffset;\n" +
                "\n" +
                " uniform lowp float mixturePercent;\n" +
                "     \n" +
                "     void main()\n" +
                "     {\n" +
                "     mediump vec4 sumX = vec4(0.0);\n" +
                "     lowp vec4 nowdata=texture2D(inputImageTexture, textureCoordinate);\n" +
                "     mediump vec4 dataX;\n";
        // A direction other than 0 or 1 appends no taps, so sumX stays zero and at mixturePercent
        // 1 the rgb output is black.
        for (int i = -blurRadius; i <= blurRadius; i++) {
            if (direction == 0) {
                // Locale.US keeps '.' as the decimal separator, as GLSL needs; %.2f writes the tap
                // index such as -20.00, and %f writes the weight to six decimals.
                fragmentShader = fragmentShader + String
                        .format(Locale.US, "" +
                                        "    dataX = texture2D(inputImageTexture, textureCoordinate-vec2(%.2f*texelWidthOffset,0.0));\n" +
                                        "    sumX += dataX*%f;\n",
                                (float) i, w[blurRadius + i]);
            } else if (direction == 1) {
                fragmentShader = fragmentShader + String
                        .format(Locale.US, "" +
                                        "    dataX = texture2D(inputImageTexture, textureCoordinate-vec2(0.0,%.2f*texelHeightOffset));\n" +
                                        "    sumX += dataX*%f;\n",
                                (float) i, w[blurRadius + i]);
            }
        }
        // blurColor's alpha is 1, so the mix factor reduces to mixturePercent and the original
        // alpha passes through.
        fragmentShader = fragmentShader + "" +
                "    sumX = clamp(sumX,0.0,1.0);\n" +
                "\t lowp vec4 blurColor = vec4(sumX.rgb,1.0);\n" +
                "    gl_FragColor=vec4(mix(nowdata.rgb, blurColor.rgb, blurColor.a * mixturePercent), nowdata.a);" +
                "}\n";

        return fragmentShader;

    }

    public GaussianBlurFilter(int direction) {
        super(
                "" +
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
                createBlurShader(direction));
    }

    @Override
    public final void onInit() {
        super.onInit();
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        mixturePercentLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    public final void onInitialized() {
        super.onInitialized();

        texelWidthOffset = 1f / viewWidth;
        texelHeightOffset = 1f / viewHeight;

        setFloat(texelWidthOffsetLocation, texelWidthOffset);
        setFloat(texelHeightOffsetLocation, texelHeightOffset);
        setFloat(mixturePercentLocation, mixturePercent);
    }
}
