/*
 * Click listener that opens the open URL of an image through AdUrlHandler, using the context and
 * image info given at construction.
 */
package com.ss.android.article.base.utils;

import android.content.Context;
import android.view.View;

import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.util.AdUrlHandler;

public final class OpenUrlClickListener implements View.OnClickListener {
	private Context context;
	private ImageInfo imageInfo;
	
	public OpenUrlClickListener(Context context, ImageInfo imageInfo) {
		this.context = context;
		this.imageInfo = imageInfo;
	}

	@Override
	public final void onClick(View v) {
		// The field is read at click time, so a later change to the image info's URL is picked up.
		AdUrlHandler.openUrl(context, imageInfo.mOpenUrl);
	}
}
