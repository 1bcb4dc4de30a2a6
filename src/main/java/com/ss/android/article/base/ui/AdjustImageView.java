/*
 * Resizes an ImageView's layout params to fit each bitmap set on it, scaled to the screen width.
 * setImageBitmap records the bitmap's size through updateBitmapSize, which defers that step until
 * the constructor has finished. It then picks a scale so the width fills the screen, unless the
 * height would then exceed the screen width.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AdjustImageView extends ImageView {

	private Bitmap bitmap;

	private int imageWidth;

	private int imageHeight;

	// 是否已完成初始化
	private boolean attached;

	// 初始化前是否有待更新的位图尺寸
	private boolean pendingSizeUpdate;

	public AdjustImageView(Context context) {
		super(context);
		markAttached();
	}

	public AdjustImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdjustImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		markAttached();
	}

	private void markAttached() {
		this.attached = true;
		// 初始化前设置过位图时，在这里补上尺寸更新
		if (this.pendingSizeUpdate) {
			updateBitmapSize();
			this.pendingSizeUpdate = false;
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		updateBitmapSize();
		int width = getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度
		if (width <= 0) {
			return;
		}
		// 获取imageview中展示的bitmap大小
		int imageViewBitmapHeight = this.imageHeight;
		int imageViewBitmapWidth = this.imageWidth;
		double scale = 1;
		// 尺寸为0时不缩放
		if ((imageViewBitmapHeight != 0) && (imageViewBitmapWidth != 0)) {
			// E.g. on a 1080-wide screen, a 540x270 bitmap gets scale 2 and 1080x540; a 500x1000
			// one would reach 2160 high, so scale becomes 1.08 and 540x1080. With a zero side the
			// scale stays 1.
			scale = (double) width / imageViewBitmapWidth;
			// 如果图片的高度缩放后大于屏幕宽度，那么就按屏幕宽度与图片高的比值缩放
			if (imageViewBitmapHeight * scale > width) {
				scale = (double) width / imageViewBitmapHeight;
			}
		}
		int scaledbitmapHeight = (int) (imageViewBitmapHeight * scale);
		int scaledbitmapWidth = (int) (scale * imageViewBitmapWidth);
		ViewGroup.LayoutParams layoutparam = getLayoutParams();
		layoutparam.width = scaledbitmapWidth;
		layoutparam.height = scaledbitmapHeight;
		setLayoutParams(layoutparam);
	}

	private void updateBitmapSize() {
		// Fields without initializers keep values set while the super constructor runs, so a
		// bitmap set then is measured in markAttached.
		if (!this.attached) { // 还未初始化时，先记下待更新
			this.pendingSizeUpdate = true;
		} else if (this.bitmap != null) {
			this.imageHeight = this.bitmap.getHeight();
			this.imageWidth = this.bitmap.getWidth();
			invalidate();
		}
	}
}
