/*
 * Decides when to warm the video cache for feed items and drives the preload.
 * tryPreLoadVideoInCell first seeds an in-memory play-info cache from the article's stored JSON.
 * It then either preloads at once from a cached VideoDataContainer or queues a GetPlayUrlThread in
 * VideoGetUrlManager. Fetch results come back through handleMsg on mHandler, which preloads,
 * refreshes the cache and, 100 ms later, releases the queue for the next fetch via runNext. The
 * proxy server reports log JSON through report, which handleMsg turns into service events, a local
 * broadcast for proxy logs and, in debug, a daily log file.
 */
package com.ss.android.article.base.feature.video.cache;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.plugin.interfaces.videocache.IReportCallback;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.collection.WeakHandler.MessageCallback;
import com.bytedance.article.common.action.EventReporter;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.video.GetPlayUrlThread;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.util.NetworkUtils;
import com.ss.ttvideoengine.model.VideoDataContainer;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoPlayInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton that is both the report callback handed to the proxy server and the
 * handler callback for fetch results.
 */
public class VideoCacheController implements IReportCallback, MessageCallback {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile VideoCacheController instance;

    /**
     * Private message codes; handleMsg also handles what values 10 and 11, which this class never
     * sends itself.
     */
    private static final int MSG_CACHE_LOG_EVNET = 1001;
    private static final int MSG_CACHE_RUN_NEXT = 1002;

    /**
     * Broadcast action and extra key under which proxy-type logs, meaning any type other than 1,
     * are re-sent as JSON text.
     */
    public static final String ACTION_PROXY_LOG = "action_proxy_log";
    public static final String PROXY_LOG = "proxy_log";

    private static final LocalBroadcastManager localBroadcastManager =
            LocalBroadcastManager.getInstance(ArticleBaseApplication.getInstance());

    private final WeakHandler mHandler = new WeakHandler(this);
    private final VideoGetUrlManager mGetUrlManager = new VideoGetUrlManager();
    /**
     * Maps a video id to its parsed play info plus the time it was obtained; entries older than 40
     * minutes are dropped on lookup in getDataContainer.
     */
    private final Map<String, Pair<VideoDataContainer, Long>> videoDataCache = new HashMap<>();
    /**
     * Ids marked by setPlayFailFlag; nothing here removes them, so a failed video stays excluded
     * from preload and cache lookup for the life of this instance.
     */
    private final Set<String> playFailedVideos = new HashSet<>();

    private static final String PRELOAD_PROXY_TAG = "tt_preload_proxy";

    /**
     * Set before the first startProxyServer call, so the proxy is started at most once and only
     * when some cell passes every preload check.
     */
    private boolean hasProxySeerverStarted;

    private VideoCacheController() {

    }

    public static VideoCacheController getInstance() {
        if (instance == null) {
            synchronized (VideoCacheController.class) {
                if (instance == null) {
                    instance = new VideoCacheController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early if any entry exists for the id, even an expired one, since containsKey does
     * not check age; getDataContainer removes expired entries later. The stored time is the
     * article's own timestamp, so the 40-minute limit counts from when the play info was obtained,
     * not from parsing. A JSON error is printed and leaves the cache unchanged.
     */
    public void parseUrlFromArticleIfNeed(Article article) {
        if (article == null || videoDataCache.containsKey(article.videoId)) {
            return;
        }
        Pair<String, Long> cache = article.videoPlayInfo;
        if (cache != null && !isOutofTime(cache.second)) {
            // Json串不为空，构造数据container
            String videoPlayInfoStr = cache.first;
            if (!TextUtils.isEmpty(videoPlayInfoStr)) {
                try {
                    JSONObject js = new JSONObject(videoPlayInfoStr);
                    VideoPlayInfo videoInfo = new VideoPlayInfo();
                    videoInfo.parseJson(js);
                    // Fills a missing id from the article so that tryPreload builds its key from a
                    // non-empty id.
                    if (TextUtils.isEmpty(videoInfo.videoId)) {
                        videoInfo.videoId = article.videoId;
                    }

                    VideoDataContainer dataContainer = new VideoDataContainer();
                    dataContainer.playInfo = videoInfo;

                    videoDataCache.put(article.videoId, Pair.create(dataContainer, cache.second));
                    if (AppHelpers.isDebuggable(ArticleBaseApplication.getInstance())) {
                        Log.e("url_cache", "parse url from article succeed!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void tryPreLoadVideoInCell(CellRef cellRef) {
        if (cellRef == null || cellRef.article == null) {
            return;
        }

        Article article = cellRef.article;
        final String videoId = article.videoId;

        parseUrlFromArticleIfNeed(article);

        // Checks run in order: a non-live video article with an id, flagged for preloading or
        // debug on, preloading enabled, network available, and not marked failed. Parsing above
        // runs before them, so even rejected cells can seed the cache.
        if (!article.isVideoArticle() || article.isLiveVideo()
                || TextUtils.isEmpty(videoId) || !(article.hasVideoPreloading() || isDebugOpen())
                || !AppData.getInstance3().isPreloadingEnabled()
                || !NetworkUtils.isNetworkAvailable(ArticleBaseApplication.getInstance())
                || playFailedVideos.contains(videoId)) {
            return;
        }
        if(!hasProxySeerverStarted) {
            hasProxySeerverStarted = true;
            VideoCacheManager.inst().startProxyServer(BaseApplication.getInstance(), this);
        }
        VideoDataContainer dataContainer = getDataContainer(videoId);
        if (dataContainer != null) {
            // 播放地址已经存在，可直接预加载
            tryPreload(dataContainer, false);
        } else {
            // 播放地址不存在，需要先拉取地址
            final GetPlayUrlThread getPlayUrlThread = new GetPlayUrlThread(
                    mHandler, article.getLabelType(), videoId, article.itemId, cellRef.cellId, 1,
                    cellRef.getArticleId(), false);
            // The fetched container comes back through handleMsg with updateCache true, which
            // stores it.
            mGetUrlManager.push(getPlayUrlThread);
        }
    }

    /**
     * Preloads the info chosen by getSelectedVideoInfo, passing the main URL and then three
     * backups through MediaHelper.getVideoSource. The key includes the definition, so id "v1" with
     * definition "480p" gives "v1480p" and each clarity gets its own key. With updateCache true
     * the container is cached with the current time, restarting its 40 minutes. Nothing happens
     * when no info is selected or its main URL is empty.
     */
    private void tryPreload(VideoDataContainer dataContainer, boolean updateCache) {
        VideoPlayInfo videoInfo = dataContainer.playInfo;

        if (videoInfo != null) {
            final String videoId = videoInfo.videoId;
            VideoInfo d = getSelectedVideoInfo(videoInfo);
            if (d != null && !TextUtils.isEmpty(d.mainUrl)) {
                final String key1 = MediaHelper.getVideoSource(d.mainUrl);
                String key = videoId;
                if (!TextUtils.isEmpty(d.definition)) {
                    key = videoId + d.definition;
                }
                if (updateCache) {
                    videoDataCache.put(videoId, Pair.create(dataContainer, SystemClock.elapsedRealtime()));
                }
                final String key2 = MediaHelper.getVideoSource(d.backupUrl1);
                final String key3 = MediaHelper.getVideoSource(d.backupUrl2);
                final String key4 = MediaHelper.getVideoSource(d.backupUrl3);
                VideoCacheManager.inst().
                        preLoad(AppData.getInstance3().videoPreloadingSize, key, key1, key2, key3, key4);
            }
        }
    }

    /**
     * Takes the first non-null of the three infos, then switches to any later one whose definition
     * equals the preferred clarity, so the last match wins. Example: definitions A, B, C with
     * preference B select A, then B, and C does not match, so B is returned. A preference is set
     * only when AppData.isAdBlocked() is true. Otherwise it stays null, no definition equals it,
     * and the first non-null info is returned. Returns null when all three are null.
     */
    public VideoInfo getSelectedVideoInfo(VideoPlayInfo videoInfo) {
        String preferredClarity = null;
        VideoInfo selected = null;
        AppData appData = AppData.getInstance3();

        if (AppData.isAdBlocked()) {
            if (appData.getAbSettings().isVideoMultiResolutionEnabled() &&
                    !TextUtils.isEmpty(appData.preferredClarity)) {
                preferredClarity = appData.preferredClarity;
            } else {
                preferredClarity = ArticleBaseApplication.getInstance()
                        .getString(R.string.video_mobile_clarity_fast);
            }
        }

        final VideoInfo[] ds = { videoInfo.videoInfo1, videoInfo.videoInfo2, videoInfo.videoInfo3 };
        for (int i = 0; i < ds.length; i++) {
            VideoInfo d = ds[i];
            if (d != null && (selected == null ||
                    ((d.definition != null) && d.definition.equals(preferredClarity)))) {
                selected = d;
            }
        }
        return selected;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // A VideoDataContainer in obj with a non-empty video_id in the data bundle is
            // preloaded and cached. The next queued fetch is released after 100 ms either way.
            case 10:
                Bundle bundle = msg.getData();
                String videoId = bundle.getString("video_id");
                if (!TextUtils.isEmpty(videoId) && msg.obj instanceof VideoDataContainer) {
                    tryPreload((VideoDataContainer)msg.obj, true);
                }
                mHandler.sendEmptyMessageDelayed(MSG_CACHE_RUN_NEXT, 100L);
                break;

            case 11:
                // Releases the queue without preloading anything.
                mHandler.sendEmptyMessageDelayed(MSG_CACHE_RUN_NEXT, 100L);
                break;

            case MSG_CACHE_LOG_EVNET:
                JSONObject logObj = (JSONObject) msg.obj;
                if (logObj != null) {
                    // Type 1 goes out as a preload event. Every other value, including a missing
                    // type that defaults to 2, goes out as a proxy event that is also broadcast
                    // locally.
                    int statTag = logObj.optInt("type", 2); // 1表示预加载，2表示代理
                    if (statTag == 1) {
                        EventReporter.reportServiceEvent(PRELOAD_PROXY_TAG, "preload", logObj);
                    } else {
                        EventReporter.reportServiceEvent(PRELOAD_PROXY_TAG, "proxy", logObj);
                        Intent intent = new Intent(ACTION_PROXY_LOG);
                        intent.putExtra(PROXY_LOG, logObj.toString());
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    // In debug, each log is appended as one line to a file under the app's
                    // external proxy_logs directory, named by the current date in yyyy-MM-dd form
                    // plus .txt. Writing runs on a lazily created single-thread executor, so
                    // appends stay in submission order and off the handler thread; a null
                    // directory skips the write.
                    if (isDebugOpen()) {
                        final String dataString = logObj.toString();
                        final File dir = ArticleBaseApplication.getInstance().getExternalFilesDir("proxy_logs");
                        if (fileLogExecutor == null) {
                            fileLogExecutor = Executors.newSingleThreadExecutor();
                        }
                        fileLogExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (dir != null) {
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    String fileName = sdf.format(new Date()) + ".txt";
                                    File logFile = new File(dir, fileName);
                                    FileOutputStream fos = null;
                                    try {
                                        fos = new FileOutputStream(logFile, true);
                                        fos.write(dataString.getBytes("UTF-8"));
                                        fos.write("\n".getBytes());
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (IOException e) {
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            case MSG_CACHE_RUN_NEXT:
                // Clears the running flag in VideoGetUrlManager and starts the most recently
                // pushed fetch, if any is waiting.
                mGetUrlManager.runNext();
                break;
        }
    }

    /**
     * Created on the first debug log. SimpleDateFormat is not thread-safe, and here it is only
     * formatted on that single executor thread.
     */
    private Executor fileLogExecutor;
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Debug needs preloading enabled as well as the flag from AppHelpers.isDebuggable.
     */
    public static boolean isDebugOpen() {
        return AppData.getInstance3().isPreloadingEnabled()
                && AppHelpers.isDebuggable(ArticleBaseApplication.getInstance());
    }

    /**
     * 获取本地的视频容器
     */
    public VideoDataContainer getDataContainer(String videoId) {
        // Returns null for an empty id, a failed video, a missing entry or an expired one. An
        // expired entry is also removed, so the next parseUrlFromArticleIfNeed can seed it again.
        VideoDataContainer dataContainer = null;
        if (!TextUtils.isEmpty(videoId) && !playFailedVideos.contains(videoId)) {
            Pair<VideoDataContainer, Long> dataPair = videoDataCache.get(videoId);
            if (dataPair != null) {
                if (!isOutofTime(dataPair.second)) {
                    dataContainer = dataPair.first;
                    if (AppHelpers.isDebuggable(ArticleBaseApplication.getInstance())) {
                        Log.e("url_cache", "get url from cache succeed!");
                    }
                } else {
                    videoDataCache.remove(videoId);
                }
            }
        }
        return dataContainer;
    }

    /**
     * 这个视频是否播放失败过
     */
    public boolean hasFailed(String videoId) {
        return playFailedVideos.contains(videoId);
    }

    private boolean isOutofTime(long getTime) {
        // True when more than 40 * 60 * 1000 = 2,400,000 ms (40 minutes) have passed on
        // SystemClock.elapsedRealtime since getTime; exactly 40 minutes still counts as fresh.
        return SystemClock.elapsedRealtime() - getTime > 40 * 60 * 1000;
    }

    public void setPlayFailFlag(String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            playFailedVideos.add(videoId);
        }
    }

    public void clearCache() {
        VideoCacheManager.inst().clearCache();
    }

    @Override
    public void report(JSONObject logObj) {
        // Log JSON is handed to handleMsg only while the AB setting isVideoDiagnosisEnabled is
        // off. Posting through mHandler moves the handling onto the handler's thread.
        if (logObj != null && !AppData.getInstance3().getAbSettings().isVideoDiagnosisEnabled()) {
            Message.obtain(mHandler, MSG_CACHE_LOG_EVNET, logObj).sendToTarget();
        }
    }
}
