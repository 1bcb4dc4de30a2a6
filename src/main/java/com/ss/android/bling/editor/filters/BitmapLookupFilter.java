/*
 * Base GPUImage filter that feeds extra bitmaps to a caller-supplied fragment shader alongside the
 * main input. The constructor keeps the bitmaps and a fixed texture-coordinate buffer; onInit
 * looks up locations and queues the texture upload to run on the GL thread before the first draw;
 * onDrawArraysPre binds every texture and the second coordinate attribute on each frame; onDestroy
 * deletes the textures. Shaders read a uniform float named strength, set through setStrength.
 */
package com.ss.android.bling.editor.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ss.android.common.util.MiscHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class BitmapLookupFilter extends GPUImageFilter {

    /**
     * bitmapCount sizes bitmaps, textureIds and inputTextureLocations; a textureIds entry holds -1
     * until its texture is uploaded.
     */
    public int bitmapCount;
    public Bitmap[] bitmaps;
    public int[] textureIds;

    private int strengthLocation;
    private float strength = 0.85f;

    private int texCoord2Location;
    private ByteBuffer texCoordBuffer;

    private int[] inputTextureLocations;

    // Each bitmap is bound to texture unit 3 + index and exposed as inputImageTexture(index + 2).
    public BitmapLookupFilter(String fragmentShader, Bitmap... bitmapInput) {
        super("" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", fragmentShader);

        // Rotation.NORMAL with no flips, so the extra textures are sampled unrotated through
        // textureCoordinate2.
        float cube[] = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);

        // Direct buffer in native byte order, 4 bytes per float, as glVertexAttribPointer needs.
        texCoordBuffer = ByteBuffer.allocateDirect(cube.length * 4)
                .order(ByteOrder.nativeOrder());
        FloatBuffer textureBuffer = texCoordBuffer.asFloatBuffer();
        textureBuffer.put(cube);
        textureBuffer.flip();

        bitmapCount = bitmapInput.length;
        bitmaps = new Bitmap[bitmapCount];
        for (int i = 0; i < bitmapCount; ++i) {
            bitmaps[i] = bitmapInput[i];
        }
    }

    /**
     * strengthLocation is valid only after onInit; onInitialized calls this again with the stored
     * value, so a value set earlier still reaches the shader.
     */
    public final void setStrength(float strength) {
        this.strength = strength;
        setFloat(strengthLocation, this.strength);
    }

    @Override
    public void onInit() {
        super.onInit();

        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
        texCoord2Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");

        inputTextureLocations = new int[bitmapCount];
        for (int i = 0; i < bitmapCount; i++) {
            // Bitmap i maps to inputImageTexture(i + 2), so two bitmaps use inputImageTexture2 and
            // inputImageTexture3; a name the shader lacks yields -1.
            inputTextureLocations[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
        }

        textureIds = new int[bitmapCount];
        for (int i = 0; i < bitmapCount; i++) {
            textureIds[i] = -1;
        }

        GLES20.glEnableVertexAttribArray(texCoord2Location);

        if (bitmaps != null) {
            // Uploads run from the draw queue, where the GL context is current. A slot still at -1
            // with a null or recycled bitmap returns from the whole runnable, so that slot and
            // every later one stay at -1.
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < bitmapCount; i++) {
                        Bitmap bitmap = bitmaps[i];

                        if (textureIds[i] == -1) {
                            if (bitmap == null || bitmap.isRecycled()) {
                                return;
                            }

                            // Activates the same unit, 3 + i, that onDrawArraysPre binds slot i
                            // to.
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
                            textureIds[i] = MiscHelpers.loadTexture(bitmap, -1, false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setStrength(strength);
    }

    @Override
    public final void onDestroy() {
        if (textureIds != null) {
            GLES20.glDeleteTextures(bitmapCount, textureIds, 0);
            for (int i = 0; i < bitmapCount; i++) {
                textureIds[i] = -1;
            }
        }

        super.onDestroy();
    }

    @Override
    protected final void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(texCoord2Location);

        for (int i = 0; i < bitmapCount; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glUniform1i(inputTextureLocations[i], i + 3);
        }

        // Rewinds the shared buffer each frame, since glVertexAttribPointer reads from its current
        // position.
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
    }
}
