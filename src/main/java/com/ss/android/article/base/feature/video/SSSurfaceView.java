package com.ss.android.article.base.feature.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.ss.android.common.util.AppHelpers;

public class SSSurfaceView extends SurfaceView {

	public SSSurfaceView(Context context) {
		super(context);
	}

	public SSSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SSSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * When AppHelpers.isAlive(getContext()) is false, only VISIBLE reaches SurfaceView, so a
	 * window going hidden does not tear the surface down.
	 */
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		if(AppHelpers.isAlive(getContext())){
			super.onWindowVisibilityChanged(visibility);
		}else{
			if (visibility == VISIBLE) {
				super.onWindowVisibilityChanged(visibility);
			}
		}
	}

}
