/*
 * Ad card for the article detail page, showing three images, a title, a source and a label, plus
 * an action button whose role depends on the ad type. bindAd relies on the child views found in
 * initViews. It chooses a branch for AppAd, AdCellVideo or AdCellCall, lays out the images and
 * fills in the text. If the chosen branch's checks fail, it hides the card and marks the model
 * invalid. Only the AppAd branch creates a DetailAdDownloader; the view attaches it on window
 * attach and detaches it on detach, so download state returns through onDownloadProgress and
 * onDownloadChanged into the ProgressTextView. A click on the card starts the download when a
 * downloader exists, and otherwise opens the ad's URLs.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.feature.detail.model.AdCellCall;
import com.ss.android.article.base.feature.detail.model.AdCellVideo;
import com.ss.android.article.base.feature.detail2.ad.AdEventSender;
import com.ss.android.article.base.feature.detail2.ad.download.DetailAdDownloader;
import com.ss.android.article.base.feature.detail2.widget.ProgressTextView;
import com.ss.android.article.base.feature.detail2.widget.ad.AdBaseLayout;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.ui.EllipsisTextView;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.util.AppUtils;
import com.ss.android.detail.R;
import com.ss.android.image.Image;
import com.ss.android.image.model.ImageInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DetailAdView extends AdBaseLayout implements IDetailAdLayout {
    private TextView labelInfo;

    private TextView labelInfoMix;

    private EllipsisTextView titleText;


    public DetailAdView(Context context) {
        super(context);
    }
    public DetailAdView(Context context, byte addingMode) {
        super(context, (byte) 0);
    }

    private ViewGroup mixArea;




    private NightModeAsyncImageView picLeft;
    private NightModeAsyncImageView picMid;
    private NightModeAsyncImageView picRight;

    private TextView sourceNameMix;


    /**
     * Action button that also shows progress; bindAd sets its text, and the two download callbacks
     * set its status.
     */
    ProgressTextView progressText;

    private TextView sourceName ;
    private View downloadArea;


    /**
     * Created anew in each bindAd; onDownloadChanged uses it for the install-finish event, so
     * binding must happen before that callback.
     */
    private AdEventSender eventLogger;


    /**
     * Set only in the AppAd branch of bindAd, and nothing in this class sets it back to null.
     */
    DetailAdDownloader downloader;

    @Override
    protected final void initViews() {
        super.initViews();

        // Mode 0 uses the card background and mode 1 a transparent one; any other value leaves the
        // background as it was.
        if (paddingMode == 0) {
            setBackgroundResource(R.drawable.detail_ad_bg);
        } else if (paddingMode == 1) {
            setBackgroundResource(R.color.transparent);
        }

        picLeft = findViewById(R.id.ad_pic_left);
        picMid = findViewById(R.id.ad_pic_mid);
        picRight = findViewById(R.id.ad_pic_right);

        sourceName = findViewById(R.id.ad_source_tv_name);
        titleText = findViewById(R.id.ad_tv_title);
        progressText = findViewById(R.id.ad_tv_creative);
        labelInfo = findViewById(R.id.ad_label_info);
        downloadArea = findViewById(R.id.download_area);

    }

    @Override
    protected final int getLayoutRes() {
        // paddingMode 0 selects the card layout; any other value selects the layout whose mix-area
        // views bindAd looks up when paddingMode is 1.
        return paddingMode == 0 ? R.layout.new_detail_ad_group_pic : R.layout.detail_video_ad_group_pic;

    }

    public final void setAdImage(Image image) {
    }

    /**
     * Copied from the bound model; the call button's logging and the install checks in the
     * download callbacks read them.
     */
    long adId;
    JSONObject logExtra;
    String packageName;

    /**
     * Reads the first three entries, so the list must hold at least three. Returns true only when
     * all three are valid. Each image gets a third of the screen width left after padding, margin
     * (mode 0 only) and spacing, and its height follows the left image's aspect ratio. Example,
     * mode 1: width 1080, padding 30, space 15 gives (1080-60-30)/3 = 330 px; a 600x400 left image
     * gives 220 px.
     */
    private boolean layoutImages(List<ImageInfo> images) {
        boolean result = false;
        ImageInfo leftImage = images.get(0);
        ImageInfo midImage = images.get(1);
        ImageInfo rightImage = images.get(2);
        if (leftImage.isValid() && midImage.isValid() && rightImage.isValid()) {
            int imageWidth = 0;
            int imageHeight = 0;

            result = true;
            float mPadding = getResources().getDimension(R.dimen.detail_ad_layout_padding);
            float margin= getResources().getDimension(R.dimen.detail_ad_group_margin);

            float  space = getResources().getDimension(R.dimen.detail_ad_group_space);

            int screenWidth = 0;
            // Any other paddingMode leaves imageWidth at 0, so the images are set but their sizes
            // are left unchanged, and the method still returns true.
            if (paddingMode == 0) {
                 screenWidth = getResources().getDisplayMetrics().widthPixels
                    - (int) mPadding * 2
                    - (int) margin * 2
                    - (int) space * 2;
                 imageWidth = screenWidth / 3;

            }else if(paddingMode == 1){

                screenWidth = getResources().getDisplayMetrics().widthPixels
                        - (int) mPadding * 2
                        - (int) space * 2;

                imageWidth = screenWidth / 3;
            }
            Image leftPic = AppHelpers.toImage(leftImage);
            // Computed in double and truncated; all three images take this height and width.
            imageHeight = (int) ((double) leftPic.height * imageWidth / leftPic.width);
            picLeft.setImage(leftPic);
            Image midPic = AppHelpers.toImage(midImage);
            picMid.setImage(midPic);
            Image rightPic = AppHelpers.toImage(rightImage);
            picRight.setImage(rightPic);
            if (imageWidth > 0 && imageHeight > 0) {
                ViewGroup.LayoutParams params = picLeft.getLayoutParams();
                if (params != null) {
                    params.width = imageWidth;
                    params.height = imageHeight;
                    picLeft.setLayoutParams(params);
                }
                params = picMid.getLayoutParams();
                if (params != null) {
                    params.width = imageWidth;
                    params.height = imageHeight;
                    picMid.setLayoutParams(params);
                }
                params = picRight.getLayoutParams();
                if (params != null) {
                    params.width = imageWidth;
                    params.height = imageHeight;
                    picRight.setLayoutParams(params);
                }
            }
        }
        return result;
    }

    @Override
    public final void onDownloadProgress(final DownloadStatus2 taskInfo, final int event, final long totalBytes, final long currentBytes) {
        // post runs the update on the view's UI thread, whatever thread the download callback came
        // from.
        post(new Runnable() {
            @Override
            public void run() {
                // Fraction from 0 to 1, for example 25 of 100 bytes gives 0.25; only the
                // downloading and paused events use it.
                float progress = currentBytes / (float) totalBytes;
                // event 1: downloading, 2: paused, 3: finished
                if (event == 1) {
                    progressText.setStatus(ProgressTextView.Status.DOWNLOADING);
                    progressText.setProgress(progress);
                } else if (event == 2) {
                    progressText.setStatus(ProgressTextView.Status.PAUSING);
                    progressText.setProgress(progress);
                } else if (event == 3) {
                    // For a finished event, 16 shows failure and 8 shows open or install depending
                    // on whether the package is present; other statuses leave the button as it
                    // was.
                    if (taskInfo.status == 16) {
                        progressText.setStatus(ProgressTextView.Status.FAILURE);
                    } else if (taskInfo.status == 8) {
                        if (AppUtils.isAppInstalled(getContext(), packageName)) {
                            progressText.setStatus(ProgressTextView.Status.FINISH_OPEN);
                        } else {
                            progressText.setStatus(ProgressTextView.Status.FINISH_INSTALL);
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void onDownloadChanged(DownloadStatus2 taskInfo) {
        // Null means there is no usable download, so the button returns to idle.
        if (taskInfo == null) {
            progressText.setStatus(ProgressTextView.Status.IDLE);
        } else {
            // Updates the views directly rather than posting; the downloader calls this from
            // onPostExecute.
            float progress = taskInfo.currentBytes / (float) taskInfo.totalBytes;
            // status 1/2: pending or running, 4: paused, 8: success, 16: failed
            switch (taskInfo.status) {
                case 1:
                case 2:
                    progressText.setStatus(ProgressTextView.Status.DOWNLOADING);
                    progressText.setProgress(progress);
                    break;
                case 4:
                    progressText.setStatus(ProgressTextView.Status.PAUSING);
                    progressText.setProgress(progress);
                    break;
                case 8:
                    if (AppUtils.isAppInstalled(getContext(), packageName)) {
                        progressText.setStatus(ProgressTextView.Status.FINISH_OPEN);
                        // Sent every time this branch runs with the app installed, including on
                        // each refreshDownload that finds it installed.
                        eventLogger.sendInstallFinish("detail_download_ad");

                    } else {
                        progressText.setStatus(ProgressTextView.Status.FINISH_INSTALL);
                    }
                    break;
                case 16:
                    progressText.setStatus(ProgressTextView.Status.FAILURE);
                    break;
            }
        }
    }

    @Override
    public final void applyNightMode(final boolean nightMode) {
        Resources res = getResources();
        sourceName.setTextColor(res.getColorStateList(paddingMode == 0 ? R.color.ssxinzi1 : R.color.ssxinzi2));
        titleText.setTextColor(res.getColorStateList(R.color.ssxinzi1));
        labelInfo.setTextColor(res.getColorStateList(paddingMode == 0 ? R.color.ssxinzi12 : R.color.ssxinzi5));
        setBackgroundResource(AppHelpers.themedRes(paddingMode == 0 ? R.drawable.detail_ad_bg : R.drawable.transparent));
        progressText.refreshStatusStyle();
        picLeft.updateNightMode(nightMode);
        picMid.updateNightMode(nightMode);
        picRight.updateNightMode(nightMode);
        // The mix-area views are looked up only in bindAd's AdCellVideo branch for paddingMode 1,
        // so they may still be null here.
        if(labelInfoMix != null){
            labelInfoMix.setTextColor(res.getColorStateList(R.color.ssxinzi5));
        }
        if(sourceNameMix != null){
            sourceNameMix.setTextColor(res.getColorStateList(R.color.ssxinzi3));
        }
    }

    /**
     * Re-runs the download query; the downloader returns early unless it is attached.
     */
    public final void refreshDownload() {
        if (downloader != null) {
            downloader.reloadDownloadInfo();
        }
    }

    public final void bindAd(final com.ss.android.ad.click.AdModel model) {
        if (model == null) return;
        adId = model.adId;
        try {
            // Wraps the model's logExtra under the key log_extra; only the call button's event
            // logging uses this object.
            logExtra = new JSONObject();
            logExtra.put("log_extra", model.logExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        packageName = model.packageName;
        eventLogger = new AdEventSender(model);

        boolean result = false;

        if (model instanceof com.ss.android.article.base.feature.model.AppAd) {
            AppAd ad = (AppAd) model;
            // layoutImages runs before the text checks, so the images are already set even if a
            // missing title or description then hides the card.
            if (ad.hasThreeImages() && layoutImages(ad.imageList)
                    && !AppHelpers.isEmpty(ad.title) && !AppHelpers.isEmpty(ad.description)) {
                // The new downloader gets this view as its layout only in onAttachedToWindow, so a
                // bind made while already attached gets no updates until the next attach.
                downloader = new DetailAdDownloader(getContext(), ad);
                result = true;
                if (!AppHelpers.isEmpty(ad.label)) {
                    labelInfo.setText(ad.label);
                }
                progressText.setVisibility(VISIBLE);
                progressText.setText(AppHelpers.isEmpty(ad.buttonText) ? getResources().getString(R.string.download_now) : ad.buttonText);
                titleText.setText(ad.title);
                // The button calls pauseDownload, which passes 2 to handleAdClick, while a click
                // on the card body calls startDownload, which passes 1.
                progressText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//投放位置  按钮
                        if (downloader != null) {
                            downloader.pauseDownload();
                        }
                    }
                });
                sourceName.setText(ad.source);
                downloadArea.setVisibility(VISIBLE);
            }
        } else if (model instanceof AdCellVideo) {
            AdCellVideo ad = (AdCellVideo) model;
            if (ad.hasValidImages() && layoutImages(ad.imageList)
                    && !AppHelpers.isEmpty(ad.title) && !AppHelpers.isEmpty(ad.description)) {

                // Both modes hide the download area; mode 1 also shows the mix area and puts the
                // label and source there, while mode 0 uses the regular label.
                if(paddingMode == 0){
                    titleText.setText(ad.title);
                    if (!AppHelpers.isEmpty(ad.cellLabel)) {
                        labelInfo.setText(ad.cellLabel);
                    }

                    // not show in video ad
                    downloadArea.setVisibility(GONE);
                }else if(paddingMode == 1){
                    titleText.setText(ad.title);

                    // not show in video ad
                    downloadArea.setVisibility(GONE);
                    // Looked up only here, which is why applyNightMode checks the mix views for
                    // null.
                    mixArea = findViewById(R.id.video_mix_area);
                    mixArea.setVisibility(VISIBLE);

                    labelInfoMix = findViewById(R.id.ad_label_info_mix);
                    sourceNameMix = findViewById(R.id.ad_source_tv_name_mix);
                    if (!AppHelpers.isEmpty(ad.cellLabel)) {
                        labelInfoMix.setText(ad.cellLabel);
                    }

                    sourceNameMix.setText(ad.sourceName);
                }

                result = true;
            }
        } else if (model instanceof AdCellCall) {
            final AdCellCall ad = (AdCellCall) model;
            if (ad.hasValidImages() && layoutImages(ad.imageList)
                    && !AppHelpers.isEmpty(ad.title) && !AppHelpers.isEmpty(ad.description) && !AppHelpers.isEmpty(ad.sourceName)) {

                result = true;

                downloadArea.setVisibility(VISIBLE);

                if (!AppHelpers.isEmpty(ad.cellLabel)) {
                    labelInfo.setText(ad.cellLabel);
                }
                sourceName.setText(ad.sourceName);

                titleText.setText(ad.title);

                // The call button is hidden unless the ad has both a phone number and button text.
                if (TextUtils.isEmpty(ad.phoneNumber) || TextUtils.isEmpty(ad.buttonText)) {
                    progressText.setVisibility(GONE);
                } else {
                    progressText.setText(ad.buttonText);
                    progressText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Logs two events with the stored adId and wrapped logExtra before
                            // starting the phone call.
                            AdEventLogger.logEvent(getContext(), "detail_call", "click_call", adId, 0L, logExtra, 1);
                            AdEventLogger.logEvent(getContext(), "detail_call", "click", adId, 0L, logExtra, 1);
                            AppUtils.callPhone(getContext(), ad.phoneNumber);

                        }
                    });
                }
            }
        }

        // A model of none of the three types, or one that fails its branch's checks, hides the
        // whole card and is marked invalid.
        if (!result) {
            setVisibility(GONE);
            model.valid = false;
            return;
        }
        model.valid = true;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {//投放位置  广告
                // The tag matters only on the URL path, where call ads log under detail_call and
                // all other ads under detail_ad.
                String tag = "detail_ad";
                if (model instanceof AdCellCall) {
                    tag = "detail_call";
                }
                if (downloader != null) {
                    downloader.startDownload();
                } else {
                    AdClickHandler.ClickAction clickAction = new AdClickHandler.ClickAction(getContext(), tag, "click", model.adId, model.logExtra, 1);
                    AdClickHandler.openUrl(getContext(), model.openUrl, model.webUrl, model.downloadUrl, model.orientation, clickAction);
                }
            }
        });

    }



    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (downloader != null) {
            // Attaching registers the downloader on the event bus and starts its status query,
            // which fills in the button state.
            downloader.attachLayout(this);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (downloader != null) {
            downloader.detachLayout();
        }
    }
}
