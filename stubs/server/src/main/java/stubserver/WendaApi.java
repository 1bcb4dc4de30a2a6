// Part of the stand-in for the app's servers (see StubServer): the Q&A (wenda) paths. A question
// with its answers paged (the main ones, then the folded "other" ones), an answer's detail (its
// page) and info, the answers' digg and bury counted, a question's follow, and the Q&A feed.
package stubserver;

import static stubserver.FeedApi.base;
import static stubserver.FeedApi.escape;
import static stubserver.FeedApi.page;
import static stubserver.FeedApi.resolve;
import static stubserver.Store.asList;
import static stubserver.Store.asMap;
import static stubserver.Store.num;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class WendaApi {
    private final StubServer server;
    private final Store store;

    WendaApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/wenda/v1/question/brow/", req -> answers(req, false, true));
        server.on("/wenda/v1/question/loadmore/", req -> answers(req, false, false));
        server.on("/wenda/v1/questionother/brow/", req -> answers(req, true, true));
        server.on("/wenda/v1/questionother/loadmore/", req -> answers(req, true, false));
        server.under("/wenda/v1/answer/detail/", this::detail);
        server.on("/wenda/v1/answer/information", this::info);
        server.on("/wenda/v1/answer/digg/", req -> act(req, "digg"));
        server.on("/wenda/v1/answer/bury/", req -> act(req, "bury"));
        server.on("/wenda/v1/question/follow/", this::follow);
        server.on("/wenda/v1/native/feedbrow/", this::feed);
        server.on("/wenda/v1/concern/brow/", this::feed);
        server.on("/wenda/v1/answer/delete/", req -> ok());
        server.on("/wenda/v1/answer/comment_status/", req -> ok());
        server.under("/page/answer/", this::answerPage);
    }

    private static Map<String, Object> ok() {
        return Json.obj("err_no", 0L, "err_tips", "", "message", "success");
    }

    private static Map<String, Object> refused(String tips) {
        return Json.obj("err_no", 1L, "err_tips", tips);
    }

    private Map<String, Object> question(long qid) {
        return store.find("questions", "qid", qid);
    }

    /** The question's answers, folded or not, with the question they answer. */
    private List<Map<String, Object>> answers(Map<String, Object> question, boolean folded) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : asList(question.get("answers"))) {
            if (Boolean.TRUE.equals(a.get("folded")) == folded) {
                out.add(a);
            }
        }
        return out;
    }

    /** The answer and its question, or null. */
    private Map<String, Object>[] findAnswer(long ansid) {
        for (Map<String, Object> q : store.list("questions")) {
            for (Map<String, Object> a : asList(q.get("answers"))) {
                if (num(a.get("ansid")) == ansid) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object>[] found = new Map[]{a, q};
                    return found;
                }
            }
        }
        return null;
    }

    private Map<String, Object> questionEntity(Map<String, Object> q, String base) {
        long qid = num(q.get("qid"));
        Map<String, Object> out = Store.copy(q, "answers", "minutes_ago");
        out.put("qid", String.valueOf(qid));
        out.put("create_time", store.time(q));
        out.put("nice_ans_count", (long) answers(q, false).size());
        out.put("normal_ans_count", (long) answers(q, true).size());
        out.put("follow_count", num(q.get("follow_count")) + store.counts(qid).getOrDefault("follow", 0L));
        out.put("is_follow", store.mine(qid, "follow") > 0);
        return asMap(resolve(out, base));
    }

    private Map<String, Object> answerEntity(Map<String, Object> a, String base) {
        long id = num(a.get("ansid"));
        Map<String, Object> out = Store.copy(a, "folded", "minutes_ago");
        out.put("ansid", String.valueOf(id));
        out.putIfAbsent("abstract", str(a.get("content")).replaceAll("<[^>]*>", ""));
        out.put("create_time", store.time(a));
        out.put("digg_count", store.count(id, a, "digg"));
        out.put("bury_count", store.count(id, a, "bury"));
        out.put("is_digg", store.mine(id, "digg") > 0);
        out.put("is_buryed", store.mine(id, "bury") > 0);
        out.put("ans_url", base + "/page/answer/" + id + "/");
        out.put("schema", "sslocal://wenda_detail?ansid=" + id);
        return asMap(resolve(out, base));
    }

    /** A page of the question's main (or folded) answers; the first page carries the question. */
    private Object answers(StubServer.Req req, boolean folded, boolean first) {
        Map<String, Object> q = question(req.l("qid", 0));
        if (q == null) {
            // the deleted question's code, which the answer list tells
            return Json.obj("err_no", 67686L, "err_tips", "The question was deleted");
        }
        List<Map<String, Object>> all = answers(q, folded);
        int offset = first ? 0 : (int) Math.max(0, req.l("offset", 0));
        int count = (int) Math.max(1, req.l("count", 20));
        List<Object> list = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + count); i++) {
            list.add(answerEntity(all.get(i), base(req)));
        }
        Map<String, Object> out = ok();
        out.put("has_more", all.size() > offset + count);
        out.put("offset", (long) (offset + list.size()));
        out.put("ans_list", list);
        if (first) {
            out.put("question", questionEntity(q, base(req)));
        }
        return out;
    }

    /** /wenda/v1/answer/detail/{ansid}/: the answer's page (its address) and its question. */
    private Object detail(StubServer.Req req) {
        Map<String, Object>[] found = findAnswer(num(req.segment(4)));
        if (found == null) {
            return refused("no such answer");
        }
        Map<String, Object> a = found[0];
        Map<String, Object> q = found[1];
        long id = num(a.get("ansid"));
        Map<String, Object> data = Json.obj("group_id", id, "item_id", id, "content", base(req) + "/page/answer/" + id + "/",
                "title", q.get("title"), "abstract", answerEntity(a, base(req)).get("abstract"),
                "wenda_extra", Json.obj("qid", String.valueOf(num(q.get("qid"))), "title", q.get("title"),
                        "user", asMap(a.get("user")), "show_time", String.valueOf(store.time(a))));
        Map<String, Object> out = ok();
        out.put("data", data);
        return out;
    }

    private Object answerPage(StubServer.Req req) {
        Map<String, Object>[] found = findAnswer(num(req.segment(2)));
        if (found == null) {
            return null;
        }
        Map<String, Object> user = asMap(found[0].get("user"));
        return StubServer.Reply.html(page(str(found[1].get("title")), "<p><b>" + escape(str(user.get("uname"))) + "</b></p>"
                + str(found[0].get("content"))));
    }

    private Object info(StubServer.Req req) {
        long id = req.l("ansid", 0);
        Map<String, Object>[] found = findAnswer(id);
        if (found == null) {
            return refused("no such answer");
        }
        Map<String, Object> out = ok();
        out.put("digg_count", store.count(id, found[0], "digg"));
        out.put("bury_count", store.count(id, found[0], "bury"));
        out.put("user_digg", store.mine(id, "digg"));
        out.put("user_bury", store.mine(id, "bury"));
        out.put("data", Json.obj("digg_count", out.get("digg_count"), "bury_count", out.get("bury_count"),
                "user_digg", out.get("user_digg"), "user_bury", out.get("user_bury")));
        return out;
    }

    private Object act(StubServer.Req req, String action) {
        long id = req.l("ansid", 0);
        if (findAnswer(id) == null) {
            return refused("no such answer");
        }
        store.mark(id, action);
        return ok();
    }

    private Object follow(StubServer.Req req) {
        long qid = req.l("qid", 0);
        if (question(qid) == null) {
            return refused("no such question");
        }
        if (req.l("follow_type", 1) == 1) {
            store.mark(qid, "follow");
        } else {
            store.unmark(qid, "follow");
        }
        return ok();
    }

    /** The Q&A feed: each question with its first answer, as a cell of type 36 in "content". */
    private Object feed(StubServer.Req req) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> q : store.list("questions")) {
            List<Map<String, Object>> main = answers(q, false);
            Map<String, Object> cell = Json.obj("cell_type", 36L, "id", num(q.get("qid")), "behot_time", store.time(q),
                    "cursor", store.time(q), "question", Json.write(questionEntity(q, base(req))),
                    "answer", main.isEmpty() ? "{}" : Json.write(answerEntity(main.get(0), base(req))), "extra", "{}");
            data.add(Json.obj("content", Json.write(cell)));
        }
        return Json.obj("message", "success", "err_no", 0L, "has_more", false, "data", data);
    }
}
