/*
 * Shows a detail-page ad as a small picture card whose source line and action text double as a
 * download status display. bindAd stores the ad's id, log extra, package name and source text,
 * drops any previous downloader, and fills the views by ad kind. App ads get a new
 * DetailAdDownloader, video cells hide the action, and call cells turn it into a dial button.
 * onDownloadProgress and onDownloadChanged write a progress line into sourceView and an action
 * label into actionView. They fall back to the stored description when idle or finished.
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

public final class SmallPicAdView extends AdBaseLayout implements IDetailAdLayout {

    private NightModeAsyncImageView picView;
    
    /**
     * Package-private, like actionView, adController, adId and logExtra, so the listener classes
     * in this package can reach them.
     */
    TextView sourceView;

    private EllipsisTextView titleView;

    private TextView labelView;

    TextView actionView;

    String packageName;
    
    /**
     * Set together with imageHeight by updateImageSize. Both keep the previous binding's values
     * when new dimensions contain a zero.
     */
    private int imageWidth;

    private int imageHeight;

    /**
     * Set only for AppAd bindings and cleared at the start of each bindAd. The card click and
     * SmallPicDownloadClickListener check it.
     */
    DetailAdDownloader adController;

    long adId;

    JSONObject logExtra;

    private AdEventSender eventTracker;

    // source name, shown while no download progress is displayed
    String description = "";
    
    public SmallPicAdView(Context context) {
        super(context);
    }

    public SmallPicAdView(Context context, byte flags) {
        super(context, (byte) 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Backgrounds here must match the ones applyNightMode sets for the same paddingMode;
        // values other than 0 and 1 leave the background alone.
        if (paddingMode == 0) {
            setBackgroundResource(R.drawable.detail_ad_bg);
        } else if (paddingMode == 1) {
            setBackgroundResource(R.color.transparent);
        }
        picView = (NightModeAsyncImageView) findViewById(R.id.ad_pic);
        sourceView = (TextView) findViewById(R.id.ad_tv_source);
        titleView = (EllipsisTextView) findViewById(R.id.ad_tv_title);
        labelView = (TextView) findViewById(R.id.ad_tv_label);
        actionView = (TextView) findViewById(R.id.ad_tv_creative);

        // left drawable on the action button
        actionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_ad_details, 0, 0, 0);
    }

    @Override
    protected int getLayoutRes() {
        return paddingMode == 0 ? R.layout.new_detail_ad_small_pic : R.layout.detail_video_ad_small_pic;
    }

    /**
     * Only positive sizes are applied, and nothing happens while the image view has no layout
     * params.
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
     * Fits the image into a third of the screen width after subtracting 72, the sum of the fixed
     * paddings taken as raw pixels, and keeps the aspect ratio. For example, a 1080 px screen
     * gives (1080-72)/3 = 336, and a 228x150 image gives 336*150/228 = 221.05, truncated to 221.
     */
    private void updateImageSize(int width, int height) {
        if (width != 0 && height != 0) {
            float padding = 24.f + 24.f + 4.f + 4.f + 8.f + 8.f;
            imageWidth = (getResources().getDisplayMetrics().widthPixels - (int) padding) / 3;
            imageHeight = (int) ((double) imageWidth * height / width);
        }
    }

    public void setAdImage(Image image) {
        picView.setImage(image);
    }

    @Override
    public void onDownloadProgress(DownloadStatus2 status, final int state, final long total, final long done) {
        // Posting the update makes the texts change on the view's UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                // title starts empty and desc as the downloading line at 0%, which is what stays
                // for any state or status not handled below.
                String title = "";
                String desc = getContext().getString(
                        R.string.detail_appad_smallpic_source_downloading, 0);

                // A whole percent, e.g. 512 of 2048 bytes gives 0.25*100 = 25.
                int progress = (int) ((0d + done) / total * 100);
                if (state == 1) {
                    title = getContext().getString(R.string.detail_appad_smallpic_pause);
                    desc = getContext().getString(
                            R.string.detail_appad_smallpic_source_downloading, progress);
                }
                else if (state == 2) {
                    title = getContext().getString(R.string.feed_appad_resume);
                    desc = getContext().getString(
                            R.string.detail_appad_smallpic_source_pausing, progress);
                }
                else if (state == 3) {
                    if (status.status == 16) {
                        title = getContext().getString(R.string.feed_appad_restart);
                        desc = getContext().getString(R.string.detail_appad_smallpic_download_failed);
                    }
                    else if (status.status == 8) {
                        if (AppUtils.isAppInstalled(getContext(), packageName)) {
                            title = getContext().getString(R.string.feed_appad_open);
                        }
                        else {
                            title = getContext().getString(R.string.feed_appad_action_complete);
                        }
                        desc = description;
                    }
                }

                sourceView.setText(desc);
                actionView.setText(title);
            }
        });
    }

    /**
     * Same display as onDownloadProgress but for a whole status, updating views directly on the
     * calling thread. A null status offers start with the description line. Any status not listed
     * leaves an empty action and the 0% line.
     */
    @Override
    public void onDownloadChanged(DownloadStatus2 status) {
        String title = "";
        String desc = getContext().getString(R.string.detail_appad_smallpic_source_downloading, 0);
        if (status == null) {
            title = getContext().getString(R.string.detail_appad_smallpic_start);
            desc = description;
        } else {
            int progress = (int) ((0d + status.currentBytes) / status.totalBytes * 100);
            switch (status.status) {
                case 1:
                case 2:
                    title = getContext().getString(R.string.detail_appad_smallpic_pause);
                    desc = getContext().getString(R.string.detail_appad_smallpic_source_downloading,
                            progress);
                    break;
                // On failure both texts show the same download-failed string.
                case 16:
                    title = getResources().getString(R.string.detail_appad_smallpic_download_failed);
                    desc = getContext().getString(R.string.detail_appad_smallpic_download_failed);
                    break;
                case 4:
                    title = getResources().getString(R.string.detail_appad_smallpic_resume);
                    desc = getContext().getString(R.string.detail_appad_smallpic_source_pausing,
                            progress);
                    break;
                // The installed path also sends an install-finish event each time status 8 is
                // reached.
                case 8:
                    if (AppUtils.isAppInstalled(getContext(), packageName)) {
                        title = getContext().getString(R.string.detail_appad_smallpic_installed);
                        eventTracker.sendInstallFinish("detail_download_ad");
                        desc = description;
                    } else {
                        title = getContext().getString(R.string.detail_appad_smallpic_download_finished);
                        desc = description;
                    }
                    break;

            }
        }
        sourceView.setText(desc);
        actionView.setText(title);
    }

    @Override
    public void applyNightMode(boolean nightMode) {
        Resources res = getResources();
        labelView.setTextColor(res.getColorStateList(paddingMode == 0 ? R.color.ssxinzi12 : R.color.ssxinzi5));

        setBackgroundResource(AppHelpers.themedRes(paddingMode == 0 ? R.drawable.detail_ad_bg : R.drawable.transparent));

        sourceView.setTextColor(res.getColorStateList(paddingMode == 0 ? R.color.ssxinheihui3 : R.color.ssxinzi3));
        titleView.setTextColor(res.getColorStateList(R.color.ssxinzi1));
        actionView.setTextColor(res.getColorStateList(R.color.ssxinzi5));
        // The download icon is restored only if the action view still has one. Call ads clear it
        // in bindAd, so they stay without it.
        if (actionView.getCompoundDrawables()[0] != null) {
            actionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_ad_details,
                    0, 0, 0);
        }
        picView.updateNightMode(nightMode);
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
     * A null ad is ignored. Fields used by the listeners and download callbacks are set before any
     * view is filled.
     */
    public void bindAd(final AdModel ad) {
        if (ad == null) {
            return;
        }

        this.adId = ad.creativeId;
        try {
            this.logExtra = new JSONObject();
            this.logExtra.put("log_extra", ad.logExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.packageName = ad.packageName;
        this.eventTracker = new AdEventSender(ad);
        // The old downloader is detached and dropped, so a non-app binding ends with no controller
        // and its card click opens the URL instead of starting a download.
        if (adController != null) {
            adController.detachLayout();
            adController = null;
        }
        if (ad instanceof AppAd) {
            AppAd adModel = (AppAd) ad;
            adController = new DetailAdDownloader(getContext(), adModel);
            actionView.setVisibility(View.VISIBLE);

            if (!AppHelpers.isEmpty(adModel.label)) {
                labelView.setText(adModel.label);
            }

            actionView.setText(AppHelpers.isEmpty(adModel.buttonText) ? getResources().getString(R.string.download_now) : adModel.buttonText);
            // description keeps the source so the download callbacks can put it back into
            // sourceView.
            description = adModel.source;
            titleView.setText(adModel.title);
            sourceView.setText(description);

            actionView.setOnClickListener(new SmallPicDownloadClickListener(this));
            // Without image info, the image keeps its earlier size and picture.
            if (adModel.imageInfo != null) {
                updateImageSize(adModel.imageInfo.mWidth, adModel.imageInfo.mHeight);
                setImageSize(imageWidth, imageHeight);
                Image image = AppHelpers.toImage(adModel.imageInfo);
                setAdImage(image);
            }
        } else if (ad instanceof AdCellVideo) {
            AdCellVideo norad = (AdCellVideo) ad;

            sourceView.setText(norad.sourceName);
            if (!AppHelpers.isEmpty(norad.cellLabel)) {
                labelView.setText(norad.cellLabel);
            }

            // Video cells show no action button. A zero image dimension reuses the previous sizes.
            updateImageSize(norad.imageWidth, norad.imageHeight);
            setImageSize(imageWidth, imageHeight);
            picView.setUrl(norad.imageUrl);
            titleView.setText(norad.title);

            actionView.setVisibility(View.GONE);
        } else if (ad instanceof AdCellCall) {
            AdCellCall call = (AdCellCall) ad;

            actionView.setVisibility(View.VISIBLE);
            // Removes the download icon for call ads.
            actionView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

            sourceView.setText(call.sourceName);

            if (!AppHelpers.isEmpty(call.cellLabel)) {
                labelView.setText(call.cellLabel);
            }

            updateImageSize(call.imageWidth, call.imageHeight);
            setImageSize(imageWidth, imageHeight);
            picView.setUrl(call.imageUrl);
            titleView.setText(call.title);

            // The dial button needs both a phone number and button text, and is hidden otherwise.
            if (!TextUtils.isEmpty(call.phoneNumber) && !TextUtils.isEmpty(call.buttonText)) {
                actionView.setText(call.buttonText);
                actionView.setOnClickListener(new SmallPicCallClickListener(this, call));
            } else {
                actionView.setVisibility(View.GONE);
            }
        } else {
            // Ads of any other kind show no action button.
            actionView.setVisibility(View.GONE);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = ad instanceof AdCellCall ? "detail_call" : "detail_ad";
                // After the reset above, a downloader exists only for an app ad. Every other ad
                // opens its URL and logs under detail_call for call cells and detail_ad for the
                // rest.
                if (adController != null) {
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
