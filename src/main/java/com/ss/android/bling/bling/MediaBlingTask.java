/*
 * Wraps one picked media item and its width and height, and turns each step of making a bling from
 * it into an RxJava Observable: uploading a 480p or original copy, fetching and parsing templates,
 * loading a cover and saving a template image. upload, uploadOriginal, fetchTemplate and
 * writeTemplateImage do their work on the computation scheduler and deliver on the main thread,
 * while createBling and loadCover run on whichever thread subscribes. startLoading chooses a
 * target size from coverSpec, builds an ImageLoadAction and keeps it in loader. Its subscription
 * goes into the subscriptions inherited from SubscriptionHolder. getLoadTime and getWriteTime read
 * their timings from that loader.
 */
package com.ss.android.bling.bling;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.api.response.NMediaTemplateResponse;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.api.response.NUploadedMediaResultResponse;
import com.ss.android.bling.bling.render.ImageLoadAction;
import com.ss.android.bling.utils.AppConfig;
import com.ss.android.bling.utils.MediaInfo;

import lorriren.model.api.response.NPipeLine;
import lorriren.model.data.Card;
import lorriren.model.data.Sticker;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

public final class MediaBlingTask extends SubscriptionHolder {

    MediaInfo mediaInfo;
    Context context;

    public String md5;
    /**
     * Both start at -1, but the constructor always overwrites them with the media's own
     * dimensions. startLoading falls back to these whenever the cover spec gives no usable size.
     */
    int width = -1;
    int height = -1;
    File file;

    Drawable placeholder;
    public long elapsed;

    Card.CoverSpec coverSpec;

    private ImageLoadAction loader;

    public MediaBlingTask(Context context, MediaInfo mediaInfo) {
        this.context = context;
        this.mediaInfo = mediaInfo;

        this.width = mediaInfo.width;
        this.height = mediaInfo.height;
    }

    public Observable<NUploadedMediaResultResponse> upload() {
        return Observable.create(new MediaUploadAction(this))
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<NUploadedMediaResultResponse> uploadOriginal() {
        return Observable.create(new UploadMediaAction(this))
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public String buildTemplateUrl(String tid) {
        // With tid "t1" this yields the API base followed by
        // /media/template/1080p?md5=<md5>&tid=t1; if md5 is still null, the query carries the text
        // null.
        return AppConfig.getApiBaseUrl() + "/media/template/1080p?md5=" + md5 + "&tid=" + tid;
    }

    public Observable<NMediaTemplateResponse> fetchTemplate(String tid) {
        return Observable.create(new FetchTemplateAction(this, tid))
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<GroupedTemplates> createBling(NUploadedMediaResultResponse upload) {
        return Observable.create(new ParseTemplateAction(this, upload));
    }

    public Observable<Drawable> loadCover(Card.CoverSpec coverSpec) {
        return Observable.create(new CoverSpecAction(this, coverSpec));
    }

    void startLoading(final rx.Subscriber<? super Drawable> subscriber) {
        // Reads the field, not a parameter, so coverSpec must be assigned before this runs; a null
        // spec or null pipelines entry fails on the first dereference.
        Card.CoverSpec coverSpec = this.coverSpec;
        final Pair<Integer, Integer> size;
        // With no pipelines, no board sticker can exist, so the media's own size is used.
        if (MiscHelpers.isEmpty(coverSpec.pipelines)) {
            size = new Pair<>(width, height);
        } else {
            Sticker stretchSticker = null;
            for (NPipeLine pipeLine : coverSpec.pipelines) {
                if (!MiscHelpers.isEmpty(pipeLine.sticker)) {
                    // The break leaves only this inner loop, so scanning continues through later
                    // pipelines. Below, only whether any board sticker was found matters.
                    for (Sticker sticker : pipeLine.sticker) {
                        if (sticker.isBoard()) {
                            stretchSticker = sticker;
                            break;
                        }
                    }
                }
            }

            // the cover spec size is only used when a board sticker is present
            if (stretchSticker == null || coverSpec.w <= 0 || coverSpec.h <= 0) {
                size = new Pair<>(width, height);
            } else {
                // For a 1080x1350 spec that has a board sticker, the loader targets 1080x1350
                // whatever the media size is; a zero or negative side sends it back to the media
                // size.
                size = new Pair<>(coverSpec.w, coverSpec.h);
            }

        }

        // Kept in a field so getLoadTime and getWriteTime can read the timers this loader updates.
        loader = new ImageLoadAction(context, mediaInfo.uri, size.first, size.second, this.coverSpec);

        // Each loaded result passes through FileResultAction together with the outer subscriber,
        // while errors go straight to that subscriber's onError.
        rx.Subscription subscription = Observable.create(loader).subscribe(new FileResultAction(this, subscriber), subscriber::onError);
        subscriptions.add(subscription);

    }

    public Observable<File> writeTemplateImage(NTemplateResponse.Template template, Drawable drawable) {
        return Observable.create(new SaveImageAction(this, template, drawable))
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public long getLoadTime() {
        // Returns 0 before startLoading has run. Until ImageLoadStarter turns it into a duration,
        // downloadMillis holds the raw start timestamp.
        return loader != null ? loader.downloadMillis : 0;
    }

    public long getWriteTime() {
        return loader != null ? loader.writeMillis : 0;
    }
}
