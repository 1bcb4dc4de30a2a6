/*
 * Three matrices drive the drawing: baseMatrix fits the drawable to the view, suppMatrix carries
 * the user's zoom and pan, and displayMatrix, their product, is what the view draws. resetMatrix
 * rebuilds the fit whenever the drawable, the size or the fit mode changes. Every zoom or pan then
 * edits suppMatrix and calls center, which corrects gaps and sets the image matrix. getScale reads
 * suppMatrix only, so 1 means the fitted size whatever the base scale.
 */
package com.ss.android.common.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An image view the user zooms (pinch, or animated by zoomTo) and drags. At scale 1 the image
 * fits the view (or its width, with fit-to-width), centred; a single tap goes to the click
 * listener, a double tap to the double-tap listener.
 */
public class ImageViewTouch extends ImageView {

    /** Told of a double tap on the image. */
    public interface DoubleTapListener {
        void onDoubleTap();
    }

    /**
     * Upper bound for pinch zoom, as a multiple of the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    /**
     * A scratch array reused by every getScale call.
     */
    private final float[] values = new float[9];
    private boolean fitToWidth;
    private View.OnClickListener clickListener;
    private DoubleTapListener doubleTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw through setImageMatrix, so the matrices here
        // alone place the image.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to the range 1 to 4: at scale 3.5, a pinch factor of 1.5 gives 5.25,
                // which becomes 4, and pinching out never shrinks the image below its fitted size.
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                zoomTo(target, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(ImageViewTouch.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only a zoomed image pans; at scale 1 the scroll is not consumed.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    // center pulls the image back so that a drag cannot open a gap beyond its
                    // edges.
                    center();
                    return true;
                }
                return false;
            }
        });
    }

    public void setFitToWidth(boolean fitToWidth) {
        this.fitToWidth = fitToWidth;
        // Refits at once, which also drops any zoom.
        resetMatrix();
    }

    public void setMyOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setDoubleTapListener(DoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    /** Shows the bitmap (or nothing) at scale 1. */
    public void replaceImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the ImageView constructor sets its drawable before this view's fields exist
        if (suppMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so a size change refits the image and drops the
        // user's zoom.
        resetMatrix();
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms to the scale around the view's centre, over the duration (ms). */
    public void zoomTo(final float scale, final float durationMs) {
        // Start values are taken once, so each frame interpolates linearly from them: zooming from
        // 1 to 3 over 300 ms, the frame at 150 ms zooms to 2.
        final float startScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        final float centerX = getWidth() / 2f;
        final float centerY = getHeight() / 2f;
        post(new Runnable() {
            @Override
            public void run() {
                // Math.max keeps a zero duration from dividing by zero; t is capped at 1, so the
                // last frame lands on the target scale and stops reposting.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / Math.max(1f, durationMs));
                zoomTo(startScale + (scale - startScale) * t, centerX, centerY);
                if (t < 1f) {
                    post(this);
                }
            }
        });
    }

    private void zoomTo(float scale, float centerX, float centerY) {
        // A relative factor from the current scale: going from 2 to 3, suppMatrix is scaled by 1.5
        // about the given point.
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        center();
    }

    private void resetMatrix() {
        // Both matrices restart from identity, so any user zoom and pan is lost.
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Without a drawable, a measured size or positive intrinsic sizes, baseMatrix stays
        // identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float widthScale = (float) viewWidth / drawable.getIntrinsicWidth();
            float heightScale = (float) viewHeight / drawable.getIntrinsicHeight();
            // For example, a 540x1200 image in a 1080x1920 view gives widthScale 2 and heightScale
            // 1.6; fitting the whole image uses 1.6 (864x1920), while fit-to-width uses 2
            // (1080x2400).
            float scale = fitToWidth ? widthScale : Math.min(widthScale, heightScale);
            baseMatrix.postScale(scale, scale);
        }
        center();
    }

    /** Keeps the image centred where it is smaller than the view, and on its edges where larger. */
    private void center() {
        Drawable drawable = getDrawable();
        // supp is applied after base, so the user's zoom and pan act in view coordinates on the
        // fitted image.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            displayMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            if (rect.width() <= getWidth()) {
                // Continuing the example at scale 1.6, the width is 864, so dx = (1080 - 864) / 2
                // - 0 = 108, which centres the image.
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                // When the image is wider than the view, an edge pulled inward snaps back: a left
                // edge at 50 gives dx -50.
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            // With fit-to-width, an image no taller than the view is not centred vertically but
            // held at the top.
            if (rect.height() <= getHeight() && !fitToWidth) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight() && rect.height() > getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction is folded into suppMatrix so that later zooms start from the
            // corrected position; displayMatrix is then rebuilt from it.
            suppMatrix.postTranslate(dx, dy);
            displayMatrix.set(baseMatrix);
            displayMatrix.postConcat(suppMatrix);
        }
        // With no drawable, the uncorrected product is set.
        setImageMatrix(displayMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector gets no events, so the fingers are not also read as
        // a scroll or a tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always true, so the view keeps receiving the rest of every gesture.
        return true;
    }

    /** True while the image is at its fitted scale, not zoomed in or out by the user. */
    public boolean isAtInitialScale() {
        // A tolerance of 0.01, because repeated float scaling seldom returns to exactly 1.
        return Math.abs(getScale() - 1f) < 0.01f;
    }

    /** Fits the whole image in the view when true, otherwise fits its width. */
    public void setFitToScreen(boolean fitToScreen) {
        // An inverse flag: fit-to-screen true means fit-to-width false.
        setFitToWidth(!fitToScreen);
    }
}
