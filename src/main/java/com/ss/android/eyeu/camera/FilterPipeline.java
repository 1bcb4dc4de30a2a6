/*
 * Holds the GL objects the renderer draws with. Its GL calls need a GL context that is current on
 * the calling thread. Each program map is filled by loadProgram from a fragment shader over one
 * shared pass-through vertex shader. setupFrameBuffer gives a framebuffer a texture of the given
 * size, and destroyFrameBuffers frees both arrays. Quad positions and texture coordinates sit in
 * direct FloatBuffers that GL reads.
 */
package com.ss.android.eyeu.camera;

import android.opengl.GLES20;

import com.ss.android.eyeu.camera.glutils.TextureCoords;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * The renderer's GL state: two programs (0 samples the camera's external texture, 1 a 2D
 * texture), each a map of its handles ("program", "position", "inputTextureCoordinate",
 * "inputImageTexture"), two framebuffers of the image size and the quads' buffers.
 */
final class FilterPipeline {
    /**
     * Passes the position through unchanged and hands the xy of the texture coordinate on as
     * textureCoordinate. Each fragment shader must therefore declare that varying and an
     * inputImageTexture sampler.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n}";

    /**
     * Each map starts with "program" set to 0, so the first loadProgram has nothing to delete.
     */
    List<Map<String, Integer>> programs = new ArrayList<>();
    /**
     * Paired by index with frameBufferTextures; both are null after destroyFrameBuffers.
     */
    int[] frameBuffers;
    int[] frameBufferTextures;
    int width;
    int height;
    boolean initialized;
    FloatBuffer vertexBuffer;
    FloatBuffer cameraTextureBuffer;
    FloatBuffer captureTextureBuffer;
    FloatBuffer displayVertexBuffer;
    FloatBuffer displayTextureBuffer;

    FilterPipeline() {
        for (int i = 0; i < 2; i++) {
            Map<String, Integer> program = new HashMap<>();
            program.put("program", 0);
            programs.add(program);
        }
        vertexBuffer = floatBuffer(TextureCoords.vertices);
        // Capture and display start from the same unrotated coordinates but in separate buffers,
        // so either can be rewritten alone.
        captureTextureBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
        displayTextureBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, so 8 floats take 32 bytes. Native order is what GL reads, and
        // position 0 makes it read from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Builds the program of the fragment shader (over the pipeline's vertex shader) into the
     * given map, replacing the program it held.
     */
    static void loadProgram(String fragmentShader, Map<String, Integer> program) {
        // The old program is deleted first, so replacing a filter does not leave the earlier
        // program alive in GL.
        Integer old = program.get("program");
        if (old != null && old != 0) {
            GLES20.glDeleteProgram(old);
        }
        int id = OpenGlUtils.loadProgram(VERTEX_SHADER, fragmentShader);
        program.put("program", id);
        // Locations are looked up by name. GL gives -1 for a name that the linked program lacks.
        program.put("position", GLES20.glGetAttribLocation(id, "position"));
        program.put("inputTextureCoordinate", GLES20.glGetAttribLocation(id, "inputTextureCoordinate"));
        program.put("inputImageTexture", GLES20.glGetUniformLocation(id, "inputImageTexture"));
    }

    /**
     * Gives the texture an RGBA image of the size and attaches it as the framebuffer's colour.
     */
    static void setupFrameBuffer(int texture, int frameBuffer, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Null data allocates the RGBA storage without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering and edge clamping keep a later pass that samples this texture from
        // wrapping at the borders.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        // Both bindings go back to 0, leaving the default framebuffer current.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes the framebuffers and their textures; the arrays are left null.
     */
    void destroyFrameBuffers() {
        // Each array is deleted only when present, so a second call does nothing.
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }
}
