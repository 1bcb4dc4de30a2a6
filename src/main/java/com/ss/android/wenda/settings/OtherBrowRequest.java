/*
 * Fetches a page of other questions: PageLoader receives the endpoint path, the parameters and the
 * callback, createLoader builds a POST call to that path through IWendaApi.normalAnswerPage, and
 * convert maps the response entity to an OtherQuestionResponse.
 */
package com.ss.android.wenda.settings;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.topic.wenda.paging.PageLoader;
import com.ss.android.wenda.IWendaApi;
import com.ss.android.wenda.entity.response.WDQuestionOtherBrowResponseEntity;
import com.ss.android.wenda.model.response.OtherQuestionResponse;

import java.util.Map;

public final class OtherBrowRequest extends PageLoader {
    public OtherBrowRequest(Map<String, String> params, Callback<OtherQuestionResponse> callback) {
        super("/wenda/v1/questionother/brow/", params, callback);
    }

    @Override
    public final Call createLoader(String path, Map params) {
        // The service is created anew for each call against the base API URL; if creation yields
        // null, no call is returned.
        IWendaApi wendaServer = RetrofitUtils.createService(UrlUtils.buildApiUrl(""), IWendaApi.class);
        if (wendaServer != null) {
            return wendaServer.normalAnswerPage("POST", path, null, buildParams(params));
        }
        return null;
    }

    @Override
    public final Object convert(Object data) {
        return AppHelpers.toOtherQuestionResponse((WDQuestionOtherBrowResponseEntity) data);
    }
}
