/*
 * Pages through the answers of a question id. createRequest builds the next page's parameters and
 * sends them through a QuestionLoadMoreRequest that reports back to this fetcher, and appendPage
 * merges each AnswerListResponse into the shown list.
 */
package com.ss.android.wenda.settings;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.retrofit2.Call;
import com.ss.android.topic.wenda.PagedListFetcher;
import com.ss.android.topic.model.response.ListResponse;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.response.AnswerListResponse;

import java.util.HashMap;
import java.util.List;

public final class QuestionAnswerLoader extends PagedListFetcher {
    private String qid;
    private String apiParam;
    private String gdExtJson;

    @Override
    protected final void appendPage(ListResponse response, List list) {
        appendAnswers((AnswerListResponse) response, list);
    }

    /**
     * Same merge for callers that pass an untyped response; any other response type fails the
     * cast.
     */
    protected final void appendPage(Object response, List list) {
        appendAnswers((AnswerListResponse) response, list);
    }

    public QuestionAnswerLoader(String qid, String feedApiParam, String gdextJson) {
        this.qid = qid;
        this.apiParam = feedApiParam;
        this.gdExtJson = gdextJson;
    }

    private void appendAnswers(AnswerListResponse response, List<Answer> answers) {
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
    protected final Call<AnswerListResponse> createRequest() {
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
        // for example, a last total of 20 sends offset 20, and a refresh sends 0.
        if (!(this.lastResponse == null || isRefresh())) {
            offset = ((AnswerListResponse) this.lastResponse).total;
        }
        hashMap.put("offset", String.valueOf(offset));
        return new QuestionLoadMoreRequest(hashMap, this);
    }
}
