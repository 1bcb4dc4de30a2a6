/*
 * Draws and edits a crop rectangle over an image that the parent class can pan, zoom and rotate.
 * It keeps two copies of the crop: cropRect in content coordinates (padding removed), which is
 * compared against currentImageCorners, and cropViewRect in view coordinates (padding added),
 * which is drawn and hit-tested; every writer here updates both. setupImagePosition fits the crop
 * to the target aspect ratio and scales the image so it just covers the crop. Touch moves drag
 * crop edges, clamped to the image's bounding box. wrapCropBounds posts a MoveAnimator that eases
 * the crop back to centered bounds while translating and zooming the image, and DimAnimator fades
 * the overlay on touch down and up.
 */
package com.ss.android.bling.editor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.R;
import com.ss.android.bling.editor.action.CropAction;

import java.lang.ref.WeakReference;

import solid.util.LogUtils;

/**
 * Class that draws a crop bounds around an image.
 *
 */
public abstract class CropImageView extends TransformImageView {

	/**
	 * Crop area in content coordinates, that is cropViewRect shifted back by (paddingLeft,
	 * paddingTop); image corners and the MoveAnimator work in this space.
	 */
	public final RectF cropRect = new RectF();
	/**
	 * Crop area in view coordinates, used by onDraw and for edge hit-testing in onTouchEvent; it
	 * always equals cropRect offset by the padding.
	 */
	public final RectF cropViewRect = new RectF();
	/**
	 * Scratch rect filled by AppHelpers.offsetEdges in getDeltaScale and getDeltaScaleForRotate
	 * and then copied, so it is reused across calls.
	 */
	private final RectF cropDeltaRect = new RectF();
	/**
	 * Reused rotation matrix; it is reset before each use, so nothing carries over between calls.
	 */
	private final Matrix tempMatrix = new Matrix();

	/**
	 * Snapshot written by saveInitialState and read back by resetToInitial.
	 */
	public Matrix initialMatrix = new Matrix();
	/**
	 * Stored in view coordinates, because it is copied from cropViewRect; resetToInitial subtracts
	 * the padding to rebuild cropRect.
	 */
	public RectF initialCropRect = new RectF();
	public float initialAspectRatio = 0;

	/**
	 * Scale at which the image just covers the crop rect, the lower bound that zoomBy enforces.
	 */
	private float minScale;
	/**
	 * Upper bound for zoomBy and zoomTo, always minScale times maxScaleMultiplier.
	 */
	private float maxScale;
	/**
	 * Read from attributes with a default of 10, so by default the image can zoom to ten times its
	 * cover scale.
	 */
	private float maxScaleMultiplier;
	/**
	 * Width divided by height; 0 means the drawable's intrinsic ratio is used once a drawable is
	 * present.
	 */
	public float targetAspectRatio;
	/**
	 * Ratio held during fixed-ratio edge drags in ACTION_MOVE: width is divided by it and height
	 * multiplied by it; only setFixedAspsectRatio writes it.
	 */
	private float fixedAspectRatio;
	private Paint framePaint;
	private Paint cornerPaint;
	private Paint gridPaint;
	private Paint dimPaint;
	private boolean showFrame;
	private boolean showGrid;
	/**
	 * Both counts default to 3 and are tripled while rotateMode is on.
	 */
	private int gridRowCount;
	private int gridColumnCount;
	// Cache
	private float[] gridLines = null;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; outside rotate mode the grid
	 * shows only while this is true.
	 */
	private boolean isTouching = false;
	/**
	 * The overlay fades from overlayColor to overlayPressedColor on touch down and back again on
	 * release.
	 */
	private int overlayColor;
	private int overlayPressedColor;
	/**
	 * When true, edge drags keep the crop at fixedAspectRatio instead of moving edges freely.
	 */
	private boolean fixedRatio = false;
	private boolean rotateMode = false;
	/**
	 * Up to two edges hit on ACTION_DOWN; slot 0 is filled first, and NONE marks an empty slot.
	 */
	private Edge[] touchedEdges;
	/**
	 * True when the current gesture started on a crop edge; it picks the scaling branch of
	 * wrapCropBounds, which clears it.
	 */
	private boolean edgeTouched = false;
	// Corner
	private float cornerStrokeOffset;
	/**
	 * Length of each corner stroke; onTouchEvent also uses it as the half-width of the touch band
	 * around each edge.
	 */
	private float cornerLength;
	private float cornerOffset;
	Runnable idleTask = null;
	/**
	 * Pending Animaton Handler
	 */
	Runnable pendingAnimation;

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read after the parent constructor, so the paints and ratios exist before
		// any layout or draw.
		initFromAttributes(context, attrs, defStyle);
	}

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Records the image center and scale, takes the target ratio from the crop as the user left
	 * it, and computes the centered bounds of that shape. After an edge drag it zooms so the crop
	 * width grows to the bounds and moves the image by the offset between centers, scaled the same
	 * way. Otherwise getDelta pulls the image so that crop corners fall back inside it. The result
	 * is animated by MoveAnimator.
	 */
	public final void wrapCropBounds() {
		final float old_x = currentImageCenter[0];
		final float old_y = currentImageCenter[1];
		final float old_scale = getCurrentScale();
		String.format("WrapCropBounds: current: [%s,%s] and scale=%s", old_x, old_y, old_scale);
		LogUtils.logDebug("TransformImageView");

		// Fixing the ratio to the current crop shape makes getCropBounds return the largest
		// centered rect of that same shape.
		setTargetAspectRatio(this.cropViewRect.width() / this.cropViewRect.height());
		RectF cropRect = getCropBounds();
		float delta_scale = 0;
		float delta_x, delta_y;
		// Example: view 1000x800, crop 500x400 centered at (300,400). Ratio 1.25 gives bounds
		// (0,0,1000,800), so the factor is 1000/500=2 and delta_x = 2*(500-300) = 400, delta_y =
		// 2*(400-400) = 0.
		if (edgeTouched) {
			// In this branch getDeltaScale returns (boundsWidth/cropWidth*1.01)*zoom - zoom, an
			// additive step; with factor 2 and zoom 1 it is 1.02.
			delta_scale = getDeltaScale();
			delta_x = cropRect.width() / this.cropRect.width() * (cropRect.centerX() - this.cropRect.centerX());
			delta_y = cropRect.width() / this.cropRect.width() * (cropRect.centerY() - this.cropRect.centerY());
		} else {
			Pair<Float, Float> delta = getDelta();
			delta_x = delta.first;
			delta_y = delta.second;
		}
		String.format("WrapCropBounds: delta=[%s,%s], deltaScale=%s", delta_x, delta_y, delta_scale);
		LogUtils.logDebug("TransformImageView");
		// Cleared before posting, so a later wrap without a new drag takes the getDelta path.
		edgeTouched = false;
		// The animator runs from the current cropRect to the computed bounds and pivots its zoom
		// on the current crop center; the posted runnable is also kept in pendingAnimation.
		post(pendingAnimation = new MoveAnimator(this, old_x, old_y, delta_x, delta_y, old_scale, delta_scale, this.cropRect, cropRect, this.cropRect.centerX(), this.cropRect.centerY()));
	}

	/**
	 * Without a drawable the value is stored as given, even 0; with one, 0 resolves to intrinsic
	 * width over height. Resetting gridLines drops the cached grid.
	 */
	public void setTargetAspectRatio(float targetAspectRatio) {
		Drawable d = getDrawable();
		if (d == null) {
			this.targetAspectRatio = targetAspectRatio;
			return;
		}
		if (targetAspectRatio == 0) {
			final int intrinsicWidth = d.getIntrinsicWidth();
			final int intrinsicHeight = d.getIntrinsicHeight();
			this.targetAspectRatio = intrinsicWidth / (float) intrinsicHeight;
		} else {
			this.targetAspectRatio = targetAspectRatio;
		}
		gridLines = null;
	}

	/**
	 * Needs a drawable, since it dereferences getDrawable without a check. It first lays the image
	 * out as setupImagePosition does for the image's own ratio: cover scale, centered on the crop.
	 * It then stores the requested ratio as both target and fixed ratio (0 meaning the image
	 * ratio) and fits the largest rect of that ratio inside the image's bounding box clipped to
	 * the view size. Unlike setupImagePosition it does not call saveInitialState.
	 */
	public void setFixedAspsectRatio(float targetAspectRatio) {
		final int image_w = getDrawable().getIntrinsicWidth();
		final int image_h = getDrawable().getIntrinsicHeight();
		this.targetAspectRatio = image_w / (float) image_h;
		setupCropBounds();

		final float crop_w = this.cropRect.width();
		final float crop_h = this.cropRect.height();
		final float scale_x = crop_w / image_w;
		final float scale_y = crop_h / image_h;

		// The larger per-axis scale makes both image sides reach the crop. Example: crop 1000x750
		// and image 2000x1000 give 0.5 and 0.75, so the scale is 0.75 and the image becomes
		// 1500x750.
		this.minScale = Math.max(scale_x, scale_y);
		this.maxScale = this.minScale * maxScaleMultiplier;

		String.format("setupInitialImagePosition sacle[%s,%s]", scale_x, scale_y);
		LogUtils.logDebug("TransformImageView");

		// Centers the scaled image on the crop; continuing the example, deltaX = (1000-1500)/2 +
		// left = -250 + left, so the image overhangs equally on both sides.
		final float deltaX = (crop_w - image_w * this.minScale) / 2F + cropRect.left;
		final float deltaY = (crop_h - image_h * this.minScale) / 2F + cropRect.top;

		currentImageMatrix.reset();
		currentImageMatrix.postScale(this.minScale, this.minScale);
		currentImageMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(currentImageMatrix);
		this.targetAspectRatio = targetAspectRatio;
		fixedAspectRatio = targetAspectRatio;
		if (this.targetAspectRatio == 0) {
			this.targetAspectRatio = getDrawable().getIntrinsicWidth() / (float) getDrawable().getIntrinsicHeight();
		}
		final RectF image_rect = AppHelpers.boundingRect(currentImageCorners);
		String.format("image rect=%s", image_rect);
		LogUtils.logDebug("TransformImageView");
		// The image bounds are clipped to the view size so the crop never exceeds the view.
		float image_h_1 = Math.min(viewHeight, image_rect.height());
		float image_w_1 = Math.min(viewWidth, image_rect.width());
		// Truncated to int. Example: width 1000, height 750 and ratio 1 give targetHeight 1000 >
		// 750, so the crop becomes 750 wide with halfDiff 125 and is then offset to the image's
		// top-left.
		final int targetHeight = (int) (image_w_1 / this.targetAspectRatio);
		if (targetHeight > image_h_1) {
			final int targetWidth = (int) (image_h_1 * this.targetAspectRatio);
			final int halfDiff = (int) ((image_w_1 - targetWidth) / 2f);
			this.cropRect.set(halfDiff, 0, halfDiff + targetWidth, image_h_1);
			this.cropRect.offset(image_rect.left, image_rect.top);
		} else {
			final int halfDiff = (int) ((image_h_1 - targetHeight) / 2f);
			this.cropRect.set(0, halfDiff, image_w_1, halfDiff + targetHeight);
			this.cropRect.offset(image_rect.left, image_rect.top);
		}
		// The view rect is derived from cropRect plus the padding, so the two stay in step.
		this.cropViewRect.set(cropRect);
		cropViewRect.offset(getPaddingLeft(), getPaddingTop());
		String.format("updateCropBounds targetHeight=%s, mCropRect=%s, mCropViewRect=%s", targetHeight, this.cropRect, this.cropViewRect);
		LogUtils.logDebug("TransformImageView");
		invalidate();
	}

	public void setFixedRatio(boolean mFixedRatio) {
		this.fixedRatio = mFixedRatio;
	}

	public final RectF getRelativeCropRect() {

		// Returns the live field, not a copy, so a caller that changes it moves the drawn overlay.
		return cropViewRect;
	}

	/**
	 * Copies into new objects so later edits do not change the saved action; the image is saved
	 * only as the axis-aligned bounding rect of its corners, together with the matrix.
	 */
	public final void saveState(CropAction action) {
		action.cropRect = new RectF(cropRect);
		action.imageRect = AppHelpers.boundingRect(currentImageCorners);
		action.scale = getCurrentScale();
		action.angle = getCurrentAngle();
		action.cropViewRect = new RectF(cropViewRect);
		action.targetAspectRatio = targetAspectRatio;
		action.imageMatrix = new Matrix(currentImageMatrix);
	}

	/**
	 * If the saved angle differs, it first rotates around the crop center by the difference and
	 * zooms by the crop's width/height ratio. It then overwrites the crop rects, corners, ratio
	 * and matrix from the action, so the saved matrix is the one finally applied.
	 */
	public final void restoreState(CropAction action) {
		if (getCurrentAngle() != action.angle) {
			float rotateAngle = action.angle - getCurrentAngle();
			if (rotateAngle != 0) {
				// getRectAspectRatio gets the live cropRect and cropViewRect, which are passed on
				// to AppHelpers.rotate and setAspectRatio.
				final float cropRectAspectRatio = getRectAspectRatio(cropRect, rotateAngle);
				final float cropViewAspectRatio = getRectAspectRatio(cropViewRect, rotateAngle);
				final float px = this.cropRect.centerX();
				final float py = this.cropRect.centerY();
				postRotate(rotateAngle, px, py);
				LogUtils.logInfo("TransformImageView");
				super.zoomBy(cropRectAspectRatio, px, py);
			}
		}
		cropRect.set(action.cropRect);
		final float[] values = AppHelpers.corners(action.imageRect);
		// Exactly eight floats, four x,y pairs rebuilt from the saved bounding rect by
		// AppHelpers.corners.
		for (int i = 0; i < 8; i++) {
			currentImageCorners[i] = values[i];
		}
		cropViewRect.set(action.cropViewRect);
		targetAspectRatio = action.targetAspectRatio;
		// A new Matrix, so later image moves do not write into the action's matrix.
		currentImageMatrix = new Matrix(action.imageMatrix);
		setImageMatrix(currentImageMatrix);
	}

	public final void resetToInitial() {
		// Does nothing until a bitmap is present.
		if (getViewBitmap() != null) {
			printMatrix("reset before", currentImageMatrix);
			currentImageMatrix.set(initialMatrix);
			setImageMatrix(currentImageMatrix);
			targetAspectRatio = initialAspectRatio;
			cropViewRect.set(initialCropRect);
			// cropRect is rebuilt from the view-coordinate snapshot by removing the padding,
			// keeping the two rects in step before wrapCropBounds animates to centered bounds.
			cropRect.set(initialCropRect.left - getPaddingLeft(), initialCropRect.top - getPaddingTop(),
			             initialCropRect.right - getPaddingLeft(), initialCropRect.bottom - getPaddingTop());
			wrapCropBounds();

			printMatrix("reset done", currentImageMatrix);

			invalidate();
		}
	}

	public final void saveInitialState() {
		// Called by setupImagePosition after the matrix has been built, so these are the values of
		// the fitted layout.
		initialMatrix.set(currentImageMatrix);
		initialAspectRatio = targetAspectRatio;
		initialCropRect.set(cropViewRect);
	}

	public void setActionUpListener(ActionUpListener listener) {}

	public float getMaxScale() {
		return maxScale;
	}

	public float getMinScale() {
		return minScale;
	}

	/**
	 * Converts an absolute scale to the relative factor zoomBy expects; for example, current 2 and
	 * target 3 call zoomBy(1.5). Targets above maxScale are dropped here, and zoomBy itself
	 * enforces minScale.
	 */
	public final void zoomTo(float scale, float centerX, float centerY) {
		if (scale <= getMaxScale()) {
			zoomBy(scale / getCurrentScale(), centerX, centerY);
		}
	}

	@Override
	protected void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
		LogUtils.logDebug("TransformImageView");
		super.initFromAttributes(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cropImageView);

		// Math.abs turns negative attribute values into a positive ratio.
		final float aspectRatioX = Math.abs(a.getFloat(R.styleable.cropImageView_crop_aspect_ratio_x, 0));
		final float aspectRatioY = Math.abs(a.getFloat(R.styleable.cropImageView_crop_aspect_ratio_y, 0));

		// If either part is 0 the ratio stays 0, meaning the drawable's ratio is used once it is
		// known.
		if (aspectRatioX != 0 && aspectRatioY != 0) {
			targetAspectRatio = aspectRatioX / aspectRatioY;
		} else {
			targetAspectRatio = 0.0f;
		}

		maxScaleMultiplier = a.getFloat(R.styleable.cropImageView_crop_max_scale_multiplier, 10.0f);

		overlayColor = a.getColor(R.styleable.cropImageView_crop_overlay_color,
		                          getResources().getColor(R.color.default_overlay));
		overlayPressedColor = a.getColor(R.styleable.cropImageView_crop_overlay_pressed_color,
		                                 getResources().getColor(R.color.pressed_overlay));
		dimPaint = new Paint();
		dimPaint.setStyle(Paint.Style.FILL);
		setDimmedLayer(overlayColor);
		// 2dp frame stroke converted to pixels; the grid line below uses 1dp and the corner marks
		// 3dp.
		float tempFrameStrokeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
		                                                      getContext().getResources().getDisplayMetrics());
		Paint frame = new Paint();
		frame.setColor(Color.parseColor("#ffffffff"));
		frame.setStrokeWidth(tempFrameStrokeSize);
		frame.setStyle(Paint.Style.STROKE);
		framePaint = frame;
		showFrame = a.getBoolean(R.styleable.cropImageView_crop_show_frame, false);

		final float tempGridStrokeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
		                                                           getContext().getResources().getDisplayMetrics());
		Paint grid = new Paint();
		grid.setColor(Color.parseColor("#78888888"));
		grid.setStrokeWidth(tempGridStrokeSize);
		gridPaint = grid;
		gridRowCount = a.getInt(R.styleable.cropImageView_crop_grid_row_count, 3);
		gridColumnCount = a.getInt(R.styleable.cropImageView_crop_grid_column_count, 3);
		showGrid = a.getBoolean(R.styleable.cropImageView_crop_show_grid, true);
		a.recycle();

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Corner geometry in pixels: 0.5dp outward shift, 16dp stroke length, 2dp overrun past the
		// edge.
		cornerStrokeOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, .5f, metrics);
		cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
		cornerOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);

		float tempCornerStrokeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
		                                                       context.getResources().getDisplayMetrics());
		Paint corner = new Paint();
		corner.setColor(Color.WHITE);
		corner.setStrokeWidth(tempCornerStrokeSize);
		corner.setStyle(Paint.Style.STROKE);
		cornerPaint = corner;
	}

	@Override
	public final void setupImagePosition() {
		LogUtils.logDebug("TransformImageView");
		super.setupImagePosition();
		Drawable drawable = getDrawable();
		if (drawable == null)
			return;
		final float image_w = drawable.getIntrinsicWidth();
		final float image_h = drawable.getIntrinsicHeight();
		// Resolving 0 to the image ratio makes the first crop match the image shape, so at
		// minScale the image fills it exactly.
		if (targetAspectRatio == 0) {
			targetAspectRatio = image_w / image_h;
		}
		setupCropBounds();

		final float crop_w = cropRect.width();
		final float crop_h = cropRect.height();
		final float scale_x = crop_w / image_w;
		final float scale_y = crop_h / image_h;

		// Example: crop 1080x1080 and image 4000x3000 give 0.27 and 0.36, so minScale is 0.36, the
		// image becomes 1440x1080, and deltaX = (1080-1440)/2 = -180 plus cropRect.left.
		minScale = Math.max(scale_x, scale_y);
		maxScale = minScale * maxScaleMultiplier;

		String.format("setupInitialImagePosition sacle[%s,%s]", scale_x, scale_y);
		LogUtils.logDebug("TransformImageView");

		final float deltaX = (crop_w - image_w * minScale) / 2F + cropRect.left;
		final float deltaY = (crop_h - image_h * minScale) / 2F + cropRect.top;

		currentImageMatrix.reset();
		currentImageMatrix.postScale(minScale, minScale);
		currentImageMatrix.postTranslate(deltaX, deltaY);

		// The snapshot reads currentImageMatrix, which already holds the new values even though
		// setImageMatrix has not run yet.
		saveInitialState();

		setImageMatrix(currentImageMatrix);

		if (transformImageListener != null) {
			getCurrentScale();
			transformImageListener.onScale();
			getCurrentAngle();
			transformImageListener.onRotate();
		}
	}

	@Override
	public final void zoomBy(float scale, float centerX, float centerY) {
		if (scale > 1F && getCurrentScale() * scale <= getMaxScale())
			super.zoomBy(scale, centerX, centerY);
		else if (scale < 1F && getCurrentScale() * scale >= getMinScale())
			super.zoomBy(scale, centerX, centerY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The four dim rects are a left strip, a full-width top band, a right strip and a
		// full-width bottom band. Together they tile everything outside cropViewRect without
		// overlap, so the translucent color is never drawn twice.
		canvas.drawRect(0, cropViewRect.top, cropViewRect.left, cropViewRect.bottom, dimPaint);
		canvas.drawRect(0, 0, canvas.getWidth(), cropViewRect.top, dimPaint);
		canvas.drawRect(cropViewRect.right, cropViewRect.top, canvas.getWidth(), cropViewRect.bottom, dimPaint);
		canvas.drawRect(0, cropViewRect.bottom, canvas.getWidth(), canvas.getHeight(), dimPaint);

		int mRows = gridRowCount;
		int mCols = gridColumnCount;
		// Rotate mode triples the divisions; a 3x3 grid becomes 9x9, with 8 lines each way.
		if (rotateMode) {
			mRows = mRows * 3;
			mCols = mCols * 3;
		}

		if (showGrid) {
			// Draw grid
			if (!cropViewRect.isEmpty()) {

				int index;
				// Four floats (x0,y0,x1,y1) per line for (rows-1) horizontal and (cols-1) vertical
				// lines; 3x3 gives 16 floats. The array is rebuilt on every draw while the crop is
				// not empty.
				gridLines = new float[(mRows - 1) * 4 + (mCols - 1) * 4];
				// Draw horizontal grid lines
				index = 0;
				for (int i = 0; i < mRows - 1; i++) {
					gridLines[index++] = cropViewRect.left;
					// The i-th horizontal line sits at top + height*(i+1)/rows; with 3 rows that
					// is one third and two thirds down.
					gridLines[index++] = cropViewRect.height() * (((float) i + 1.0f) / (float) mRows) + cropViewRect.top;
					gridLines[index++] = cropViewRect.right;
					gridLines[index++] = cropViewRect.height() * (((float) i + 1.0f) / (float) mRows) + cropViewRect.top;
				}
				// Draw vertical grid lines
				for (int i = 0; i < mCols - 1; i++) {
					gridLines[index++] = cropViewRect.width() * (((float) i + 1.0f) / (float) mCols) + cropViewRect.left;
					gridLines[index++] = cropViewRect.top;
					gridLines[index++] = cropViewRect.width() * (((float) i + 1.0f) / (float) mCols) + cropViewRect.left;
					gridLines[index++] = cropViewRect.bottom;
				}
			}

			// Because && binds tighter than ||, this reads as (gridLines set, gridPaint set and
			// touching) or rotateMode.
			if (gridLines != null && gridPaint != null && isTouching || rotateMode) {
				if (gridPaint != null) canvas.drawLines(gridLines, gridPaint);
			}
		}

		if (showFrame) {
			canvas.drawRect(cropViewRect, framePaint);
		}
		final float left = cropViewRect.left;
		final float top = cropViewRect.top;
		final float right = cropViewRect.right;
		final float bottom = cropViewRect.bottom;
		// Each corner gets two strokes of cornerLength along its edges, shifted outward by
		// cornerStrokeOffset; the vertical stroke starts cornerOffset past the edge so the two
		// strokes overlap at the corner.
		canvas.drawLine(left - cornerStrokeOffset, top - cornerOffset, left - cornerStrokeOffset, top + cornerLength, cornerPaint);
		canvas.drawLine(left, top - cornerStrokeOffset, left + cornerLength, top - cornerStrokeOffset, cornerPaint);
		canvas.drawLine(right + cornerStrokeOffset, top - cornerOffset, right + cornerStrokeOffset, top + cornerLength, cornerPaint);
		canvas.drawLine(right, top - cornerStrokeOffset, right - cornerLength, top - cornerStrokeOffset, cornerPaint);

		canvas.drawLine(left - cornerStrokeOffset, bottom + cornerOffset, left - cornerStrokeOffset, bottom - cornerLength, cornerPaint);
		canvas.drawLine(left, bottom + cornerStrokeOffset, left + cornerLength, bottom + cornerStrokeOffset, cornerPaint);
		canvas.drawLine(right + cornerStrokeOffset, bottom + cornerOffset, right + cornerStrokeOffset, bottom - cornerLength, cornerPaint);
		canvas.drawLine(right, bottom + cornerStrokeOffset, right - cornerLength, bottom + cornerStrokeOffset, cornerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view returns false for every event.
		if (!isEnabled()) return false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				final float x = event.getX();
				final float y = event.getY();
				final float left = cropViewRect.left;
				final float top = cropViewRect.top;
				final float right = cropViewRect.right;
				final float bottom = cropViewRect.bottom;
				// The hit band extends cornerLength on both sides of each edge line and is not
				// limited to the edge's span, so a finger near the left edge's x counts at any
				// height.
				final float extend = cornerLength;
				// Left and right are tested before top and bottom. A point near the left and top
				// edges gives [LEFT, TOP]; if three bands match, as with a narrow crop, each later
				// match overwrites slot 1.
				Edge[] touchedEdges = new Edge[]{Edge.NONE, Edge.NONE};
				if (x <= left + extend && x >= left - extend) {
					if (touchedEdges[0] == Edge.NONE) {
						touchedEdges[0] = Edge.LEFT;
					} else {
						touchedEdges[1] = Edge.LEFT;
					}
				}
				if (x <= right + extend && x >= right - extend) {
					if (touchedEdges[0] == Edge.NONE) {
						touchedEdges[0] = Edge.RIGHT;
					} else {
						touchedEdges[1] = Edge.RIGHT;
					}
				}
				if (y <= top + extend && y >= top - extend) {
					if (touchedEdges[0] == Edge.NONE) {
						touchedEdges[0] = Edge.TOP;
					} else {
						touchedEdges[1] = Edge.TOP;
					}
				}
				if (y <= bottom + extend && y >= bottom - extend) {
					if (touchedEdges[0] == Edge.NONE) {
						touchedEdges[0] = Edge.BOTTOM;
					} else {
						touchedEdges[1] = Edge.BOTTOM;
					}
				}
				this.touchedEdges = touchedEdges;
				// Slot 0 is filled before slot 1, so checking slot 0 alone tells whether any edge
				// was hit.
				edgeTouched = this.touchedEdges[0] != Edge.NONE;
				isTouching = true;
				invalidate();
				// Starts the fade from the normal to the pressed overlay color.
				post(new DimAnimator(this, overlayColor, overlayPressedColor));
				float posX = event.getX();
				float posY = event.getY();
				// Returns false when an edge was hit and true otherwise.
				return !edgeTouched;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				posX = event.getX();
				posY = event.getY();
				isTouching = false;
				postInvalidate();
				post(new DimAnimator(this, overlayPressedColor, overlayColor));
				// Lets ancestors intercept again; ACTION_MOVE disallows interception while the
				// finger moves.
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;

			case MotionEvent.ACTION_MOVE:
				posX = event.getX();
				posY = event.getY();
				if (edgeTouched) {
					int paddingLeft = getPaddingLeft();
					int paddingTop = getPaddingTop();
					// The image's bounding box in content coordinates, used for the outer limits
					// of each edge.
					RectF image_rect = AppHelpers.boundingRect(currentImageCorners);
					// Bounding rect of the touch point and the crop corners
					RectF touchRect = AppHelpers.boundingRect(new float[]{
							posX, posY,
							cropViewRect.left, cropViewRect.top,
							cropViewRect.right, cropViewRect.top,
							cropViewRect.right, cropViewRect.bottom,
							cropViewRect.left, cropViewRect.bottom});
					// Moved into content coordinates to match currentImageCorners.
					touchRect.offset(-paddingLeft, -paddingTop);
					// For angles that are not a multiple of 90, after int truncation, a move is
					// rejected when the rect spanned by the finger and the crop corners leaves the
					// rotated image polygon. For example, 90.4 truncates to 90 and skips the
					// check, and then the bounding-box clamps below are the only limit.
					if ((int) getCurrentAngle() % 90 != 0 && !AppHelpers.isRectInPolygon(currentImageCorners, touchRect)) {
						new StringBuilder("invalid move action: ").append(posX).append(", ").append(posY);
						LogUtils.logInfo("TransformImageView");
					} else {

						// The minimum crop span is 2 cornerLength for a single edge and 2.5 for a
						// corner drag, which is 32dp or 40dp with the 16dp default; all four
						// margins are the same.
						float left_margin = Edge.NONE == this.touchedEdges[0] || Edge.NONE == this.touchedEdges[1] ? cornerLength * 2.0F : cornerLength * 2.5F;
						float top_margin = Edge.NONE == this.touchedEdges[0] || Edge.NONE == this.touchedEdges[1] ? cornerLength * 2.0F : cornerLength * 2.5F;
						float bottom_margin = Edge.NONE == this.touchedEdges[0] || Edge.NONE == this.touchedEdges[1] ? cornerLength * 2.0F : cornerLength * 2.5F;
						float right_margin = Edge.NONE == this.touchedEdges[0] || Edge.NONE == this.touchedEdges[1] ? cornerLength * 2.0F : cornerLength * 2.5F;

						float deltaLeft = 0, deltaTop = 0, deltaRight = 0, deltaBottom = 0;
						// Each over value is the opposite edge minus the margin, giving the
						// minimum size. Each back value is the image's bounding-box edge in view
						// coordinates, giving the outer limit.
						float overLeft = this.cropViewRect.left + left_margin;
						float backLeft = image_rect.left + paddingLeft;

						float overTop = this.cropViewRect.top + top_margin;
						float backTop = image_rect.top + paddingTop;

						float overRight = this.cropViewRect.right - right_margin;
						float backRight = image_rect.right + paddingLeft;

						float overBottom = this.cropViewRect.bottom - bottom_margin;
						float backBottom = image_rect.bottom + paddingTop;

						// Clamp the touched edges and compute how far each one moves
						for (int i = 0; i < 2; ++i) {
							Edge edge = this.touchedEdges[i];
							if (Edge.NONE != edge) {
								switch (edge) {
									case LEFT:
										//minimum limit left edge
										if (posX > overRight)
											posX = overRight;
										//maximum limit left edge
										if (posX < backLeft)
											posX = backLeft;
										deltaLeft = posX - paddingLeft - this.cropRect.left;
										break;
									case RIGHT:
										//maximum limit right edge
										if (posX < overLeft)
											posX = overLeft;
										//minimum limit right edge
										if (posX > backRight)
											posX = backRight;
										deltaRight = posX - paddingLeft - this.cropRect.right;
										break;
									case TOP:
										//maximum limit top edge
										if (posY > overBottom)
											posY = overBottom;
										//minimum limit top edge
										if (posY < backTop)
											posY = backTop;
										deltaTop = posY - paddingTop - this.cropRect.top;
										break;
									case BOTTOM:
										//maximum limit bottom edge
										if (posY < overTop)
											posY = overTop;
										//minimum limit bottom edge
										if (posY > backBottom)
											posY = backBottom;
										deltaBottom = posY - paddingTop - this.cropRect.bottom;
										break;
								}
							}
						}
						// A horizontal edge drives the change: the new width sets height =
						// width/fixedAspectRatio. Top moves when top was also touched, otherwise
						// bottom moves. If that vertical edge passes the image box, it is clamped
						// and the width is recomputed from the height, pulling the dragged edge
						// back. Example: ratio 1.5 and width 300 give height 200.
						if (fixedRatio) {
							if (deltaLeft != 0) {
								this.cropViewRect.left = posX;
								this.cropRect.left = posX - paddingLeft;
								float deltaY = this.cropRect.width() / fixedAspectRatio;
								if (deltaTop != 0) {
									this.cropRect.top = this.cropRect.bottom - deltaY;
									this.cropViewRect.top = this.cropViewRect.bottom - deltaY;
									//limit top edge when delta top
									if (this.cropViewRect.top < backTop) {
										this.cropRect.top = backTop - paddingTop;
										this.cropViewRect.top = backTop;
										float deltaX = this.cropRect.height() * fixedAspectRatio;
										this.cropRect.left = this.cropRect.right - deltaX;
										this.cropViewRect.left = this.cropViewRect.right - deltaX;
									}
								} else {
									this.cropRect.bottom = this.cropRect.top + deltaY;
									this.cropViewRect.bottom = this.cropViewRect.top + deltaY;
									//limit bottom edge when delta bottom
									if (this.cropViewRect.bottom > backBottom) {
										this.cropRect.bottom = backBottom - paddingTop;
										this.cropViewRect.bottom = backBottom;
										float deltaX = this.cropRect.height() * fixedAspectRatio;
										this.cropRect.left = this.cropRect.right - deltaX;
										this.cropViewRect.left = this.cropViewRect.right - deltaX;
									}
								}
							} else if (deltaRight != 0) {
								this.cropViewRect.right = posX;
								this.cropRect.right = posX - paddingLeft;
								float deltaY = this.cropRect.width() / fixedAspectRatio;
								//limit top
								if (deltaTop != 0.0f) {
									this.cropRect.top = this.cropRect.bottom - deltaY;
									this.cropViewRect.top = this.cropViewRect.bottom - deltaY;
									//limit top edge when delta top
									if (this.cropViewRect.top < backTop) {
										this.cropRect.top = backTop - paddingTop;
										this.cropViewRect.top = backTop;
										float deltaX = this.cropRect.height() * fixedAspectRatio;
										this.cropRect.right = this.cropRect.left + deltaX;
										this.cropViewRect.right = this.cropViewRect.left + deltaX;
									}
								} else {
									this.cropRect.bottom = this.cropRect.top + deltaY;
									this.cropViewRect.bottom = this.cropViewRect.top + deltaY;
									//limit bottom edge when delta bottom
									if (this.cropViewRect.bottom > backBottom) {
										this.cropRect.bottom = backBottom - paddingTop;
										this.cropViewRect.bottom = backBottom;
										float deltaX = this.cropRect.height() * fixedAspectRatio;
										this.cropRect.right = this.cropRect.left + deltaX;
										this.cropViewRect.right = this.cropViewRect.left + deltaX;
									}
								}
							} else if (deltaTop != 0.0f) {
								// Top or bottom drive the change only when it is the sole touched
								// edge; with a second edge recorded and zero horizontal delta,
								// nothing changes.
								if (this.touchedEdges[1] != Edge.NONE) {} else {
									this.cropViewRect.top = posY;
									this.cropRect.top = posY - paddingTop;
									// Dragging the top sets width = height*ratio and moves the
									// left edge, with the right fixed; if left passes the image,
									// it is clamped and the top is recomputed. Bottom mirrors this
									// by moving the right edge.
									float deltaX = this.cropRect.height() * fixedAspectRatio;
									this.cropRect.left = this.cropRect.right - deltaX;
									this.cropViewRect.left = this.cropViewRect.right - deltaX;
									//limit left edge when delta top
									if (this.cropViewRect.left < backLeft) {
										this.cropRect.left = backLeft - paddingLeft;
										this.cropViewRect.left = backLeft;
										float deltaY = this.cropRect.width() / fixedAspectRatio;
										this.cropRect.top = this.cropRect.bottom - deltaY;
										this.cropViewRect.top = this.cropViewRect.bottom - deltaY;
									}
								}
							} else if (deltaBottom != 0.0f) {
								if (this.touchedEdges[1] != Edge.NONE) {} else {
									this.cropViewRect.bottom = posY;
									this.cropRect.bottom = posY - paddingTop;
									float deltaX = this.cropRect.height() * fixedAspectRatio;
									this.cropRect.right = this.cropRect.left + deltaX;
									this.cropViewRect.right = this.cropViewRect.left + deltaX;
									//limit right edge when delta bottom
									if (this.cropViewRect.right > backRight) {
										this.cropRect.right = backRight - paddingLeft;
										this.cropViewRect.right = backRight;
										float deltaY = this.cropRect.width() / fixedAspectRatio;
										this.cropRect.bottom = this.cropRect.top + deltaY;
										this.cropViewRect.bottom = this.cropViewRect.top + deltaY;
									}
								}
							}
						} else {
							// Free ratio: each edge with a nonzero delta jumps to the clamped
							// finger position, in both coordinate spaces.
							if (deltaLeft != 0) {
								this.cropViewRect.left = posX;
								this.cropRect.left = posX - paddingLeft;
							}
							if (deltaRight != 0) {
								this.cropViewRect.right = posX;
								this.cropRect.right = posX - paddingLeft;
							}
							if (deltaTop != 0) {
								this.cropViewRect.top = posY;
								this.cropRect.top = posY - paddingTop;
							}
							if (deltaBottom != 0) {
								this.cropViewRect.bottom = posY;
								this.cropRect.bottom = posY - paddingTop;
							}
						}
					}
				} else {}
				invalidate();
				// Runs on every move, including moves that do not start on an edge.
				getParent().requestDisallowInterceptTouchEvent(true);
				return !edgeTouched;
		}
		return false;
	}

	public void setIsRotateMode(boolean isRotateMode) {
		this.rotateMode = isRotateMode;
	}

	// Whether every crop corner stays within 200px of the image after translating it by (dx, dy)
	protected final boolean canTranslate(float dx, float dy) {
		// Shifts a copy of the image corners by (dx, dy) and tests each crop corner against that
		// polygon. A corner outside is measured to the foot of the perpendicular on the nearest
		// edge, and a NaN foot is treated as acceptable.
		final float[] corners = new float[8];
		for (int i = 0; i < 8; i += 2) {
			corners[i] = currentImageCorners[i] + dx;
			corners[i + 1] = currentImageCorners[i + 1] + dy;
		}
		float[] mrv = AppHelpers.corners(this.cropRect);

		for (int i = 0; i < 8; i += 2) {
			final float x = mrv[i];
			final float y = mrv[i + 1];

			if (AppHelpers.isInPolygon(x, y, corners))
				continue;

			Pair<PointF, PointF> pair = AppHelpers.nearestEdge(x, y, corners);
			PointF intersect = AppHelpers.perpendicularFoot(pair.first.x, pair.first.y, pair.second.x, pair.second.y, x, y);
			if (!Float.isNaN(intersect.x) && !Float.isNaN(intersect.y)
					&& AppHelpers.distance(x, y, intersect.x, intersect.y) > 200.0F)
				return false;
		}
		return true;
	}

	private void setDimmedLayer(int color) {
		// postInvalidate allows this to be called off the UI thread; DimAnimator calls it on every
		// frame.
		dimPaint.setColor(color);
		postInvalidate();
	}

	private void setupCropBounds() {
		// Largest rect of targetAspectRatio inside viewWidth x viewHeight, centered on the slack
		// axis with int truncation. Example: view 1080x1500 and ratio 0.75 give targetHeight 1440
		// ≤ 1500 and halfDiff 30, so the result is (0,30,1080,1470); in that branch w holds the
		// bottom.
		final int targetHeight = (int) (viewWidth / targetAspectRatio);
		int h, l, w;
		if (targetHeight > viewHeight) {
			final int targetWidth = (int) (viewHeight * targetAspectRatio);
			final int halfDiff = (viewWidth - targetWidth) / 2;
			l = halfDiff;
			h = 0;
			w = halfDiff + targetWidth;
			this.cropRect.set(l, h, w, (float) viewHeight);
			this.cropViewRect.set(l + getPaddingLeft(), h + getPaddingTop(), w + getPaddingLeft(), viewHeight + getPaddingTop());
		} else {
			final int halfDiff = (viewHeight - targetHeight) / 2;
			h = halfDiff;
			l = 0;
			w = halfDiff + targetHeight;
			this.cropRect.set(l, h, (float) viewWidth, w);
			this.cropViewRect.set(l + getPaddingLeft(), h + getPaddingTop(), viewWidth + getPaddingLeft(), w + getPaddingTop());
		}
		String.format("setupCropBounds targetHeight=%s, mCropRect=%s, mCropViewRect=%s", targetHeight, this.cropRect, this.cropViewRect);
		LogUtils.logDebug("TransformImageView");
	}

	private RectF getCropBounds() {
		// Same computation as setupCropBounds, but it writes no fields and returns content
		// coordinates; wrapCropBounds and getDeltaScale use it as the target.
		RectF r = new RectF();
		final int targetHeight = (int) (viewWidth / targetAspectRatio);
		int h, l, w;
		if (targetHeight > viewHeight) {
			final int targetWidth = (int) (viewHeight * targetAspectRatio);
			final int halfDiff = (viewWidth - targetWidth) / 2;
			l = halfDiff;
			h = 0;
			w = halfDiff + targetWidth;
			r.set(l, h, w, (float) viewHeight);
		} else {
			final int halfDiff = (viewHeight - targetHeight) / 2;
			h = halfDiff;
			l = 0;
			w = halfDiff + targetHeight;
			r.set(l, h, (float) viewWidth, w);
		}
		return r;
	}

	private float getDeltaScale() {
		// Returns an additive change to the current scale, not a factor. The off-drag branch
		// rotates the crop copy by the current angle, takes the size of the mapped bounding box,
		// and compares it with the image side lengths from AppHelpers.sideLengths, adding a 1%
		// margin. Example: bounds 1200x900, sides 1000x1000 and zoom 0.5 give 1.2*1.01*0.5 - 0.5 =
		// 0.106.
		float zoom = getCurrentScale();
		AppHelpers.offsetEdges(this.cropRect, this.cropDeltaRect);
		RectF cropRect = new RectF(this.cropDeltaRect);

		tempMatrix.reset();
		tempMatrix.setRotate(getCurrentAngle());
		tempMatrix.mapRect(cropRect);

		final float[] tv = AppHelpers.sideLengths(currentImageCorners);
		if (edgeTouched) {
			return (float) (getCropBounds().width() / this.cropRect.width() * 1.01) * zoom - zoom;
		} else {
			return (float) (Math.max(cropRect.width() / tv[0], cropRect.height() / tv[1]) * 1.01) * zoom - zoom;
		}
	}

	public float getDeltaScaleForRotate() {
		// Same as the non-drag branch of getDeltaScale, but it returns the raw covering ratio
		// without the 1% margin or zoom, so a value above 1 means the rotated crop overhangs the
		// image.
		AppHelpers.offsetEdges(this.cropRect, this.cropDeltaRect);
		RectF cropRect = new RectF(this.cropDeltaRect);

		tempMatrix.reset();
		tempMatrix.setRotate(getCurrentAngle());
		tempMatrix.mapRect(cropRect);

		final float[] tv = AppHelpers.sideLengths(currentImageCorners);
		return Math.max(cropRect.width() / tv[0], cropRect.height() / tv[1]);
	}

	private static float getRectAspectRatio(RectF rect, float rotateAngle) {
		// The ratio is taken before the rect is passed to AppHelpers.rotate and setAspectRatio,
		// which receive the caller's rect itself.
		float result = rect.width() / rect.height();
		AppHelpers.rotate(rect, rotateAngle);
		AppHelpers.setAspectRatio(rect, result);
		return result;
	}

	private Pair<Float, Float> getDelta() {
		// Sums, for each crop corner outside the image polygon, the offset from the foot of the
		// perpendicular on its nearest edge to the corner; inside corners and NaN feet add
		// nothing. Example at angle 0: both top corners 20px above the image give deltaY = -40,
		// halved to -20.
		float deltaX = 0, deltaY = 0;
		final int angle = (int) getCurrentAngle();
		float[] mrv = AppHelpers.corners(this.cropRect);

		for (int i = 0; i < 8; i += 2) {
			final float x = mrv[i];
			final float y = mrv[i + 1];

			if (AppHelpers.isInPolygon(x, y, currentImageCorners))
				continue;

			Pair<PointF, PointF> pair = AppHelpers.nearestEdge(x, y, currentImageCorners);
			PointF intersect = AppHelpers.perpendicularFoot(pair.first.x, pair.first.y, pair.second.x, pair.second.y, x, y);
			if (Float.isNaN(intersect.x) || Float.isNaN(intersect.y))
				continue;

			deltaX += x - intersect.x;
			deltaY += y - intersect.y;

			// Only for an int angle whose remainder mod 180 is exactly 90, such as 90 or 270 but
			// not -90, and only for a purely horizontal offset. It adds the vertical gap to the
			// nearer endpoint of that edge, doubles deltaY and stops scanning.
			if (angle % 180 == 90 && y == intersect.y) {
				float overY1 = y - pair.first.y;
				float overY2 = y - pair.second.y;
				float overX1 = AppHelpers.distance(x, y, pair.first.x, pair.first.y);
				float overX2 = AppHelpers.distance(x, y, pair.second.x, pair.second.y);
				deltaY += (overX1 < overX2) ? overY1 : overY2;
				deltaY *= 2;
				break;
			}
		}

		// deltaY is halved at multiples of 90, while deltaX is returned as summed.
		return new Pair<>(deltaX, (angle % 90 == 0) ? deltaY / 2 : deltaY);
	}

	enum Edge {
		/**
		 * NONE marks an empty slot in touchedEdges.
		 */
		NONE, LEFT, RIGHT, TOP, BOTTOM
	}

	/**
	 * Self-reposting runnable that eases image translation, crop rect and scale over 500 ms. It
	 * holds the view weakly so it stops once the view is collected. On each frame it computes the
	 * eased offset from the start and subtracts what the image has already moved, so postTranslate
	 * applies only the remaining increment.
	 */
	static final class MoveAnimator implements Runnable {
		private final float startX, startY;
		private final float deltaX, deltaY;
		private final float targetX, targetY;
		private final float startScale, deltaScale;
		private final float pivotX, pivotY;
		private final long startTime;
		private final WeakReference<CropImageView> viewRef;
		private final RectF startRect = new RectF();
		private final RectF rectDelta = new RectF();
		static final int DURATION = 500;

		public MoveAnimator(CropImageView view, float startX, float startY, float deltaX, float deltaY, float startScale, float deltaScale, RectF startRect, RectF targetRect, float pivotX, float pivotY) {
			viewRef = new WeakReference<>(view);
			this.startTime = System.currentTimeMillis();
			this.startX = startX;
			this.startY = startY;
			this.deltaX = deltaX;
			this.deltaY = deltaY;
			this.targetX = startX + deltaX;
			this.targetY = startY + deltaY;
			this.startScale = startScale;
			this.deltaScale = deltaScale;
			this.pivotX = pivotX;
			this.pivotY = pivotY;
			// startRect is filled via AppHelpers.offsetEdges, and rectDelta is the per-edge
			// difference target minus start taken from the caller's rect.
			AppHelpers.offsetEdges(startRect, this.startRect);
			rectDelta.left = targetRect.left - startRect.left;
			rectDelta.top = targetRect.top - startRect.top;
			rectDelta.right = targetRect.right - startRect.right;
			rectDelta.bottom = targetRect.bottom - startRect.bottom;
		}

		@Override
		public final void run() {
			final CropImageView view = viewRef.get();
			if (view != null) {
				long now = System.currentTimeMillis();
				// Clamped so the eased values never pass the full deltas.
				float currentMs = Math.min(DURATION, now - startTime);

				float _deltaX = AppHelpers.easeOut(currentMs, this.deltaX, DURATION);
				float _deltaY = AppHelpers.easeOut(currentMs, this.deltaY, DURATION);

				// Example: total deltaX 100 and eased value 60 this frame, with the center already
				// 40 past startX, translate by 20.
				final float deltaX = _deltaX - (view.currentImageCenter[0] - startX);
				final float deltaY = _deltaY - (view.currentImageCenter[1] - startY);

				final float currentScale = AppHelpers.easeOut(currentMs, deltaScale, DURATION);

				// Once the elapsed time reaches DURATION, a run applies nothing and does not
				// repost.
				if (currentMs < DURATION) {
					view.postTranslate(deltaX, deltaY);

					RectF currentRect = new RectF();
					currentRect.left = AppHelpers.easeOut(currentMs, rectDelta.left, DURATION) + startRect.left;
					currentRect.top = AppHelpers.easeOut(currentMs, rectDelta.top, DURATION) + startRect.top;
					currentRect.right = AppHelpers.easeOut(currentMs, rectDelta.right, DURATION) + startRect.right;
					currentRect.bottom = AppHelpers.easeOut(currentMs, rectDelta.bottom, DURATION) + startRect.bottom;

					// The eased rect is in content coordinates; the view rect adds the padding so
					// both stay in step.
					view.cropRect.set(currentRect.left, currentRect.top, currentRect.right, currentRect.bottom);
					view.cropViewRect.set(currentRect.left + view.getPaddingLeft(), currentRect.top + view.getPaddingTop(),
					                      currentRect.right + view.getPaddingLeft(), currentRect.bottom + view.getPaddingTop());

					if (currentScale != 0) {
						final float centerX = pivotX;
						final float centerY = pivotY;
						// zoomTo drops targets above maxScale, and zoomBy drops steps below
						// minScale.
						view.zoomTo(startScale + currentScale, centerX, centerY);
					}
					// Reposting stops early only if the image center lands exactly on the target.
					if (!(targetX == view.currentImageCenter[0] && targetY == view.currentImageCenter[1])) {
						view.post(this);
					}
				}
			}
		}
	}

	/**
	 * Eases the scale from startScale by deltaScale over 200 ms around a fixed pivot, then hands
	 * over to wrapCropBounds on the final frame.
	 */
	static final class ZoomAnimator implements Runnable {
		private final float startScale;
		private final float deltaScale;
		private final float pivotX, pivotY;
		private final long startTime;
		private final WeakReference<CropImageView> viewRef;

		static final long DURATION = 200;

		public ZoomAnimator(CropImageView view, float startScale, float deltaScale, float pivotX, float pivotY) {
			viewRef = new WeakReference<>(view);
			this.startTime = System.currentTimeMillis();
			this.startScale = startScale;
			this.deltaScale = deltaScale;
			this.pivotX = pivotX;
			this.pivotY = pivotY;
		}

		@Override
		public final void run() {
			final CropImageView view = viewRef.get();
			if (view != null) {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(DURATION, now - startTime);
				float newScale = AppHelpers.easeOut(currentMs, deltaScale, DURATION);

				if (currentMs < DURATION) {
					view.zoomTo(startScale + newScale, pivotX, pivotY);
					view.post(this);
				} else {
					view.wrapCropBounds();
				}
			}
		}
	}

	/**
	 * Fades the overlay over 300 ms. Intermediate frames use startColor's RGB with an eased alpha,
	 * and the last frame sets endColor exactly, so any RGB change lands only at the end.
	 */
	static final class DimAnimator implements Runnable {
		static final long DURATION = 300;
		private final WeakReference<CropImageView> viewRef;

		private long startTime;
		private int startColor;
		private int endColor;
		private int startAlpha;
		private int endAlpha;
		private long duration;

		public DimAnimator(CropImageView widgetView, int startColor, int endColor) {
			this.viewRef = new WeakReference<>(widgetView);
			this.duration = DURATION;
			this.startColor = startColor;
			this.endColor = endColor;
			this.startAlpha = Color.alpha(startColor);
			this.endAlpha = Color.alpha(endColor);
			this.startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			CropImageView view = this.viewRef.get();
			if (view == null) return;
			long now = System.currentTimeMillis();
			long elapsed = Math.min(this.duration, now - this.startTime);
			// The eased difference is applied in the direction of the target. Example: alpha 128
			// to 192 with easeOut returning 48 gives 176, and 192 to 128 would give 144.
			int alphaDiff = (int) AppHelpers.easeOut(elapsed, (float) Math.abs(this.startAlpha - this.endAlpha), this.duration);
			int alpha = this.startAlpha < this.endAlpha ? this.startAlpha + alphaDiff : this.startAlpha - alphaDiff;
			if (elapsed < this.duration) {
				view.setDimmedLayer(ColorUtils.setAlphaComponent(this.startColor, alpha));
				view.post(this);
			} else {
				view.setDimmedLayer(this.endColor);
			}
		}
	}

	/**
	 * Takes the crop rectangle again from its view rectangle (less the padding).
	 */
	public final void refreshCropBounds() {
		// Use after writing cropViewRect directly so cropRect, which is checked against the image
		// corners, matches it; for example, a view left of 120 with padding 20 gives 100.
		cropRect.set(cropViewRect.left - getPaddingLeft(), cropViewRect.top - getPaddingTop(),
		             cropViewRect.right - getPaddingLeft(), cropViewRect.bottom - getPaddingTop());
		invalidate();
	}
}
