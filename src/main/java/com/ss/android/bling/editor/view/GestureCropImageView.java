/*
 * Adds finger gestures to CropImageView. A touch goes to the superclass first, and when the
 * superclass handles it the events also feed a scale detector, which zooms around the pinch focus,
 * and a gesture detector, which moves the picture. On release wrapCropBounds runs, and every touch
 * counts as consumed.
 */
package com.ss.android.bling.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The crop view the user works in: the frame's edges are dragged (CropImageView), the picture
 * under it is moved with one finger and scaled with two; on release it slides back under the
 * frame.
 */
public class GestureCropImageView extends CropImageView {

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean rotateEnabled = true;

    public GestureCropImageView(Context context) {
        super(context);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        boolean onImage = super.onTouchEvent(event);
        int action = event.getActionMasked();
        // Pointer down and up are passed on even when the superclass refused the event, so a pinch
        // can begin with the second finger.
        if (onImage || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Made lazily, on the first touch that needs them.
            if (scaleDetector == null) {
                scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
                gestureDetector = new GestureDetector(getContext(), new MoveListener());
            }
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP) {
            wrapCropBounds();
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private final class MoveListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector gives each distance as the previous position minus the current one,
            // so the negated values are how far the finger moved. The move applies only if
            // canTranslate accepts it, and it is reported to the listener as onScale.
            if (canTranslate(-distanceX, -distanceY)) {
                postTranslate(-distanceX, -distanceY);
                if (transformImageListener != null) {
                    transformImageListener.onScale();
                }
            }
            return true;
        }
    }
}
