/*
 * Holds at most one open android.hardware.Camera and its CameraInfo. openCamera always releases
 * the previous camera before opening another. The other methods work on whichever camera is open
 * and do nothing, or report false or 0, when none is. configurePreview sets the preview size and
 * continuous focus; setFocusArea later switches the camera to auto focus on one area.
 */
package com.ss.android.eyeu.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderer's camera: opens the camera of a facing (0 back, 1 front), picks its preview size
 * and focuses on a tapped area.
 */
public final class CameraController {
    public Camera camera;
    public Camera.CameraInfo cameraInfo;
    /**
     * -1 until a camera opens and again after a failed open. releaseCamera resets neither this
     * field nor cameraInfo.
     */
    private int cameraId = -1;

    /**
     * Opens the first camera of the facing, closing the one open before; with none of that facing,
     * camera 0.
     */
    public final void openCamera(int facing) {
        releaseCamera();
        int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            return;
        }
        // facing is compared with CameraInfo's values (0 back, 1 front). Without a match, camera 0
        // is opened.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        try {
            camera = Camera.open(id);
            cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(id, cameraInfo);
            cameraId = id;
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
            cameraInfo = null;
            cameraId = -1;
        }
    }

    public final void releaseCamera() {
        if (camera != null) {
            // The preview stops before release. A released camera cannot be used again, so the
            // field is nulled.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public final int getCameraId() {
        return cameraId;
    }

    public final boolean isFrontCamera() {
        return cameraInfo != null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The sensor's orientation in degrees, 0 when no camera is open.
     */
    public final int getRotation() {
        return cameraInfo != null ? cameraInfo.orientation : 0;
    }

    public final boolean isFlashUnsupported() {
        if (camera == null) {
            return true;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        // Only torch mode counts, so a camera with flash modes but no torch is reported
        // unsupported.
        return modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Sets the largest preview size within maxWidth x maxHeight (sensor landscape sizes), else the
     * smallest one, and continuous focus where the camera has it.
     */
    public final void configurePreview(Camera.Parameters parameters, int maxWidth, int maxHeight) {
        if (camera == null || parameters == null) {
            return;
        }
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // The same pass also keeps the smallest size by area as a fallback. Example: limit
            // 1280x720 with sizes 1920x1080, 1280x720 and 640x480 picks 1280x720; limit 320x240
            // fits none and falls back to 640x480.
            if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                smallest = size;
            }
            if (size.width <= maxWidth && size.height <= maxHeight
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        if (best == null) {
            best = smallest;
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        try {
            // A rejected parameter set is only logged.
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Focuses and meters on the area (camera coordinates -1000..1000); false when the camera
     * cannot focus on an area.
     */
    public final boolean setFocusArea(Rect area) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // A camera without focus-area support is left untouched.
            if (parameters.getMaxNumFocusAreas() <= 0) {
                return false;
            }
            List<Camera.Area> areas = new ArrayList<>();
            // 1000 is the highest weight that Camera.Area allows.
            areas.add(new Camera.Area(area, 1000));
            // Stops any running focus before the parameters change.
            camera.cancelAutoFocus();
            parameters.setFocusAreas(areas);
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            // Switching to auto ends the continuous focus that configurePreview set.
            // autoFocus(null) starts one focus pass with no callback.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            camera.autoFocus(null);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
