/*
 * Renders the camera preview through an effects engine onto a GLSurfaceView, drawing only when the
 * camera's SurfaceTexture reports a new frame. Each frame goes from the external camera texture
 * through program 0 into framebuffer 0. It then passes through renderManager (beauty, reshape,
 * sticker and filter, rotated to the device direction) into outputTexture, and through program 1
 * onto the screen quad that onSurfaceChanged sizes. onResume opens the camera and starts the
 * rotation sensor, onSurfaceCreated calls setupCamera to make the texture and start the preview on
 * the main thread, and onPause queues CleanupTask to free GL state. setFrameCallback arms a
 * one-shot readback of the processed frame through framebuffer 1, which onDrawFrame serves on the
 * GL thread.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.effectsdk.render.RenderManager;
import com.ss.android.eyeu.common.event.EventTracker;
import com.ss.android.article.base.app.LiteStyleConfig.StyleListener;
import com.ss.android.eyeu.camera.effect.EffectPreset;
import com.ss.android.eyeu.camera.glutils.TextureCoords;
import com.ss.android.eyeu.camera.utils.Accelerometer;
import com.ss.android.eyeu.camera.utils.TimeZoneUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class CameraGLRenderer implements GLSurfaceView.Renderer {

  /**
   * Feeds the effect renderer the device rotation; it copies four values from each event, so the
   * registered sensor must report at least four.
   */
  final class SensorListener implements SensorEventListener {
    private SensorListener() {}

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
      float[] v = new float[] { sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2], sensorEvent.values[3] };
      if (renderManager != null) {
        renderManager.setDeviceRotation(v);
      }
    }
  }

  /**
   * Receives a captured frame on the GL thread as RGBA bytes, four per pixel, sized imageWidth by
   * imageHeight; the same buffer is reused for every capture, so its contents change with the next
   * one.
   */
  public static interface FrameCallback {
    void onFrame(ByteBuffer pixels, int width, int height);
  }

  /**
   * Holds the camera fragment passed to the renderer's constructor; the renderer only stores it.
   */
  public static final class FragmentHolder {
    CameraFragment fragment;

    FragmentHolder(CameraFragment fragment) {
      this.fragment = fragment;
    }
  }

  GLSurfaceView glView;
  public CameraController cameraManager;
  private Handler mainHandler;
  Context context;
  private int screenWidth;
  private int screenHeight;
  /**
   * Name of the external texture the camera writes into; -1 means none yet, which makes
   * setupCamera create one.
   */
  private int textureId;
  /**
   * Target texture of the effect renderer, created lazily in onDrawFrame at the image size and
   * freed by releaseTextures.
   */
  private int[] outputTexture;
  private int[] secondaryTexture;
  private int surfaceWidth;
  private int surfaceHeight;
  /**
   * The image size is the camera preview size turned upright, because setupCamera swaps the
   * preview's width and height; it sizes the framebuffers, textures and capture buffer.
   */
  private int imageWidth;
  private int imageHeight;
  /**
   * Capture buffer of four bytes per pixel, allocated on the first draw and kept afterwards.
   */
  private ByteBuffer pixelBuffer;
  private FragmentHolder fragmentHolder;
  SurfaceTexture surfaceTexture;
  private SurfaceTexture.OnFrameAvailableListener frameAvailableListener;
  private FrameCallback frameCallback;
  /**
   * Effect engine whose processTexture applies the current beauty, reshape, sticker and filter
   * settings to each frame.
   */
  com.bytedance.effectsdk.render.EffectRenderer renderManager;
  Sensor rotationSensor;
  SensorManager sensorManager;
  SensorListener sensorListener;
  FilterPipeline filterPipeline;
  private FloatBuffer vertexBuffer;
  /**
   * The effect fields below record the last values passed to the setters; the renderer itself
   * holds the applied state.
   */
  String beautifyPath;
  String stickerPath;
  String filterPath;
  float filterIntensity;
  String lookupPath;
  float smoothIntensity;
  float whiteIntensity;
  float effectIntensity;
  String extraPath;
  /**
   * Camera mode handed to openCamera on resume; starts at 1.
   */
  int mode;
  /**
   * While true, new camera frames request no render and onDrawFrame draws nothing; RestartTask
   * clears it.
   */
  boolean paused;
  /**
   * One-shot flag: setFrameCallback sets it, and the first frame that delivers a capture clears
   * it.
   */
  private boolean captureRequested;
  /**
   * While true, onSurfaceCreated and onSurfaceChanged do nothing.
   */
  boolean released;
  /**
   * Set once onSurfaceCreated has run; applyEffects and CleanupTask do nothing while it is false.
   */
  boolean glInitialized;

  /**
   * Clears surfaceTexture for CleanupTask after that task has released it; returns null, the value
   * stored.
   */
  static SurfaceTexture access$2000(CameraGLRenderer cameraGLRenderer) {
    cameraGLRenderer.surfaceTexture = null;
    return null;
  }

  /**
   * Clears glInitialized, so presets sent through applyEffects are dropped until the next
   * onSurfaceCreated; returns false.
   */
  static boolean access$2200(CameraGLRenderer cameraGLRenderer) {
    cameraGLRenderer.glInitialized = false;
    return false;
  }

  /**
   * Clears paused so camera frames request renders again; returns false.
   */
  static boolean access$2400(CameraGLRenderer cameraGLRenderer) {
    cameraGLRenderer.paused = false;
    return false;
  }

  /**
   * Arms a single capture: the next frame onDrawFrame draws is read back and passed to this
   * callback.
   */
  public final void setFrameCallback(FrameCallback frameCallback) {
    this.frameCallback = frameCallback;
    this.captureRequested = true;
  }

  /**
   * Binds this renderer to the view as an OpenGL ES 2.0 renderer that draws only on request. The
   * client version must be set before setRenderer and the render mode after it, as GLSurfaceView
   * requires.
   */
  public CameraGLRenderer(Context context, FragmentHolder fragmentHolder, GLSurfaceView glSurfaceView) {
    this.textureId = -1;
    this.beautifyPath = "";
    this.stickerPath = "";
    this.filterPath = "";
    this.filterIntensity = 0.5f;
    this.lookupPath = "";
    this.extraPath = "";
    this.mode = 1;
    this.paused = false;
    this.captureRequested = false;
    this.released = false;
    this.glInitialized = false;
    // Each new camera frame asks the view for one render unless paused; onDrawFrame then latches
    // that frame.
    this.frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
      @Override
      public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (!CameraGLRenderer.this.paused) {
          CameraGLRenderer.this.glView.requestRender();
        }
      }
    };
    // The screen size is kept so setupCamera can cap the preview size.
    Point point = AppHelpers.realScreenSize(context);
    this.screenWidth = point.x;
    this.screenHeight = point.y;
    this.cameraManager = new CameraController();
    this.glView = glSurfaceView;
    this.fragmentHolder = fragmentHolder;
    this.context = context;
    this.glView.setEGLContextClientVersion(2);
    this.glView.setRenderer(this);
    this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    float[] vertices = TextureCoords.vertices;
    // 32 bytes hold eight floats, four 2D vertices; TextureCoords.vertices must not hold more or
    // the put overflows.
    this.vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.vertexBuffer.put(TextureCoords.vertices).position(0);
    this.filterPipeline = new FilterPipeline();
    this.renderManager = new RenderManager();
    this.stickerPath = "";
    this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    // getDefaultSensor returns null when the device has no such sensor; onResume then skips
    // registration.
    this.rotationSensor = sensorManager.getDefaultSensor(11);
    this.sensorListener = new SensorListener();
    // Posts to the main thread, where setupCamera starts the preview.
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * Hands a preset to the GL thread. If GL is not initialized when the task runs, the preset is
   * dropped, not kept for later. A missing sticker or filter clears that effect, while a missing
   * beauty leaves beauty and reshape as they were. styleListener, when given, is called on the GL
   * thread after the settings are applied.
   */
  public final void applyEffects(final EffectPreset effectPreset, final StyleListener styleListener) {
    this.glView.queueEvent(new Runnable() {
      @Override
      public final void run() {
        if (CameraGLRenderer.this.glInitialized) {
          if (effectPreset.beauty != null) {
            CameraGLRenderer.this.setBeautify(effectPreset.beauty.name, effectPreset.beauty.smoothness, effectPreset.beauty.whitening);
            // The reshape setting is applied only when a beauty entry exists; a preset with beauty
            // but no reshape skips it.
            if (effectPreset.reshape != null) {
              CameraGLRenderer.this.setLookup(effectPreset.reshape.name, effectPreset.reshape.strength);
            }
          }
          if (effectPreset.sticker != null) {
            CameraGLRenderer.this.setStickerPath(effectPreset.sticker.localDir);
          } else {
            CameraGLRenderer.this.setStickerPath("");
          }
          if (effectPreset.filter != null) {
            // A present filter runs at full intensity 1.0; an absent one is cleared with intensity
            // 0.
            CameraGLRenderer.this.setFilter(effectPreset.filter.dirPath, 1.0f);
          } else {
            CameraGLRenderer.this.setFilter("", 0.0f);
          }
          if (styleListener != null) {
            styleListener.onStyleChanged();
          }
        }
      }
    });
  }

  /**
   * Sets the renderer's reshape effect: an empty or null path clears it with intensity 0. The path
   * and intensity are recorded in lookupPath and effectIntensity exactly as passed.
   */
  public final void setLookup(String path, float intensity) {
    if (TextUtils.isEmpty(path)) {
      this.renderManager.setReshape("", 0.0f);
    } else {
      this.renderManager.setReshape(path, intensity);
    }
    this.lookupPath = path;
    this.effectIntensity = intensity;
  }

  /**
   * Records the beauty settings and applies them only when renderManager is a RenderManager; with
   * another renderer only the fields change.
   */
  public final void setBeautify(String path, float smooth, float white) {
    new StringBuilder("setBeautify: smoothIntensity --> ").append(smooth).append(" whiteIntensity --> ").append(white);
    this.smoothIntensity = smooth;
    this.whiteIntensity = white;
    this.beautifyPath = path;
    if (this.renderManager instanceof RenderManager) {
      ((RenderManager) this.renderManager).setBeauty(path, smooth, white);
    }
  }

  /**
   * A null or empty path clears the sticker by passing "", while stickerPath keeps the value as
   * given, null included.
   */
  public final void setStickerPath(String path) {
    if (TextUtils.isEmpty(path)) {
      this.renderManager.setSticker("");
    } else {
      this.renderManager.setSticker(path);
    }
    this.stickerPath = path;
  }

  /**
   * An empty or null path clears the filter with intensity 0, yet filterIntensity still records
   * the intensity given; for example, setFilter("", 0.7f) stores 0.7.
   */
  public final void setFilter(String path, float intensity) {
    if (TextUtils.isEmpty(path)) {
      this.renderManager.setFilter("", 0.0f);
    } else {
      this.renderManager.setFilter(path, intensity);
    }
    this.filterIntensity = intensity;
    this.filterPath = path;
  }

  @Override
  public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
    if (!this.released) {
      GLES20.glEnable(3024);
      GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
      GLES20.glEnable(2929);
      if (this.cameraManager.camera != null) {
        setupCamera();
      }
      this.glInitialized = true;
    }
  }

  @Override
  public final void onSurfaceChanged(GL10 unused, int width, int height) {
    new StringBuilder("onSurfaceChanged ").append(width).append("x").append(height);
    if (!this.released) {
      surfaceHeight = height;
      surfaceWidth = width;
      GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
      // Scale the display quad so the camera image covers the whole surface.
      FilterPipeline displayPipeline = this.filterPipeline;
      int viewWidth = this.surfaceWidth;
      int viewHeight = this.surfaceHeight;
      int imgWidth = this.imageWidth;
      int imgHeight = this.imageHeight;
      // The larger scale makes the image reach both edges. Example: view 1080x2160, image 720x1280
      // gives max(1.5, 1.6875) = 1.6875, scaled 1215x2160, widthRatio 1.125 and heightRatio 1.0.
      // Even vertex entries are divided by heightRatio and odd ones by widthRatio.
      float max = Math.max((float) viewWidth / imgWidth, (float) viewHeight / imgHeight);
      int scaledWidth = Math.round(imgWidth * max);
      int scaledHeight = Math.round(imgHeight * max);
      float widthRatio = (float) scaledWidth / viewWidth;
      float heightRatio = (float) scaledHeight / viewHeight;
      float[] displayVertices = {TextureCoords.displayVertices[0] / heightRatio,
          TextureCoords.displayVertices[1] / widthRatio, TextureCoords.displayVertices[2] / heightRatio,
          TextureCoords.displayVertices[3] / widthRatio, TextureCoords.displayVertices[4] / heightRatio,
          TextureCoords.displayVertices[5] / widthRatio, TextureCoords.displayVertices[6] / heightRatio,
          TextureCoords.displayVertices[7] / widthRatio};
      // Allocated once as eight floats and refilled on every surface change.
      if (displayPipeline.displayVertexBuffer == null) {
        displayPipeline.displayVertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
      }
      displayPipeline.displayVertexBuffer.clear();
      displayPipeline.displayVertexBuffer.put(displayVertices).position(0);
      // Rebuild programs and framebuffers when the camera image size changes.
      FilterPipeline framePipeline = this.filterPipeline;
      int frameWidth = this.imageWidth;
      int frameHeight = this.imageHeight;
      // CleanupTask resets the pipeline size to 0, so the first surface change after it always
      // rebuilds.
      if (framePipeline.width != frameWidth || framePipeline.height != frameHeight) {
        // Program 0 samples the external camera texture; program 1 samples an ordinary 2D texture
        // and serves both capture and display.
        FilterPipeline.loadProgram("#extension GL_OES_EGL_image_external : require\n\nprecision mediump float;\nvarying vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\n\nvoid main()\n{\n\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}",
            framePipeline.programs.get(0));
        FilterPipeline.loadProgram("precision mediump float;\nvarying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}",
            framePipeline.programs.get(1));
        framePipeline.width = frameWidth;
        framePipeline.height = frameHeight;
        framePipeline.destroyFrameBuffers();
        // New framebuffers are made only when frameBuffers is null after destroyFrameBuffers;
        // index 0 receives the camera copy and index 1 the capture.
        if (framePipeline.frameBuffers == null) {
          framePipeline.frameBuffers = new int[2];
          framePipeline.frameBufferTextures = new int[2];
          GLES20.glGenFramebuffers(2, framePipeline.frameBuffers, 0);
          GLES20.glGenTextures(2, framePipeline.frameBufferTextures, 0);
          FilterPipeline.setupFrameBuffer(framePipeline.frameBufferTextures[0], framePipeline.frameBuffers[0], frameWidth, frameHeight);
          FilterPipeline.setupFrameBuffer(framePipeline.frameBufferTextures[1], framePipeline.frameBuffers[1], frameWidth, frameHeight);
        }
        // onDrawFrame's copy and display passes run only once this is set.
        framePipeline.initialized = true;
      }
    }
  }

  @Override
  public final void onDrawFrame(GL10 unused) {
    if (!this.paused && this.cameraManager.camera != null) {
      // These are sized from the image size at the first draw; for 720x1280, pixelBuffer takes
      // 720*1280*4 = 3,686,400 bytes. releaseTextures frees the two textures so they are rebuilt,
      // but pixelBuffer keeps its first size.
      if (this.pixelBuffer == null) {
        this.pixelBuffer = ByteBuffer.allocate((this.imageHeight * this.imageWidth) << 2);
      }
      if (this.outputTexture == null) {
        this.outputTexture = new int[1];
        AppHelpers.createTexture(this.imageWidth, this.imageHeight, outputTexture);
      }
      if (this.secondaryTexture == null) {
        this.secondaryTexture = new int[1];
        AppHelpers.createTexture(this.imageWidth, this.imageHeight, secondaryTexture);
      }
      if (this.surfaceTexture != null) {
        // Latches the newest camera frame into the external texture; this needs the GL context
        // current, which holds on this thread.
        surfaceTexture.updateTexImage();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(16640);
        // Draw the external camera texture into the first framebuffer.
        FilterPipeline cameraPipeline = this.filterPipeline;
        int cameraTexture = this.textureId;
        int texture;
        // Until framebuffers exist and the pipeline is initialized, the copy is skipped and -2 is
        // passed on as the texture.
        if (cameraPipeline.frameBuffers != null && cameraPipeline.initialized) {
          GLES20.glUseProgram(cameraPipeline.programs.get(0).get("program").intValue());
          AppHelpers.checkGlError("glUseProgram");
          cameraPipeline.vertexBuffer.position(0);
          int positionHandle = cameraPipeline.programs.get(0).get("position").intValue();
          GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, cameraPipeline.vertexBuffer);
          GLES20.glEnableVertexAttribArray(positionHandle);
          cameraPipeline.cameraTextureBuffer.position(0);
          int coordHandle = cameraPipeline.programs.get(0).get("inputTextureCoordinate").intValue();
          GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, cameraPipeline.cameraTextureBuffer);
          GLES20.glEnableVertexAttribArray(coordHandle);
          if (cameraTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
            GLES20.glUniform1i(cameraPipeline.programs.get(0).get("inputImageTexture").intValue(), 0);
          }
          // Drawn at the image size with the texture coordinates setupCamera chose for the
          // camera's rotation and facing.
          GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, cameraPipeline.frameBuffers[0]);
          AppHelpers.checkGlError("glBindFramebuffer");
          GLES20.glViewport(0, 0, cameraPipeline.width, cameraPipeline.height);
          GLES20.glDrawArrays(5, 0, 4);
          GLES20.glDisableVertexAttribArray(positionHandle);
          GLES20.glDisableVertexAttribArray(coordHandle);
          GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
          GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
          // Unbinding the framebuffer and program leaves the effect renderer a known state.
          GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
          GLES20.glUseProgram(0);
          texture = cameraPipeline.frameBufferTextures[0];
        } else {
          texture = -2;
        }
        // Apply the effects into the output texture, rotated to the device orientation.
        com.bytedance.effectsdk.render.EffectRenderer effectRenderer = this.renderManager;
        int outputTextureId = this.outputTexture[0];
        int width = this.imageWidth;
        int height = this.imageHeight;
        // Direction 0 maps to 270 degrees, 1 to 0, 2 to 90 and 3 to 180; any other value keeps 0.
        int direction = Accelerometer.direction.getValue();
        RenderManager.Rotation rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_0;
        switch (direction) {
          case 0:
            rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_270;
            break;
          case 1:
            rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_0;
            break;
          case 2:
            rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_90;
            break;
          case 3:
            rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_180;
            break;
          default:
            break;
        }
        // On success the processed outputTexture is used from here on; otherwise the unprocessed
        // copy goes on to capture and display.
        if (effectRenderer.processTexture(texture, outputTextureId, width, height, rotation)) {
          texture = this.outputTexture[0];
        }
        // A pending capture renders into the second framebuffer and reads the pixels back.
        if (this.captureRequested) {
          // Rewinding lets glReadPixels fill the buffer from its start on every capture.
          this.pixelBuffer.rewind();
          FilterPipeline capturePipeline = this.filterPipeline;
          ByteBuffer byteBuffer = this.pixelBuffer;
          // If framebuffers are missing or the pipeline is not initialized, nothing is read, and
          // the callback below still receives the buffer as it stands.
          if (capturePipeline.frameBuffers != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, capturePipeline.frameBuffers[1]);
            GLES20.glViewport(0, 0, capturePipeline.width, capturePipeline.height);
            GLES20.glUseProgram(capturePipeline.programs.get(1).get("program").intValue());
            if (capturePipeline.initialized) {
              capturePipeline.vertexBuffer.position(0);
              int positionHandle = capturePipeline.programs.get(1).get("position").intValue();
              GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, capturePipeline.vertexBuffer);
              GLES20.glEnableVertexAttribArray(positionHandle);
              capturePipeline.captureTextureBuffer.position(0);
              int coordHandle = capturePipeline.programs.get(1).get("inputTextureCoordinate").intValue();
              GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, capturePipeline.captureTextureBuffer);
              GLES20.glEnableVertexAttribArray(coordHandle);
              if (texture != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glUniform1i(capturePipeline.programs.get(1).get("inputImageTexture").intValue(), 0);
              }
              GLES20.glDrawArrays(5, 0, 4);
              if (byteBuffer != null) {
                // Reads RGBA bytes of framebuffer 1 at the pipeline size, which matches the image
                // size that sized pixelBuffer.
                GLES20.glReadPixels(0, 0, capturePipeline.width, capturePipeline.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
              }
              GLES20.glDisableVertexAttribArray(positionHandle);
              GLES20.glDisableVertexAttribArray(coordHandle);
              GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
              GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
              GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
          }
        }
        if (this.captureRequested) {
          ByteBuffer capturedPixels = this.pixelBuffer;
          // The flag is cleared before the callback runs, so a callback that calls
          // setFrameCallback again arms the following frame.
          this.captureRequested = false;
          if (this.frameCallback != null) {
            this.frameCallback.onFrame(capturedPixels, this.imageWidth, this.imageHeight);
          }
        }
        // Draw the result to the screen.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        FilterPipeline displayPipeline = this.filterPipeline;
        if (displayPipeline.initialized) {
          // Program 1 draws the current texture onto the quad built in onSurfaceChanged.
          GLES20.glUseProgram(displayPipeline.programs.get(1).get("program").intValue());
          displayPipeline.displayVertexBuffer.position(0);
          int positionHandle = displayPipeline.programs.get(1).get("position").intValue();
          GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, displayPipeline.displayVertexBuffer);
          GLES20.glEnableVertexAttribArray(positionHandle);
          displayPipeline.displayTextureBuffer.position(0);
          int coordHandle = displayPipeline.programs.get(1).get("inputTextureCoordinate").intValue();
          GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, displayPipeline.displayTextureBuffer);
          GLES20.glEnableVertexAttribArray(coordHandle);
          if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(displayPipeline.programs.get(1).get("inputImageTexture").intValue(), 0);
          }
          GLES20.glDrawArrays(5, 0, 4);
          GLES20.glDisableVertexAttribArray(positionHandle);
          GLES20.glDisableVertexAttribArray(coordHandle);
          GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
      }
    }
  }

  /**
   * Opens the camera of the current mode and resumes the GL thread, whose new surface sets the
   * camera up; the rotation sensor feeds the effects meanwhile.
   */
  public final void onResume() {
    this.cameraManager.openCamera(this.mode);
    if (this.rotationSensor != null) {
      // Game-rate updates keep the effects' rotation current while resumed.
      this.sensorManager.registerListener(this.sensorListener, this.rotationSensor, SensorManager.SENSOR_DELAY_GAME);
    }
    this.glView.onResume();
  }

  /**
   * Frees the GL state on the GL thread, closes the camera and pauses the GL thread.
   */
  public final void onPause() {
    // Unregistering first stops rotation updates from reaching the effect renderer that
    // CleanupTask releases.
    this.sensorManager.unregisterListener(this.sensorListener);
    this.glView.queueEvent(new CleanupTask(this));
    this.cameraManager.releaseCamera();
    this.glView.onPause();
  }

  /**
   * Runs on the GL thread with an open camera. It makes the external texture and SurfaceTexture
   * once, picks a preview size capped by the screen and records the upright image size. It then
   * loads the camera texture coordinates and posts the preview start to the main thread.
   */
  final void setupCamera() {
    int previewWidth = 1280;
    if (this.textureId == -1) {
      this.textureId = AppHelpers.createExternalTexture();
      this.surfaceTexture = new SurfaceTexture(this.textureId);
      this.surfaceTexture.setOnFrameAvailableListener(this.frameAvailableListener);
      new StringBuilder("mSurfaceTexture created, mTextureId").append(this.textureId);
    }
    Camera.Parameters parameters = this.cameraManager.camera.getParameters();
    // The first size passed is screenHeight capped at 1280 and the second is screenWidth capped at
    // 720; a 1080x2340 screen asks for 1280 and 720, a 720x1184 one for 1184 and 720.
    if (this.screenHeight <= 1280) {
      previewWidth = this.screenHeight;
    }
    CameraController cameraController = this.cameraManager;
    int width = this.screenWidth;
    cameraController.configurePreview(parameters, previewWidth, width <= 720 ? width : 720);
    Camera.Size previewSize;
    // The camera must be open: callers check it, and with none previewSize stays null and reading
    // it throws.
    if (this.cameraManager.camera != null) {
      previewSize = this.cameraManager.camera.getParameters().getPreviewSize();
    } else {
      previewSize = null;
    }
    // Width and height are swapped, so a 1280x720 preview gives imageWidth 720 and imageHeight
    // 1280.
    this.imageHeight = previewSize.width;
    this.imageWidth = previewSize.height;
    new StringBuilder("mImageHeight: ").append(this.imageHeight).append(" mImageWidth: ").append(this.imageWidth);
    // Mirroring is requested for a camera whose facing is 1.
    boolean flipVertical = this.cameraManager.cameraInfo != null && this.cameraManager.cameraInfo.facing == 1;
    FilterPipeline filterPipeline = this.filterPipeline;
    int rotation = this.cameraManager.getRotation();
    float[] textureCoords = TextureCoords.forRotation(rotation, true, flipVertical);
    new StringBuilder("==========rotation: ").append(rotation).append(" flipVertical: ").append(flipVertical).append(" texturePos: ")
        .append(Arrays.toString(textureCoords));
    TimeZoneUtils.getTimeZoneOffset();
    // The buffer is sized from the first coordinates and reused, so later arrays must be no
    // longer.
    if (filterPipeline.cameraTextureBuffer == null) {
      filterPipeline.cameraTextureBuffer = ByteBuffer.allocateDirect(textureCoords.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
    filterPipeline.cameraTextureBuffer.clear();
    filterPipeline.cameraTextureBuffer.put(textureCoords).position(0);
    // The preview starts on the main thread; surfaceTexture is read when this runs, not when it is
    // posted.
    this.mainHandler.post(new Runnable() {
      @Override
      public final void run() {
        CameraController controller = CameraGLRenderer.this.cameraManager;
        SurfaceTexture texture = CameraGLRenderer.this.surfaceTexture;
        if (controller.camera != null) {
          try {
            controller.camera.setPreviewTexture(texture);
            controller.camera.startPreview();
          } catch (Exception e) {
            EventTracker.onEvent("preview", "preview", "start preview fail");
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Must run on the GL thread, since it deletes textures. Resetting textureId to -1 makes
   * setupCamera build a new texture and SurfaceTexture, and the output textures are recreated on
   * the next draw. CleanupTask releases the SurfaceTexture itself.
   */
  protected final void releaseTextures() {
    if (this.textureId != -1) {
      GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
    }
    this.textureId = -1;
    if (this.outputTexture != null) {
      GLES20.glDeleteTextures(1, this.outputTexture, 0);
      this.outputTexture = null;
    }
    if (this.secondaryTexture != null) {
      GLES20.glDeleteTextures(1, this.secondaryTexture, 0);
      this.secondaryTexture = null;
    }
  }

  /**
   * Switches the torch on or off when the camera is open and the controller reports flash support;
   * any failure is printed and ignored.
   */
  public final void setTorch(boolean enabled) {
    Camera camera = this.cameraManager.camera;
    try {
      if (camera != null) {
        Camera.Parameters parameters = this.cameraManager.camera.getParameters();
        if (parameters != null && !this.cameraManager.isFlashUnsupported()) {
          if (enabled) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
          } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
          }
          this.cameraManager.camera.setParameters(parameters);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Clamps to [-1000, 1000]: 1500 gives 1000, -1200 gives -1000 and 300 stays 300.
   */
  static int clampToRange(int value) {
    if (value > 1000) {
      return 1000;
    }
    if (value < -1000) {
      return -1000;
    }
    return value;
  }

  /**
   * Applies the same clamp as clampToRange.
   */
  static int clampToBounds(int value) {
    return clampToRange(value);
  }
}
