// Part of the stand-in for the app's servers (see StubServer): what the app asks at its start and in
// the background: the settings, device register (ids kept per device), the app log's batches (kept) and
// the monitor's reports, the splash ads with their picture, the lock screen's token, settings and
// stream, the update check (the version the store holds), the video play info and its file, the
// feedback list and reports, the stored articles' web pages, and the server's files: pictures (drawn
// from their name), uploads, app packages.
package stubserver;

import static stubserver.FeedApi.base;
import static stubserver.FeedApi.page;
import static stubserver.FeedApi.resolve;
import static stubserver.FeedApi.success;
import static stubserver.Store.asList;
import static stubserver.Store.num;
import static stubserver.Store.str;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class AppApi {
    private final StubServer server;
    private final Store store;
    private final FeedApi feed;

    AppApi(StubServer server) {
        this.server = server;
        this.store = server.store;
        this.feed = new FeedApi(server);
    }

    void register() {
        server.on("/service/settings/v2/", req -> success(Json.obj("app", store.map("settings"), "default", store.map("settings"),
                "user", Json.obj())));
        server.on("/service/settings/v2/user/", req -> success(Json.obj("user", Json.obj())));
        server.on("/service/2/device_register/", this::register);
        server.on("/service/2/app_log/", this::appLog);
        server.on("/service/2/app_notice_status/", req -> Json.obj("message", "success"));
        server.under("/monitor/", req -> Json.obj("message", "success"));
        server.under("/collect/", req -> Json.obj("message", "success"));
        server.on("/file_report/upload", req -> Json.obj("message", "success"));
        server.on("/service/14/app_ad/", this::splashAds);
        server.on("/service/1/refresh_ad/", req -> success(Json.obj("ad_item", new ArrayList<>())));
        server.on("/2/ad/action/dislike/v1/", req -> Json.obj("message", "success"));
        server.on("/2/ad/action/undislike/v1/", req -> Json.obj("message", "success"));
        server.on("/2/data/ad_event/", req -> Json.obj("message", "success"));
        server.on("/auth/access/device/", req -> success(Json.obj("access_token", Long.toHexString(store.nextId()),
                "expires_in", 7200L)));
        server.on("/data/stream/tt_sl/app_setting/v1/", req -> Json.obj("message", "success",
                "lockscreen_setting", store.map("lock_screen").getOrDefault("setting", Json.obj("is_lockscreen_enable", true))));
        server.on("/data/stream/tt_sl/app_list/v1/", req -> Json.obj("message", "success", "data", new ArrayList<>()));
        server.on("/data/stream/v3/", this::lockScreenStream);
        server.on("/data/stream/dislike/tt_sl/v1", req -> Json.obj("message", "success"));
        server.on("/check_version/v6/", this::checkVersion);
        server.on("/video/play/", this::videoPlay);
        server.under("/video/file/", req -> new StubServer.Reply(200, "video/mp4", videoBytes()));
        server.on("/video_api/report/", req -> Json.obj("message", "success"));
        server.on("/feedback/2/list/", this::feedbackList);
        server.on("/feedback/1/report_json/", req -> keep("report", req));
        server.on("/feedback/1/report_user/", req -> keep("report_user", req));
        server.on("/feedback/1/article_video/", req -> keep("video", req));
        server.on("/eyeu/feedback/", req -> keep("camera", req));
        server.on("/command/feedback/", req -> Json.obj("message", "success"));
        server.on("/questionnaire/uninstall/", req -> Json.obj("message", "success"));
        server.on("/feedback/wap_list_feedback/", req -> StubServer.Reply.html(page("Feedback", feedbackHtml())));
        server.on("/feedback/wap_list_report_user/", req -> StubServer.Reply.html(page("Reports", "")));
        server.on("/faq/v2/", req -> StubServer.Reply.html(page("FAQ", str(store.map("pages").getOrDefault("faq", "")))));
        server.under("/page/", req -> StubServer.Reply.html(page("", str(store.map("pages").getOrDefault("article", "")))));
        server.under("/page/article/", this::articlePage);
        server.on("/client_auth/js_sdk/config/v1/", this::jsSdkConfig);
        server.on("/hint_info/open_push_settings/v1/", req -> success(Json.obj()));
        server.on("/location/user_city/", req -> success(Json.obj("city", "")));
        server.on("/im/video/get_upload_url/", req -> success(Json.obj("upload_url", base(req) + "/upload/video")));
        server.on("/im/video/get_play_url/", req -> success(Json.obj()));
        server.on("/user/contacts/collect/", req -> Json.obj("message", "success"));
        server.on("/user/contacts/collect/v2/", req -> Json.obj("message", "success"));
        server.under("/image/", this::image);
        server.under("/upload/", req -> store.uploads.containsKey(req.path)
                ? new StubServer.Reply(200, "image/jpeg", store.uploads.get(req.path)) : null);
        server.under("/apk/", req -> new StubServer.Reply(200, "application/vnd.android.package-archive",
                ("stand-in package " + req.path).getBytes(StandardCharsets.UTF_8)));
    }

    /** A device's ids: those handed out before to its device id or openudid, else new ones. */
    private Object register(StubServer.Req req) {
        Map<String, Object> header = Store.asMap(Store.asMap(Json.parse(req.text())).get("header"));
        long asked = num(header.get("device_id"));
        long[] ids = null;
        synchronized (store.devices) {
            for (long[] known : store.devices.values()) {
                if (asked > 0 && known[0] == asked) {
                    ids = known;
                }
            }
            if (ids == null) {
                ids = store.devices.computeIfAbsent(str(header.get("openudid")), k -> new long[]{store.nextId(), store.nextId()});
            }
        }
        return Json.obj("device_id", ids[0], "install_id", ids[1], "server_time", Store.now(), "message", "success");
    }

    /** A page's bridge rights: the store's first grant to its domain or client id (none: empty lists). */
    private Object jsSdkConfig(StubServer.Req req) {
        for (Map<String, Object> g : store.list("js_sdk_grants")) {
            if (req.p("partner_domain", "").equals(g.get("domain")) || req.p("client_id", "").equals(g.get("client_id"))) {
                return success(Json.obj("call", g.get("call"), "info", g.get("info"), "event", g.get("event")));
            }
        }
        return success(Json.obj("call", List.of(), "info", List.of(), "event", List.of()));
    }

    /** /page/article/{group}/: the stored article's web page, its title and text. */
    private Object articlePage(StubServer.Req req) {
        Map<String, Object> a = store.find("articles", "group_id", num(req.segment(2)));
        return a == null ? null : StubServer.Reply.html(page(str(a.get("title")), a.containsKey("content")
                ? str(a.get("content")) : "<p>" + FeedApi.escape(str(a.get("abstract"))) + "</p>"));
    }

    private Object appLog(StubServer.Req req) {
        store.logBatches.add(req.text());
        return Json.obj("magic_tag", "ss_app_log", "message", "success", "server_time", Store.now());
    }

    private Object keep(String kind, StubServer.Req req) {
        store.feedback.add(Json.obj("kind", kind, "params", req.params, "time", Store.now()));
        return Json.obj("message", "success");
    }

    private Object splashAds(StubServer.Req req) {
        List<Object> splash = new ArrayList<>();
        for (Map<String, Object> ad : store.list("splash_ads")) {
            Map<String, Object> out = Store.copy(ad);
            out.putIfAbsent("ad_id", out.get("id"));
            splash.add(resolve(out, base(req)));
        }
        return success(Json.obj("splash", splash));
    }

    private Object lockScreenStream(StubServer.Req req) {
        long max = req.l("max_behot_time", 0);
        int count = (int) Math.max(1, req.l("count", 10));
        List<Object> data = new ArrayList<>();
        List<Map<String, Object>> all = feed.articles(null);
        int left = 0;
        for (Map<String, Object> a : all) {
            if (str(a.get("kind")).equals("app_ad") || (max > 0 && store.time(a) >= max)) {
                continue;
            }
            if (data.size() == count) {
                left++;
                continue;
            }
            long id = num(a.get("group_id"));
            List<Object> images = new ArrayList<>(asList(a.get("large_image_list")));
            if (images.isEmpty() && !asList(a.get("image_list")).isEmpty()) {
                images.add(asList(a.get("image_list")).get(0));
            } else if (images.isEmpty() && a.get("middle_image") != null) {
                images.add(a.get("middle_image"));
            } else if (images.isEmpty() && !asList(a.get("gallery")).isEmpty()) {
                images.add(asList(a.get("gallery")).get(0).get("sub_image"));
            }
            data.add(resolve(Json.obj("title", a.get("title"), "group_id", id, "item_id", a.getOrDefault("item_id", id),
                    "behot_time", store.time(a), "has_video", "video".equals(a.get("kind")),
                    "article_url", base(req) + "/page/article/" + id + "/", "schema_url", FeedApi.detailLink(a),
                    "large_image_list", images), base(req)));
        }
        return Json.obj("message", "success", "has_more", left > 0, "data", data);
    }

    /** The update check: the version the store holds, newer or not than the one asking. */
    private Object checkVersion(StubServer.Req req) {
        Map<String, Object> update = Store.copy(store.map("update"));
        if (update.isEmpty()) {
            return Json.obj("message", "error");
        }
        update.putIfAbsent("download_url", "/apk/update.apk");
        return success(resolve(update, base(req)));
    }

    private Object videoPlay(StubServer.Req req) {
        String id = req.p("video_id", "");
        for (Map<String, Object> a : store.list("articles")) {
            if (id.equals(str(a.get("video_id")))) {
                // the article's video_definitions (default 360p), as video_1, video_2, ... in their order
                Map<String, Object> list = Json.obj();
                for (Object d : (List<?>) a.getOrDefault("video_definitions", List.of("360p"))) {
                    list.put("video_" + (list.size() + 1), Json.obj("main_url", base(req) + "/video/file/" + id
                            + (list.isEmpty() ? "" : "_" + d) + ".mp4", "definition", str(d), "vwidth", 640L, "vheight", 360L,
                            "size", (long) videoBytes().length));
                }
                return success(Json.obj("video_id", id, "video_duration", num(a.get("video_duration")), "video_list", list));
            }
        }
        return Json.obj("message", "error", "data", Json.obj("description", "no such video"));
    }

    /** The video file's stand-in: a file of the MP4 form with no frames (no video is encoded here). */
    private static byte[] videoBytes() {
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    private Object feedbackList(StubServer.Req req) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> item : store.list("feedback")) {
            Map<String, Object> out = Store.copy(item, "minutes_ago");
            out.put("timestamp", store.time(item));
            data.add(resolve(out, base(req)));
        }
        return Json.obj("message", "success", "has_more", false, "data", data);
    }

    private String feedbackHtml() {
        StringBuilder out = new StringBuilder("<ul>");
        for (Map<String, Object> item : store.list("feedback")) {
            out.append("<li>").append(FeedApi.escape(str(item.get("content")))).append("</li>");
        }
        return out.append("</ul>").toString();
    }

    /**
     * A picture drawn from its name: /image/{name}.png (or .jpg), of the size ?w=&h= (640x360), in a
     * colour of the name.
     */
    private Object image(StubServer.Req req) throws Exception {
        int w = (int) Math.min(2000, Math.max(1, req.l("w", 640)));
        int h = (int) Math.min(2000, Math.max(1, req.l("h", 360)));
        String name = req.path.substring("/image/".length());
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, jpeg ? "jpg" : "png", out);
        return new StubServer.Reply(200, jpeg ? "image/jpeg" : "image/png", out.toByteArray());
    }
}
