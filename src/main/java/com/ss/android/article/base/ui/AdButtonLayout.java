/*
 * Shows the call-to-action button of a download ("app"), call ("action") or "web" ad inside a
 * card, and handles clicks on it. bindFeedItem and bindAd both go through bindAdWithItem. It
 * checks the ad and fills in default text. It then either shows the button at once or, for "app"
 * ads, starts a DownloadInfoTask whose onPostExecute shows the button, registers DownloadListener2
 * with the download manager and sets text and progress from the current download status. Later
 * status changes arrive through DownloadListener2, which posts UI updates and logs download
 * results. adData and downloadInfo are shared by all of these paths.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.adstat.AdStayRecord;
import com.ss.android.article.base.feature.feed.ad.DownloadAdInfo;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.ad.click.AdModel;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Subclasses can change the inflated layout through getInflateLayoutId, and the mode and logging
 * through isFeedMode, getEventName and sendCardShowLog.
 */
public class AdButtonLayout extends RelativeLayout {
    protected Context context;
    protected DownloadAdInfo adData;
    /**
     * Download record being followed for an "app" ad; it is set from the query result or from
     * status callbacks, and its id is used to unregister downloadListener.
     */
    DownloadStatus2 downloadInfo;
       
    /**
     * Last value passed to applyTheme; it starts false, so a first applyTheme(false) changes
     * nothing.
     */
    private boolean selected = false;
    /**
     * True while the progress bar is shown; setProgressVisible and applyTheme use it to pick the
     * text background.
     */
    private boolean highlighted = false;   
    /**
     * 包含按钮的布局，可以点击
     */
    protected RelativeLayout adLayout = null;
    protected ProgressBar progressBar = null;
    /**
     * 文本提示
     */
    protected TextView actionText = null;
    /**
     * 下载信息查询的异步任务
     */
    private DownloadInfoTask downloadTask;
    /**
     *  下载进度监听器
     */
    final DownloadListener2 downloadListener = new DownloadListener2();   
    /**
     * 来自CellRef的标记，为true时不上报card_show
     */
    private boolean isDetailAd = false;
    /**
     * 用来记录外面是否设置了具体的ContextRef
     */
    private boolean contextRefSet = false;
    /**
     * 用来记录卡片来源，1表示详情页，2表示feed，默认是0
     */
    int logSource = 0;
    /**
     * 外部设置的context弱引用，未设置时使用context
     */
    private WeakReference<Context> contextRef;
    /**
     * 按钮布局的点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            onAdClick();
        }
    };

    public AdButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AdButtonLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AdButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Because inflate is given this view as parent and attaches to it, it returns this view, so
     * adLayout is the whole button and the child views are found inside it; the null check keeps a
     * second call from inflating again.
     */
    private void initViews(Context context) {
        this.context = context;
        if (adLayout == null) {
            adLayout = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(getInflateLayoutId(), this);

            adLayout.setOnClickListener(clickListener);
            progressBar = (ProgressBar) adLayout.findViewById(R.id.btn_ad_progress_bar);
            actionText = (TextView) adLayout.findViewById(R.id.btn_ad_tv);
        }
    }

    /**
     * 给广告绑定外部context弱引用用的，如果不设置的话，使用context
     */
    public void setContextRef(WeakReference<Context> contextRef) {
        // The flag is set even when the reference is null or already cleared, and on its own it
        // stops sendCardShowLog from reporting card_show.
        this.contextRefSet = true;
        if (contextRef != null && contextRef.get() != null)
            this.contextRef = contextRef;
    }

    /**
     * initViews looks up btn_ad_progress_bar and btn_ad_tv in whatever layout this returns.
     */
    protected int getInflateLayoutId() {
        return R.layout.button_ad_layout;
    }
    
    /**
     * 绑定 CellRef 中文章携带的广告
     * @param item
     */
    public final void bindFeedItem(CellRef item) {
        // A missing item or article hides the button; otherwise needsRefresh is stored first, so
        // card_show is not reported when it is set.
        if (item == null || item.article == null) {
            hideAdButton();
            return;
        }
        isDetailAd = item.needsRefresh;
        bindAdWithItem(null, item.article.adTrackInfo, false);
    }
    
    /**
     * Binds without a CellRef, so isDetailAd keeps whatever value an earlier bind left.
     */
    public final boolean bindAd(AdModel data) {
        return bindAdWithItem(null, data, false);
    }
    
    /**
     * 绑定广告数据，绑定成功时返回true
     * @param item
     * @param data
     * @param selected
     */
    public final boolean bindAdWithItem(CellRef item, AdModel data, boolean selected) {
        
        // Only a DownloadAdInfo with a positive adId can be bound; anything else hides the button
        // and returns false.
        if (data == null || (!(data instanceof DownloadAdInfo))) {
            hideAdButton();
            return false;
        }
        
        if (data.adId <= 0) {
            hideAdButton();
            return false;
        }

        if (item != null) {
            isDetailAd = item.needsRefresh;
        }
        
        // adData is replaced before the mode check, and all later methods read the ad from here.
        adData = (DownloadAdInfo)data;
        
        // 频道模式下，uiType与selected不匹配时隐藏按钮
        if (isFeedMode() && !selected && adData.uiType == 1) {
            // Example in feed mode: uiType 1 with selected false is hidden here, and uiType 2 with
            // selected true is hidden by the next branch; only matching pairs go on.
            hideAdButton();
            return false;
        } else if (isFeedMode() && selected && adData.uiType != 1) {
            hideAdButton();
            return false;
        }

        // 按钮文本为空时，按广告类型使用默认文案
        if (AppHelpers.isEmpty(adData.buttonText)) {
            // The default is written into adData itself, so a later bind of the same object keeps
            // it; an unknown type keeps its empty text.
            if ("app".equals(adData.type))
                adData.buttonText = context.getResources().getString(R.string.download_now);
            else if ("action".equals(adData.type))
                adData.buttonText = context.getResources().getString(R.string.call_now);
            else if ("web".equals(adData.type))
                adData.buttonText = context.getResources().getString(R.string.ad_label_detail);
        }
        
        if (adData.uiType == 1) {
            // Only uiType 1 gets this text color; other types keep the layout's color.
            actionText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi6));
        }
        
        if (isFeedMode() && adData.uiType != 1) {
            // Feed buttons other than uiType 1 get a 6dp right padding; hideAdButton sets the
            // right padding back to 0.
            int p = (int)DimensUtils.dip2Px(context, 6.0F);
            setPadding(getPaddingLeft(), getPaddingTop(), p, getPaddingBottom());
        }
        
        // For "app" ads, showAppAdButton runs later in DownloadInfoTask.onPostExecute, after the
        // download state is known. The task also runs when the download manager is not allowed.
        if ("app".equals(adData.type))
            startDownloadQuery();
        else {
            showAppAdButton();
        }
        
        // Runs on every successful bind, including "app" ads whose button is still waiting for the
        // query.
        sendCardShowLog();
        
        return true;
    }

    /**
     * Used for every ad type: it sets the stored text and shows the layout and text, and outside
     * feed mode or for uiType 1 it also applies the begin background.
     */
    final void showAppAdButton() {
        DimensUtils.setText(actionText, adData.buttonText);
        DimensUtils.setViewVisibility(adLayout, View.VISIBLE);        
        AppData.getInstance3();
        AppData.isGuardPassed();
        if (!isFeedMode() || adData.uiType == 1) {
            adLayout.setBackgroundResource(AppHelpers.themedRes(R.drawable.ad_action_btn_begin_bg));
        }
        
        DimensUtils.setViewVisibility(actionText, View.VISIBLE);
    }
    
    /**
     * INVISIBLE keeps the button's space while text and progress bar are removed with GONE;
     * tracking is stopped only when the download manager is allowed, since the query registers a
     * listener only in that case.
     */
    public final void hideAdButton() {
        DimensUtils.setViewVisibility(adLayout, View.INVISIBLE);
        DimensUtils.setViewVisibility(actionText, View.GONE);
        DimensUtils.setViewVisibility(progressBar, View.GONE);
        
        if (AppData.getInstance3().isDownloadManagerAllowed())
            stopDownloadTracking();
        setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
    }

    public final void setTextVisible (Boolean visible) {
        if (visible)
            DimensUtils.setViewVisibility(actionText, View.VISIBLE);
        else
            DimensUtils.setViewVisibility(actionText, View.GONE);
    }
    
    /**
     * 查询下载信息并更新按钮
     */
    public final void startDownloadQuery () {        
        // Unregisters the earlier listener and cancels the earlier task first, so a result for a
        // previous ad cannot overwrite this button.
        stopDownloadTracking();
        downloadTask = new DownloadInfoTask();
        // The ad's download URL is the single parameter; an empty URL makes the task return null.
        TaskExecutor.executeTask(downloadTask, new String[] { adData.downloadUrl });
    }
    
    /**
     * 停止跟踪下载
     */
    private void stopDownloadTracking() {
        //先注销下载监听
        if (downloadInfo != null) {
            // Uses the last known download id; downloadInfo itself is not cleared here.
            DownloadManager.getInstance().unregisterDownloadListener(context, downloadInfo.id, downloadListener);
        }
        //然后停掉查询任务
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // onPostExecute also checks isCancelled, so a cancelled query leaves the views alone.
            downloadTask.cancel(true);
        }
    }
    
    /**
     * Dispatches by ad type: "app" hands the click to handleAdClick, "action" logs and may start a
     * phone call, "web" logs and opens the URL; other types and an unbound ad do nothing.
     */
    final void onAdClick() {
        if (adData == null)
            return;
        
        // 下载类广告需要检查网络
        if ("app".equals(adData.type)) {
            // Only download ads need a connection; without one a toast is shown and nothing is
            // logged.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                DimensUtils.displayToast(context, R.string.ss_error_no_connections);
                return;
            }
        }        
        
        // 频道模式为7，详情模式为6
        int mode = isFeedMode() ? 7 : 6;
        
        if ("app".equals(adData.type)) {
            adData.clickTime = System.currentTimeMillis();
            // With the download manager allowed, the followed record and listener are passed along
            // so progress can come back to this button; otherwise both are null.
            if (AppData.getInstance3().isDownloadManagerAllowed())
                adData.handleAdClick(getClickContext(), 2, downloadInfo, downloadListener, mode);
            else
                adData.handleAdClick(getClickContext(), 2, null, null, mode);
        } else if ("action".equals(adData.type)) {
            // Errors while building the extra JSON are ignored and leave it without log_extra.
            JSONObject extra = new JSONObject();
            try {
                if (!AppHelpers.isEmpty(adData.logExtra))
                    extra.put("log_extra", adData.logExtra);
            } catch (Exception e) {
            }
           
            // In feed mode, "click" is logged here; otherwise it is logged inside case 1.
            if (isFeedMode()) {
                // 发送action的点击事件
                AdEventLogger.logEvent(context, getEventName(), "click", adData.adId, 2, extra, 2);
            }
            
            // Only orientation 1 with a non-empty phone number logs click_call and dials; any
            // other orientation gets only the feed-mode click log above.
            switch (adData.orientation) {
                case 1:
                    if (!AppHelpers.isEmpty(adData.phoneNumber)) {
                        if (!isFeedMode())
                            AdEventLogger.logEvent(context, getEventName(), "click", adData.adId, 2, extra, 2);
                        AdEventLogger.logEvent(context, getEventName(), "click_call", adData.adId, adData.orientation, extra, 2);
                        AppUtils.startPhoneCall(getClickContext(), adData.phoneNumber);
                    }
                    break;
                default:
                    break;
            }
        } else if ("web".equals(adData.type)) {
           
            // The catch covers only the logging, so the URL below is still opened when a log call
            // fails.
            JSONObject creator = new JSONObject();
            try {
                if (!AppHelpers.isEmpty(adData.logExtra))
                    creator.put("log_extra", adData.logExtra);
                                
                if (isFeedMode()) {
                    AdEventLogger.logEvent(context, getEventName(), "click", adData.adId, 0, creator, 2);
                    AdEventLogger.logEvent(context, getEventName(), "ad_click", adData.adId, 0, creator, 2);
                } else {
                    // 点击落地页直接上报
                    AdEventLogger.logEvent(context, getEventName(), "click_landingpage", adData.adId, 0, creator, 1);
                }
            } catch (Exception e) {
            }
            
            // The click action carries the "embeded_ad" tag, ad id and log extra into
            // AdClickHandler.openUrl, which is called with the click context.
            AdClickHandler.ClickAction action = new AdClickHandler.ClickAction(context, "embeded_ad", null, adData.adId, adData.logExtra);
            AdClickHandler.openUrl(getClickContext(), adData.openUrl, adData.webUrl, adData.webTitle, adData.orientation, action);
        }
    }
    
    /**
     * 获取点击时使用的context，优先使用外部设置的弱引用
     * @return
     */
    private Context getClickContext () {
        // Falls back to the view's own context when no reference was set or its referent has been
        // collected.
        if (contextRef != null && contextRef.get() != null)
            return contextRef.get();
        else
            return context;
    }
    
    /**
     * 更改当前按钮的状态，显示进度条
     */
    protected void setProgressVisible(boolean visible) {
        // An unchanged state returns early, so repeated status callbacks don't reset the
        // background each time.
        if (highlighted == visible)
            return;

        highlighted = visible;

        DimensUtils.setViewVisibility(progressBar, visible ? View.VISIBLE : View.GONE);

        // The text background is cleared while the bar is shown and set back to the button
        // background when it is hidden.
        if (visible)
            actionText.setBackgroundResource(AppHelpers.themedRes(R.drawable.transparent));
        else
            actionText.setBackgroundResource(AppHelpers.themedRes(R.drawable.video_ad_button_bg));
    }
    
    /**
     * 更新按钮的主题
     * @param isSelected
     */
    public void applyTheme (boolean isSelected) {
        // Only a change from the last value reapplies the text color and the drawables looked up
        // through AppHelpers.themedRes.
        if (selected == isSelected)
            return;
        
        selected = isSelected;
        
        if (actionText != null) {
            actionText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi8));
            // The background follows highlighted, matching what setProgressVisible last set.
            if (highlighted)
                actionText.setBackgroundResource(AppHelpers.themedRes(R.drawable.transparent));
            else
                actionText.setBackgroundResource(AppHelpers.themedRes(R.drawable.video_ad_button_bg));
        }
        
        if (progressBar != null) {
            Drawable progressbarDrawable = getResources().getDrawable(AppHelpers.themedRes(R.drawable.video_ad_button_progress_bg));
            progressBar.setProgressDrawable(progressbarDrawable);
            Rect bounds = progressBar.getProgressDrawable().getBounds();
            progressBar.getProgressDrawable().setBounds(bounds);
        }
    }
    
    /**
     * 是否是频道模式
     * @return false : 详情模式 。 true ：频道模式
     */
    protected boolean isFeedMode() {
        // Returns true here; a subclass returning false switches the mode from 7 to 6, the click
        // logging and the card_show check.
        return true;
    }
    
    /**
     * 获取show、click等事件打点
     * @return
     */
    protected String getEventName() {
        if ("app".equals(adData.type))
            return "feed_download_ad";
        else if ("action".equals(adData.type))
            return "feed_call";
        else if ("web".equals(adData.type))
            return "embeded_ad";
        
        // Unknown ad types get an empty event name.
        return "";
    }
    
    /**
     * 卡片展示的上报，仅在频道模式下
     */
    protected void sendCardShowLog() {
        // card_show is skipped outside feed mode, after setContextRef was called, or for items
        // flagged needsRefresh.
        if (!isFeedMode() || contextRefSet || isDetailAd)
            return;

        JSONObject creator = null;
        try {
            creator = new JSONObject();
            if (!AppHelpers.isEmpty(adData.logExtra))
                creator.put("log_extra", adData.logExtra);
        } catch (Exception e) {
            
        } 
        
        // Only "app" and "action" ads report card_show; "web" ads send nothing here.
        if ("app".equals(adData.type))
            AdEventLogger.logEvent(context, getEventName(), "card_show", adData.adId, 0, creator, 2);
        else if ("action".equals(adData.type))
            AdEventLogger.logEvent(context, getEventName(), "card_show", adData.adId, 0, creator, 2);
    }
    
    //显示进度条使用，更新广告按钮UI信息用
    final class DownloadListener2 implements DownloadListener {
        /**
         * Id of the download this listener follows; callbacks for any other id are dropped.
         */
        long downloadId;

        @Override
        public final void setDownloadId(long id) {
            downloadId = id;
        }

        @Override
        public final void onStatusChanged(final DownloadStatus2 info, final int status, final long totalSize, final long finishedSize, final long speed) {
            // Each callback is posted to adLayout, so all view changes run on the UI thread.
            adLayout.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (info == null || info.id != downloadId)
                                return;
                            new StringBuilder("mId = ").append(downloadId).append(" info.id = ").append(info.id).append(" fileName = ")
                                .append(info.filePath);
                            
                            try {
                                String eventName = "feed_download_ad";
                                // Set on every update to 2 in feed mode and 1 otherwise;
                                // install_finish reports it.
                                logSource = 2;
                                if (!isFeedMode()) {
                                    eventName = "detail_download_ad";
                                    logSource = 1;
                                }
                                    
                                
                                // The reported record replaces downloadInfo, so later clicks and
                                // unregistering use it.
                                downloadInfo = info;
                                String textContent = "";
                                // The bar is shown for every status and hidden again only in the
                                // failure branch below.
                                setProgressVisible(true);
                                // An active download offers pause and a waiting one offers resume;
                                // other statuses start from empty text.
                                if (status == 1) {
                                    new StringBuilder("mAppAd.mId = ").append(adData.adId).append(", status == DownloadNotifier.TYPE_ACTIVE");
                                    textContent = getResources().getString(R.string.feed_appad_pause);
                                } else if (status == 2) {
                                    new StringBuilder("mAppAd.mId = ").append(adData.adId).append(", status == DownloadNotifier.TYPE_WAITING");
                                    textContent = getResources().getString(R.string.feed_appad_resume);
                                    
                                    //更新停留时长记录, 设置为暂停态
                                    AdStayRecord downloadStayRecord = AppHelpers.getAdStayRecord(adData.adId);
                                    if (downloadStayRecord != null) {
                                        // Adds the time since startTime to spendTime and restarts
                                        // the clock, e.g. startTime 1000, now 4000, spendTime 500
                                        // gives spendTime 3500 and startTime 4000.
                                        downloadStayRecord.spendTime += (System.currentTimeMillis() - downloadStayRecord.startTime);
                                        downloadStayRecord.startTime = System.currentTimeMillis();
                                        AppHelpers.saveAdStayRecord(downloadStayRecord, false);
                                    }
                                } else if (status == 3) {
                                    new StringBuilder("mAppAd.mId = ").append(adData.adId).append(", status == DownloadNotifier.TYPE_COMPLETE");
                                    
                                    // A completed callback is split by the record's own status: 16
                                    // failed and 8 succeeded, per the comments below, while 32
                                    // logs install_finish; any other value leaves the text empty.
                                    if (downloadInfo.status == 16) {
                                        
                                        //下载失败，上报下载时长与失败原因
                                        AdStayRecord downloadStayRecord = AppHelpers.getAdStayRecord(adData.adId);                                
                                        new StringBuilder("mAppAd.mId = ").append(adData.adId).append(", download fail");
                                        if (downloadStayRecord != null) {
                                            // The total time is the current interval plus the
                                            // saved spendTime, e.g. now 9000, startTime 4000,
                                            // spendTime 3500 gives 8500, sent as the numeric value
                                            // of download_failed.
                                            long duration = (System.currentTimeMillis() - downloadStayRecord.startTime) + downloadStayRecord.spendTime;
                                            String failedReson = DownloadManager.getInstance().getFailedReson(context, downloadInfo.id);
                                            JSONObject creator = new JSONObject();
                                            creator.put("fail_status", failedReson);
                                            creator.put("log_extra", adData.logExtra);
                                            new StringBuilder("mAppAd.mId = ").append(adData.adId).append(", download failed, duration = ").append(duration)
                                                .append(", failedReason = ").append(failedReson);
                                            AdEventLogger.logEvent(context, eventName, "download_failed", adData.adId, duration, creator, 2);

                                            AppHelpers.saveAdStayRecord(downloadStayRecord, true);
                                        }
                                        textContent = getResources().getString(R.string.feed_appad_restart);
                                        setProgressVisible(false);
                                    }
                                    else if (downloadInfo.status == 8) {
                                        // An APK reported as installed shows the ad's own text or
                                        // the default open text; otherwise the completed text is
                                        // shown.
                                        if (AppUtils.isApkFileInstalled(context, downloadInfo.filePath)) {
                                            if (!AppHelpers.isEmpty(adData.buttonText))
                                                textContent = adData.buttonText;
                                            else 
                                                textContent = getResources().getString(R.string.feed_appad_open);
                                        } else {
                                            textContent = getResources().getString(R.string.feed_appad_action_complete);
                                        }

                                        //下载成功
                                        AdStayRecord downloadStayRecord = AppHelpers.getAdStayRecord(adData.adId);
                                        if (downloadStayRecord != null) {
                                            long duration = (System.currentTimeMillis() - downloadStayRecord.startTime) + downloadStayRecord.spendTime;                                    
                                            new StringBuilder("mAppAd.mId = ").append(adData.adId).append(", download success, duration = ").append(duration);                                    
                                            
                                            AppHelpers.saveAdStayRecord(downloadStayRecord, true);
                                        }
                                    }
                                    else if (downloadInfo.status == 32) {
                                        
                                        textContent = getResources().getString(R.string.feed_appad_open);
                                        AdEventLogger.logEventWithLogExtra(context, eventName, "install_finish", adData.adId, 0, adData.logExtra, logSource);
                                    }
                                }

                                DimensUtils.setText(actionText, textContent);
                                // The percentage is computed in long arithmetic, e.g. 30 of 120
                                // bytes gives 3000 / 120 = 25; a total of 0 or less shows 0.
                                if (totalSize > 0) {
                                    int progress = (int)(finishedSize * 100 / totalSize);
                                    progressBar.setProgress(progress);
                                } else {
                                    progressBar.setProgress(0);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        }
    }
    
    /**
     * Looks up the download record for the ad URL off the UI thread and applies it to the button
     * when done.
     */
    public final class DownloadInfoTask extends AsyncTask<String, Void, DownloadStatus2> {
        @Override
        protected final DownloadStatus2 doInBackground(String... params) {
            // A null or empty URL or a missing context yields null, which onPostExecute treats as
            // nothing to follow.
            if (params == null || (params.length > 0 && TextUtils.isEmpty(params[0])) || context == null)
                return null;
            
            String url = params[0];
            DownloadStatus2 result = DownloadManager.getInstance().queryDownloadInfo(context, url);
            if (result != null) {
                new StringBuilder("result.id = ").append(result.id).append(" url = ").append(url).append(" fileName = ").append(result.filePath);
            }       
            return result;
        }

        @Override
        protected final void onPostExecute(DownloadStatus2 result) {
            super.onPostExecute(result);
            if (isCancelled())
                return;
            
            // The button is shown for every result; text and progress are set below.
            showAppAdButton();
            boolean installedLatest = AdUrlHandler.isAppInstalled(context, adData.version, adData.packageName);
            
            try {
                // Nothing is followed when the manager is not allowed, no record or a negative id
                // came back, isDownloadSuccessAndFileNotExist is true, or the app check passes;
                // any earlier listener is dropped.
                if (!AppData.getInstance3().isDownloadManagerAllowed() || result == null || result.id <= -1 || DownloadManager.getInstance().isDownloadSuccessAndFileNotExist(context, result) || installedLatest) {

                    //取消下载监听
                    if (downloadInfo != null) {
                        DownloadManager.getInstance().unregisterDownloadListener(context, downloadInfo.id, downloadListener);
                    }
                    downloadInfo = null;
                    // An installed app shows open; otherwise update is shown when installedLatest
                    // is true, and download when it is not.
                    if (AppUtils.isAppInstalled(context, adData.packageName))
                        DimensUtils.setText(actionText, getResources().getString(R.string.feed_appad_open));
                    else 
                        DimensUtils.setText(actionText, getResources().getString(installedLatest ? R.string.feed_appad_update : R.string.feed_appad_download));
                    setProgressVisible(false);
                } else {
                    new StringBuilder("result.id = ").append(result.id).append(" fileName = ").append(result.filePath);
                    int feedMode = isFeedMode() ? 7 : 6;
                    // The listener is registered for this record with the ad id, mode 7 or 6 and
                    // the log extra before the current status is shown.
                    DownloadManager.getInstance().registerDownloadListener(context, result.id, downloadListener, String.valueOf(adData.adId),
                            feedMode, adData.logExtra);
                    downloadInfo = result;
                    String textContent;
                    // Hidden first, so only the downloading, paused and finished cases turn the
                    // bar on, and failed or unknown states leave it hidden.
                    setProgressVisible(false);

                    switch (result.status) {
                        case 1:
                        case 2:
                            // 正在下载，显示进度条
                            setProgressVisible(true);
                            textContent = getResources().getString(R.string.feed_appad_pause);
                            break;
                        case 4:
                            // 已暂停，提示继续下载
                            setProgressVisible(true);
                            textContent = getResources().getString(R.string.feed_appad_resume);
                            break;
                        case 8:
                            setProgressVisible(true);
                            if (AppUtils.isApkFileInstalled(context, result.filePath)) {
                                textContent = getResources().getString(R.string.feed_appad_open);
                            } else {
                                textContent = getResources().getString(R.string.feed_appad_action_complete);
                            }
                            break;
                        case 16:
                            // 下载失败，提示重新下载
                            textContent = getResources().getString(R.string.feed_appad_restart);
                            break;
                        default:
                            // An unknown status gives null text.
                            textContent = null;
                            break;
                    }
                    DimensUtils.setText(actionText, textContent);

                    // Progress is set only while the bar is visible and the total is known, e.g.
                    // 50 of 200 bytes gives 25.
                    if (result.totalBytes > 0 && DimensUtils.isViewVisible(progressBar)) {
                        int progress = (int)(result.currentBytes * 100 / result.totalBytes);
                        progressBar.setProgress(progress);
                    } else {
                        progressBar.setProgress(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
