package com.ss.android.image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.collection.WeakHandler.MessageCallback;
import com.bytedance.frameworks.baselib.network.http.util.ProgressListener;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.load.LruCache;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.image.ImageServiceDelegate;
import com.ss.android.image.ImageManager;
import com.ss.android.image.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.WeakHashMap;

/**
 * base-imageloader
 *
 */
public class BaseImageLoader implements MessageCallback {

	static {
		Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	}
	
	private Context appContext;
	private Resources resources;
	
	public Object lock = new Object();
	
	private TaskInfo httpClient;
	private int maxWidth;    // 图片最大宽度
	private int maxHeight;   // 图片最大高度
	public final ImageManager imageStore;
	
	private int placeholderResId;
	private boolean enabled;

	/**
	 * Placeholder wrapper. It draws only at level above 0, stays centred at its intrinsic size,
	 * and handleMsg drives its level from download progress.
	 */
	static final class LevelDrawable extends Drawable {
		private Drawable drawable;
		public LevelDrawable(Drawable drawable) {
			this.drawable = drawable;
		}
		@Override
		public void setAlpha(int alpha) {
			
		}
		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}
		@Override
		public int getOpacity() {
			// -3 is PixelFormat.TRANSLUCENT.
			return -3;
		}
		@Override
		public int getIntrinsicWidth() {
			return drawable != null ? drawable.getIntrinsicWidth() : 0;
		}
		@Override
		public int getIntrinsicHeight() {
			return drawable != null ? drawable.getIntrinsicHeight() : 0;
		}
		@Override
		protected boolean onLevelChange(int level) {
			if (drawable == null) {
				return false;
			}
			drawable.setLevel(level);
			invalidateSelf();
			return true;
		}
		@Override
		protected void onBoundsChange(Rect bounds) {
			if (drawable != null) {
				int intrinsicW = drawable.getIntrinsicWidth();
				int intrinsicH = drawable.getIntrinsicHeight();
				int boundsWidth = bounds.width();
				int boundsHeight = bounds.height();
				if (boundsWidth > 0 && boundsHeight > 0 && intrinsicW > 0 && intrinsicH > 0) {
					// Centres without scaling, e.g. bounds 100x100 and intrinsic 40x20 give left
					// 30, top 40.
					int left = ((boundsWidth - intrinsicW) / 2) + bounds.left;
					int top = ((boundsHeight - intrinsicH) / 2) + bounds.top;
					int right = left + intrinsicW;
					int bottom = top + intrinsicH;
					drawable.setBounds(left, top, right, bottom);
				}
			}
		}
		@Override
		public void draw(Canvas canvas) {
			if (drawable != null && drawable.getLevel() > 0) {
				drawable.draw(canvas);
			}
		}
	}
	
	/**
	 * Placeholder drawables recycled by cancelDisplay so they can be reused instead of reloaded.
	 */
	private LinkedList<LevelDrawable> placeholderPool = new LinkedList<LevelDrawable>();
	
	
	/**
	 * Weak keys, so views the loader tracks can still be garbage-collected; only these views
	 * receive progress updates.
	 */
	public WeakHashMap<ImageView, Object> viewTags = new WeakHashMap<ImageView, Object>();

	public final void displayUrl(ImageView imageView, String url, String filepath) {
		displayImage(imageView, new ImageInfo(url, filepath), false);
	}
	
	/**
	 * Background level meaning: 1 for no image, 2 for loaded, 0 for still loading.
	 */
	public void displayImage(ImageView imageView, ImageInfo info, boolean loadAlways) {
		if (!running || (imageView == null)) {
			return;
		}
		// Cancelling first returns any old placeholder to the pool before the tag changes.
		this.cancelDisplay(imageView);
		String uri = info != null ? info.mKey : null;
		imageView.setTag(uri);
		Drawable bgDrawable = imageView.getBackground();
		if (uri == null) {
			if (bgDrawable != null) {
				bgDrawable.setLevel(1);
			}
			onBitmapLoaded(null, imageView, false);
			return;
		}
		
		// A memory cache hit is shown synchronously and never goes through the queue.
		Bitmap bitmap = memoryCache.get(uri);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (bgDrawable != null) {
				bgDrawable.setLevel(2);
			}
			onBitmapLoaded(uri, imageView, true);
			return;
		}
		
		if (bgDrawable != null) {
			bgDrawable.setLevel(0);
		}
		Drawable drawable = null;
		if (this.placeholderResId > 0) {
			if (!placeholderPool.isEmpty()) {
				drawable = placeholderPool.removeLast();
			}
			if (drawable == null) {
				Drawable originalDrawable = resources.getDrawable(placeholderResId);
				drawable = new LevelDrawable(originalDrawable);
			}
			imageView.setImageDrawable(drawable);
			// Level 0 keeps the placeholder invisible until the first progress message arrives.
			drawable.setLevel(0);
		}
		viewTags.put(imageView, lock);
		requestQueue.loadData(uri, info, loadAlways, imageView);
	}
	
	public final void cancelDisplay(ImageView imageView) {
		if (imageView != null) {
			viewTags.remove(imageView);
			// Pooling only happens while placeholders are enabled, which keeps the pool empty
			// otherwise.
			if (placeholderResId > 0 && (imageView.getDrawable() instanceof LevelDrawable)) {
				LevelDrawable drawable = (LevelDrawable) imageView.getDrawable();
				placeholderPool.add(drawable);
				imageView.setImageDrawable(null);
			}
		}
	}
	
	public void onBitmapLoaded(String uri, ImageView imageView, boolean loadedFromMemory) {
		
	}
	
	public void onGifReady(String uri, ImageView imageView, String filepath) {
		
	}

	/**
	 * Holds exactly one of the two: a decoded bitmap, or a file path used for GIFs.
	 */
	static final class LoadedImage {
		
		public final Bitmap bitmap;
        public final String path;

		public LoadedImage(Bitmap bitmap) {
			this.bitmap = bitmap;
            this.path = null;
		}
		
		public LoadedImage(String path) {
			this.bitmap = null;
			this.path = path;
		}
	}
	
	private AsyncLoader.LoaderCallback<String, ImageInfo, Boolean, ImageView, LoadedImage> requestFactory;
	
	public AsyncLoader<String, ImageInfo, Boolean, ImageView, LoadedImage> requestQueue;
	
	public LruCache<String, Bitmap> memoryCache;
	
	protected boolean supportsGif() {
		return false;
	}
	
	public BaseImageLoader(
		Context context, 
		TaskInfo httpClient, 
		int memoryCacheSize,
		int workerThreads,
		int workerQueueSize, 
		ImageManager imageStore, 
		int maxWidth,
		int maxHeight,
		int placeholderResId) {
		appContext = context.getApplicationContext();
		resources = appContext.getResources();
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.httpClient = httpClient;
		this.imageStore = imageStore;
		this.loadPolicy = LoadImagePolicy.ALWAYS;
		this.placeholderResId = placeholderResId;
		this.enabled = true;
		// The check runs after the fields are set but before any queue is created, so the
		// exception leaves no workers behind.
		if (this.maxWidth <= 0) {
			throw new IllegalArgumentException("fitWidth but maxWidth is not positive");
		}
		this.progressCallback = new ProgressListener<String>() {
			@Override
			public final void onProgress(int percent, String key) {
				if (key != null) {
					// Posts to the main thread, because handleMsg touches views.
					Message message = mainHandler.obtainMessage(100);
					message.arg1 = percent;
					message.obj = key;
					mainHandler.sendMessage(message);
				}
			}
		};
		this.memoryCache = new LruCache<String, Bitmap>(memoryCacheSize);
		this.requestFactory = new AsyncLoader.LoaderCallback<String, ImageInfo, Boolean, ImageView, LoadedImage>() {
    		@Override
			public final LoadedImage doInBackground(String uri, ImageInfo info, Boolean loadAlways) {
				return loadImageFile(uri, info, loadAlways);
			}
			@Override
			public final void onLoaded(String uri, ImageInfo info, Collection<ImageView> imageViews, LoadedImage loadedImage) {
				onImageLoaded(uri, info, imageViews, loadedImage);
			}
		};
		this.requestQueue = new AsyncLoader<String, ImageInfo, Boolean, ImageView, LoadedImage>(
			workerThreads, 
			workerQueueSize, 
			requestFactory
		);
		this.running = true;
	}
	
	public BaseImageLoader(
		Context context, 
		TaskInfo httpClient, 
		int workerThreads,
		int workerQueueSize,
		ImageManager imageStore, 
		int maxWidth, 
		int maxHeight,
		int placeholderResId) {
		this(
			context, 
			httpClient, 
			4, 
			workerThreads, 
			workerQueueSize, 
			imageStore, 
			maxWidth, 
			maxHeight,
			placeholderResId
		);
	}
	
	public BaseImageLoader(
		Context context, 
		TaskInfo httpClient, 
		int memoryCacheSize,
		int workerThreads,
		int workerQueueSize, 
		ImageManager imageStore, 
		int maxWidth,
		int maxHeight) {
		this(context, httpClient, memoryCacheSize, workerThreads, workerQueueSize, imageStore, maxWidth, maxHeight, 0);
	}

	private LoadImagePolicy loadPolicy;
	private ProgressListener<String> progressCallback;
    public boolean running;
	public final void setLoadPolicy(LoadImagePolicy policy) {
		this.loadPolicy = policy == null ? LoadImagePolicy.ALWAYS : policy;
	}
	
	/**
	 * With fit-to-width, a reqHeight of 0 or less means height is unbounded. Otherwise it crops
	 * from the top to the reqWidth:reqHeight ratio. Any exception yields null.
	 */
	private static Bitmap decodeSampledBitmap(boolean scaleToFitWidth, int reqWidth, int reqHeight, String file, boolean isPng) {
	    Bitmap scaled = null;
	    try {
	        if (scaleToFitWidth) {
    	        if (reqHeight <= 0) {
    	        	scaled = AppHelpers.decodeFileToWidth(reqWidth, file, isPng);
    	        } else {
    	        	scaled = AppHelpers.decodeFileToWidth(file, reqWidth, isPng);
    		        if (scaled != null) {
    			        int width = scaled.getWidth();
    			        int height = scaled.getHeight();
    			        // The height the image would have once scaled to reqWidth. E.g. 200x400
    			        // with reqWidth 100 gives 200; with reqHeight 150 that is too tall, so the
    			        // crop is 200x(200*150/100=300).
    			        int scaleHeight = (int) ((float) height * reqWidth / width);
    			        if (scaleHeight > reqHeight) {
    			        	scaled = Bitmap.createBitmap(scaled, 0, 0, width, (int) ((float) width * reqHeight / reqWidth));
    			        }
    		        }
    			}
	        } else {
	        	scaled = AppHelpers.decodeFileWithin(file, 1000, reqHeight, isPng ? Bitmap.Config.ARGB_8888 : null);
	        	if (reqWidth > 0 && scaled != null) {
	        		int width = scaled.getWidth();
	    	        int height = scaled.getHeight();
	    	        // Height-fit branch: crop centred horizontally. E.g. 400x200 with reqHeight
	    	        // 100 and reqWidth 100 gives a scaled width of 200, so the crop is 200 wide
	    	        // starting at x=100.
	    	        int scaleWidth = (int) ((float) reqHeight * width / height);
	    	        if (scaleWidth > reqWidth) {
	    	        	scaleWidth = (int) ((float) height * reqWidth / reqHeight);
	    				scaled = Bitmap.createBitmap(scaled, (width - scaleWidth) / 2, 0, scaleWidth, height);
	    	        }
	        	} else {
	        		// without a positive width nothing is returned
	        		scaled = null;
	        	}
	        }
	    } catch (Exception e) {
		}
	    return scaled;
	}
	
	/**
	 * Runs on a worker thread. Looks for the file at its primary path, then the alternate path,
	 * and downloads it if policy allows. Returns null when no file is available or on any error.
	 */
	final LoadedImage loadImageFile(String uri, ImageInfo info, boolean forceDownload) {
		LoadedImage loadedImage = null;
		try {
			String filepath = imageStore.getImagePath(uri);
			String filepath2 = imageStore.getAlternateImagePath(uri);
			File localFile = new File(filepath);
			File localFile2 = new File(filepath2);
			boolean exists = localFile.isFile() || localFile2.isFile();
			boolean startDownload = false;
			NetworkType netType = NetworkUtils.getNetworkType(appContext);
			if (!exists) {
				storage:
				{
					// Downloads on forced requests, on Wi-Fi or 4G, or when the policy is ALWAYS;
					// never when the network type is NONE, even if forced.
					if (forceDownload || netType == NetworkType.WIFI || netType == NetworkType.MOBILE_4G) {
						startDownload = true;
						break storage;
					}
					if (loadPolicy == LoadImagePolicy.ALWAYS) {
						startDownload = true;
						break storage;
					}
				}
				if (netType == NetworkType.NONE)
					startDownload = false;
			}
			if (!exists && startDownload) {
				String urlStr = info.mUri;
				String tempFile = imageStore.getTempFilePath(uri);
				String tempFile2 = imageStore.getAlternateTempFilePath(uri);
				String backupUrls = ImageManager.getDownloadName(uri);
				
				exists = ImageServiceDelegate.getInstance().startDownloadWithName(
					appContext, 
					-1, 
					urlStr, 
					info.mUrlList, 
					tempFile, 
					tempFile2, 
					backupUrls, 
					(placeholderResId > 0 ? progressCallback : null), 
					uri, 
					httpClient
				);
			}
			if (!exists) {
				return null;
			}
			localFile = new File(filepath);
            // Prefers the primary path; filepath2 ends up holding whichever file actually exists.
            if (!localFile.isFile()) {
                localFile = new File(filepath2);
            } else {
                filepath2 = filepath;
            }
            if (!localFile.isFile()) {
				return null;
			}
            // GIFs are returned as a path and not decoded here, so GifDrawable can read the file.
            if (this.supportsGif() && info.mIsGif) {
                loadedImage = new LoadedImage(filepath2);
            } else {
            	int maxWidth = this.maxWidth;
            	int maxHeight = this.maxHeight;
            	if (info != null && info.isFixedDisplaySize()) {
            		maxWidth = info.mWidth;
            		maxHeight = info.mHeight;
            	}
            	Bitmap bitmap = decodeSampledBitmap(enabled, maxWidth, maxHeight, filepath2, info.mNeedAlpha);
            	final Bitmap bitmap2;
                
                // Re-encodes and decodes the bitmap (PNG if alpha is needed, otherwise JPEG at
                // quality 80) to get a purgeable copy, using RGB_565 when no alpha is needed. A
                // null bitmap throws here and the method returns null.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(info.mNeedAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                bitmap.recycle();
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inPreferredConfig = info.mNeedAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                bitmap2 = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                loadedImage = new LoadedImage(bitmap2);
			}
		} catch (Throwable e) {
			new StringBuilder("loadImage exception ").append(e);
		}
		return loadedImage;
	}
	
	final void onImageLoaded(String uri, ImageInfo info, Collection<ImageView> imageViews, LoadedImage loadedImage) {
		// Runs after a load finishes; views whose tag changed in the meantime are skipped.
		if (!running || uri == null || imageViews == null)
			return;
		Bitmap bitmap = null;
		String path = null;
		if (loadedImage != null) {
			bitmap = loadedImage.bitmap;
            path = loadedImage.path;
		}
		final boolean _isGif = this.supportsGif() && info.mIsGif;
    	boolean added = false;
		for (final ImageView imageView : imageViews) {
			if (uri.equals(imageView.getTag())) {
                if (_isGif) {
                    onGifReady(uri, imageView, path);
                    continue;
                }
				Drawable bgDrawable = imageView.getBackground();
				cancelDisplay(imageView);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					if (bgDrawable != null) {
						bgDrawable.setLevel(2);
					}
				} else {
					imageView.setImageDrawable(null);
					if (bgDrawable != null) {
						bgDrawable.setLevel(1);
					}
				}
				this.onBitmapLoaded(uri, imageView, bitmap != null);
				viewTags.remove(imageView);
				added = true; 
			}
		}
		// Only non-GIF bitmaps that were actually shown somewhere are cached.
		if (!_isGif && added && bitmap != null) {
			memoryCache.put(uri, bitmap);
		}
	}
	
	public final void resume() {
		this.running = true;
        this.requestQueue.resume();
	}

    public final void clearMemory() {
        this.requestQueue.clear();
        this.memoryCache.evictAll();
    }
	
	public final void destroy() {
		this.running = false;
		viewTags.clear();
		requestQueue.stop();
		// empty the cache: drop all entries and link head straight to tail
		LruCache<String, Bitmap> memoryCache = this.memoryCache;
		// Clears the cache's internals directly instead of calling evictAll.
		memoryCache.map.clear();
		memoryCache.head.next = memoryCache.tail;
		memoryCache.tail.prev = memoryCache.head;
		if (httpClient != null) {
			httpClient.cancel();
		}
	}
	
	@Override
	public void handleMsg(Message msg) {
		if (!running || msg.what != 100) {
			return;
		}
		String key = (msg.obj instanceof String ? (String)msg.obj : null);
		if (AppHelpers.isEmpty(key)) {
			return;
		}
		int progress = msg.arg1;
		if (progress < 0) {
			progress = 0;
		}
		// Capped at 99, so the placeholder never reports complete before the image arrives; e.g.
		// 45% becomes level 4500.
		if (progress > 99) {
			progress = 99;
		}
		// download percentage scaled to a drawable level
		progress *= 100;
		for (ImageView imageView : viewTags.keySet()) {
			if (imageView != null) {
                if (key.equals(imageView.getTag())) {
                    Drawable drawable = imageView.getDrawable();
                    if (drawable instanceof LevelDrawable) {
                        drawable.setLevel(progress);
                    }
                }
            }
		}
	}
	
	final WeakHandler mainHandler = new WeakHandler(Looper.getMainLooper(), this);

	/** Holds the loads back until resume. */
	public final void stop() {
		this.running = false;
		this.requestQueue.pause();
	}
}
