/*
 * Keeps the picture's four corners and its centre twice: in the picture's own pixels, and mapped
 * to view space through currentImageMatrix. setupImagePosition records the own-pixel points,
 * either from setImageBitmap when the view already has a size or from onLayout once it has one.
 * Every later move, scale or turn goes through a post method into setImageMatrix, which remaps the
 * points. Scale and angle are read back from the matrix values.
 */
package com.ss.android.bling.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import solid.util.LogUtils;

/**
 * An image view whose picture is placed by a matrix: it keeps the picture's corners and centre in
 * view coordinates as the matrix moves, scales and turns it, and lays the picture out once the
 * view has its size.
 */
public abstract class TransformImageView extends ImageView {

    /**
     * The matrix every post method edits; setImageMatrix keeps it in step with whatever matrix it
     * is given.
     */
    public Matrix currentImageMatrix = new Matrix();
    /**
     * Four x,y pairs in the order top-left, top-right, bottom-right, bottom-left, in view
     * coordinates after the current matrix.
     */
    protected final float[] currentImageCorners = new float[8];
    protected final float[] currentImageCenter = new float[2];
    /**
     * The same corners in the picture's own pixels, filled by setupImagePosition.
     */
    private final float[] initialImageCorners = new float[8];
    private final float[] initialImageCenter = new float[2];
    private final float[] matrixValues = new float[9];
    protected int viewWidth;
    protected int viewHeight;
    protected TransformImageListener transformImageListener;
    /**
     * False until setupImagePosition has run for the current drawable. setImageBitmap clears it,
     * so onLayout can lay out a new picture once the size is known.
     */
    private boolean imageLaidOut;

    /**
     * Told when the picture's scale or angle was set.
     */
    public interface TransformImageListener {
        void onScale();

        void onRotate();
    }

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.transformImageListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageLaidOut = false;
        super.setImageBitmap(bitmap);
        if (bitmap != null && viewWidth > 0 && viewHeight > 0) {
            setupImagePosition();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Padding is taken off, so viewWidth and viewHeight are the content area. The picture is
        // placed again when the bounds changed or when a drawable is still waiting to be laid out.
        if (changed || (getDrawable() != null && !imageLaidOut)) {
            viewWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            viewHeight = getHeight() - getPaddingBottom() - getPaddingTop();
            if (getDrawable() != null && viewWidth > 0 && viewHeight > 0) {
                setupImagePosition();
            }
        }
    }

    /**
     * Takes the picture's own corners and centre; subclasses then place it.
     */
    public void setupImagePosition() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        // Example: a 400 x 300 drawable gives the corners {0,0, 400,0, 400,300, 0,300} and the
        // centre (200, 150).
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        System.arraycopy(corners, 0, initialImageCorners, 0, 8);
        initialImageCenter[0] = w / 2F;
        initialImageCenter[1] = h / 2F;
        imageLaidOut = true;
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        // If ImageView calls this from its own constructor, the subclass field initializers have
        // not run yet, so currentImageMatrix is still null.
        if (currentImageMatrix == null) {
            return;
        }
        if (matrix != currentImageMatrix) {
            currentImageMatrix.set(matrix);
        }
        // The corners and centre are recomputed from the own-pixel points with the whole matrix
        // each time, so they always match the matrix.
        currentImageMatrix.mapPoints(currentImageCorners, initialImageCorners);
        currentImageMatrix.mapPoints(currentImageCenter, initialImageCenter);
    }

    public Bitmap getViewBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * The scale is the length of the matrix's first column. With scale s and angle a, MSCALE_X is
     * s·cos a and MSKEW_Y is s·sin a, so a picture at 2x turned 90° reads (0, 2) and gives 2.
     */
    public float getCurrentScale() {
        currentImageMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * MSKEW_X holds -s·sin a, so the arc tangent gives -a and the sign flip restores it. At 30°
     * and scale 1, atan2(-0.5, 0.866) is -30°, and the result is 30.
     */
    public float getCurrentAngle() {
        currentImageMatrix.getValues(matrixValues);
        return (float) -(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    public void postTranslate(float deltaX, float deltaY) {
        // A zero move is skipped, and no move is reported to the listener.
        if (deltaX != 0 || deltaY != 0) {
            currentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(currentImageMatrix);
        }
    }

    public void postScale(float deltaScale, float px, float py) {
        // A factor of 0 is skipped because it would collapse the picture. A factor of 1 still goes
        // through and still tells the listener.
        if (deltaScale != 0) {
            currentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onScale();
            }
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            currentImageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onRotate();
            }
        }
    }

    /**
     * Only forwards to postScale, so a subclass that overrides this also changes pinch zooming.
     */
    public void zoomBy(float scale, float centerX, float centerY) {
        postScale(scale, centerX, centerY);
    }

    protected final void printMatrix(String tag, Matrix matrix) {
        matrix.getValues(matrixValues);
        String.format("%s: matrix: { x: %s, y: %s, scale: %s, angle: %s }", tag,
                matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], getCurrentScale(), getCurrentAngle());
        LogUtils.logDebug("TransformImageView");
    }
}
