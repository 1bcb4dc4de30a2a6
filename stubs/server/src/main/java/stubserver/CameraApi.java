// Part of the stand-in for the app's servers (see StubServer): the camera part's API (its own host
// setting, on the same server). The template catalog, a picture uploaded to /media (kept, by its
// md5) answered with the template sections that suit it, a template's render spec and its 1080p
// picture (the uploaded one: nothing is rendered here), the settings, update and activation of the
// app, its events (taken) and the push channel.
package stubserver;

import static stubserver.FeedApi.base;
import static stubserver.FeedApi.resolve;
import static stubserver.Store.asList;
import static stubserver.Store.str;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CameraApi {
    private final StubServer server;
    private final Store store;

    CameraApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/template", req -> ok(Json.obj("templates", templates(base(req)))));
        server.on("/media", this::upload);
        server.on("/media/1080p", this::upload);
        server.on("/media/template", this::spec);
        server.on("/media/template/1080p", this::picture);
        server.on("/media/save_template", req -> ok(Json.obj()));
        server.on("/application/settings", req -> ok(resolve(camera().getOrDefault("settings", Json.obj()), base(req))));
        server.on("/application/update", req -> ok(resolve(camera().getOrDefault("update", Json.obj("need_update", false)),
                base(req))));
        server.on("/application/activation", req -> {
            long device = store.nextId();
            return ok(Json.obj("device_id", String.valueOf(device), "install_id", String.valueOf(device + 1),
                    "server_time", Store.now()));
        });
        server.on("/application/event", req -> ok(null));
        server.on("/application/events", req -> ok(null));
        server.on("/push/token", req -> ok(null));
        server.on("/push/channel", req -> ok(Json.obj("channel", new ArrayList<>())));
    }

    private Map<String, Object> camera() {
        return store.map("camera");
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> out = Json.obj("code", 0L, "message", "ok", "timestamp", Store.now());
        if (data != null) {
            out.put("data", data);
        }
        return out;
    }

    private List<Object> templates(String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : asList(camera().get("templates"))) {
            Map<String, Object> item = Store.copy(t, "spec");
            item.putIfAbsent("updated_at", store.started);
            out.add(resolve(item, base));
        }
        return out;
    }

    /** The picture kept by its md5; the sections of the templates (by their types) that suit it. */
    private Object upload(StubServer.Req req) throws Exception {
        byte[] picture = req.files.isEmpty() ? req.body : req.files.values().iterator().next();
        if (picture.length == 0) {
            return Json.obj("code", 1L, "message", "no picture");
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(picture)) {
            md5.append(String.format("%02x", b));
        }
        store.uploads.put("/media/" + md5, picture);
        Map<String, List<Object>> sections = new LinkedHashMap<>();
        for (Map<String, Object> t : asList(camera().get("templates"))) {
            for (Object type : asList(t.get("types"))) {
                sections.computeIfAbsent(section(str(type)), k -> new ArrayList<>()).add(t.get("id"));
            }
        }
        List<Object> out = new ArrayList<>();
        sections.forEach((name, ids) -> out.add(Json.obj("name", name, "data", ids)));
        return ok(Json.obj("md5", md5.toString(), "default_section", out.isEmpty() ? "" : Store.asMap(out.get(0)).get("name"),
                "templates", out));
    }

    private static String section(String type) {
        return type.isEmpty() ? type : Character.toUpperCase(type.charAt(0)) + type.substring(1);
    }

    private Object spec(StubServer.Req req) {
        String id = req.p("tid", "");
        for (Map<String, Object> t : asList(camera().get("templates"))) {
            if (id.equals(str(t.get("id")))) {
                Map<String, Object> spec = new LinkedHashMap<>(Store.asMap(t.get("spec")));
                spec.putIfAbsent("rid", id);
                spec.putIfAbsent("pipelines", new ArrayList<>());
                spec.putIfAbsent("w", 1080L);
                spec.putIfAbsent("h", 1080L);
                return ok(resolve(spec, base(req)));
            }
        }
        return Json.obj("code", 1L, "message", "no such template");
    }

    private Object picture(StubServer.Req req) {
        byte[] picture = store.uploads.get("/media/" + req.p("md5", ""));
        return picture == null ? null : new StubServer.Reply(200, "image/jpeg", picture);
    }
}
