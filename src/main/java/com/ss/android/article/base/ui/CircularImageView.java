/*
 * Shows its image center-cropped into a circle with a ring-shaped border around it. Each image
 * setter stores a Bitmap for the new image and calls updateShader. Drawables that are not already
 * bitmap-backed are rendered into one first. Size and border-width changes also call updateShader.
 * updateShader builds a clamped BitmapShader, derives the image and border radii from the view
 * size, and sets a matrix that scales and centers the bitmap inside the border; onDraw then paints
 * the two circles. Calls that arrive while the ImageView constructor is still running are held
 * back by the initialized and layoutPending flags and replayed at the end of this class's
 * constructor.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ss.android.article.base.R;

public class CircularImageView extends ImageView {
	/**
	 * contentRect is the view bounds inset by borderWidth on every side; the image radius and the
	 * shader offset are both taken from it.
	 */
	private final RectF contentRect = new RectF();
	private final RectF viewRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private final Paint backgroundPaint = new Paint();
	private int backgroundColor;
	private int borderWidth;
	/**
	 * Neither flag has an initializer, so a value written while the super constructor runs is not
	 * reset afterwards. The Paint, Matrix and RectF fields, by contrast, are only assigned after
	 * the super constructor returns, which is why updateShader must not do its work before
	 * initialized is true.
	 */
	private boolean initialized;
	private boolean layoutPending;

	private int borderColor = Color.BLACK;
	private float imageRadius; // 绘制图片的圆形半径
	private float borderRadius; // 边框的圆形半径

	/**
	 * Like the flags, bitmap has no initializer, so an image set during the super constructor
	 * survives until the deferred updateShader call.
	 */
	private Bitmap bitmap;
	private BitmapShader shader;
	private Resources resources;
	private int bitmapHeight;
	private int bitmapWidth;

	private static final ScaleType scaleType = ScaleType.CENTER_CROP;
	private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImageView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);

		super.setScaleType(scaleType); // 只支持CenterCrop

		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, style, 0);
			borderWidth = a.getDimensionPixelSize(R.styleable.CircularImageView_border_width, 0);

			a.recycle();
		}

		resources = context.getResources();
		backgroundColor = Color.argb(128, 0, 0, 0);
		borderColor = resources.getColor(R.color.ssxinmian4);

		// From here on, updateShader runs immediately instead of only setting layoutPending.
		initialized = true;

		// 初始化完成前的更新请求在这里补上
		if (layoutPending) {
			updateShader();
			layoutPending = false;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return scaleType;
	}

	/**
	 * Left empty so the scale type cannot be changed from outside; the constructor sets
	 * CENTER_CROP through super.setScaleType, and updateShader does the cropping itself through
	 * the shader matrix.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With borderWidth at 0, which is the value when border_width is not given, nothing is
		// drawn at all, not even the image.
		if (getDrawable() == null || borderWidth <= 0) {
			return;
		}

		// Example for a 100x100 view with borderWidth 4: imageRadius is 46 and borderRadius 48.
		// The 4-pixel stroke centred on 48 spans 46 to 50, so the ring meets the image edge on the
		// inside and the view edge on the outside.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both radii and the shader offset depend on the view size, so they are rebuilt on every
		// size change.
		updateShader();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		// Only the paint color changes here, so a repaint is enough and the shader is not rebuilt;
		// an unchanged color skips even the repaint.
		if (borderColor != this.borderColor) {
			this.borderColor = borderColor;

			borderPaint.setColor(this.borderColor);
			invalidate();
		}
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		if (borderWidth != this.borderWidth) {
			this.borderWidth = borderWidth;
			// Border width moves both radii and the shader offset, so the whole shader setup is
			// redone.
			updateShader();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.bitmap = bm;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The conversion returns null for a null drawable or when allocation runs out of memory;
		// updateShader then leaves the previous shader and paints in place.
		this.bitmap = drawableToBitmap(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		this.bitmap = drawableToBitmap(getDrawable());
		updateShader();
	}

	/**
	 * Returns the drawable's own bitmap when it has one, a 1x1 bitmap for a ColorDrawable or a
	 * drawable without intrinsic size, otherwise a rendering at intrinsic size. Returns null on
	 * null input or when allocation runs
	 * out of memory.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				try {
					// A ColorDrawable, or a drawable without intrinsic size, becomes a 1x1 bitmap
					// that the scaling in updateShader then stretches over the whole circle.
					if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
						bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
					} else {
						bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
					}

					Canvas canvas = new Canvas(bitmap);
					// Bounds are set to the full bitmap so the drawable fills the canvas it is
					// rendered into.
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
				} catch (OutOfMemoryError e) {
					bitmap = null;
				}
			}
		}

		return bitmap;
	}

	private void updateShader() {
		if (!initialized) {
			layoutPending = true;
			return;
		}

		// With no bitmap, the shader, radii and paints keep whatever values they had before.
		if (bitmap == null) {
			return;
		}

		// CLAMP repeats the edge pixels beyond the bitmap, so any area the scaled bitmap does not
		// reach shows its edge colors.
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);

		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(backgroundColor);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		viewRect.set(0, 0, getWidth(), getHeight());
		// The stroke is centred on borderRadius, so half a border width comes off each half-size.
		// The smaller of width and height wins, which keeps the circle inside a non-square view.
		borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

		contentRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
		imageRadius = Math.min(contentRect.height() / 2, contentRect.width() / 2);

		shaderMatrix.set(null);
		float scale;
		float dx = 0;
		float dy = 0;
		// Cross-multiplying compares aspect ratios to choose the crop. A bitmap relatively wider
		// than contentRect is scaled to its height and shifted left by dx; otherwise it is scaled
		// to its width and shifted up by dy. Example: a 200x100 bitmap in a 92x92 rect gives 18400
		// > 9200, so scale is 0.92, the scaled width is 184 and dx is -46.
		if (bitmapWidth * contentRect.height() > contentRect.width() * bitmapHeight) {
			scale = contentRect.height() / bitmapHeight;
			dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;

		} else {
			scale = contentRect.width() / bitmapWidth;
			dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
		}

		shaderMatrix.setScale(scale, scale);
		// Adding 0.5f and casting to int truncates toward zero, so in the example -46 becomes -45.
		// borderWidth 4 is then added, giving a translation of -41 that lines the image up with
		// contentRect rather than with the view's corner.
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
		shader.setLocalMatrix(shaderMatrix);

		invalidate();
	}
}
