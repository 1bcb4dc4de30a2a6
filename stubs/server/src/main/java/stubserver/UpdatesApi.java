// Part of the stand-in for the app's servers (see StubServer): the updates ("dongtai": a user's post)
// with their comments paged, a digg, a comment posted (stored and listed after) and a comment's
// digg and delete; and the signed-in user's messages and notifications paged by cursor.
package stubserver;

import static stubserver.FeedApi.base;
import static stubserver.FeedApi.resolve;
import static stubserver.FeedApi.success;
import static stubserver.Store.asMap;
import static stubserver.Store.num;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class UpdatesApi {
    private final StubServer server;
    private final Store store;

    UpdatesApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/dongtai/detail/v7/", this::detail);
        server.on("/dongtai/comment/list/v3/", this::comments);
        server.on("/dongtai/digg/action/", this::digg);
        server.on("/dongtai/comment/action/", this::comment);
        server.on("/dongtai/comment/digg/", req -> {
            store.mark(req.l("comment_id", 0), "digg");
            return success(Json.obj("comment_id", req.l("comment_id", 0)));
        });
        server.on("/dongtai/delete/", this::delete);
        server.on("/dongtai/comment/delete/", this::delete);
        server.on("/dongtai/group_comment/delete/", this::delete);
        server.on("/dongtai/msg/list/v2/", req -> messages(req, "messages"));
        server.on("/dongtai/notification/list/", req -> messages(req, "notifications"));
    }

    private Map<String, Object> update(long id) {
        return store.find("updates", "id", id);
    }

    /** The update's comment of the id (stored or posted), with the update it belongs to; null if none. */
    private long updateOfComment(long commentId) {
        for (Map<String, Object> u : store.list("updates")) {
            long id = num(u.get("id"));
            for (Map<String, Object> c : store.comments(id, u)) {
                if (num(c.get("id")) == commentId) {
                    return id;
                }
            }
        }
        return 0;
    }

    private Map<String, Object> comment(Map<String, Object> c, String base) {
        long id = num(c.get("id"));
        Map<String, Object> out = Store.copy(c, "minutes_ago");
        out.put("create_time", store.time(c));
        out.put("digg_count", store.count(id, c, "digg"));
        out.put("user_digg", store.mine(id, "digg"));
        return asMap(resolve(out, base));
    }

    private Map<String, Object> entry(Map<String, Object> u, String base) {
        long id = num(u.get("id"));
        Map<String, Object> out = Store.copy(u, "comments", "minutes_ago");
        long time = store.time(u);
        out.put("create_time", time);
        out.put("modify_time", time);
        out.put("digg_count", store.count(id, u, "digg"));
        out.put("user_digg", store.mine(id, "digg"));
        out.put("comment_count", (long) store.comments(id, u).size());
        return asMap(resolve(out, base));
    }

    private Object detail(StubServer.Req req) {
        long id = req.l("id", 0);
        if (id <= 0) {
            id = updateOfComment(req.l("comment_id", 0));
        }
        Map<String, Object> u = update(id);
        return u == null ? Json.obj("message", "error", "data", Json.obj("id", id)) : success(entry(u, base(req)));
    }

    private Object comments(StubServer.Req req) {
        long id = req.l("id", 0);
        List<Map<String, Object>> all = store.comments(id, update(id));
        int offset = (int) Math.max(0, req.l("offset", 0));
        int count = (int) Math.max(1, req.l("count", 20));
        List<Object> data = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + count); i++) {
            data.add(comment(all.get(i), base(req)));
        }
        return success(Json.obj("has_more", all.size() > offset + count, "total_number", (long) all.size(), "data", data));
    }

    private Object digg(StubServer.Req req) {
        long id = req.l("id", 0);
        Map<String, Object> u = update(id);
        if (u == null) {
            return Json.obj("message", "error", "data", Json.obj("name", "not_found"));
        }
        store.mark(id, "digg");
        return success(Json.obj("id", id, "digg_count", store.count(id, u, "digg")));
    }

    private Object comment(StubServer.Req req) {
        Map<String, Object> user = store.user;
        if (user == null) {
            return AccountApi.sessionExpired();
        }
        long id = req.l("id", 0);
        String text = req.p("content", "").trim();
        if (update(id) == null || text.isEmpty()) {
            return Json.obj("message", "error", "data", Json.obj("name", text.isEmpty() ? "empty_content" : "not_found"));
        }
        Map<String, Object> c = Json.obj("id", store.nextId(), "content", text, "time", Store.now(),
                "user", Json.obj("user_id", user.get("user_id"), "screen_name", user.get("screen_name"),
                        "avatar_url", user.get("avatar_url")));
        long reply = req.l("reply_comment_id", 0);
        if (reply > 0) {
            c.put("reply_comment_id", reply);
        }
        store.post(id, c);
        return success(Json.obj("comment", comment(c, base(req))));
    }

    private Object delete(StubServer.Req req) {
        long id = req.l("id", 0);
        long update = updateOfComment(id);
        List<Map<String, Object>> posted = store.posted.get(update);
        if (posted != null) {
            posted.removeIf(c -> num(c.get("id")) == id);
        }
        return success(Json.obj("dongtai_id", update, "dongtai_comment_id", id));
    }

    /** The user's messages (or notifications) of the action type, newest first, paged by cursor. */
    private Object messages(StubServer.Req req, String key) {
        if (store.user == null) {
            return AccountApi.sessionExpired();
        }
        String type = req.p("action_type", "");
        long min = req.l("min_cursor", 0);
        long max = req.l("max_cursor", 0);
        int count = (int) Math.max(1, req.l("count", 20));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> m : store.list(key)) {
            long cursor = store.time(m);
            if ((type.isEmpty() || type.equals(str(m.get("action_type")))) && (min <= 0 || cursor < min)
                    && (max <= 0 || cursor > max)) {
                all.add(m);
            }
        }
        all.sort(Comparator.comparingLong((Map<String, Object> m) -> store.time(m)).reversed());
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> m : all.subList(0, Math.min(count, all.size()))) {
            Map<String, Object> out = Store.copy(m, "minutes_ago", "action_type");
            out.put("cursor", store.time(m));
            out.put("create_time", store.time(m));
            data.add(resolve(out, base(req)));
        }
        return success(Json.obj("has_more", all.size() > count, "data", data));
    }
}
