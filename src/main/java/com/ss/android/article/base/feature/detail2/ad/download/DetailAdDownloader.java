/*
 * Tracks the download for an app ad on the article detail page and pushes its state to an attached
 * IDetailAdLayout. A static cache keyed by ad id keeps one DownloadHolder per ad, so a later
 * instance for the same ad reuses the holder created earlier. startDownload and pauseDownload
 * store that holder in the cache and then hand it to the ad's click handling. attachLayout
 * registers with the event bus and starts a background query of the recorded download state, and
 * the query result decides what the layout shows; detachLayout undoes both steps. Progress reaches
 * the layout through a DownloadProgressListener that the holder references weakly, while
 * DownloadStatusListener sends finish and failure events and removes the cache entry when a
 * download ends.
 */
package com.ss.android.article.base.feature.detail2.ad.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.feature.detail2.ad.AdEventSender;
import com.ss.android.article.base.feature.detail2.ad.view.IDetailAdLayout;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.feature.model.DownloadHolder;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.util.AppUtils;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.DownloadEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class DetailAdDownloader {
    // 维持下载监听器
    public static final Map<Long, DownloadHolder> downloadCache = new HashMap<>();
    protected Context context;
    AppAd adModel;
    /**
     * Strong reference that keeps the progress listener reachable, because the holder refers to it
     * only through a WeakReference; it is replaced on each reloadDownloadInfo.
     */
    private DownloadProgressListener progressListener = null;
    /**
     * Non-null only when this instance created its own holder, so only that instance resets the
     * tracker flags in onPostExecute.
     */
    DownloadStatusListener statusListener = null;

    IDetailAdLayout adLayout;
    /**
     * Latest known status of the download, passed to handleAdClick on the readWeixinName path; a
     * status of 16 sets it to null instead.
     */
    DownloadStatus2 downloadInfo;


    /**
     * Either the holder taken from downloadCache or a new one wrapping statusListener; it is never
     * null after construction.
     */
    private DownloadHolder downloadHolder = null;

    /**
     * Reuses the cached holder for this ad when there is one; then statusListener stays null,
     * so the install flags are not reset in onPostExecute for that instance.
     */
    public DetailAdDownloader(Context context, AppAd adModel) {
        this.context = context;
        AppData.getInstance3();
        this.context.getResources();
        this.adModel = adModel;
        downloadHolder = downloadCache.get(adModel.adId);
        if (downloadHolder == null) {
            statusListener = new DownloadStatusListener(adModel);
            downloadHolder = new DownloadHolder(statusListener);
        }
    }

    /**
     * Called through the event bus while attached; registers the shared holder for the new
     * download id under the ad id.
     */
    @Subscriber
    public final void getDownloadId(DownloadEvent ev) {
        // Registers the shared holder for the download id carried by the event, passing the ad id
        // as a string together with the ad's logExtra.
        DownloadManager.getInstance().registerDownloadListener(context, ev.downloadId, downloadHolder, String.valueOf(adModel.adId), 5, adModel.logExtra);
    }

    public final void startDownload() {
        if (this.adModel == null || adLayout == null) {
            return;
        }
        // Stores the holder only if the ad has no entry yet, so an existing entry is never
        // overwritten.
        if (downloadCache.get(adModel.adId) == null) {
            downloadCache.put(adModel.adId, downloadHolder);
        }
        // When readWeixinName is true, the current status and holder go with the click; otherwise
        // both are passed as null. pauseDownload differs only in passing 2 where this passes 1.
        if (AppData.getInstance3().readWeixinName()) {
            adModel.handleAdClick(context, 1, downloadInfo, downloadHolder, 5);
        } else {
            adModel.handleAdClick(context, 1, null, null, 5);
        }
    }

    public final void pauseDownload() {
        if (this.adModel == null || adLayout == null) {
            return;
        }
        if (downloadCache.get(adModel.adId) == null) {
            downloadCache.put(adModel.adId, downloadHolder);
        }
        if (AppData.getInstance3().readWeixinName()) {
            adModel.handleAdClick(context, 2, downloadInfo, downloadHolder, 5);
        } else {
            adModel.handleAdClick(context, 2, null, null, 5);
        }
    }

    public final void attachLayout(IDetailAdLayout adLayout) {
        // adLayout must be set before reloadDownloadInfo runs, because that method returns early
        // while adLayout is null.
        EventBus.register(this);
        this.adLayout = adLayout;
        reloadDownloadInfo();
    }

    public final void detachLayout() {
        EventBus.unregister(this);
        // With adLayout null, a pending onPostExecute and any later progress callbacks return
        // without touching the view.
        this.adLayout = null;
    }

    public final void reloadDownloadInfo() {
        if (this.adModel == null || adLayout == null) {
            return;
        }
        // A new progress listener replaces the holder's weak reference on every reload and takes
        // the holder's current download id, so callbacks for other ids are ignored.
        progressListener = new DownloadProgressListener();
        downloadHolder.listenerRef = new WeakReference<DownloadListener>(progressListener);
        progressListener.setDownloadId(downloadHolder.downloadId);
        // Keeps one query at a time. An unfinished earlier task is cancelled, and its
        // onPostExecute checks isCancelled, so it cannot overwrite newer state.
        if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
        }
        queryTask = new QueryDownloadTask();
        TaskExecutor.execute(queryTask, new String[]{adModel.downloadUrl});
    }

    private QueryDownloadTask queryTask;

    final class QueryDownloadTask extends AsyncTask<String, Void, DownloadStatus2> {
        protected final DownloadStatus2 doInBackground(String... urls) {
            DownloadStatus2 result = null;
            // Returns null for a null array, an empty first URL or a null context; otherwise asks
            // DownloadManager for the status recorded for the ad's download URL.
            if (urls != null && (urls.length <= 0 || !TextUtils.isEmpty(urls[0]))) {
                if (context != null) {
                    String url = urls[0];
                    result = DownloadManager.getInstance().queryDownloadInfo(context, url);
                }
            }
            return result;
        }

        protected final void onPostExecute(DownloadStatus2 result) {
            super.onPostExecute(result);
            if (isCancelled() || adLayout == null) {
                return;
            }
            // When the package and open URL can be handled, the queried download is ignored and
            // the else branch picks between the installed and idle states.
            boolean deepLinkAvailable = AdUrlHandler.canHandleUrl(context, adModel.packageName, adModel.openUrl);
            try {
                // Uses the queried status only if its id is above -1, no deep link applies, and it
                // is not a successful download whose file is gone, unless the app is installed
                // anyway. Example: id 7, file deleted, app absent falls through to the idle state.
                if (result != null && result.id > -1L && !deepLinkAvailable && (!DownloadManager.getInstance().isDownloadSuccessAndFileNotExist(context, result) || AppUtils.isAppInstalled(ArticleBaseApplication.getInstance(), adModel.packageName))) {
                    // 16: failed
                    if (downloadInfo != null && downloadInfo.status == 16) {
                        // If the stored status had failed, it is cleared rather than replaced,
                        // although the layout is still given the new result.
                        downloadInfo = null;
                    } else {
                        downloadInfo = result;
                    }
                    adLayout.onDownloadChanged(result);
                } else {
                    // An installed app keeps the last known downloadInfo, which may be null, for
                    // the layout.
                    if (AppUtils.isAppInstalled(context, adModel.packageName)) {
                        adLayout.onDownloadChanged(downloadInfo);
                    } else {
                        downloadInfo = null;
                        // Clearing pending lets DownloadStatusListener send download_finish again
                        // for a later completed download of this ad.
                        if (statusListener != null) {
                            AdEventSender tracker = statusListener.tracker;
                            tracker.pending = false;
                            tracker.installFinishSent = false;
                        }
                        adLayout.onDownloadChanged(null);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    // 真正负责更新进度的回调
    final class DownloadProgressListener implements DownloadListener {
        /**
         * Explicit handle on the enclosing downloader, used for its adLayout and downloadInfo.
         */
        private DetailAdDownloader outer;
        private long downloadId;

        DownloadProgressListener() {
            outer = DetailAdDownloader.this;
        }

        @Override
        public final void setDownloadId(long downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public final void onStatusChanged(DownloadStatus2 downloadStatus, int event, long totalBytes, long currentBytes, long speedInSeconds) {
            // Ignores updates for other download ids and updates that arrive while no layout is
            // attached.
            if (downloadStatus == null || downloadStatus.id != downloadId || outer.adLayout == null) {
                return;
            }
            outer.adLayout.onDownloadProgress(downloadStatus, event, totalBytes, currentBytes);
            // 16: failed
            if (downloadStatus.status == 16) {
                // The layout has already received the update; here only the stored status changes,
                // to null on failure and to the new status otherwise.
                outer.downloadInfo = null;
            } else {
                outer.downloadInfo = downloadStatus;
            }
        }
    }

    /**
     * Static, so it holds neither the downloader nor its layout and keeps working after
     * detachLayout. Its tracker's pending flag is shared with onPostExecute, which resets it.
     */
    static final class DownloadStatusListener implements DownloadListener {
        AdEventSender tracker;
        private long downloadId;
        private com.ss.android.ad.click.AdModel adModel;

        public DownloadStatusListener(com.ss.android.ad.click.AdModel adModel) {
            this.adModel = adModel;
            tracker = new AdEventSender(this.adModel);
        }

        @Override
        public final void setDownloadId(long downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public final void onStatusChanged(DownloadStatus2 taskStatus, int eventType, long totalBytes, long currentBytes, long speedInSeconds) {
            if (taskStatus == null || taskStatus.id != downloadId) {
                return;
            }
            // 3: download finished
            if (eventType == 3) {
                // Maps the final status to 16 (failed), 8 (finished, package not installed), 32
                // (finished, package installed) or 0 for any other value; only 8 and 16 send
                // events. Example: status 8 with the app installed gives 32 and no event.
                int status = 0;
                if (taskStatus.status == 16) {
                    status = 16;
                } else if (taskStatus.status == 8) {
                    if (AppUtils.isAppInstalled(ArticleBaseApplication.getInstance(), adModel.packageName)) {
                        status = 32;
                    } else {
                        status = 8;
                    }
                }
                // pending blocks a second download_finish for the same ad until onPostExecute
                // clears it.
                if (status == 8 && !tracker.pending) {
                    tracker.sendEvent("detail_download_ad", "download_finish");
                    tracker.pending = true;
                } else if (status == 16) {
                    tracker.sendEvent("detail_download_ad", "download_failed");
                }
                // The entry is removed by the ad id it was stored under.
                downloadCache.remove(tracker.ad.adId);
            }
        }
    }
}
