/*
 * An image span that shows a drawable built from resId, vertically centred in its text line with
 * optional left and right padding. getSize reshapes the line metrics around the icon, and draw
 * centres it between top and bottom.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;

/**
 * 原创图标
 */

public final class OriginalIconSpan extends AppImageSpan {

	private Context context;
	private int resId;
	public int leftPadding = 0;
	public int rightPadding = 0;

	public OriginalIconSpan(Context context, int resId) {
		super(context, resId);
		this.resId = resId;
		this.context = context;
	}

	/*
	 * 重写以下方法，使icon在行内垂直居中，并且可以设置icon的左右padding
	 */

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable b = getDrawable();
		if(b != null)
		{
			Rect mRect = b.getBounds();
			if (fm != null) {
				Paint.FontMetricsInt drawMetrics = paint.getFontMetricsInt();
				int textHeight = drawMetrics.bottom - drawMetrics.top;
				int iconHeight = mRect.bottom - mRect.top;
				// E.g. a text height of 40 and an icon height of 30 give move 5 and ascent -25, so
				// the span claims 30 px, the icon's height.
				int move = iconHeight/2 - textHeight/4;
				fm.ascent = -iconHeight/2-textHeight/4;
				fm.top = fm.ascent;
				fm.bottom = move;
				fm.descent = move;
			}
	
			return mRect.width() + leftPadding + rightPadding;
		}
		else
			return 0;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		if(b != null)
		{
			canvas.save();
			// E.g. top 60, bottom 100 and an icon 30 high give transY 65, leaving 5 px above and
			// below.
			int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
			canvas.translate(x + leftPadding, transY);
			b.draw(canvas);
			canvas.restore();
		}
	}
	
	@Override
	public Drawable getDrawable() {
		Drawable d = null;
		// Each call builds a new drawable; without a resId, or if the resource is missing,
		// AppImageSpan's drawable is used instead.
		if(resId == 0)
			return super.getDrawable();
		try {
			d = VectorDrawableCompat.create(this.context.getResources(),
					resId, this.context.getTheme());
			d.setBounds(0, 0, d.getIntrinsicWidth(),
					d.getIntrinsicHeight());
		} catch (Resources.NotFoundException e) {
			d = super.getDrawable();
		}
		return d;
	}
}
