/*
 * Shows one detail-page ad as a large picture card and keeps its action button in step with an app
 * download. bindAd stores the ad's id, log extra and package name in fields, then fills the title,
 * label, source and image according to the kind of ad. App ads get a DetailAdDownloader, video
 * cells in the video style swap the download area for the mix area, and call cells get a dial
 * button. The downloader is attached and detached with the window. onDownloadProgress and
 * onDownloadChanged turn download state into ProgressTextView statuses. paddingMode picks between
 * the article layout with its own background and the video layout with a transparent one.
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
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.feature.detail.model.AdCellCall;
import com.ss.android.article.base.feature.detail.model.AdCellVideo;
import com.ss.android.article.base.feature.detail2.ad.AdEventSender;
import com.ss.android.article.base.feature.detail2.ad.download.DetailAdDownloader;
import com.ss.android.article.base.feature.detail2.widget.ProgressTextView;
import com.ss.android.article.base.feature.detail2.widget.ad.AdBaseLayout;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.ui.EllipsisTextView;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.util.AppUtils;
import com.ss.android.detail.R;
import com.ss.android.image.Image;

import org.json.JSONException;
import org.json.JSONObject;

public final class LargePicAdView extends AdBaseLayout implements IDetailAdLayout {

    private NightModeAsyncImageView picView;
    
    private TextView sourceView;

    private EllipsisTextView titleView;

    ProgressTextView actionButton;

    private TextView labelView;

    private View downloadArea;

    // mix area views, looked up only when a video cell is bound in the video layout
    private ViewGroup videoMixArea;
    private TextView labelMixView;
    private TextView sourceMixView;

    /**
     * Written by calcImageHeight as a side effect: the screen width minus the side padding. It is
     * passed to setImageSize together with imageHeight.
     */
    private int imageWidth;

    private int imageHeight;

    /**
     * Used to check whether the advertised app is installed once a download reaches its finished
     * status.
     */
    String packageName;

    /**
     * Created only for AppAd bindings and null until then. LargePicDownloadClickListener reads it,
     * and the card click and the window hooks check it.
     */
    DetailAdDownloader adController;
    
    /**
     * Package-private, like logExtra, so LargePicCallClickListener can read both when the dial
     * button is tapped.
     */
    long adId;

    JSONObject logExtra;

    /**
     * Rebuilt on each bindAd. onDownloadChanged uses it to report an install finish.
     */
    private AdEventSender eventTracker;
    
    public LargePicAdView(Context context) {
        super(context);
    }

    public LargePicAdView(Context context, byte flags) {
        super(context, (byte) 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // paddingMode 0 is the article card with its own background and 1 is the video style with
        // a transparent one. Other values leave the background alone, while getLayoutRes still
        // gives the video layout.
        if (paddingMode == 0) {
            setBackgroundResource(R.drawable.detail_ad_bg);
        } else if (paddingMode == 1) {
            setBackgroundResource(R.color.transparent);
        }
        picView = (NightModeAsyncImageView) findViewById(R.id.ad_pic);
        sourceView = (TextView) findViewById(R.id.ad_source_tv_name);
        titleView = (EllipsisTextView) findViewById(R.id.ad_tv_title);
        actionButton = (ProgressTextView) findViewById(R.id.ad_tv_creative);
        labelView = (TextView) findViewById(R.id.ad_label_info);
        downloadArea = findViewById(R.id.download_area);
    }

    @Override
    protected int getLayoutRes() {
        // Any nonzero paddingMode selects the video layout, but bindAd looks up its mix-area views
        // only when paddingMode is exactly 1.
        if (paddingMode == 0) {
            return R.layout.new_detail_ad_large_pic;
        }
        else {
            return R.layout.detail_video_ad_large_pic;
        }
    }

    /**
     * Only positive sizes are applied, so a zero height from calcImageHeight keeps the layout's
     * own height. Nothing happens while the image view has no layout params.
     */
    private void setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = picView.getLayoutParams();
        if (params != null) {
            if (width > 0) {
                params.width = width;
            }
            if (height > 0) {
                params.height = height;
            }
            picView.setLayoutParams(params);
        }
    }

    /**
     * Scales the image to the screen width less the padding on both sides, keeping the aspect
     * ratio in integer math, and stores that width in imageWidth. For example, a 1080 px screen
     * with 30 px padding gives 1020, and a 640x360 image gives 1020*360/640 = 573. If either
     * dimension is 0 it returns 0 and leaves imageWidth as an earlier call set it.
     */
    private int calcImageHeight(int width, int height) {
        int result;
        if (width != 0 && height != 0) {
            float padding = getResources().getDimension(R.dimen.detail_ad_layout_padding);
            imageWidth = getResources().getDisplayMetrics().widthPixels - 2 * (int) padding;
            result = imageWidth * height / width;
        }
        else {
            result = 0;
        }
        return result;
    }

    public void setAdImage(Image image) {
        picView.setImage(image);
    }

    @Override
    public void onDownloadProgress(DownloadStatus2 status, final int state, final long total,
            final long done) {
        // Posting the update makes the button change on the view's UI thread.
        post(new Runnable() {

            @Override
            public void run() {
                // Progress is a fraction, e.g. 512 of 2048 bytes gives 0.25.
                float progress = (0f + done) / total;
                if (state == 1) {
                    actionButton.setStatus(ProgressTextView.Status.DOWNLOADING);
                    actionButton.setProgress(progress);
                }
                else if (state == 2) {
                    actionButton.setStatus(ProgressTextView.Status.PAUSING);
                    actionButton.setProgress(progress);
                }
                else if (state == 3) {
                    // Only state 3 looks at status.status. 16 shows failure, and 8 shows open or
                    // install depending on whether packageName is installed. Any other combination
                    // leaves the button unchanged.
                    if (status.status == 16) {
                        actionButton.setStatus(ProgressTextView.Status.FAILURE);
                    }
                    else if (status.status == 8) {
                        if (AppUtils.isAppInstalled(getContext(), packageName)) {
                            actionButton.setStatus(ProgressTextView.Status.FINISH_OPEN);
                        }
                        else {
                            actionButton.setStatus(ProgressTextView.Status.FINISH_INSTALL);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps a whole download status onto the button, touching views directly on the calling thread.
     * A null status resets the button to idle. Statuses 1 and 2 show downloading and 4 shows
     * paused, each with currentBytes/totalBytes progress.
     */
    @Override
    public void onDownloadChanged(DownloadStatus2 status) {
        if (status == null) {
            actionButton.setStatus(ProgressTextView.Status.IDLE);
        } else {
            float progress = (0f + status.currentBytes) / status.totalBytes;
            switch (status.status) {
                case 1:
                case 2:
                    actionButton.setStatus(ProgressTextView.Status.DOWNLOADING);
                    actionButton.setProgress(progress);
                    break;
                case 16:
                    actionButton.setStatus(ProgressTextView.Status.FAILURE);
                    break;
                case 4:
                    actionButton.setStatus(ProgressTextView.Status.PAUSING);
                    actionButton.setProgress(progress);
                    break;
                case 8:
                    // The install-finish event is sent every time status 8 arrives while the app
                    // is installed, not just once.
                    if (AppUtils.isAppInstalled(getContext(), packageName)) {
                        actionButton.setStatus(ProgressTextView.Status.FINISH_OPEN);
                        eventTracker.sendInstallFinish("detail_download_ad");
                    } else {
                        actionButton.setStatus(ProgressTextView.Status.FINISH_INSTALL);
                    }
                    break;
            }
        }
    }

    /**
     * Recolors texts and themed backgrounds for the current mode. The mix-area texts are recolored
     * only once bindAd has looked those views up.
     */
    @Override
    public void applyNightMode(boolean nightMode) {
        Resources res = getResources();
        sourceView.setTextColor(res.getColorStateList(paddingMode == 0 ? R.color.ssxinzi1 : R.color.ssxinzi2));
        titleView.setTextColor(res.getColorStateList(R.color.ssxinheihui3));
        labelView.setTextColor(res.getColorStateList(paddingMode == 0 ? R.color.ssxinzi12 : R.color.ssxinzi5));

        // The background is passed through AppHelpers.themedRes before it is set; the drawable
        // chosen by mode matches initViews.
        setBackgroundResource(AppHelpers.themedRes(paddingMode == 0 ? R.drawable.detail_ad_bg : R.drawable.transparent));

        int areaBgId = paddingMode == 0 ? R.drawable.article_detail_download_area_bg : R.drawable.video_detail_download_area_bg;
        downloadArea.setBackgroundResource(AppHelpers.themedRes(areaBgId));
        actionButton.refreshStatusStyle();
        picView.updateNightMode(nightMode);

        if (labelMixView != null) {
            labelMixView.setTextColor(res.getColorStateList(R.color.ssxinzi5));
        }
        if (sourceMixView != null) {
            sourceMixView.setTextColor(res.getColorStateList(R.color.ssxinzi3));
        }
    }

    /**
     * Does nothing until an app ad has been bound.
     */
    public void refreshDownload() {
        if (adController != null) {
            adController.reloadDownloadInfo();
        }
    }

    /**
     * A null ad is ignored. Fields used by the listeners and download callbacks are set first,
     * then the views are filled by ad kind. An ad of none of the three kinds only gets the card
     * click.
     */
    public void bindAd(final AdModel ad) {
        if (ad == null) {
            return;
        }

        adId = ad.creativeId;
        // On a JSON error the stack trace is printed and binding continues.
        try {
            logExtra = new JSONObject();
            logExtra.put("log_extra", ad.logExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        packageName = ad.packageName;
        eventTracker = new AdEventSender(ad);

        if (ad instanceof AppAd) {
            AppAd adModel = (AppAd) ad;
            // The new downloader is attached only in onAttachedToWindow, so one created while the
            // view is already attached waits until the next attachment.
            adController = new DetailAdDownloader(getContext(), adModel);
            actionButton.setVisibility(View.VISIBLE);
            titleView.setText(adModel.title);
            // The label is only overwritten when non-empty, so an empty one leaves the view's
            // previous text.
            if (!AppHelpers.isEmpty(adModel.label)) {
                labelView.setText(adModel.label);
            }

            // Falls back to the download_now string when the ad has no button text.
            actionButton.setText(AppHelpers.isEmpty(adModel.buttonText) ? getResources().getString(R.string.download_now) : adModel.buttonText);
            actionButton.setOnClickListener(new LargePicDownloadClickListener(this));
            sourceView.setText(adModel.source);

            // Without image info, the image keeps its earlier size and picture.
            if (adModel.imageInfo != null) {
                imageHeight = calcImageHeight(adModel.imageInfo.mWidth, adModel.imageInfo.mHeight);
                setImageSize(imageWidth, imageHeight);
                Image image = AppHelpers.toImage(adModel.imageInfo);
                setAdImage(image);
            }

        } else if (ad instanceof AdCellVideo) {
            AdCellVideo noradAd = (AdCellVideo) ad;

            // Video cells are drawn only in the video style with an image URL. Otherwise nothing
            // but the card click is bound for them.
            if (paddingMode == 1 && noradAd.imageUrl != null) {
                picView.setUrl(noradAd.imageUrl);

                imageHeight = calcImageHeight(noradAd.imageWidth, noradAd.imageHeight);
                setImageSize(imageWidth, imageHeight);

                // The mix-area label and source replace the normal ones. They are kept in fields
                // so applyNightMode can recolor them.
                downloadArea.setVisibility(View.GONE);
                videoMixArea = (ViewGroup)findViewById(R.id.video_mix_area);
                videoMixArea.setVisibility(View.VISIBLE);
                labelMixView = (TextView)findViewById(R.id.ad_label_info_mix);
                sourceMixView = (TextView)findViewById(R.id.ad_source_tv_name_mix);

                titleView.setText(noradAd.title);
                if (!AppHelpers.isEmpty(noradAd.cellLabel)) {
                    labelMixView.setText(noradAd.cellLabel);
                }
                sourceMixView.setText(noradAd.sourceName);

            }

        } else if (ad instanceof AdCellCall) {
            AdCellCall call = (AdCellCall)ad;

            downloadArea.setVisibility(View.VISIBLE);

            if (!AppHelpers.isEmpty(call.cellLabel)) {
                labelView.setText(call.cellLabel);
            }

            imageHeight = calcImageHeight(call.imageWidth, call.imageHeight);
            setImageSize(imageWidth, imageHeight);
            sourceView.setText(call.sourceName);
            titleView.setText(call.title);
            picView.setUrl(call.imageUrl);

            // The dial button needs both a phone number and button text, and is hidden otherwise.
            if (!TextUtils.isEmpty(call.phoneNumber) &&
                    !TextUtils.isEmpty(call.buttonText)) {
                actionButton.setText(call.buttonText);
                actionButton.setOnClickListener(new LargePicCallClickListener(this, call));
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }

        // Tapping the whole card starts a download when an app ad with a controller is bound.
        // Otherwise it opens the ad URL and logs under "detail_call" or "detail_ad".
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = ad instanceof AdCellCall ? "detail_call" : "detail_ad";
                // The instanceof test matters because bindAd never clears adController, so a
                // controller left from an earlier app binding would otherwise start a download
                // here.
                if (ad instanceof AppAd && adController != null) {
                    adController.startDownload();
                } else {
                    AdClickHandler.ClickAction clickAction = new AdClickHandler.ClickAction(getContext(), tag, "click", ad.creativeId, ad.logExtra);
                    AdClickHandler.openUrl(getContext(), ad.openUrl, ad.webUrl, ad.webTitle, ad.orientation, clickAction);
                }
            }
        });
    }

    /**
     * Connects the downloader to this view while it is on screen. onDetachedFromWindow undoes it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adController != null) {
            adController.attachLayout(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adController != null) {
            adController.detachLayout();
        }
    }
}
