// Part of the stand-in for the app's servers (see StubServer): the categories, a category's feed
// paged by behot_time with the cell kinds the feed shows (plain article, picture group, video, app
// ad), the new-articles tip, search and its suggestions matched against the stored titles, the
// favourites made from the repins, and the PGC accounts: their page, profile, groups and the
// user's subscriptions.
package stubserver;

import static stubserver.Store.asList;
import static stubserver.Store.num;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToLongFunction;

final class FeedApi {
    /** group_flags of a picture group (shown by the picture page) and of a video (the video page). */
    static final long GALLERY_FLAGS = 0x20000;
    static final long VIDEO_FLAGS = 0x1001;

    private final StubServer server;
    private final Store store;

    FeedApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/category/get_light/1/", this::categories);
        server.on("/api/news/feed/v46/", this::feed);
        server.on("/2/article/v46/tab_tip/", this::tip);
        server.on("/2/article/v46/search/", this::search);
        server.on("/2/article/search_sug/", this::suggestions);
        server.on("/search/suggest/homepage_suggest/", req -> success(Json.obj("homepage_search_suggest",
                store.map("search").getOrDefault("hint", ""))));
        server.on("/api/2/wap/search/", this::searchPage);
        server.on("/search/suggest/wap/initial_page/", req -> StubServer.Reply.html(page("Search",
                "<p>" + store.map("search").getOrDefault("hint", "") + "</p>")));
        server.on("/discover/wap/discover_page/", this::discoverPage);
        server.on("/2/data/v46/favorites/", this::favorites);
        server.on("/2/data/v46/history/list", req -> Json.obj("message", "success", "has_more", false, "data", new ArrayList<>()));
        server.under("/pgc/m", this::pgcPage);
        server.on("/entry/profile/v1/", this::profile);
        server.on("/entry/list/v1/", this::entryGroups);
        server.on("/entry/subscription_list/v1/", this::subscriptions);
        server.on("/2/pgc/like/", req -> subscribe(req, true));
        server.on("/2/pgc/unlike/", req -> subscribe(req, false));
    }

    static Map<String, Object> success(Object data) {
        return Json.obj("message", "success", "data", data);
    }

    static Map<String, Object> error(String description) {
        return Json.obj("message", "error", "data", Json.obj("description", description));
    }

    /** The base address the request came to ("http://127.0.0.1:port"). */
    static String base(StubServer.Req req) {
        return "http://" + req.headers.getOrDefault("host", "127.0.0.1");
    }

    /** The value with every path of the server's own files ("/image/...", "/video/...") made an address. */
    @SuppressWarnings("unchecked")
    static Object resolve(Object value, String base) {
        if (value instanceof String) {
            String s = (String) value;
            for (String prefix : new String[]{"/image/", "/video/", "/apk/", "/upload/", "/page/"}) {
                if (s.startsWith(prefix)) {
                    return base + s;
                }
            }
            return s;
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> out.put(k, resolve(v, base)));
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object v : (List<Object>) value) {
                out.add(resolve(v, base));
            }
            return out;
        }
        return value;
    }

    private Object categories(StubServer.Req req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : store.list("categories")) {
            Map<String, Object> item = Store.copy(c);
            item.putIfAbsent("type", 4L);
            list.add(item);
        }
        return success(Json.obj("version", str(store.map("category_info").getOrDefault("version", "1")), "data", list));
    }

    /** The stored articles of the category ("__all__": all), newest first. */
    List<Map<String, Object>> articles(String category) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : store.list("articles")) {
            List<Object> in = new ArrayList<>(asList(a.get("categories")));
            if (category == null || category.isEmpty() || "__all__".equals(category) || in.contains(category)) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparingLong((Map<String, Object> a) -> store.time(a)).reversed());
        return out;
    }

    /** The article as the feed and the detail's article parser read it: its kind's flags, the counts. */
    Map<String, Object> article(Map<String, Object> a, String base) {
        long id = num(a.get("group_id"));
        Map<String, Object> out = Store.copy(a, "categories", "kind", "comments", "minutes_ago", "content", "gallery",
                "digg_count", "bury_count", "repin_count");
        String kind = str(a.getOrDefault("kind", "article"));
        long time = store.time(a);
        out.putIfAbsent("item_id", id);
        out.putIfAbsent("article_url", "/page/article/" + id + "/");
        out.put("behot_time", time);
        out.put("publish_time", time);
        out.put("cursor", time);
        out.put("cell_type", "app_ad".equals(kind) ? 10L : 0L);
        out.put("comment_count", (long) store.comments(id, a).size());
        out.put("digg_count", store.count(id, a, "digg"));
        out.put("bury_count", store.count(id, a, "bury"));
        out.put("repin_count", store.count(id, a, "repin"));
        out.put("user_digg", store.mine(id, "digg"));
        out.put("user_bury", store.mine(id, "bury"));
        out.put("user_repin", store.repins.containsKey(id) ? 1L : 0L);
        if (store.repins.containsKey(id)) {
            out.put("user_repin_time", store.repins.get(id));
        }
        if ("pictures".equals(kind)) {
            List<Map<String, Object>> gallery = asList(a.get("gallery"));
            out.put("group_flags", GALLERY_FLAGS);
            out.put("article_type", 0L);
            out.put("gallary_image_count", (long) gallery.size());
            if (!out.containsKey("image_list")) {
                List<Object> images = new ArrayList<>();
                for (int i = 0; i < Math.min(3, gallery.size()); i++) {
                    images.add(gallery.get(i).get("sub_image"));
                }
                out.put("image_list", images);
            }
        } else if ("video".equals(kind)) {
            out.put("group_flags", VIDEO_FLAGS);
            out.put("has_video", true);
            Object cover = a.get("large_image_list") != null ? asList(a.get("large_image_list")).get(0) : a.get("middle_image");
            out.put("video_detail_info", Json.obj("video_id", a.get("video_id"), "detail_video_large_image", cover,
                    "video_watch_count", num(a.get("video_watch_count"))));
        } else if ("app_ad".equals(kind)) {
            out.put("type", "app");
            out.putIfAbsent("id", id);
            out.putIfAbsent("ad_id", id);
            out.putIfAbsent("display_type", 2L);
        }
        out.put("has_image", !asList(out.get("image_list")).isEmpty() || out.containsKey("middle_image")
                || out.containsKey("large_image_list"));
        Map<String, Object> media = media(num(a.get("media_id")));
        if (media != null) {
            out.put("media_info", Json.obj("media_id", media.get("id"), "name", media.get("name"),
                    "avatar_url", media.get("icon"), "user_verified", false));
            out.putIfAbsent("source", media.get("name"));
        }
        return Store.asMap(resolve(out, base));
    }

    Map<String, Object> media(long id) {
        return id > 0 ? store.find("pgc", "id", id) : null;
    }

    private Object feed(StubServer.Req req) {
        List<Map<String, Object>> all = articles(req.p("category"));
        long min = req.l("min_behot_time", 0);
        long max = req.l("max_behot_time", 0);
        int count = (int) Math.max(1, req.l("count", 20));
        List<Map<String, Object>> pick = new ArrayList<>();
        for (Map<String, Object> a : all) {
            long t = store.time(a);
            if ((min <= 0 || t > min) && (max <= 0 || t < max)) {
                pick.add(a);
            }
        }
        boolean more = pick.size() > count;
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> a : pick.subList(0, Math.min(count, pick.size()))) {
            data.add(Json.obj("content", Json.write(article(a, base(req)))));
        }
        return Json.obj("message", "success", "has_more", more, "has_more_to_refresh", min > 0 && more,
                "total_number", (long) data.size(), "data", data);
    }

    private Object tip(StubServer.Req req) {
        long min = req.l("min_behot_time", 0);
        long count = 0;
        for (Map<String, Object> a : articles(req.p("category"))) {
            if (store.time(a) > min) {
                count++;
            }
        }
        return success(Json.obj("tip", count > 0 ? count + " new" : "", "count", count));
    }

    /** The stored articles whose title or abstract holds the keyword (any case). */
    private List<Map<String, Object>> matching(String keyword) {
        List<Map<String, Object>> out = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        for (Map<String, Object> a : articles(null)) {
            String text = (str(a.get("title")) + " " + str(a.get("abstract"))).toLowerCase(Locale.ROOT);
            if (!k.isEmpty() && text.contains(k)) {
                out.add(a);
            }
        }
        return out;
    }

    private Object search(StubServer.Req req) {
        List<Map<String, Object>> found = matching(req.p("keyword"));
        int offset = (int) req.l("offset", 0);
        int count = (int) Math.max(1, req.l("count", 20));
        List<Object> data = new ArrayList<>();
        for (int i = offset; i < Math.min(found.size(), offset + count); i++) {
            data.add(article(found.get(i), base(req)));
        }
        return Json.obj("message", "success", "has_more", found.size() > offset + count, "offset", (long) (offset + data.size()),
                "data", data);
    }

    private Object suggestions(StubServer.Req req) {
        List<Object> words = new ArrayList<>();
        for (Map<String, Object> a : matching(req.p("keyword"))) {
            words.add(a.get("title"));
        }
        return success(words);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The app's scheme link that opens the article's detail (a picture group's or a video's page by its flags). */
    static String detailLink(Map<String, Object> a) {
        String kind = str(a.get("kind"));
        String flags = "pictures".equals(kind) ? "&group_flags=" + GALLERY_FLAGS + "&article_type=0"
                : "video".equals(kind) ? "&group_flags=" + VIDEO_FLAGS : "";
        return "sslocal://detail?groupid=" + num(a.get("group_id")) + flags;
    }

    /** A list of links that open the articles in the app. */
    private static String links(List<Map<String, Object>> articles) {
        StringBuilder out = new StringBuilder("<ul>");
        for (Map<String, Object> a : articles) {
            out.append("<li><a href=\"").append(escape(detailLink(a))).append("\">")
                    .append(escape(str(a.get("title")))).append("</a></li>");
        }
        return out.append("</ul>").toString();
    }

    private Object searchPage(StubServer.Req req) {
        String keyword = req.p("keyword", "");
        List<Map<String, Object>> found = matching(keyword);
        return StubServer.Reply.html(page(keyword, found.isEmpty() ? "<p>No results</p>" : links(found)));
    }

    private Object discoverPage(StubServer.Req req) {
        StringBuilder body = new StringBuilder("<ul>");
        for (Map<String, Object> c : store.list("categories")) {
            body.append("<li>").append(escape(str(c.get("name")))).append("</li>");
        }
        return StubServer.Reply.html(page("Discover", body.append("</ul>").toString()));
    }

    private Object favorites(StubServer.Req req) {
        long max = req.l("max_repin_time", 0);
        int count = (int) Math.max(1, req.l("count", 20));
        List<Map<String, Object>> repinned = new ArrayList<>();
        synchronized (store.repins) {
            for (Map.Entry<Long, Long> e : store.repins.entrySet()) {
                Map<String, Object> a = store.find("articles", "group_id", e.getKey());
                if (a != null && (max <= 0 || e.getValue() < max)) {
                    repinned.add(a);
                }
            }
        }
        ToLongFunction<Map<String, Object>> time = a -> store.repins.get(num(a.get("group_id")));
        repinned.sort(Comparator.comparingLong(time).reversed());
        // the page ends with the whole second of its last row: the next page asks what is older than it
        int end = Math.min(count, repinned.size());
        while (end < repinned.size() && time.applyAsLong(repinned.get(end)) == time.applyAsLong(repinned.get(end - 1))) {
            end++;
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> a : repinned.subList(0, end)) {
            data.add(article(a, base(req)));
        }
        return Json.obj("message", "success", "has_more", repinned.size() > end, "data", data);
    }

    /** The entry (PGC account) as the entry parsers read it. */
    Map<String, Object> entry(Map<String, Object> media, String base) {
        long id = num(media.get("id"));
        Map<String, Object> out = Store.copy(media, "group", "articles");
        out.putIfAbsent("type", 1L);
        out.put("subscribe_count", num(media.get("subscribe_count")) + (store.subscriptions.contains(id) ? 1 : 0));
        out.put("is_subscribed", store.subscriptions.contains(id));
        out.put("url", base + "/pgc/m" + id + "/");
        out.put("share_url", base + "/pgc/m" + id + "/");
        return Store.asMap(resolve(out, base));
    }

    private Object pgcPage(StubServer.Req req) {
        long id = num(req.path.replaceAll("\\D", ""));
        Map<String, Object> media = media(id);
        if (media == null) {
            return null;
        }
        List<Map<String, Object>> own = new ArrayList<>();
        for (Map<String, Object> a : articles(null)) {
            if (num(a.get("media_id")) == id) {
                own.add(a);
            }
        }
        boolean subscribed = store.subscriptions.contains(id);
        String action = subscribed ? "/2/pgc/unlike/" : "/2/pgc/like/";
        return StubServer.Reply.html(page(str(media.get("name")), "<p>" + escape(str(media.get("description"))) + "</p>"
                + "<form method=\"post\" action=\"" + action + "\"><input type=\"hidden\" name=\"id\" value=\"" + id + "\">"
                + "<input type=\"hidden\" name=\"back\" value=\"/pgc/m" + id + "/\">"
                + "<button>" + (subscribed ? "Unsubscribe" : "Subscribe") + "</button></form>" + links(own)));
    }

    private Object profile(StubServer.Req req) {
        Map<String, Object> media = media(req.l("id", req.l("media_id", 0)));
        return media == null ? error("no such account") : success(entry(media, base(req)));
    }

    private Object entryGroups(StubServer.Req req) {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> media : store.list("pgc")) {
            groups.computeIfAbsent(str(media.getOrDefault("group", "Accounts")), k -> new ArrayList<>()).add(entry(media, base(req)));
        }
        List<Object> data = new ArrayList<>();
        long i = 0;
        for (Map.Entry<String, List<Object>> g : groups.entrySet()) {
            data.add(Json.obj("id", ++i, "name", g.getKey(), "list", g.getValue()));
        }
        return success(data);
    }

    private Object subscriptions(StubServer.Req req) {
        List<Object> data = new ArrayList<>();
        List<Long> ids;
        synchronized (store.subscriptions) {
            ids = new ArrayList<>(store.subscriptions);
        }
        for (long id : ids) {
            Map<String, Object> media = media(id);
            if (media != null) {
                data.add(entry(media, base(req)));
            }
        }
        String version = String.valueOf(ids.hashCode());
        return success(Json.obj("version", version, "refresh", !version.equals(req.p("version")), "data", data));
    }

    private Object subscribe(StubServer.Req req, boolean on) {
        long id = req.l("id", req.l("media_id", req.l("entry_id", 0)));
        if (media(id) == null) {
            return error("no such account");
        }
        if (on) {
            store.subscriptions.add(id);
        } else {
            store.subscriptions.remove(id);
        }
        String back = req.p("back");
        if (back != null && back.startsWith("/pgc/m")) {
            // the account page's own form: back to the page
            return new StubServer.Reply(303, "text/html", new byte[0]).header("Location", base(req) + back);
        }
        return success(entry(media(id), base(req)));
    }
}
