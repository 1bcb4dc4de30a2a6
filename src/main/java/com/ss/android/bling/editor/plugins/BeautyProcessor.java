/*
 * Applies the beauty filters to bitmaps and records how many faces the last detection found.
 * processBitmap runs face detection, then chooses a face-mesh filter group or a general beauty
 * filter group, renders it through gpuImage and keeps the result in beautifiedBitmap. applyBeauty
 * wraps this for replaying actions and turns any failure into a null result. gpuImage must be set
 * before processBitmap renders; BeautyProcessTask sets it.
 */
package com.ss.android.bling.editor.plugins;

import android.content.Context;
import android.graphics.Bitmap;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.editor.filters.BeautyFilter;
import com.ss.android.bling.editor.util.FaceDetector;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public final class BeautyProcessor {
  GPUImage gpuImage;
  Context context;
  Bitmap beautifiedBitmap;
  private Bitmap sourceBitmap;
  int faceCount;
  private float[] facePoints = new float[40];
  private float[] faceData = new float[1360];
  private boolean useFaceDetection;

  public BeautyProcessor(final Context context, final boolean useFaceDetection) {
    super();
    FaceDetector.initialize(context);
    this.context = context;
    this.useFaceDetection = useFaceDetection;
  }

  public final Bitmap applyBeauty(Bitmap bitmap, final float intensity) {
    try {
      // Below 0.05 no filter runs: only the face count is refreshed, and the input bitmap is
      // returned unchanged. At exactly 0.05 processBitmap is called, and it also returns the
      // input.
      if (intensity < 0.05f) {
        this.faceCount = this.detectFaces(bitmap);
      }
      else {
        bitmap = this.processBitmap(bitmap, intensity);
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
      bitmap = null;
    }
    return bitmap;
  }

  final synchronized Bitmap processBitmap(final Bitmap sourceBitmap, final float intensity) {
    Bitmap result = null;

    do {
      // An out-of-range intensity returns the input as is, with no detection and no change to
      // beautifiedBitmap.
      if (intensity < 0.0f || intensity > 1.0f) {
        result = sourceBitmap;
        break;
      }
      if (intensity <= 0.05f) {
        this.beautifiedBitmap = (this.sourceBitmap = sourceBitmap);
        this.faceCount = this.detectFaces(this.sourceBitmap);
        return this.beautifiedBitmap;
      }
      this.faceCount = this.detectFaces(sourceBitmap);
      new StringBuilder("face count = ").append(this.faceCount);
      solid.util.LogUtils.logDebug("BeautyPresenter");
      // The mesh path runs when a face was found, or whenever face detection was requested at
      // construction, even with zero faces.
      if (this.faceCount > 0 || this.useFaceDetection) {
        final float[] buildFaceMesh = BeautyFilter.scaleLandmarks(this.faceData, sourceBitmap.getWidth(), sourceBitmap.getHeight(), this.faceCount);
        final BeautyFilter filter1 = new BeautyFilter(buildFaceMesh, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        final GPUImageFilterGroup filter2 = new GPUImageFilterGroup();
        filter2.addFilter(filter1);
        filter2.addFilter(new GPUImageFilter());
        filter2.addFilter(AppHelpers.skinSmoothFilter(context, sourceBitmap, intensity));
        this.gpuImage.setFilter(filter2);
        final Bitmap filtered = this.gpuImage.getBitmapWithFilterApplied(sourceBitmap, false);
        // Each filter group is destroyed right after its render, so every call builds fresh
        // filters.
        AppHelpers.destroyFilter(filter2);
        this.beautifiedBitmap = filtered;
      }
      else {
        final GPUImageFilterGroup filter3 = AppHelpers.beautyFilter(this.context, sourceBitmap, intensity);
        this.gpuImage.setFilter(filter3);
        final Bitmap filtered = this.gpuImage.getBitmapWithFilterApplied(sourceBitmap, false);
        AppHelpers.destroyFilter(filter3);
        this.beautifiedBitmap = filtered;
      }
      result = this.beautifiedBitmap;
    } while (false);

    return result;
  }

  /**
   * Zeroes the point buffer so that no points from an earlier bitmap remain when
   * FaceDetector.detect runs. faceData is passed on without clearing.
   */
  private int detectFaces(final Bitmap bitmap) {
    for (int i = 0; i < this.facePoints.length; ++i) {
      this.facePoints[i] = 0.0f;
    }
    this.faceCount = FaceDetector.detect(this.context, bitmap, this.facePoints, this.faceData);
    return this.faceCount;
  }
}
