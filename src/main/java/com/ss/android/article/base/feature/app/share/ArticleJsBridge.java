/*
 * Extends the generic JsBridge with the article app's JavaScript calls. invokeMethod dispatches on
 * the message's function name to payment, sharing, follow and like, toast, download-control,
 * orientation and commodity handlers; it fills ret for synchronous replies or answers later
 * through sendCallback. Follow requests from article pages are queued in pendingSubscribes by user
 * id. onSubscribeEvent removes the matching entry and replies to its callback id, or broadcasts a
 * page_state_change event when no callback was answered. handlePageStateChange applies a
 * page-reported state change locally and relays it to the other ArticleJsBridge objects in the
 * shared instances collection through sendPageStateChange, which emits only once
 * hasRegisteredListener is set. The constructor listens to AccountManager2, and to
 * SubscribeManager when a context is given; addEventListener or follow calls add a
 * UserRelationManager listener; unregister removes all three.
 */
package com.ss.android.article.base.feature.app.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.account.relation.UserRelationManager;
import com.ss.android.account.model.BaseUser;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.SafeDomainChecker;
import com.ss.android.article.base.feature.detail2.DetailUrlProvider;
import com.ss.android.article.base.feature.detail2.event.PayResultEvent;
import com.ss.android.article.base.feature.feed.FeedHost;
import com.ss.android.article.base.feature.main.MainPageHost;
import com.ss.android.article.base.feature.main.PrimaryPage;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.search.BaseDiscoverActivity;
import com.ss.android.article.base.feature.share.ShareActionHelper;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEvent;
import com.ss.android.article.base.feature.subscribe.sync.SubscribeManager;
import com.ss.android.article.base.feature.update.detail.UpdateManager;
import com.ss.android.article.base.feature.update.user.UpdateItem;
import com.ss.android.article.common.ErrorToast;
import com.ss.android.article.common.api.ActionApi;
import com.ss.android.article.common.model.ActionResponse;
import com.ss.android.article.common.module.sync.RelationSync;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareImageBean;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadStatus2;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.messagebus.EventBus;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.jsbridge.JsBridge;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.pay.PayCallback;
import com.ss.android.pay.PayException;
import com.ss.android.pay.PayManager;
import com.ss.android.pay.PayTask;
import com.ss.android.pay.UnsupportedPayException;
import com.ss.android.pay.WXNotInstalledException;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleJsBridge extends JsBridge implements UserRelationManager.RelationListener, AccountListener, SubscribeManager.SubscribeListener {
    /**
     * Passed unchanged as the item key to the ActionApi digg and bury requests in
     * handlePageStateChange; it stays null unless something assigns it.
     */
    public String itemKey;
    /**
     * Supplies the wx API object for payments and the sendItemEvent target for the panel calls.
     */
    private AppData app;
    private AccountManager2 mAccountManager;
    // Follow requests waiting for a subscribe result: user id and the JS callback id.
    public LinkedList<Pair<Long, String>> pendingSubscribes = new LinkedList<>();
    /**
     * Held weakly so the bridge does not keep the share handler alive. ensureWxApi resolves it and
     * returns null once it is cleared or collected.
     */
    private WeakReference<ShareHandler> listener;
    /**
     * Set once a UserRelationManager listener has been added, or forced on by the wenda digg and
     * bury paths. It keeps the listener from being added twice, tells unregister whether to remove
     * it, and gates every event sent by sendPageStateChange.
     */
    private boolean hasRegisteredListener = false;
    /**
     * Last known login state. is_login answers from it, and onAccountRefresh compares against it
     * so that login or logout is sent only on a real change.
     */
    private boolean loggedIn = false;
    /**
     * Holds the callback of the latest pay request; each pay call replaces it.
     */
    private PayCallback payCallback;

    static {
        // Adds article_impression to the inherited handledHosts map; handleUri below intercepts
        // this host.
        handledHosts.put("article_impression", Boolean.TRUE);
    }

    /**
     * The byte argument is not read. SubscribeManager is initialised and listened to only when a
     * context is given, while the account listener is always added. The login flag is captured now
     * so the first onAccountRefresh can detect a transition.
     */
    public ArticleJsBridge(AppData app, Context context, byte b) {
        super(app, context);
        if (context != null) {
            SubscribeManager.init(context);
            SubscribeManager.getInstance().addListener(this);
        }
        this.mAccountManager = AccountManager2.getInstance();
        this.loggedIn = this.mAccountManager.isLogin;
        this.app = app;
        this.mAccountManager.addAccountListener(this);
    }

    public ArticleJsBridge(AppData app, Context context) {
        this(app, context, (byte) 0);
    }

    /**
     * Stores the share handler behind a WeakReference, or clears it on null. Every share-related
     * JS call reaches it through ensureWxApi.
     */
    public final void setImageLoader(ShareHandler listener) {
        if (listener == null) {
            this.listener = null;
        } else {
            this.listener = new WeakReference<>(listener);
        }
    }

    /**
     * Returns the handler stored by setImageLoader, or null when none was set or it has been
     * collected; callers check for null before each use.
     */
    private ShareHandler ensureWxApi() {
        if (this.listener != null) {
            return this.listener.get();
        }
        return null;
    }

    @Override
    public final String getCustomAppName() {
        return "NewsArticle";
    }

    @Override
    public void handleUri(Uri uri) {
        if (uri != null) {
            // Any exception while reading the URI or reporting, including one from the base class,
            // is swallowed, so a malformed URI is simply ignored.
            try {
                String host = uri.getHost();
                if (AppHelpers.isEmpty(host)) {
                    return;
                }
                // article_impression is consumed here and never reaches super.handleUri. A report
                // is made only when both subjectid and groupid parse to positive values. For
                // example, groupid=5&subjectid=7 reports, while a subjectid that is not positive
                // drops the impression.
                if ("article_impression".equals(host)) {
                    // groupid fills subjectId and subjectid fills subjectDocId. reportSubjectEvent
                    // receives them in the order subjectDocId, subjectId.
                    long subjectId = AppHelpers.parseLong(uri.getQueryParameter("groupid"));
                    long subjectDocId = AppHelpers.parseLong(uri.getQueryParameter("subjectid"));
                    long itemId = AppHelpers.parseLong(uri.getQueryParameter("item_id"));
                    int aggrType = AppHelpers.parseInt(uri.getQueryParameter("aggr_type"), 0);
                    if (subjectDocId > 0 && subjectId > 0) {
                        AppData.reportSubjectEvent(subjectDocId, subjectId, itemId, aggrType);
                        return;
                    } else {
                        return;
                    }
                }
                // Every other host is handled by the base class.
                super.handleUri(uri);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void addPublicMethods(List<String> result) {
        super.addPublicMethods(result);
        result.add("is_visible");
        result.add("is_login");
        result.add("gamePause");
        result.add("gameContinue");
    }

    @Override
    public void addProtectedMethods(List<String> list) {
        super.addProtectedMethods(list);
        list.add("pay");
        list.add("addEventListener");
        list.add("page_state_change");
        list.add("addChannel");
        list.add("openHotsoon");
    }

    @Override
    public final void addLegacyMethods(List<String> result) {
        super.addLegacyMethods(result);
        result.add("pay");
    }

    @Override
    public boolean invokeMethod(JsBridge.JsMessage msg, JSONObject ret) throws Exception {
        UpdateItem updateItem;
        ShareActionHelper helper = null;
        boolean handled = false;
        // Read once for the branches that need it; it is null if the reference was never set or
        // has been collected.
        final Context context = this.contextRef != null ? this.contextRef.get() : null;
        if ("pay".equals(msg.func)) {
            JSONObject params = msg.params;
            final String jsCallbackId = msg.callbackId;
            // Payment needs a live Activity context. Without one the call is dropped silently and
            // no callback is sent.
            final Activity activity = (this.contextRef == null || this.contextRef.get() == null || !(this.contextRef.get() instanceof Activity)) ? null : (Activity) this.contextRef.get();
            if (activity != null) {
                // The data object is handed to PayManager as a JSON string. A missing data object
                // only produces an error toast.
                JSONObject jsres = params.optJSONObject("data");
                if (jsres != null) {
                    IWXAPI wxApi = this.app.createWxApi(this.contextRef.get());
                    try {
                        // The callback echoes the payment code string to the page's callback id
                        // and posts a PayResultEvent with the numeric result. Errors in the
                        // callback are printed and not passed back to the page.
                        this.payCallback = new PayCallback() {
                            @Override
                            public final void onResult(int result, String code) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject();
                                    jsonObject.put("code", code);
                                    ArticleJsBridge.this.sendCallback(jsCallbackId, jsonObject);
                                    EventBus.post(new PayResultEvent(result));
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        };
                        // A null task means nothing starts, and the page never gets a callback.
                        PayTask task = PayManager.getInstance().createTask(activity, wxApi, jsres.toString(), this.payCallback);
                        if (task != null) {
                            task.start2();
                        }
                    } catch (WXNotInstalledException e) {
                        DimensUtils.showIconToast(this.contextRef.get(), R.drawable.close_popup_textpage, R.string.toast_weixin_not_install);
                    } catch (UnsupportedPayException e2) {
                        e2.printStackTrace();
                    } catch (PayException e3) {
                        if (e3.getErrResId() > 0) {
                            DimensUtils.showIconToast(this.contextRef.get(), R.drawable.close_popup_textpage, e3.getErrResId());
                        }
                    }
                } else {
                    DimensUtils.showIconToast(this.contextRef.get(), R.drawable.close_popup_textpage, R.string.error_param);
                }
            }
        } else if ("media_like".equals(msg.func)) {
            // media_like and media_unlike only sync the local subscribe state and the neighbouring
            // pages. They never send a follow request, and they leave handled false.
            updateMediaLike(true, msg.params);
        } else if ("media_unlike".equals(msg.func)) {
            updateMediaLike(false, msg.params);
        } else if ("do_media_like".equals(msg.func)) {
            // do_media_like and do_media_unlike start a real follow or unfollow through
            // doMediaLike, whose return value says whether ret already holds the answer.
            handled = doMediaLike(true, msg.params, ret, msg.callbackId);
        } else if ("do_media_unlike".equals(msg.func)) {
            handled = doMediaLike(false, msg.params, ret, msg.callbackId);
        } else if ("is_visible".equals(msg.func)) {
            // Answers code 0 when the bridge's fragment is not visible. When it is visible the
            // answer is 1, except that a PrimaryPage fragment inside a MainPageHost answers 0 if
            // addPage returns false.
            Fragment topFragment = this.fragment != null ? this.fragment.get() : null;
            if (!AppHelpers.isFragmentVisible(topFragment)) {
                ret.put("code", 0);
                handled = true;
            } else {
                int ret_code = 1;
                Activity activity2 = getActivity();
                if ((topFragment instanceof PrimaryPage) && (activity2 instanceof MainPageHost) && !((MainPageHost) activity2).addPage((PrimaryPage) topFragment)) {
                    ret_code = 0;
                }
                ret.put("code", ret_code);
                handled = true;
            }
        } else if ("is_login".equals(msg.func)) {
            // Reads the cached flag rather than asking AccountManager2, so the answer reflects the
            // last onAccountRefresh.
            ret.put("code", this.loggedIn ? 1 : 0);
            handled = true;
        } else if ("sharePanel".equals(msg.func)) {
            // The id is read as a string and parsed; a missing or non-numeric id gives 0 and the
            // answer is code 0. A positive id answers code 1 even when neither a PgcActivity nor a
            // share handler is there to act on it.
            long itemId = msg.params != null ? parseLongField(msg.params, "id") : 0L;
            String source = msg.params != null ? msg.params.optString("type") : "";
            if (itemId > 0) {
                Activity activity3 = getActivity();
                if (activity3 instanceof PgcActivity) {
                    ((PgcActivity) activity3).showShareDialog(itemId);
                } else if (ensureWxApi() != null) {
                    ensureWxApi().setItemIdWithSource(itemId, source);
                }
                ret.put("code", 1);
                handled = true;
            } else {
                ret.put("code", 0);
                handled = true;
            }
        } else if ("slideableWidget".equals(msg.func)) {
            ShareHandler handler = ensureWxApi();
        } else if ("share_pgc".equals(msg.func)) {
            // Follows the same rules as sharePanel, except that no type source is passed; the
            // handler receives only the id.
            long id = msg.params != null ? parseLongField(msg.params, "id") : 0L;
            if (id > 0) {
                Activity activity4 = getActivity();
                if (activity4 instanceof PgcActivity) {
                    ((PgcActivity) activity4).showShareDialog(id);
                } else if (ensureWxApi() != null) {
                    ensureWxApi().setItemId(id);
                }
                ret.put("code", 1);
                handled = true;
            } else {
                ret.put("code", 0);
                handled = true;
            }
        } else if ("shareInfo".equals(msg.func)) {
            if (msg.params != null) {
                // Builds share content from page values. The title is wrapped in full-width
                // brackets, with a fixed bracketed placeholder when it is empty. The text falls
                // back to the url when desc is empty, and the image falls back to a built-in icon
                // URL. Nothing is shared without a share handler, and handled stays false.
                BaseShareContent content = new BaseShareContent();
                String title = msg.params.optString("title");
                String desc = msg.params.optString("desc");
                String image = msg.params.optString("image");
                String icon = "http://images.example/thumb/96a001eaaa24388a0d6";
                content.setTitle(AppHelpers.isEmpty(title) ? "【分享页面】" : "【" + title + "】");
                content.setText(AppHelpers.isEmpty(desc) ? msg.params.optString("url") : desc);
                content.setTargetUrl(msg.params.optString("url"));
                if (!AppHelpers.isEmpty(image)) {
                    icon = image;
                }
                content.setMedia(new ShareImageBean(icon));
                ShareHandler handler2 = ensureWxApi();
                if (handler2 != null) {
                    handler2.share(content);
                }
            }
        } else if ("addEventListener".equals(msg.func)) {
            // Only the page_state_change event name registers anything, only when a context
            // exists, and only once per bridge. Any name, including a missing one, gets code 1.
            String name = null;
            if (msg.params != null) {
                name = msg.params.optString("name");
            }
            if ("page_state_change".equals(name) && !this.hasRegisteredListener && context != null) {
                this.hasRegisteredListener = true;
                UserRelationManager.getInstance(context).addListener(this);
            }
            ret.put("code", 1);
            handled = true;
        } else if ("page_state_change".equals(msg.func)) {
            // Only the listed action types are applied. Any other type, or missing params, is
            // still acknowledged with code 1.
            ret.put("code", 1);
            if (msg.params != null) {
                String action = msg.params.optString("type");
                if ("pgc_action".equals(action) || "user_action".equals(action) || "forum_action".equals(action) || "concern_action".equals(action) || "wenda_rm".equals(action) || "wenda_digg".equals(action) || "block_action".equals(action) || "stock_action".equals(action) || "wenda_bury".equals(action) || "live_follow_action".equals(action)) {
                    handlePageStateChange(action, msg.params);
                }
            }
            handled = true;
        } else if ("panelDislike".equals(msg.func) || "panelClose".equals(msg.func)) {
            // Both panel calls pass true as sendItemEvent's third argument; the fourth is true
            // only for panelDislike. For example, panelClose with id 42 and category news sends
            // (42, news, true, false). Nothing is sent unless the id is positive and the category
            // is non-empty.
            long itemId2 = msg.params != null ? parseLongField(msg.params, "id") : 0L;
            String category = msg.params != null ? msg.params.optString("category") : null;
            if (itemId2 > 0 && !AppHelpers.isEmpty(category)) {
                this.app.sendItemEvent(itemId2, category, true, "panelDislike".equals(msg.func));
            }
        } else if ("panelRefresh".equals(msg.func)) {
            // Uses the opposite flag pattern, so id 42 with category news sends (42, news, false,
            // true).
            long itemId3 = msg.params != null ? parseLongField(msg.params, "id") : 0L;
            String category2 = msg.params != null ? msg.params.optString("category") : null;
            if (itemId3 > 0 && !AppHelpers.isEmpty(category2)) {
                this.app.sendItemEvent(itemId3, category2, false, true);
            }
        } else if ("search".equals(msg.func)) {
            if (msg.params != null) {
                // A non-empty keyword is handed to the share handler's setSource when a handler is
                // present.
                String keyword = msg.params.optString("keyword");
                msg.params.optString("type");
                ShareHandler handler3 = ensureWxApi();
                if (handler3 != null && !TextUtils.isEmpty(keyword)) {
                    handler3.setSource(keyword);
                }
            }
        } else if ("panelHeight".equals(msg.func)) {
            JSONObject object = msg.params;
            ShareHandler handler4 = ensureWxApi();
            if (object != null && handler4 != null) {
                int height = object.optInt("value");
            }
        } else if ("update_share".equals(msg.func)) {
            JSONObject params2 = msg.params;
            Activity activity5 = getActivity();
            if (params2 != null && activity5 != null) {
                // A share dialog opens only when data carries a positive id and
                // UpdateItem.fromJson accepts the data. The dialog uses event_name from the outer
                // params.
                JSONObject data = params2.optJSONObject("data");
                if (data != null) {
                    long uid = params2.optLong("uid");
                    String eventName = params2.optString("event_name");
                    boolean fromDetail = CancelableThread.optBoolean(params2, "from_detail", false);
                    if (data != null) {
                        long updateId = data.optLong("id");
                        if (updateId > 0) {
                            UpdateItem updateItem2 = new UpdateItem(updateId);
                            if (updateItem2.fromJson(data)) {
                                long currentUserId = AccountManager2.getInstance().userId;
                                updateItem = updateItem2;
                                helper = new ShareActionHelper(activity5, updateItem, eventName);
                            }
                        }
                    }
                    if (helper != null) {
                        helper.showShareDialog();
                    }
                }
            }
        } else if ("displayRefreshTip".equals(msg.func)) {
            JSONObject params3 = msg.params;
            Activity activity6 = getActivity();
            if (params3 != null && activity6 != null) {
                String tips = params3.optString("refresh_tips");
                if (!AppHelpers.isEmpty(tips)) {
                    ensureWxApi();
                }
            }
        } else if ("refreshdone".equals(msg.func) || "onLoaded".equals(msg.func)) {
        } else {
            if ("toast".equals(msg.func)) {
                // Text plus icon_type gives an icon toast: the done icon for icon_success, the
                // close icon for any other type. Text alone gives a plain toast. Failures are
                // swallowed.
                JSONObject params4 = msg.params;
                Activity activity7 = getActivity();
                if (params4 != null && activity7 != null) {
                    try {
                        String text = params4.optString("text");
                        String icon_type = params4.optString("icon_type");
                        if (!AppHelpers.isEmpty(text) && !AppHelpers.isEmpty(icon_type)) {
                            int resId = "icon_success".equals(icon_type) ? R.drawable.doneicon_popup_textpage : R.drawable.close_popup_textpage;
                            AppHelpers.showIconToast(activity7, text, activity7.getResources().getDrawable(resId));
                        } else if (!AppHelpers.isEmpty(text)) {
                            AppHelpers.showToast(activity7, text);
                        }
                    } catch (Exception e4) {
                    }
                }
            } else if ("gamePause".equals(msg.func)) {
                // The url parameter serves as the download key. Only a download whose status is 1
                // or 2 is passed to DownloadManager.handleStatusClick, and only then does the page
                // get status 1. Other states get no callback.
                Activity activity8 = getActivity();
                JSONObject params5 = msg.params;
                if (params5 != null) {
                    String packageName = params5.optString("url");
                    if (activity8 != null && !AppHelpers.isEmpty(packageName)) {
                        DownloadStatus2 status = DownloadManager.getInstance().queryDownloadInfo(activity8, packageName);
                        if (status != null && (status.status == 2 || status.status == 1)) {
                            DownloadManager.getInstance().handleStatusClick(activity8, status.status, status.id, null);
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("status", 1);
                                sendCallback(msg.callbackId, obj);
                            } catch (Exception e5) {
                            }
                        }
                    }
                }
            } else if ("gameContinue".equals(msg.func)) {
                // Status 4 is passed to handleStatusClick and answered with status 2. Status 1 or
                // 2 is answered with status 2 without a click. Any other state, or an unknown
                // download, gets no callback.
                Activity currentActivity = getActivity();
                JSONObject params6 = msg.params;
                if (params6 != null) {
                    String packageName = params6.optString("url");
                    if (currentActivity != null && !AppHelpers.isEmpty(packageName)) {
                        DownloadStatus2 status = DownloadManager.getInstance().queryDownloadInfo(currentActivity, packageName);
                        if (status != null && status.status == 4) {
                            DownloadManager.getInstance().handleStatusClick(currentActivity, status.status, status.id, null);
                            try {
                                JSONObject result = new JSONObject();
                                result.put("status", 2);
                                sendCallback(msg.callbackId, result);
                            } catch (Exception e6) {
                            }
                        } else if (status != null && (status.status == 1 || status.status == 2)) {
                            try {
                                JSONObject result = new JSONObject();
                                result.put("status", 2);
                                sendCallback(msg.callbackId, result);
                            } catch (Exception e7) {
                            }
                        }
                    }
                }
            } else if ("requestChangeOrientation".equals(msg.func)) {
                // Page values are mapped onto BrowserActivity values: 0 calls changeOrientation(1)
                // and 1 calls changeOrientation(2). Other values, or a host that is not a
                // BrowserActivity, are ignored.
                if (msg.params != null) {
                    int orientation = msg.params.optInt("orientation");
                    if (orientation == 0 || orientation == 1) {
                        Context browserContext = this.contextRef != null ? this.contextRef.get() : null;
                        if (browserContext != null && (browserContext instanceof BrowserActivity)) {
                            if (orientation == 0) {
                                ((BrowserActivity) browserContext).changeOrientation(1);
                            } else if (orientation == 1) {
                                ((BrowserActivity) browserContext).changeOrientation(2);
                            }
                        }
                    }
                }
            } else if ("openCommodity".equals(msg.func)) {
                JSONObject object2 = msg.params;
                if (object2 != null) {
                    Context browserContext2 = this.contextRef != null ? this.contextRef.get() : null;
                    if (browserContext2 != null) {
                        // A recognised type only triggers its AppData hook. Whatever the type, a
                        // non-empty url is then opened through AdUrlHandler, provided the context
                        // is an Activity that is still alive.
                        String type = object2.optString("type");
                        boolean handledCommerce = false;
                        if (!AppHelpers.isEmpty(type)) {
                            new StringBuilder("web get params : ").append(object2.toString());
                            if ("taobao".equals(type)) {
                                AppData.onTaobaoCommodity();
                            }
                            if ("jingdong".equals(type)) {
                                AppData.onJingdongCommodity();
                            }
                            if ("kepler".equals(type)) {
                                AppData.onKeplerCommodity();
                            }
                        }
                        if (!handledCommerce) {
                            if (object2.has("url")) {
                                String webUrl = object2.optString("url");
                                if (browserContext2 != null && !AppHelpers.isEmpty(webUrl)) {
                                    Activity browserActivity = browserContext2 instanceof Activity ? (Activity) browserContext2 : null;
                                    if (browserActivity != null && AppHelpers.isAlive(browserActivity)) {
                                        AdUrlHandler.handleUrl(browserActivity, webUrl);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if ("adInfo".equals(msg.func)) {
                // Returns the base bridge's cid and log_extra values synchronously in ret.
                Object cid = getJsValue("cid");
                Object logExtra = getJsValue("log_extra");
                ret.put("cid", cid);
                ret.put("log_extra", logExtra);
                handled = true;
            } else if ("user_follow_action".equals(msg.func)) {
                // Needs both params and ret. Only pages loaded from the bundled article asset path
                // may follow users; every other origin gets code 0.
                JSONObject params7 = msg.params;
                String callbackId = msg.callbackId;
                if (params7 != null && ret != null) {
                    WebView webView = getWebView();
                    String originalUrl = webView != null ? webView.getOriginalUrl() : null;
                    if (originalUrl == null || !originalUrl.startsWith("file:///android_asset/article/")) {
                        ret.put("code", 0);
                        handled = true;
                    } else {
                        long uid2 = params7 != null ? parseLongField(params7, "id") : 0L;
                        // Rejections answer code 0 at once: a non-positive id, a dead activity, no
                        // network (with a toast), or a logged-out user, who is also sent to the
                        // account flow.
                        if (uid2 <= 0 || !AppHelpers.isAlive(getActivity())) {
                            ret.put("code", 0);
                            handled = true;
                        } else if (!NetworkUtils.isNetworkAvailable(context)) {
                            AppHelpers.showIconToast(context, R.string.ss_error_no_connections, R.drawable.close_popup_textpage);
                            ret.put("code", 0);
                            handled = true;
                        } else if (!this.mAccountManager.isLogin && (context instanceof Activity)) {
                            AccountManager2.startAccountV2((Activity) context, null);
                            ret.put("code", 0);
                            handled = true;
                        } else {
                            // Registering here also lets sendPageStateChange emit events for this
                            // page from now on.
                            if (!this.hasRegisteredListener && context != null) {
                                this.hasRegisteredListener = true;
                                UserRelationManager.getInstance(context).addListener(this);
                            }
                            String state = params7.optString("action");
                            // The flag is true when action is dofollow, and it is passed as
                            // toggleFollow's second argument.
                            boolean unsub = "dofollow".equals(state);
                            BaseUser baseUser = new BaseUser(uid2);
                            String url = null;
                            // toggleFollow gets the page URL when the context supplies one through
                            // DetailUrlProvider, and null otherwise.
                            if (context instanceof DetailUrlProvider) {
                                url = ((DetailUrlProvider) context).getUrl();
                            }
                            // A request already pending for this user is rejected with code 0, so
                            // a double tap sends one request. Otherwise the callback id is queued
                            // and the reply comes later from onSubscribeEvent, with handled left
                            // false.
                            if (isPendingSubscribe(uid2)) {
                                ret.put("code", 0);
                                handled = true;
                            } else {
                                addPendingSubscribe(uid2, callbackId);
                                // The optional source string is copied onto the user only when it
                                // is non-empty.
                                if (!TextUtils.isEmpty(params7.optString("source"))) {
                                    baseUser.mNewSource = params7.optString("source");
                                }
                                UserRelationManager.getInstance(context).toggleFollow(baseUser, unsub, url);
                            }
                        }
                    }
                }
            } else if ("openHotsoon".equals(msg.func)) {
                JSONObject params8 = msg.params;
                if (params8 != null && this.contextRef != null && this.contextRef.get() != null) {
                    String type2 = params8.optString("type");
                    // room opens an sslocal URL carrying args.room_id. charge opens the charge URL
                    // when the user is logged in and otherwise starts login. The call is marked
                    // handled whatever the type, even when nothing was opened.
                    if ("room".equals(type2)) {
                        JSONObject args = params8.optJSONObject("args");
                        if (args != null) {
                            String roomId = args.optString("room_id");
                            UrlBuilder builder = new UrlBuilder("sslocal://huoshan");
                            builder.addParam("room_id", roomId);
                            AdUrlHandler.handleUrl(this.contextRef.get(), builder.build());
                        }
                    } else if ("charge".equals(type2)) {
                        if (!AccountManager2.getInstance().isLogin) {
                            ServiceProvider.getService(AccountLoginService.class).startLogin(getActivity());
                        } else {
                            UrlBuilder builder2 = new UrlBuilder("sslocal://huoshancharge");
                            AdUrlHandler.handleUrl(this.contextRef.get(), builder2.build());
                        }
                    }
                }
                handled = true;
            } else {
                // Every name not matched above is left to the base class, whose result becomes the
                // return value.
                handled = super.invokeMethod(msg, ret);
            }
        }
        return handled;
    }

    @Override
    public final void onClosePage(JSONObject ret) {
        super.onClosePage(ret);
        ensureWxApi();
    }

    /**
     * Reads the value through optString and then parses it, so both the JSON number 42 and the
     * string "42" give 42. A null object, a missing key (an empty string) or text such as "42a"
     * gives 0, which callers treat as invalid.
     */
    public static long parseLongField(JSONObject json, String key) {
        if (json == null) {
            return 0L;
        }
        String field = json.optString(key);
        try {
            return Long.valueOf(field).longValue();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Writes status 1 for like or 0 for unlike into the caller's params object, then applies it as
     * a pgc_action so the local store and the other pages update. A missing or non-positive id
     * does nothing.
     */
    private void updateMediaLike(boolean like, JSONObject params) {
        long id;
        if (params != null && (id = parseLongField(params, "id")) > 0) {
            try {
                params.put("status", like ? 1 : 0);
                handlePageStateChange("pgc_action", params);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Returns true when ret already holds the answer (code 0 for a rejection) and false once a
     * request has been sent, so the page waits for the callback from onSubscribeEvent. Only
     * article asset pages pass. The uid field is the user to follow; the id field is the media id.
     */
    private boolean doMediaLike(boolean like, JSONObject params, JSONObject ret, String callbackId) throws JSONException {
        long uid;
        long source;
        if (params == null || ret == null) {
            return false;
        }
        WebView webView = getWebView();
        String originalUrl = webView != null ? webView.getOriginalUrl() : null;
        if (originalUrl != null && originalUrl.startsWith("file:///android_asset/article/")) {
            uid = parseLongField(params, "uid");
            long mediaId = parseLongField(params, "id");
            if (params != null) {
                source = parseLongField(params, "source");
            } else {
                source = 0;
            }
            if (uid <= 0 || !AppHelpers.isAlive(getActivity())) {
                ret.put("code", 0);
                return true;
            }
            Context context = this.contextRef.get();
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ret.put("code", 0);
                return true;
            }
            if (!this.hasRegisteredListener && context != null) {
                this.hasRegisteredListener = true;
                UserRelationManager.getInstance(context).addListener(this);
            }
            BaseUser baseUser = new BaseUser(uid);
            // A positive source is sent as its decimal string, so 12 becomes "12". Zero, a
            // negative value or an unparsable value falls back to "30".
            if (source > 0) {
                baseUser.mNewSource = String.valueOf(source);
            } else {
                baseUser.mNewSource = "30";
            }
            baseUser.mMediaId = mediaId;
            String str = null;
            if (context instanceof DetailUrlProvider) {
                str = ((DetailUrlProvider) context).getUrl();
            }
            // The same duplicate guard as user_follow_action: a pending request for this uid
            // answers code 0 and sends nothing.
            if (isPendingSubscribe(uid)) {
                ret.put("code", 0);
                return true;
            }
            addPendingSubscribe(uid, callbackId);
            // The toggle is posted on the common bus only when the new app-log setting is on.
            if (AppData.getInstance3().getAbSettings().isAppLogNew()) {
                com.ss.android.common.bus.EventBus.post(AbstractAppData.typeArticleSubOrUnsub, AbstractAppData.typeArticleSubOrUnsub, Boolean.valueOf(like));
            }
            String itemId = Uri.parse(originalUrl).getQueryParameter("item_id");
            // Unlike user_follow_action, this call also passes the context, and the user carries
            // mMediaId and a source.
            UserRelationManager.getInstance(context).toggleFollow(baseUser, like, str, context);
            // The page URL's item_id is logged with the pgc_subscribe or pgc_unsubscribe event,
            // with concern_type added when present.
            String concernType = params.optString("concern_type");
            if (context != null) {
                JSONObject object = new JSONObject();
                object.put("item_id", itemId);
                if (!AppHelpers.isEmpty(concernType)) {
                    object.put("concern_type", concernType);
                }
                EventLogger.onEvent(context, "detail", like ? "pgc_subscribe" : "pgc_unsubscribe", mediaId, 0, object);
                return false;
            }
            return false;
        }
        // Pages not loaded from the article asset path are refused with code 0.
        ret.put("code", 0);
        return true;
    }

    /**
     * Scans the queue linearly; addPendingSubscribe caps the queue, so the scan stays short.
     */
    private boolean isPendingSubscribe(long userId) {
        boolean result = false;
        Iterator<Pair<Long, String>> it = this.pendingSubscribes.iterator();
        while (true) {
            if (it.hasNext()) {
                Pair<Long, String> pair = it.next();
                if (pair.first.longValue() == userId) {
                    result = true;
                    break;
                }
            } else {
                break;
            }
        }
        return result;
    }

    private void addPendingSubscribe(long userId, String callbackId) {
        // Drops the oldest entry once more than 30 are held. At 31 entries the first is removed
        // before the add, so the queue never grows past 31. Callers check isPendingSubscribe
        // first, so a user id normally appears only once.
        if (this.pendingSubscribes.size() > 30) {
            this.pendingSubscribes.removeFirst();
        }
        this.pendingSubscribes.add(new Pair<>(Long.valueOf(userId), callbackId));
    }

    /**
     * Relation changes need no work here; follow results reach the page through onSubscribeEvent.
     */
    @Override
    public void onRelationChanged(int oldRelation, int newRelation, BaseUser user) {
    }

    @Override
    public final void onUserChanged(BaseUser user) {
    }

    @Override
    public final void onAccountRefresh(boolean fromAuthorized, int isLogin) {
        boolean login = this.mAccountManager.isLogin;
        if (login != this.loggedIn) {
            this.loggedIn = login;
            String action = this.loggedIn ? "login" : "logout";
            try {
                JSONObject o = new JSONObject();
                o.put("code", 1);
                sendEvent(action, o);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onSubscribeEvent(SubscribeEvent event) {
        // Only events of type 3 that carry an EntryItem are handled; everything else is ignored.
        if (event != null && event.type == 3) {
            EntryItem item = event.data instanceof EntryItem ? (EntryItem) event.data : null;
            if (item != null) {
                Iterator<Pair<Long, String>> it = this.pendingSubscribes.iterator();
                boolean hasCallback = false;
                // Only the first pending request for this user is answered.
                while (it.hasNext()) {
                    Pair<Long, String> pair = it.next();
                    if (pair.first.longValue() != item.mId) {
                        continue;
                    }
                    it.remove();
                    // A pending entry with an empty callback id is still removed but counts as
                    // unanswered. The reply carries code 1 only when errorCode is 0, along with
                    // the user id and showToast 1.
                    if (!AppHelpers.isEmpty(pair.second)) {
                        hasCallback = true;
                        try {
                            JSONObject o = new JSONObject();
                            o.put("code", event.errorCode == 0 ? 1 : 0);
                            o.put("id", item.mId);
                            o.put("showToast", 1);
                            sendCallback(pair.second, o);
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                // When no callback was answered, a successful change is broadcast as a pgc_action
                // page_state_change with status 1 or 0 taken from isSubscribed.
                if (event.errorCode == 0 && !hasCallback) {
                    sendPageStateChange("pgc_action", item.mId, item.isSubscribed() ? 1 : 0);
                }
                if (event.errorCode != 0) {
                    Context context = this.contextRef.get();
                    if (context != null) {
                        // On failure, an item that is not subscribed gets the follow or subscribe
                        // failed message, and a subscribed item gets the unfollow or unsubscribe
                        // failed message. subscribeFollowMode 2 selects the follow wording.
                        if (!item.isSubscribed()) {
                            int resId = AppHelpers.subscribeFollowMode() == 2 ? R.string.toast_have_followed_failed : R.string.toast_have_subscribed_failed;
                            AppHelpers.showToast(context, resId);
                        } else {
                            int resId2 = AppHelpers.subscribeFollowMode() == 2 ? R.string.toast_have_unfollowed_failed : R.string.toast_have_unsubscribed_failed;
                            AppHelpers.showToast(context, resId2);
                        }
                    }
                }
                // Logging covers two of the four cases. Subscribed with errorCode 0 logs
                // pgc_subscribe_success; not subscribed with a nonzero errorCode logs
                // pgc_subscribe_fail; the other two cases return without logging.
                long articleId = item.mId;
                boolean isSubscribe = item.isSubscribed();
                int errorCode = event.errorCode;
                Context context2 = this.contextRef.get();
                if (context2 != null) {
                    WebView webView = getWebView();
                    String originalUrl = webView != null ? webView.getOriginalUrl() : null;
                    String itemId;
                    // The item id comes from the page URL only for article asset pages and is
                    // empty otherwise.
                    if (originalUrl == null || !originalUrl.startsWith("file:///android_asset/article/")) {
                        itemId = "";
                    } else {
                        itemId = Uri.parse(originalUrl).getQueryParameter("item_id");
                    }
                    String label;
                    if (isSubscribe && errorCode == 0) {
                        label = "pgc_subscribe_success";
                    } else if (isSubscribe || errorCode == 0) {
                        return;
                    } else {
                        label = "pgc_subscribe_fail";
                    }
                    try {
                        JSONObject object = new JSONObject();
                        object.put("item_id", itemId);
                        EventLogger.onEvent(context2, "detail", label, articleId, 0L, object);
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Emits nothing for a non-positive id, a null type, or a page that never registered through
     * addEventListener, a follow call, or a wenda digg or bury. Otherwise it sends type, id and
     * status as a page_state_change event.
     */
    public final void sendPageStateChange(String type, long uid, int action) {
        if (uid <= 0 || type == null || !this.hasRegisteredListener) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("type", type);
            object.put("id", uid);
            object.put("status", action);
            sendEvent("page_state_change", object);
        } catch (Exception e) {
        }
    }

    /**
     * Accepts only a positive id and a status of 0 or 1. The local effects run only when this
     * bridge's activity or the app's resumed activity is alive. The relay to the other bridges at
     * the end runs for any accepted id and status.
     */
    private void handlePageStateChange(final String type, JSONObject obj) {
        if (obj != null) {
            long uid = parseLongField(obj, "id");
            int status = obj.optInt("status", -1);
            if (uid > 0 && (status == 0 || status == 1)) {
                if (AppHelpers.isAlive(getActivity()) || AppHelpers.isAlive(this.appConfig.getResumedActivity())) {
                    // pgc_action posts the add-or-delete bus event, writes the subscribed flag
                    // into SubscribeManager's store and notifies RelationSync; status 1 means
                    // subscribed. forum_action, wenda_rm and donate_action have no local effect
                    // but are still relayed.
                    if ("pgc_action".equals(type)) {
                        boolean subscribed = status == 1;
                        com.ss.android.common.bus.EventBus.post(AbstractAppData.typeSubscribePgcAddOrDelete, AbstractAppData.typeSubscribePgcAddOrDelete, Boolean.valueOf(subscribed), Long.valueOf(uid));
                        SubscribeManager manager = SubscribeManager.getInstance();
                        SubscribeManager.checkMainThread();
                        manager.store.updateSubscribed(uid, subscribed);
                        RelationSync.notifyChanged();
                    } else if ("forum_action".equals(type)) {
                    } else {
                        // concern_action logs follow or unfollow under concern_page, with an
                        // optional suffix from the from field. For example, status 1 with from set
                        // to feed logs follow_feed, and status 0 with no from logs unfollow.
                        if ("concern_action".equals(type)) {
                            boolean subscribed = status == 1;
                            String from = obj.optString("from", "");
                            JSONObject json = new JSONObject();
                            try {
                                json.put("concern_id", uid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventLogger.onEvent(this.contextRef.get(), "concern_page", subscribed ? "follow" + (AppHelpers.isEmpty(from) ? "" : "_" + from) : "unfollow" + (AppHelpers.isEmpty(from) ? "" : "_" + from), uid, 0, json);
                            RelationSync.notifyChanged();
                        } else if ("wenda_rm".equals(type)) {
                        } else {
                            // Forces hasRegisteredListener on so the success reply passes
                            // sendPageStateChange's guard. On success this page gets status 1 for
                            // the type, and the bus gets a digg-bury change of 1; a failure shows
                            // an error toast.
                            if ("wenda_digg".equals(type)) {
                                this.hasRegisteredListener = true;
                                final Context ctx = this.contextRef.get();
                                String detail_url = "";
                                if (ctx instanceof DetailUrlProvider) {
                                    detail_url = ((DetailUrlProvider) ctx).getUrl();
                                }
                                final ArticleJsBridge self = this;
                                final long itemId = uid;
                                ActionApi.getInstance().digg(String.valueOf(uid), detail_url, this.itemKey, new Callback<ActionResponse>() {
                                    @Override
                                    public final void onResponse(SsResponse<ActionResponse> response) {
                                        self.sendPageStateChange(type, itemId, 1);
                                        com.ss.android.common.bus.EventBus.post(AbstractAppData.typeDiggBuryChange, Long.valueOf(itemId), Integer.valueOf(1));
                                    }

                                    @Override
                                    public final void onFailure(Throwable t) {
                                        new ErrorToast(ctx, R.string.digg_fail).showError(t);
                                    }
                                });
                            } else if ("wenda_bury".equals(type)) {
                                // Works like wenda_digg, except that the bus value is 2 and the
                                // failure toast uses the bury message.
                                this.hasRegisteredListener = true;
                                final Context ctx2 = this.contextRef.get();
                                String detail_url2 = "";
                                if (ctx2 instanceof DetailUrlProvider) {
                                    detail_url2 = ((DetailUrlProvider) ctx2).getUrl();
                                }
                                final ArticleJsBridge self2 = this;
                                final long itemId2 = uid;
                                ActionApi.getInstance().bury(String.valueOf(uid), detail_url2, this.itemKey, new Callback<ActionResponse>() {
                                    @Override
                                    public final void onResponse(SsResponse<ActionResponse> response) {
                                        self2.sendPageStateChange(type, itemId2, 1);
                                        com.ss.android.common.bus.EventBus.post(AbstractAppData.typeDiggBuryChange, Long.valueOf(itemId2), Integer.valueOf(2));
                                    }

                                    @Override
                                    public final void onFailure(Throwable t) {
                                        new ErrorToast(ctx2, R.string.bury_fail).showError(t);
                                    }
                                });
                            } else if ("donate_action".equals(type)) {
                            } else {
                                // block_action notifies UpdateManager using the uid field rather
                                // than the id checked above. Nothing happens without a context or
                                // a positive uid.
                                if ("block_action".equals(type)) {
                                    int blockStatus = obj.optInt("status");
                                    long userId = obj.optLong("uid");
                                    Context context = this.contextRef.get();
                                    if (context != null && userId > 0) {
                                        UpdateManager.getInstance(context).notifyBlockListeners(userId);
                                    }
                                } else if ("stock_action".equals(type)) {
                                    this.contextRef.get();
                                    RelationSync.notifyChanged();
                                } else if ("live_follow_action".equals(type)) {
                                    this.contextRef.get();
                                    RelationSync.notifyChanged();
                                }
                            }
                        }
                    }
                }
                // Forward the state change to the other article bridges.
                for (JsBridge bridge : instances) {
                    // Only ArticleJsBridge instances other than this one receive the change. Each
                    // one still applies its own registration check in sendPageStateChange.
                    ArticleJsBridge br = bridge instanceof ArticleJsBridge ? (ArticleJsBridge) bridge : null;
                    if (br != null && br != this) {
                        br.sendPageStateChange(type, uid, status);
                    }
                }
            }
        }
    }

    @Override
    public final boolean isDisallowedUrl(String url) {
        if (url != null && url.startsWith("file:///android_asset/article/")) {
            return true;
        }
        if (!ErrorCodeResolver.isValidUrl(url)) {
            return false;
        }
        try {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            if (SafeDomainChecker.isSafeDomain(host)) {
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return super.isDisallowedUrl(url);
    }

    @Override
    public boolean isBrowserContext(Context context) {
        if ((context instanceof BaseDiscoverActivity) || (context instanceof PgcActivity)) {
            return true;
        }
        if (!(context instanceof FeedHost)) {
            return super.isBrowserContext(context);
        }
        return true;
    }

    @Override
    public final void unregister() {
        super.unregister();
        try {
            SubscribeManager.getInstance().removeListener(this);
        } catch (Throwable th) {
        }
        Context context = this.contextRef != null ? this.contextRef.get() : null;
        if (context != null && this.hasRegisteredListener) {
            UserRelationManager.getInstance(context).removeListener(this);
        }
        if (this.mAccountManager != null) {
            this.mAccountManager.removeAccountListener(this);
        }
    }
}
