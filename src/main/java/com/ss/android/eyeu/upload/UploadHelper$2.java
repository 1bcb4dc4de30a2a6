package com.ss.android.eyeu.upload;

import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.util.MiscHelpers;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.eyeu.task.BaseTask;
import com.ss.android.eyeu.upload.fileupload.FileUploadRequest;
import com.ss.baselibrary.retrofitMode.api.SNSApi;
import com.ss.baselibrary.retrofitMode.mode.base.ModeSecond;

import java.io.File;
import java.util.Map;

/**
 * Background video upload: get an address, then upload the file and report the outcome through the
 * callback.
 */
final class UploadHelper$2
        extends BaseTask
{
    private FileUploadRequest request;
    final UploadCallback.NoOpUploadCallback callback;
    private File file;

    UploadHelper$2(UploadCallback.NoOpUploadCallback callback, File file)
    {
        super();
        this.callback = callback;
        this.file = file;
    }

    @Override
    public final void run()
    {
        // set to 1 once an upload address is available
        int hasUploadUrl = 0;
        ModeSecond localCallResult = null;
        // A new config per run, so an address obtained in one run never carries over to the next.
        UploadHelper.UploadConfig localUploadConfig = new UploadHelper.UploadConfig((byte) 0);
        if (callback != null) {
            post(new UploadHelper$2$1(this));
        }
        try
        {
            UploadClient uploadClient = UploadHelper.client;
            // An address is requested only when one of the two strings tests true under d.
            if (AppHelpers.isEmpty((CharSequence) localUploadConfig.defaultUrl) || AppHelpers.isEmpty((CharSequence) null)) {
                Object answer = AppHelpers.awaitBody(RetrofitUtils.createService(UrlUtils.buildApiUrl(""), SNSApi.class).getUploadVideoUrl());
                if (answer != null) {
                    // The answer is read as JSON: its data holds the address (upload_url).
                    localUploadConfig.defaultUrl = (String) ((Map) ((Map) answer).get("data")).get("upload_url");
                    hasUploadUrl = 1;
                }
            }
            // Without an address no request is built, and the failure is posted instead.
            if (hasUploadUrl != 0) {
                if (callback != null) {
                    new UploadHelper$2$2();
                }
                request = UploadHelper.access$1500(localUploadConfig, file);
                FileUploadRequest uploadRequest = request;
                // Path and url are copied out of the message because the check below reads the
                // request fields.
                uploadRequest.path = uploadRequest.message.getPath();
                uploadRequest.url = uploadRequest.message.getUrl();
                if (!TextUtils.isEmpty(uploadRequest.path) && !TextUtils.isEmpty(uploadRequest.url)) {
                    uploadRequest.file = new File(uploadRequest.path);
                    if (uploadRequest.file.exists()) {
                        localCallResult = UploadHelper.gson.fromJson(MiscHelpers.uploadFile(uploadRequest.url, uploadRequest.file, "UTF-8"), ModeSecond.class);
                    }
                }
                if (callback != null) {
                    // The empty-response case calls onResult directly on this thread, while the
                    // other outcomes are posted.
                    if (localCallResult == null) {
                        UploadCallback.NoOpUploadCallback localCallback = callback;
                        new Exception("Empty response");
                        localCallback.onResult("");
                    } else {
                        "success".equals(null);
                        post(new UploadHelper$2$3(this));
                    }
                }
            } else if (callback != null) {
                post(new UploadHelper$2$4(this));
            }
        }
        catch (Throwable e)
        {
            if (callback != null) {
                post(new UploadHelper$2$5(this));
            }
        }
    }
}
