/*
 * Runs background refreshes for settings, activation and templates; each entry point builds an
 * RxJava Observable and subscribes at once, so the caller returns right away. refreshSettings and
 * saveTemplate wrap a blocking API call on the computation scheduler and deliver results on the
 * main thread. refreshTemplates does the same through RefreshTemplatesAction, then on the main
 * thread preloads preview images and hands template assets to the sticker preload service.
 * previewPreloader is shared state: preloadPreviews replaces it and cancelPreloads clears the
 * requests issued through it. Beans are looked up by name from BeanManager on each call rather
 * than kept.
 */
package com.ss.android.bling.api;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bumptech.glide.Priority;
import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ss.android.bling.AppInit;
import com.ss.android.bling.R;
import com.ss.android.bling.api.request.DefaultMultipartRequestBody;
import com.ss.android.bling.api.response.BlankResponse;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.beans.NetworkMonitor;
import com.ss.android.bling.beans.update.UpdateStore;
import com.ss.android.bling.download.StickerPreloadService;
import com.ss.android.bling.image.pool.TargetPool;
import com.ss.android.bling.utils.DebugLog;
import com.ss.android.common.applog.AppLog;

import lorriren.model.AppModel;
import lorriren.model.api.response.NAppUpdateInfo;
import lorriren.model.api.response.NSettingsResponse;
import lorriren.model.util.RetrofitHelper;
import lorriren.presentation.BeanManager;
import lorriren.presentation.glide.UrlKey;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.Observable;
import rx.internal.operators.OperatorMerge;
import rx.internal.util.ScalarSynchronousObservable;
import solid.rx.AsyncObservables;
import solid.rx.LoggingSubscriber;
import solid.util.DeviceInfo;
import solid.util.LogUtils;

/**
 * helper for settings, activation and template refresh operations
 *
 */
public final class BlingDataRefresher {

    /**
     * Pool of Glide targets from the most recent preloadPreviews call; it stays null until that
     * first runs, which is why cancelPreloads checks for null.
     */
    private static TargetPool previewPreloader = null;

    /**
     * On a computation thread, reads CPU count, total and available memory and screen resolution,
     * then calls getSettings synchronously through RetrofitHelper.execute. It stores the share
     * content in the app model and any update info in the update store, and both writes finish
     * before onNext fires.
     */
    public static void refreshSettings(Context context) {
        Observable observable = Observable.create(subscriber -> {
                    int cpuCount = DeviceInfo.getCpuCount();
                    long totalMemory = DeviceInfo.getTotalMemory();
                    long memory = DeviceInfo.getAvailableMemory(context);
                    String screenInfo = DeviceInfo.getResolution(context);
                    ApiService api = (ApiService) BeanManager
                            .getInstance()
                            .getBean("api");

                    try {
                        NSettingsResponse resp = RetrofitHelper
                                .execute(api.getSettings(cpuCount,
                                        totalMemory, memory, screenInfo));

                        ((AppModel) BeanManager.getInstance()
                                .getBean("app_model"))
                                .setStringProperty(AppModel.Property.ShareUrl,
                                        resp.data.shareContent);

                        NAppUpdateInfo appUpdateInfo = resp.data.appUpdateInfo;
                        // Update info is optional in the response; when it is absent, the update
                        // store is left untouched.
                        if (appUpdateInfo != null) {
                            ((UpdateStore) BeanManager.getInstance().getBean("update_model"))
                                    .setUpdateInfo(appUpdateInfo.toAppUpdateInfo());
                        }

                        subscriber.onNext(resp);
                        subscriber.onCompleted();
                    } catch (Throwable t) {
                        subscriber.onError(t);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        // Subscribing is what starts the work; the result is not used here, since the stores' side
        // effects are the point.
        observable.subscribe(new rx.Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder("refreshSettings failed : ")
                        .append(e.getMessage());
            }

            @Override
            public void onNext(Object nSettingsResponse) {

            }
        });
    }

    /**
     * Runs ActivateAppAction on the refresh scheduler; with no observeOn, the subscriber callbacks
     * also run on that scheduler.
     */
    public static void activateAppIfNeeded() {
        Observable observable = Observable.fromCallable(ActivateAppAction.getInstance()).subscribeOn(AsyncObservables.refreshScheduler());
        observable.subscribe(new rx.Subscriber() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder("appActivationIfNeeded failed : ").append(e.getMessage());
            }

            @Override
            public void onNext(Object nullResponse) {

            }
        });
    }

    /**
     * Returns true when the device id was stored by this call, false when the check skipped it.
     */
    static Boolean activate() throws Exception {
        Boolean activated;
        // A non-empty stored activated device id means activation already happened, so nothing is
        // written and false is returned; a null or empty id (TextUtils.isEmpty treats both the
        // same) leads to storing AppLog's current device id.
        if (!TextUtils.isEmpty(AppHelpers.getActivatedDeviceId())) {
            activated = false;
        } else {
            AppModel appModel = (AppModel) BeanManager.getInstance().getBean("app_model");
            BeanManager.getInstance().getBean("api");
            // The same AppLog value is written both to the app model and through the
            // AppHelpers call.
            appModel.setStringProperty(AppModel.Property.DeviceId, AppLog.getDeviceId());
            AppHelpers.setActivatedDeviceId(AppLog.getDeviceId(), true);
            activated = true;
        }
        return activated;
    }

    /**
     * The template request runs in RefreshTemplatesAction on the computation scheduler; onNext
     * then runs on the main thread, where previews are preloaded before the asset downloads are
     * queued.
     */
    public static void refreshTemplates() {
        Observable observable = Observable.create(RefreshTemplatesAction.getInstance())
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        observable.subscribe(new rx.Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder("refresh templates failed : ")
                        .append(e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                // The cast holds because RefreshTemplatesAction emits only NTemplateResponse
                // values.
                NTemplateResponse response = (NTemplateResponse) o;
                preloadPreviews(response);
                downloadTemplateAssets(response);
            }
        });
    }

    /**
     * Builds a fresh TargetPool sized from the filter preview dimensions. Then, only when the
     * template list is non-empty and Wi-Fi is connected, it starts one Glide load per template
     * with a preview URL, with no disk cache, normal priority and a center crop.
     */
    public static void preloadPreviews(NTemplateResponse response) {
        Resources resources = AppInit.instance.application.getResources();
        int previewWidth = (int) resources.getDimension(R.dimen.filter_preview_width);
        int previewHeight = (int) resources.getDimension(R.dimen.filter_preview_height);
        // The pool is replaced before the empty and Wi-Fi checks, so after an early return
        // previewPreloader already points at this new pool, whose queue and count are assigned
        // only further down.
        previewPreloader = new TargetPool(previewWidth, previewHeight);

        Context context = AppInit.instance.application.getApplicationContext();

        // response.data is dereferenced before the empty check, so a response without data throws
        // here.
        List<NTemplateResponse.Template> templates = response.data.templates;

        if (MiscHelpers.isEmpty(templates)) {
            return;
        }

        NetworkMonitor nm = (NetworkMonitor) BeanManager.getInstance().getBean("network_monitor");
        if (!nm.isWifiConnected()) {
            DebugLog.logDebug("preload is not under wifi environment");
            return;
        }

        // count takes the full template count, including templates skipped below for an empty
        // preview, and cancelPreloads loops that many times; with 5 templates of which 2 lack a
        // preview, count is 5 while 3 loads start.
        previewPreloader.queue = previewPreloader.new TargetQueue(templates.size());
        previewPreloader.count = templates.size();
        for (NTemplateResponse.Template template : templates) {
            if (!TextUtils.isEmpty(template.preview)) {
                String path = template.preview;
                RequestManager requestManager = TargetPool.getRequestManager(context);
                RequestBuilder<Drawable> request = null;
                // getRequestManager can return null, in which case that template's load is skipped
                // without an error.
                if (requestManager != null) {
                    request = requestManager.load(new UrlKey(path))
                            .apply(RequestOptions
                                    .diskCacheStrategyOf(DiskCacheStrategy.NONE).priority(Priority.NORMAL).centerCrop());
                }
                if (request != null) {
                    // Each load renders into a target taken from the pool's queue at the pool's
                    // width and height.
                    request.into(previewPreloader.queue.obtain(previewPreloader.width, previewPreloader.height));
                }
            }
        }
    }

    /**
     * Moves the templates onto the computation scheduler, keeps those with assets, flattens all
     * their assets into one stream and collects them into a single list. If that list is
     * non-empty, it becomes the sticker preload service's pending queue and the service's handler
     * is signalled.
     */
    public static void downloadTemplateAssets(NTemplateResponse response) {
        Observable templatesObservable = Observable.from(response.data.templates)
                .observeOn(rx.schedulers.Schedulers.computation())
                .filter(TemplateAssetsFilter.getInstance());
        rx.functions.Func1 toAssets = new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return Observable.from(((NTemplateResponse.Template) o).assets);
            }
        };
        // flat-map every template to its assets
        Observable assetsObservable;
        // Same shape as RxJava 1's flatMap: a scalar single-value source takes the scalarFlatMap
        // shortcut, otherwise each template maps to an inner Observable and
        // OperatorMerge.instance(false) merges them, ending on the first error instead of delaying
        // it.
        if (templatesObservable.getClass() == ScalarSynchronousObservable.class) {
            assetsObservable = ((ScalarSynchronousObservable) templatesObservable).scalarFlatMap(toAssets);
        } else {
            Observable mapped = templatesObservable.map(toAssets);
            assetsObservable = mapped.getClass() == ScalarSynchronousObservable.class
                    ? ((ScalarSynchronousObservable) mapped).scalarFlatMap(AppHelpers.identity())
                    : mapped.lift(OperatorMerge.instance(false));
        }
        // collect all assets into a single list
        Observable assetListObservable = assetsObservable.toList();
        // With no observeOn to the main thread here, onNext runs on a computation thread.
        assetListObservable.subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                List assets = (List) o;
                StickerPreloadService stickerPreloadService = (StickerPreloadService) BeanManager.getInstance().
                        getBean("download_kit");
                if (!MiscHelpers.isEmpty(assets)) {
                    // The new queue replaces whatever pending URLs the service held, and only then
                    // is the empty message with code 3 sent to its handler.
                    stickerPreloadService.pendingUrls = new ConcurrentLinkedQueue<>(assets);
                    stickerPreloadService.handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Clears through Glide, count times, a target obtained from the current pool's queue with size
     * 0 by 0; with count 5 that makes 5 clear calls. A failure on one target is caught and logged,
     * and the loop continues. Nothing happens when no preload has run yet.
     */
    public static void cancelPreloads() {
        if (previewPreloader != null) {
            TargetPool pool = previewPreloader;
            RequestManager requestManager = TargetPool.getRequestManager(AppInit.instance.application.getApplicationContext());
            for (int i = 0; i < pool.count; i++) {
                try {
                    requestManager.clear(pool.queue.obtain(0, 0));
                } catch (Throwable t) {
                    new StringBuilder("cancel fail: ").append(t);
                    LogUtils.logDebug("PreviewPreloader");
                }
            }
        }
    }

    /**
     * Sends tid as a multipart part to saveTemplate on the computation scheduler;
     * LoggingSubscriber receives the result on the main thread.
     */
    public static void saveTemplate(final String tid) {
        Observable observable = Observable.create(subscriber -> {
                    ApiService api = (ApiService) BeanManager
                            .getInstance().getBean("api");
                    try {
                        DefaultMultipartRequestBody defaultMultipartRequestBody = new DefaultMultipartRequestBody();
                        defaultMultipartRequestBody.addPart("tid", tid);
                        BlankResponse response = RetrofitHelper.execute(api.saveTemplate(defaultMultipartRequestBody));
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } catch (Throwable t) {
                        subscriber.onError(t);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        observable.subscribe(new LoggingSubscriber());
    }
}
