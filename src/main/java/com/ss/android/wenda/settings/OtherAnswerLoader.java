/*
 * Pages through folded answers for a question id. createRequest builds the next page's parameters
 * and sends them through an OtherLoadMoreRequest that reports back to this fetcher, and appendPage
 * merges each MutableAnswerFoldResponse into the shown list.
 */
package com.ss.android.wenda.settings;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.retrofit2.Call;
import com.ss.android.topic.wenda.PagedListFetcher;
import com.ss.android.topic.model.response.ListResponse;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.response.MutableAnswerFoldResponse;

import java.util.HashMap;
import java.util.List;

public final class OtherAnswerLoader extends PagedListFetcher {
    private String apiParam;
    private String qid;
    private String gdExtJson;

    @Override
    protected final void appendPage(ListResponse response, List list) {
        appendAnswers((MutableAnswerFoldResponse) response, list);
    }

    /**
     * Same merge for callers that pass an untyped response; any other response type fails the
     * cast.
     */
    protected final void appendPage(Object response, List list) {
        appendAnswers((MutableAnswerFoldResponse) response, list);
    }

    public OtherAnswerLoader(String qid, String feedApiParam, String gdextJson) {
        this.apiParam = feedApiParam;
        this.qid = qid;
        this.gdExtJson = gdextJson;
    }

    private void appendAnswers(MutableAnswerFoldResponse response, List<Answer> answers) {
        if (response != null && answers != null) {
            // A refresh replaces the list instead of extending it; contains() uses Answer.equals,
            // so answers already present are not added twice.
            if (isRefresh()) {
                answers.clear();
            }
            for (Answer answer : response.answers) {
                if (!answers.contains(answer)) {
                    answers.add(answer);
                }
            }
        }
    }

    @Override
    protected final Call<MutableAnswerFoldResponse> createRequest() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("count", "20");
        hashMap.put("qid", this.qid);
        hashMap.put("gd_ext_json", this.gdExtJson);
        // api_param is left out when empty, while qid and gd_ext_json are always put, even when
        // null.
        if (!AppHelpers.isEmpty(this.apiParam)) {
            hashMap.put("api_param", this.apiParam);
        }
        int offset = 0;
        // The offset is the previous response's total unless this is the first load or a refresh;
        // for example, a last total of 40 sends offset 40, and a refresh sends 0.
        if (!(this.lastResponse == null || isRefresh())) {
            offset = ((MutableAnswerFoldResponse) this.lastResponse).total;
        }
        hashMap.put("offset", String.valueOf(offset));
        return new OtherLoadMoreRequest(hashMap, this);
    }
}
