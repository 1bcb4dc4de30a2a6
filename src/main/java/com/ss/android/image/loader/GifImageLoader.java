/*
 * Provides a single shared BaseImageLoader subclass that delivers GIFs as drawables. supportsGif
 * returns true, so GIF ImageInfos reach onGifReady with a file path. onGifReady builds a
 * GifDrawable and completes the PicassoDataSource registered for that view in pendingRequests,
 * then removes the entry. The static fields keep the context, store and TaskInfo from the first
 * getInstance call.
 */
package com.ss.android.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.image.ImageManager;
import com.ss.android.image.picasso.PicassoDataSource;

import java.util.LinkedHashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

/**
 * gif加载器
 *
 */
public class GifImageLoader extends BaseImageLoader {
	
	/**
	 * Set only by the first getInstance call. PicassoDataSource checks these for null before it
	 * uses the loader.
	 */
	public static Context appContext2;
	public static ImageManager imageStore2;
	
	/**
	 * Keyed by the view each source loads into, as several sources may wait for one key. Not
	 * synchronized; it is read and written both from data sources and from the loader's
	 * onGifReady callback.
	 */
	public Map<ImageView, PendingRequest> pendingRequests = new LinkedHashMap<ImageView, PendingRequest>();
	private static TaskInfo httpClient2;
	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built loader.
	 */
	private static volatile GifImageLoader instance;

	public static final class PendingRequest {
		public PicassoDataSource dataSource;

		public PendingRequest(PicassoDataSource dataSource) {
			this.dataSource = dataSource;
		}
		
	}
	
	/**
	 * After the first call, the context argument is ignored.
	 */
	public static GifImageLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (GifImageLoader.class) {
				if (instance == null) {
					appContext2 = context;
					httpClient2 = new TaskInfo();
					imageStore2 = new ImageManager(appContext2);
					int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
					// maxWidth is the screen width in pixels.
					instance = new GifImageLoader(appContext2, httpClient2, imageStore2, maxWidth);
				}
			}
		}
		return instance;
	}

	private GifImageLoader(Context context, TaskInfo httpClient, ImageManager imageStore, int maxWidth) {
		// Passes 4, 8 and 2 as the memory cache size, worker threads and queue size. A maxHeight
		// of -1 selects the plain fit-width decode, and a placeholder id of 0 turns off
		// placeholders and progress.
		super(context, httpClient, 4, 8, 2, imageStore, maxWidth, -1, 0);
    }
	
	@Override
	protected final boolean supportsGif() {
		return true;
	}

	@Override
	public final void onGifReady(String uri, ImageView imageView, String filepath) {
		// A view whose tag has moved to another key gets nothing.
		if (uri == null || imageView == null || !uri.equals(imageView.getTag())) {
			return;
		}
		GifDrawable gifDrawable = null;
		if (filepath != null) {
			// A file that GifDrawable cannot open ends up as a failure below.
			try {
				gifDrawable = new GifDrawable(filepath);
			} catch (Throwable e) {
				
			}
		}
		PendingRequest pendingRequest = pendingRequests.get(imageView);
		// With no pending entry for the view, the drawable is simply dropped.
		if (pendingRequest != null) {
			if (gifDrawable != null) {
				pendingRequest.dataSource.setResult(gifDrawable, true);
			} else {
				pendingRequest.dataSource.setFailure(new Exception("loadImage exception"));
			}
			pendingRequests.remove(imageView);
		}
	}
    
}
