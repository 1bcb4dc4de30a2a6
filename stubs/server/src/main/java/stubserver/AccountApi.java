// Part of the stand-in for the app's servers (see StubServer): the account hosts (isub/ib), a plain
// stand-in of sign-in. send_code issues a code (printed by the server, as a phone would get it) that
// quick_login then accepts; a wrong code is refused as a server would. The web/third-party login's
// page leads to the app's callback with a session, and its SSO callback answers as quick_login
// does. Also the signed-in user's info, logout, profile edits (audit info, update, area/birthday/gender,
// avatar upload), follows and blocks.
package stubserver;

import static stubserver.FeedApi.base;
import static stubserver.FeedApi.escape;
import static stubserver.FeedApi.page;
import static stubserver.FeedApi.resolve;
import static stubserver.FeedApi.success;
import static stubserver.Store.asMap;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

final class AccountApi {
    /** The app's scheme, which its login screens take the web login's answer on. */
    static final String APP_SCHEME = "snssdk1226";

    private final StubServer server;
    private final Store store;

    AccountApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/user/mobile/send_code/v2/", this::sendCode);
        server.on("/user/mobile/quick_login/", this::quickLogin);
        server.on("/user/refresh_captcha/", req -> success(Json.obj("captcha", "")));
        server.on("/2/user/info/", this::info);
        server.on("/2/user/logout/", this::logout);
        server.on("/2/auth/logout/", this::logout);
        server.on("/2/auth/login/v2/", this::loginPage);
        server.on("/2/auth/login_continue/", this::loginContinue);
        server.on("/2/auth/sso_callback/v2/", this::ssoCallback);
        server.on("/2/auth/sso_switch_bind/", this::ssoCallback);
        server.on("/2/user/audit_info/", req -> signedIn(req, () -> success(audit(req))));
        server.on("/2/user/update/v3/", this::update);
        server.on("/2/user/update/v2/", this::update);
        server.on("/user/profile/update_extra/", this::updateExtra);
        server.on("/2/user/upload_image/", this::upload);
        server.on("/2/user/upload_photo/", this::upload);
        server.on("/2/relation/follow/v2/", req -> relation(req, true));
        server.on("/2/relation/unfollow/", req -> relation(req, false));
        server.on("/user/block/create/", req -> signedIn(req, () -> success(Json.obj("block_user_id", req.l("block_user_id", 0)))));
        server.on("/user/block/cancel/", req -> signedIn(req, () -> success(Json.obj("block_user_id", req.l("block_user_id", 0)))));
        server.on("/user/following/", req -> success(Json.obj("users", new ArrayList<>(), "has_more", false)));
        server.on("/2/data/v2/app_share/", req -> Json.obj("message", "success"));
        server.on("/2/data/share_message/", req -> Json.obj("message", "success"));
    }

    static Map<String, Object> refused(int code, String description) {
        return Json.obj("message", "error", "data", Json.obj("error_code", (long) code, "description", description));
    }

    static Map<String, Object> sessionExpired() {
        return Json.obj("message", "error", "data", Json.obj("name", "session_expired"));
    }

    interface Answer {
        Object get() throws Exception;
    }

    private Object signedIn(StubServer.Req req, Answer answer) throws Exception {
        return store.user == null ? sessionExpired() : answer.get();
    }

    private Object sendCode(StubServer.Req req) {
        String mobile = req.p("mobile", "");
        if (!mobile.matches("\\+?\\d{6,15}")) {
            return refused(1001, "Invalid mobile number");
        }
        String code = String.valueOf(1000 + ThreadLocalRandom.current().nextInt(9000));
        store.codes.put(mobile, code);
        System.out.println("stub server: verification code for " + mobile + ": " + code);
        return success(Json.obj("mobile", mobile, "retry_time", 60L));
    }

    private Object quickLogin(StubServer.Req req) {
        String mobile = req.p("mobile", "");
        String code = req.p("code", "");
        if (code.isEmpty() || !code.equals(store.codes.get(mobile))) {
            return refused(1202, "Wrong verification code");
        }
        store.codes.remove(mobile);
        Map<String, Object> user = user("mobile", mobile);
        user.put("mobile", mobile);
        return success(signIn(user, req));
    }

    /** The user of the stored accounts that the platform id names, else a new one made from the store's template and kept. */
    private Map<String, Object> user(String platform, String platformId) {
        for (Map<String, Object> u : store.list("users")) {
            if (platformId.equals(str(u.get("mobile"))) || platformId.equals(str(u.get(platform + "_uid")))) {
                u.put("new_user", 0L);
                return u;
            }
        }
        Map<String, Object> user = new LinkedHashMap<>(store.map("new_user"));
        long id = Math.abs((platform + ":" + platformId).hashCode()) + 100000L;
        user.put("user_id", id);
        String tail = platformId.length() > 4 ? platformId.substring(platformId.length() - 4) : platformId;
        user.put("screen_name", str(user.getOrDefault("screen_name", "User")) + " " + tail);
        user.put("new_user", 1L);
        user.put(platform + "_uid", platformId);
        store.list("users").add(user);
        return user;
    }

    /** Signs the user in (the one user of this stand-in) and answers its info with a session. */
    private Map<String, Object> signIn(Map<String, Object> user, StubServer.Req req) {
        user.put("session_key", Long.toHexString(store.nextId()));
        user.putIfAbsent("name", user.get("screen_name"));
        user.putIfAbsent("connects", new ArrayList<>());
        store.user = user;
        return asMap(resolve(user, base(req)));
    }

    private Object info(StubServer.Req req) {
        Map<String, Object> user = store.user;
        return user == null ? sessionExpired() : success(resolve(user, base(req)));
    }

    private Object logout(StubServer.Req req) {
        store.user = null;
        return Json.obj("message", "success");
    }

    /** The third-party login's page: its "sign in" leads on to the app's callback. */
    private Object loginPage(StubServer.Req req) {
        String platform = req.p("platform", "");
        String next = "/2/auth/login_continue/?platform=" + platform;
        return StubServer.Reply.html(page("Sign in", "<p>" + escape(platform) + "</p><p><a href=\"" + escape(next)
                + "\">Sign in</a></p><p><a href=\"" + APP_SCHEME + "://auth?error_description=Access%20denied\">Cancel</a></p>"));
    }

    /** Signs the platform's user in and sends the page on to the app's callback with the session. */
    private Object loginContinue(StubServer.Req req) {
        String platform = req.p("platform", "");
        Map<String, Object> user = platformUser(platform, req.p("uid", "web"));
        Map<String, Object> signed = signIn(user, req);
        String to = APP_SCHEME + "://auth?session_key=" + signed.get("session_key") + "&new_platform=1";
        return new StubServer.Reply(302, "text/html", ("<a href=\"" + to + "\">continue</a>").getBytes())
                .header("Location", to);
    }

    private Map<String, Object> platformUser(String platform, String uid) {
        Map<String, Object> user = user(platform, uid);
        user.put("connects", new ArrayList<>(java.util.List.of(Json.obj("platform", platform,
                "platform_screen_name", user.get("screen_name"), "platform_uid", uid, "expires_in", 86400L))));
        return user;
    }

    /** A platform's SSO answer (its token or code) signs its user in, as quick_login does. */
    private Object ssoCallback(StubServer.Req req) {
        String platform = req.p("platform", "");
        String token = req.p("access_token", req.p("code", req.p("uid", "")));
        if (platform.isEmpty() || token.isEmpty()) {
            return refused(1003, "Missing platform or token");
        }
        return success(signIn(platformUser(platform, req.p("uid", token)), req));
    }

    private Map<String, Object> audit(StubServer.Req req) {
        Map<String, Object> user = store.user;
        Map<String, Object> info = Json.obj("user_id", user.get("user_id"), "name", user.get("screen_name"),
                "screen_name", user.get("screen_name"), "description", str(user.get("description")),
                "avatar_url", user.get("avatar_url"));
        info.putAll(attrs(user));
        return Json.obj("current_info", resolve(info, base(req)));
    }

    /** The area, birthday and gender the user holds. */
    private static Map<String, Object> attrs(Map<String, Object> user) {
        Map<String, Object> attrs = new LinkedHashMap<>();
        for (String key : new String[] {"area", "birthday", "gender"}) {
            if (user.containsKey(key)) {
                attrs.put(key, user.get(key));
            }
        }
        return attrs;
    }

    private Object update(StubServer.Req req) throws Exception {
        return signedIn(req, () -> {
            Map<String, Object> user = store.user;
            String name = req.p("name");
            if (name != null && !name.trim().isEmpty()) {
                user.put("screen_name", name.trim());
                user.put("name", name.trim());
            }
            if (req.p("description") != null) {
                user.put("description", req.p("description"));
            }
            String avatar = req.p("avatar");
            if (avatar != null && !avatar.isEmpty()) {
                user.put("avatar_url", "/upload/" + avatar);
            }
            return success(audit(req));
        });
    }

    /** The area (province and city), birthday and gender sent, kept on the user and answered as its "attrs". */
    private Object updateExtra(StubServer.Req req) throws Exception {
        return signedIn(req, () -> {
            Map<String, Object> user = store.user;
            if (req.p("province") != null) {
                user.put("area", req.p("province") + req.p("city", ""));
            }
            if (req.p("birthday") != null) {
                user.put("birthday", req.p("birthday"));
            }
            if (req.p("gender") != null) {
                user.put("gender", req.l("gender", 0));
            }
            return success(Json.obj("attrs", attrs(user)));
        });
    }

    /** A picture (the multipart field "file", or the body) kept and served under /upload/. */
    private Object upload(StubServer.Req req) {
        byte[] bytes = req.files.isEmpty() ? req.body : req.files.values().iterator().next();
        if (bytes.length == 0) {
            return refused(1005, "No picture");
        }
        String uri = store.nextId() + ".jpg";
        store.uploads.put("/upload/" + uri, bytes);
        return success(Json.obj("uri", uri, "url", base(req) + "/upload/" + uri, "web_uri", uri));
    }

    private Object relation(StubServer.Req req, boolean follow) throws Exception {
        return signedIn(req, () -> {
            long id = req.l("user_id", req.l("id", 0));
            Map<String, Object> user = store.find("users", "user_id", id);
            Map<String, Object> other = Json.obj("user_id", id, "screen_name", user == null ? "" : user.get("screen_name"),
                    "is_following", follow ? 1L : 0L, "is_followed", 0L);
            return success(Json.obj("user", other));
        });
    }
}
