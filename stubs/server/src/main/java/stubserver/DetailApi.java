// Part of the stand-in for the app's servers (see StubServer): an article's content (text, picture
// group, video) and info, its comments listed and paged, a posted comment stored and listed after,
// a comment's digg, and the item actions (digg, bury, repin, unrepin) counted, one by one or in
// batches.
package stubserver;

import static stubserver.FeedApi.base;
import static stubserver.FeedApi.error;
import static stubserver.FeedApi.resolve;
import static stubserver.FeedApi.success;
import static stubserver.Store.asList;
import static stubserver.Store.asMap;
import static stubserver.Store.num;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DetailApi {
    private final StubServer server;
    private final Store store;
    private final FeedApi feed;

    DetailApi(StubServer server) {
        this.server = server;
        this.store = server.store;
        this.feed = new FeedApi(server);
    }

    void register() {
        server.under("/article/content/lite/14/1/", this::content);
        server.under("/article/full/lite/14/1/", this::content);
        server.on("/2/article/information/v14/", this::info);
        server.on("/2/article/information/v16/", this::info);
        server.on("/article/v1/tab_comments/", this::comments);
        server.on("/2/data/post_message/", this::post);
        server.on("/2/data/comment_action/", this::commentAction);
        server.on("/2/data/item_action/", this::itemAction);
        server.on("/2/article/item_action/", this::itemAction);
        server.on("/2/data/batch_item_action/", this::batchItemAction);
        server.on("/user_data/batch_action/", this::itemAction);
        server.on("/article/read_position/v1/", req -> Json.obj("message", "success"));
        server.on("/api/2/wap/entity_like/", this::entityLike);
    }

    private Map<String, Object> article(long id) {
        return store.find("articles", "group_id", id);
    }

    /** /article/content/lite/14/1/{group}/{item}/{aggr}/ and the full form with its sync time after. */
    private Object content(StubServer.Req req) {
        long id = num(req.segment(5));
        Map<String, Object> a = article(id);
        if (a == null) {
            return Json.obj("message", "success", "data", Json.obj("group_id", id, "delete", 1L));
        }
        Map<String, Object> data = feed.article(a, base(req));
        data.put("content", str(a.getOrDefault("content", "")));
        if (a.get("gallery") instanceof List) {
            data.put("gallery", resolve(a.get("gallery"), base(req)));
            List<Object> images = new ArrayList<>();
            for (Map<String, Object> picture : asList(data.get("gallery"))) {
                images.add(picture.get("sub_image"));
            }
            data.put("image_detail", images);
        }
        return success(data);
    }

    private Object info(StubServer.Req req) {
        long id = req.l("group_id", 0);
        Map<String, Object> a = article(id);
        if (a == null) {
            return success(Json.obj("delete", 1L));
        }
        Map<String, Object> full = feed.article(a, base(req));
        Map<String, Object> data = Json.obj("group_id", id, "digg_count", full.get("digg_count"),
                "bury_count", full.get("bury_count"), "user_digg", full.get("user_digg"), "user_bury", full.get("user_bury"),
                "repin_count", full.get("repin_count"), "user_repin", full.get("user_repin"),
                "comment_count", full.get("comment_count"), "share_url", base(req) + "/page/article/" + id + "/",
                "video_watch_count", num(a.get("video_watch_count")), "ban_comment", num(a.get("ban_comment")));
        if (full.get("media_info") != null) {
            data.put("media_info", full.get("media_info"));
        }
        return success(data);
    }

    /** A comment as the comment parsers read it (its time, its user, its counts). */
    Map<String, Object> comment(Map<String, Object> c, long groupId, String base) {
        long id = num(c.get("id"));
        Map<String, Object> out = Store.copy(c, "minutes_ago");
        out.put("id", id);
        out.put("comment_id", id);
        out.put("group_id", groupId);
        out.put("create_time", store.time(c));
        out.putIfAbsent("user_name", "");
        out.putIfAbsent("screen_name", out.get("user_name"));
        out.put("digg_count", store.count(id, c, "digg"));
        out.put("user_digg", store.mine(id, "digg"));
        out.putIfAbsent("reply_count", 0L);
        return asMap(resolve(out, base));
    }

    private Object comments(StubServer.Req req) {
        long id = req.l("group_id", 0);
        List<Map<String, Object>> all = store.comments(id, article(id));
        int offset = (int) Math.max(0, req.l("offset", 0));
        int count = (int) Math.max(1, req.l("count", 20));
        List<Object> data = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + count); i++) {
            data.add(Json.obj("cell_type", 1L, "comment", comment(all.get(i), id, base(req))));
        }
        return Json.obj("message", "success", "total_number", (long) all.size(), "has_more", all.size() > offset + count,
                "ban_comment", 0L, "data", data);
    }

    /** A comment posted by the signed-in user: stored first in its group's list. */
    private Object post(StubServer.Req req) {
        Map<String, Object> user = store.user;
        if (user == null) {
            return Json.obj("message", "error", "data", Json.obj("name", "session_expired"));
        }
        long id = req.l("group_id", 0);
        String text = req.p("text", "").trim();
        if (text.isEmpty()) {
            return Json.obj("message", "error", "data", Json.obj("name", "empty_content", "description", "empty comment"));
        }
        Map<String, Object> c = Json.obj("id", store.nextId(), "text", text, "time", Store.now(),
                "user_id", user.get("user_id"), "user_name", user.get("screen_name"), "avatar_url", user.get("avatar_url"));
        long replyTo = req.l("reply_to_comment_id", 0);
        if (replyTo > 0) {
            c.put("reply_to_comment_id", replyTo);
        }
        store.post(id, c);
        return success(comment(c, id, base(req)));
    }

    private Object commentAction(StubServer.Req req) {
        long id = req.l("comment_id", 0);
        String action = req.p("action", "");
        if ("digg".equals(action) || "bury".equals(action)) {
            store.mark(id, action);
        } else if (action.startsWith("cancel_")) {
            store.unmark(id, action.substring(7));
        }
        return Json.obj("message", "success", "digg_count", store.count(id, null, "digg"), "user_digg", store.mine(id, "digg"));
    }

    /** An entity's like (like_status 1) or its end, counted by its id. */
    private Object entityLike(StubServer.Req req) {
        long id = req.l("entity_id", 0);
        if (id <= 0) {
            return error("no entity");
        }
        if ("1".equals(req.p("like_status"))) {
            store.mark(id, "like");
        } else {
            store.unmark(id, "like");
        }
        return Json.obj("message", "success", "like_count", store.count(id, null, "like"));
    }

    /** One action as a form (action, group_id), or a batch as JSON ({"actions": [{action, id}]}). */
    private Object itemAction(StubServer.Req req) throws Exception {
        String body = req.text().trim();
        if (req.p("action") == null && body.startsWith("{")) {
            for (Map<String, Object> a : asList(asMap(Json.parse(body)).get("actions"))) {
                act(str(a.get("action")), num(a.get("id")));
            }
            return Json.obj("message", "success");
        }
        long id = req.l("group_id", req.l("id", 0));
        if (!act(req.p("action", ""), id)) {
            return error("unknown action");
        }
        Map<String, Object> a = article(id);
        return success(Json.obj("digg_count", store.count(id, a, "digg"), "bury_count", store.count(id, a, "bury"),
                "repin_count", store.count(id, a, "repin"), "comment_count", (long) store.comments(id, a).size(),
                "like_count", store.count(id, a, "like")));
    }

    /** The queued actions as the form's "action_unit": "action-group-item-aggr-time", joined by "|". */
    private Object batchItemAction(StubServer.Req req) {
        for (String unit : req.p("action_unit", "").split("\\|")) {
            String[] part = unit.split("-");
            act(part[0], part.length > 1 ? num(part[1]) : 0);
        }
        return Json.obj("message", "success");
    }

    private boolean act(String action, long id) {
        if (id <= 0) {
            return false;
        }
        switch (action) {
            case "digg":
            case "bury":
            case "like":
                store.mark(id, action);
                return true;
            case "undigg":
            case "unbury":
            case "unlike":
                store.unmark(id, action.substring(2));
                return true;
            case "repin":
                if (store.repins.putIfAbsent(id, Store.now()) == null) {
                    store.counts(id).merge("repin", 1L, Long::sum);
                }
                return true;
            case "unrepin":
                if (store.repins.remove(id) != null) {
                    store.counts(id).merge("repin", -1L, Long::sum);
                }
                return true;
            default:
                // share, read and the other actions are taken and not counted
                return true;
        }
    }
}
