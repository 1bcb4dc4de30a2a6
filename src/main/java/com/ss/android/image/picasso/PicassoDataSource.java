/*
 * Loads a Drawable for Fresco, starting the load in the constructor along one of two paths. For
 * GIFs, a hidden ImageView tagged with the key is registered in GifImageLoader.pendingRequests and
 * queued with loadAlways true; onGifReady later sets a GifDrawable or a failure. Other images go
 * to Picasso through a Target that wraps the bitmap in a BitmapDrawable. With memoryOnly, the
 * source fails at once unless a GIF path is known or Picasso reports the image in memory. close
 * cancels whichever load was started and drops the pending entry.
 */
package com.ss.android.image.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ss.android.image.Image;
import com.ss.android.image.loader.GifImageLoader;
import com.ss.android.image.model.ImageInfo;

public final class PicassoDataSource extends com.facebook.datasource.AbstractDataSource<Drawable> {

	/**
	 * Set only on the Picasso path, and imageView only on the GIF path; close cancels whichever
	 * one is set.
	 */
	private Target request;
	private ImageView imageView;
	
	public PicassoDataSource(final PicassoRequest imageRequest, boolean memoryOnly) {
		Context context = AppHelpers.appContext;
		// When AppHelpers.appContext is null, no load starts and the constructor sets neither a
		// result nor a failure.
		if (context instanceof Context) {
			Image image = imageRequest.image;
			if (image != null && image.isGif()) {
				// async gif
				ImageInfo imageInfo = image.gif_image_info != null ? image.gif_image_info: null;
				// For GIFs, memoryOnly means that imageStore returns a non-empty path for the key;
				// whether the file exists is not checked here.
				if (memoryOnly) {
					GifImageLoader imageLoader = GifImageLoader.getInstance(context);
					boolean has = false;
					if (imageInfo != null && GifImageLoader.imageStore2 != null) {
						has = !AppHelpers.isEmpty(imageLoader.imageStore.getImagePath(imageInfo.mKey));
					}
					if (!has) {
						imageView = null;
						setFailure(new NullPointerException("Image not found in bitmap-cache."));
						return;
					}
				}
				GifImageLoader imageLoader = GifImageLoader.getInstance(context);
				// The pending request maps the GIF's view back to this source; onGifReady looks it
				// up by view and removes it after delivering.
				GifImageLoader.PendingRequest pendingRequest = new GifImageLoader.PendingRequest(this);
				ImageView mImageView = null;
				
				// Both conditions must hold to queue anything; otherwise imageView stays null and
				// close leaves the loader alone.
				if (imageInfo != null && GifImageLoader.appContext2 != null) {
					ImageView newImageView = new ImageView(GifImageLoader.appContext2);
					String key = imageInfo.mKey;
					if (!AppHelpers.isEmpty(key)) {
						// A second request for the same key has a view of its own, so each source
						// receives the result.
						imageLoader.pendingRequests.put(newImageView, pendingRequest);
						// When the loader is not running, the pending entry is kept but nothing is
						// queued.
						if (imageLoader.running) {
							imageLoader.cancelDisplay(newImageView);
							String mkey = imageInfo != null ? imageInfo.mKey : null;
							if (mkey == null) {
								imageLoader.onGifReady(mkey, newImageView, null);
							} else {
								// Mirrors displayImage without a cache lookup or placeholder, and
								// passing true forces a download whatever the network or policy.
								newImageView.setTag(mkey);
								imageLoader.viewTags.put(newImageView, imageLoader.lock);
								imageLoader.requestQueue.loadData(mkey, imageInfo, Boolean.valueOf(true), newImageView);
							}
						}
						mImageView = newImageView;
					}
				}
				imageView = mImageView;
			} else {
				if (memoryOnly) {
					if (!imageRequest.isInMemory(Picasso.with(context))) {
						request = null;
						setFailure(new NullPointerException("Image not found in bitmap-cache."));
						return;
					}
				}
				// Used only to time the debug messages.
				long startTime = System.currentTimeMillis();
				Picasso picasso = Picasso.with(context);
				PicassoDataSource dataSource = this;
				// Picasso holds its targets weakly: the field keeps this one.
				request = new Target() {
                  @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The bitmap is wrapped for Fresco, which takes a Drawable as the result.
                    Drawable result = new BitmapDrawable(context.getResources(), bitmap);
                	if (Logger.debug()) {
                		long cost = System.currentTimeMillis() - startTime;
                		new StringBuilder("imageRequest = ").append(imageRequest.toString()).append(" success cost").append(" = ").append(cost).append(" ms");
                	}
                    dataSource.setResult(result, true);
                  }

                  @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
                  }

                  @Override public void onBitmapFailed(Drawable errorDrawable) {
                    Exception e = new Exception("Image failed to load: " + imageRequest.uri);
                	if (Logger.debug()) {
                		long cost = System.currentTimeMillis() - startTime;
                		new StringBuilder("imageRequest = ").append(imageRequest.toString()).append(" fail cost").append(" = ").append(cost).append(" ms");
                	}
                    dataSource.setFailure(e);
                  }
                };
				// NO_CACHE and NO_STORE make Picasso neither read nor write its disk cache for
				// this load; the memory cache is still used.
				imageRequest.creator(picasso)
                .networkPolicy(NetworkPolicy.NO_CACHE, new NetworkPolicy[]{NetworkPolicy.NO_STORE})
                .into(request);
				if (Logger.debug()) {
					new StringBuilder("imageRequest = ").append(imageRequest.toString()).append(" start");
				}
			}
		}
	}

	// Widened: the GIF loader delivers its result from another package.
	@Override
	public final boolean setResult(Drawable value, boolean isLast) {
		return super.setResult(value, isLast);
	}

	@Override
	public final boolean setFailure(Throwable throwable) {
		return super.setFailure(throwable);
	}

	@Override
	public final boolean close() {
		try {
			Context context = AppHelpers.appContext;
			if (context instanceof Context) {
				// Cancelling the Target stops Picasso from calling back into a closed source.
				if (request != null) {
					Picasso picasso = Picasso.with(context);
					Target request2 = request;
					if (request2 != null) {
						picasso.cancelRequest(request2);
					}
				}
				if (imageView != null) {
					GifImageLoader imageLoader = GifImageLoader.getInstance(context);
					ImageView imageView2 = imageView;
					if (imageView2 != null) {
						// The view's tag is the key it was queued under, and the loader needs that
						// key to cancel.
						Object tag = imageView2.getTag();
						String key = null;
						if (tag instanceof String) {
							key = (String) tag;
						}
						if (key != null) {
							imageLoader.requestQueue.cancel(key, imageView2);
						}
						// A cancelled view gets no result: its pending entry goes too.
						imageLoader.pendingRequests.remove(imageView2);
					}
				}
			}
		} catch (Throwable e) {
			// Even after a Throwable, super.close still runs below.
			e.printStackTrace();
		}
		return super.close();
	}
	
}
