/*
 * Plays a remote video in an activity through a MediaPlayer drawing on a SurfaceView that a
 * subclass creates. A VideoInfoThread fetches the source list into videoSources and posts 100 or
 * 101 to the WeakHandler; handleResult then starts a PageFetchThread for the source at
 * sourceIndex, which follows redirects and posts 102 with the final address or 103. On 102 the
 * player is reset and prepared asynchronously, and onPrepared sets the prepared flag that gates
 * the playback helpers; on 103 a FeedbackTask reports the source and the next one is tried.
 * initPlayer must run before a 102 message arrives, as that branch uses mediaPlayer directly.
 */
package com.ss.android.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.http.legacy.HttpParam;
import com.ss.android.newmedia.activity.BaseToastActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VideoPlayerActivity extends BaseToastActivity implements
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener,
		com.bytedance.common.utility.collection.WeakHandler.MessageCallback {

	/**
	 * Natural video size from onVideoSizeChanged; both stay 0 until the player reports one, which
	 * keeps updateVideoLayout from running.
	 */
	private int videoHeight;
	private int videoWidth;
	private int screenHeight;
	private int screenWidth;

	/**
	 * Box the video is scaled into; it starts as the screen size and setFullScreen swaps it.
	 */
	private int fitWidth;
	private int fitHeight;
	/**
	 * Becomes false once the first onResume has run, and onResume reads it to choose the
	 * start-then-pause path.
	 */
	private boolean isFirstResume = true;
	private boolean wasPlayingOnPause = false;

	/**
	 * 播放器实例
	 */
	protected MediaPlayer mediaPlayer;

	/**
	 * 是否已准备就绪
	 */
	protected boolean prepared = false;

	/**
	 * 视频地址
	 */
	protected String videoUrl;

	/**
	 * 可用视频源列表
	 */
	protected List<VideoSource> videoSources = new ArrayList<VideoSource>();
	/**
	 * Index of the source being tried; only case 103 advances it, and a value equal to
	 * videoSources.size() means every source has failed.
	 */
	private int sourceIndex = 0;

	/**
	 * -1 until VideoInfoThread reads video_id; sent with every FeedbackTask.
	 */
	protected long videoId = -1;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Rebinds the player to the surface on every surface change; any Throwable, including the
	 * NullPointerException raised when mediaPlayer is null, is swallowed.
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			try {
				mediaPlayer.setDisplay(holder);
			} catch (Throwable t) {
				// ignore
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	/**
	 * Worker threads post their results here, and WeakHandler delivers them to handleMsg on this
	 * activity.
	 */
	protected WeakHandler handler = new WeakHandler(this);

	/**
	 * Creates the player, registers this activity for its callbacks, attaches the subclass surface
	 * and sets the fit box to the screen size; it must precede any message handling that touches
	 * mediaPlayer.
	 */
	protected final void initPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setScreenOnWhilePlaying(true);

		surfaceView = createSurfaceView();
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);

		// The display is attached here and again on each surfaceChanged, so a failure at this
		// point is ignored.
		try {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mediaPlayer.setDisplay(surfaceHolder);
		} catch (Exception e) {
			// ignore
		}

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		fitWidth = screenWidth;
		fitHeight = screenHeight;
	}

	/**
	 * 处理链接可能的重定向
	 * 会访问网络，注意不要在主线程中调用
	 *
	 * @return 真实播放页地址，若返回null或空字符串表示处理失败
	 */
	protected static String resolveRedirects(String url,
			Map<String, String> headers) {
		// Non-empty Referer and User-Agent values are taken out of the header map and set on every
		// request, while the remaining headers go only on the first request.
		String referer = "";
		String userAgent = "";
		Map<String, String> requestHeaders = new HashMap<String, String>();
		if (headers != null) {
			referer = headers.get("Referer");
			userAgent = headers.get("User-Agent");
			requestHeaders.putAll(headers);
			if (!AppHelpers.isEmpty(referer)) {
				requestHeaders.remove("Referer");
			}
			if (!AppHelpers.isEmpty(userAgent)) {
				requestHeaders.remove("User-Agent");
			}
		}
		HttpURLConnection conn = null;
		// Up to ten requests: a 200 returns the current address, a 301, 302 or 307 moves to its
		// Location, and any other code, a missing Location or an exception returns null.
		for (int i = 10; i > 0; i--) {
			try {
				URL pageUrl = new URL(url);
				conn = (HttpURLConnection) pageUrl.openConnection();
				if (conn == null) {
					return "";
				}
				conn.addRequestProperty("Cache-Control", "no-cache");
				if (!AppHelpers.isEmpty(referer)) {
					conn.setRequestProperty("Referer", referer);
				}
				if (!AppHelpers.isEmpty(userAgent)) {
					conn.setRequestProperty("User-Agent", userAgent);
				}
				if (i == 10) {
					for (String key : requestHeaders.keySet()) {
						conn.addRequestProperty(key, requestHeaders.get(key));
					}
				}
				conn.setDefaultUseCaches(false);
				// Redirects are followed by hand so each hop gets the headers set above.
				conn.setInstanceFollowRedirects(false);
				conn.connect();
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					return url;
				} else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
						|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == 307) { // HttpStatus.SC_TEMPORARY_REDIRECT
					String location = conn.getHeaderField("Location");
					if (AppHelpers.isEmpty(location)) {
						return null;
					}
					if (ErrorCodeResolver.isAbsoluteUrl(location)) {
						url = location;
					} else if (location.startsWith("/")) {
						url = new URL(pageUrl, location).toString();
					} else {
						// Other relative values replace the last path segment: a url ending in
						// /v/p.html with Location q.mp4 ends in /v/q.mp4.
						int p = url.lastIndexOf('/');
						if (p >= 0) {
							url = url.substring(0, p + 1) + location;
						} else {
							url += "/" + location;
						}
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
			}
		}
		// Reached only after ten redirects without a 200.
		return null;
	}

	/**
	 * 若处于就绪状态，开始播放
	 */
	protected final void startPlayback() {
		// Both helpers do nothing until onPrepared has run, and they check isPlaying so start and
		// pause are not repeated.
		if (prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	/**
	 * 若处于就绪状态，暂停播放
	 */
	protected final void pausePlayback() {
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 若处于就绪状态，获取当前播放位置
	 */
	protected final long getCurrentPosition() {
		// These getters return 0 or false while unprepared or after onDestroy has cleared the
		// player.
		if (prepared) {
			return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
		} else {
			return 0;
		}
	}

	/**
	 * 若处于就绪状态，获取视频长度
	 */
	protected final long getDuration() {
		if (prepared) {
			return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
		} else {
			return 0;
		}
	}

	/**
	 * 若处于就绪状态，获取播放状态
	 */
	protected final boolean isPlaying() {
		if (prepared) {
			return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
		} else {
			return false;
		}
	}

	/**
	 * 若处于就绪状态，定位到某个位置
	 */
	protected final void seekTo(long position) {
		if (prepared) {
			if (mediaPlayer != null) {
				// The long position is narrowed to int milliseconds, the type MediaPlayer.seekTo
				// takes.
				mediaPlayer.seekTo((int) position);
			}
		}
	}

	protected void setFullScreen(boolean isFull) {
		// true fits the video to the screen size from initPlayer and clears the window's
		// fullscreen flag; false swaps the box to height by width and adds the flag; either way
		// the surface is resized.
		if (isFull) {
			fitWidth = screenWidth;
			fitHeight = screenHeight;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			fitWidth = screenHeight;
			fitHeight = screenWidth;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		updateVideoLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			// Playback resumes only if it was running at pause time. On any later resume with a
			// prepared source, start is followed by a pause posted to the surface, so the player
			// ends up paused.
			if (wasPlayingOnPause) {
				mediaPlayer.start();
				wasPlayingOnPause = false;
			} else if (!isFirstResume && prepared) {
				mediaPlayer.start();
				// 先启动播放，随后暂停
				surfaceView.post(new Runnable() {
					@Override
					public void run() {
						mediaPlayer.pause();
					}
				});
			}
		}
		isFirstResume = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mediaPlayer != null) {
			// Read before pausePlayback, which would make isPlaying false.
			wasPlayingOnPause = mediaPlayer.isPlaying();
			pausePlayback();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulled so the getters and onResume see no player after release.
			mediaPlayer = null;
		}
	}

	/**
	 * WeakHandler消息回调
	 */
	@Override
	public void handleMsg(Message msg) {
		if (!isViewValid()) {
			return;
		}
		// Every message goes to handleResult; a non-String payload is passed as a null url.
		switch (msg.what) {
		default:
			if (msg.obj != null && msg.obj instanceof String) {
				handleResult(msg.what, (String) msg.obj);
			} else {
				handleResult(msg.what, null);
			}
		}
	}

	/**
	 * 处理消息响应
	 */
	protected final void handleResult(int what, String url) {
		if (!isViewValid()) {
			return;
		}

		// Checked before any case, so with no network even a pending 102 or 103 just closes the
		// screen.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			DimensUtils.showToast(this, R.drawable.close_popup_textpage, R.string.media_network_error);
			onBackPressed();
			return;
		}

		switch (what) {
		case 100: { // 视频源信息拉取成功
			// Also reached with an empty list when VideoInfoThread kept no entry of a playable
			// format.
			if (videoSources.size() > this.sourceIndex) { // 开始解析真实播放页
				VideoSource videoSource = videoSources.get(sourceIndex);
				new PageFetchThread(handler, videoSource.url,
						videoSource.headers).start();
			} else {
				// With no source to try, feedback carries the videoUrl field with empty format and
				// site.
				new FeedbackTask(this, videoUrl, "", "", videoId).start();
				DimensUtils.showToast(this, R.drawable.close_popup_textpage, R.string.media_data_error);
				onBackPressed();
			}
			break;
		}
		case 101: { // 视频源信息拉取失败
			new FeedbackTask(this, videoUrl, "", "", videoId).start();
			DimensUtils.showToast(this, R.drawable.close_popup_textpage, R.string.media_data_error);
			onBackPressed();
			break;
		}
		case 102: { // 真实播放页面解析完成
			// The player is marked not ready until the new onPrepared. If setDataSource throws, the
			// source is reported as failed and the next one is tried.
			prepared = false;
			String videoUrl = url;
			if (videoUrl.startsWith("file://")) {
				videoUrl = videoUrl.substring(7);
			}
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(videoUrl);
			} catch (Exception ex) {
				// Failure goes through the handler, so the 103 branch runs as a later message, not
				// inside this one.
				handler.sendEmptyMessage(103);
				break;
			}
			// Playback does not start here; prepared becomes true in onPrepared, and startPlayback
			// must be called afterwards.
			mediaPlayer.prepareAsync();
			break;
		}
		case 103: { // 真实播放页面解析失败
			// Falls back to the videoUrl field when sourceIndex is already past the list.
			String realPageUrl = videoUrl;
			String videoFormat = "";
			String videoSite = "";
			if (videoSources.size() > sourceIndex) {
				VideoSource videoSource = videoSources.get(sourceIndex);
				realPageUrl = videoSource.url;
				videoFormat = videoSource.format;
				videoSite = videoSource.site;
			}
			new FeedbackTask(this, realPageUrl, videoFormat, videoSite, videoId).start();

			// Advanced after the report so feedback names the failed source; with three sources,
			// the third failure sets the index to 3 and the screen closes.
			sourceIndex++;

			if (videoSources.size() > sourceIndex) {
				VideoSource videoSource = videoSources.get(sourceIndex);
				new PageFetchThread(handler, videoSource.url,
						videoSource.headers).start();
			} else {
				DimensUtils.showToast(this, R.drawable.close_popup_textpage, R.string.media_data_error);
				onBackPressed();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
		updateVideoLayout();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		this.prepared = true;
	}

	private void updateVideoLayout() {
		// Skipped until the size is known, which also keeps the divisions below from dividing by
		// zero.
		if (videoWidth == 0 || videoHeight == 0) {
			return;
		}

		int height;
		int width;
		// Scales to the box width, then to its height if the result is too tall, keeping the
		// aspect; a 1280x720 video in a 1080x1920 box gets 1080x607 after integer truncation, and
		// a 640x480 one is scaled up to 1080x810.
		if (videoWidth >= fitWidth) {
			width = fitWidth;
			height = fitWidth * videoHeight / videoWidth;
			if (height > fitHeight) {
				height = fitHeight;
				width = fitHeight * videoWidth / videoHeight;
			}
		} else {
			height = fitWidth * videoHeight / videoWidth;
			if (height > fitHeight) {
				height = fitHeight;
				width = fitHeight * videoWidth / videoHeight;
			} else {
				width = fitWidth;
			}
		}
		// Both the buffer size and the view's layout size are set, so the picture matches the
		// computed box.
		surfaceHolder.setFixedSize(width, height);
		ViewGroup.LayoutParams param = this.surfaceView.getLayoutParams();
		param.width = width;
		param.height = height;
		surfaceView.setLayoutParams(param);
		surfaceView.invalidate();
	}

	protected abstract SurfaceView createSurfaceView();

	/**
	 * One playable entry from the source list; url, format and site go into feedback, and headers
	 * are sent by resolveRedirects.
	 */
	public static final class VideoSource {
		public String url;
		public String format;
		public String site;
		HashMap<String, String> headers = new HashMap<String, String>();

		protected VideoSource() {
		}
	}

	/**
	 * 拉取视频播放页线程，并解析302跳转后真实播放页地址
	 */
	public static final class PageFetchThread extends Thread {
		private String url;
		private final Handler handler;
		private Map<String, String> headers;

		public PageFetchThread(Handler handler, String url,
				Map<String, String> headers) {
			this.handler = handler;
			this.url = url;
			this.headers = headers;
		}

		/**
		 * Resolves redirects off the main thread and posts 102 with the final address, or 103 when
		 * the result is null or empty.
		 */
		@Override
		public final void run() {
			StringBuilder log = new StringBuilder(128);
			log.append("url=").append(this.url);
			String newUrl = resolveRedirects(this.url, this.headers);
			Message message = handler.obtainMessage();
			if (AppHelpers.isEmpty(newUrl)) {
				message.what = 103;
			} else {
				message.what = 102;
				message.obj = newUrl;
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * 拉取视频源列表线程
	 */
	public final class VideoInfoThread extends Thread {
		private String url;
		private VideoPlayerActivity owner;

		public VideoInfoThread(String url) {
			this.owner = VideoPlayerActivity.this;
			this.url = url;
		}

		@Override
		public final void run() {
			// The message is filled in below and sent once at the end, whichever path is taken.
			Message message = owner.handler.obtainMessage();
			try {
				String result = NetworkUtils.executeGet(30 * 1024, url);
				if (AppHelpers.isEmpty(result)) {
					message.what = 101;
				} else {
					JSONObject json = new JSONObject(result);
					// Only a message field equal to success with a non-empty data array yields
					// 100; every other response, including an empty reply or any thrown error,
					// yields 101.
					if (!"success".equals(json.optString("message"))) {
						message.what = 101;
					} else {
						// Stored before the data check, so a reply with an empty list still sets
						// the id used in feedback.
						owner.videoId = json.optLong("video_id", -1);
						JSONArray array = json.getJSONArray("data");
						final int len = array.length();
						if (len <= 0) {
							message.what = 101;
						} else {
							JSONObject item;
							JSONObject headers;
							String key;
							String value;
							for (int i = 0; i < len; i++) {
								item = array.getJSONObject(i);
								VideoSource videoSource = new VideoSource();
								videoSource.url = item.optString("url");
								headers = item.optJSONObject("headers");
								if (headers != null) {
									// A header that fails to read ends the copying; entries
									// already copied are kept.
									try {
										@SuppressWarnings("unchecked")
										Iterator<String> iterator = headers
												.keys();
										while (iterator.hasNext()) {
											key = iterator.next();
											value = headers.getString(key);
											videoSource.headers.put(key, value);
										}
									} catch (Exception ex) {
										// ignore
									}
								}
								videoSource.site = item
										.optString("site", "");
								String format = item.optString("format");
								// Only mp4 and 3gp entries are kept, yet 100 is posted even if
								// none pass; case 100 then handles the empty list.
								if ("mp4".equals(format) || "3gp".equals(format)) {
									videoSource.format = format;
									owner.videoSources.add(videoSource);
								}
							}
							message.what = 100; // 成功
						}
					}
				}
			} catch (Throwable t) {
				message.what = 101;
			}
			owner.handler.sendMessage(message);
		}
	}
	
	/**
	 * 上报视频源反馈
	 */
	public static final class FeedbackTask extends CancelableThread {
	    private Context context;
	    private String url;
	    private String format;
	    private String site;
	    private long videoId;
	    
        public FeedbackTask(Context context, String url, String format, String site, long videoId) {
	        super(IRequest.Priority.IMMEDIATE);
	        // The application context is held, so a pending report keeps no reference to the
	        // activity.
	        this.context = context.getApplicationContext();
            this.url = url;
            this.format = format;
            this.site = site;
            this.videoId = videoId;
        }
	    
        @Override
        public final void run() {
            try {
                String access = NetworkUtils.getNetworkAccessType(context);
                List<HttpParam> params = new ArrayList<HttpParam>();
                params.add(new HttpParam("access", access));
                params.add(new HttpParam("article_video_id", String.valueOf(videoId)));
                params.add(new HttpParam("format", format));
                params.add(new HttpParam("url", url));
                params.add(new HttpParam("site", site));
                NetworkUtils.executePost(20 * 1024, UrlUtils.buildApiUrl("/feedback/1/article_video/"), params);
            } catch (Throwable t) {
                // do nothing
            }
        }
	}
}
