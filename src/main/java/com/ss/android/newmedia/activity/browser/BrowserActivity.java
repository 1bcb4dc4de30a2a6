/*
 * Builds the whole browser in init(). It binds the views and applies the intent's title and
 * back-button options. It then installs a WebViewClient that sends bridge links to the JsBridge
 * and non-web schemes to other apps, and passes page events on to the provider's client. The
 * chrome client reports back through onPageProgress and onPageTitle. The BrowserPageController
 * setters let page code change the back button, history, menu and status bar later, so they need
 * the views bound first. onDestroy unregisters the bridge before destroying the WebView.
 */
package com.ss.android.newmedia.activity.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.frameworks.base.service.ServiceManager;
import com.ss.android.BrowserProvider;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.activity.BaseToastActivity;
import com.ss.android.newmedia.jsbridge.JsBridge;
import com.ss.android.newmedia.webview.SSWebView;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The in-app browser: it shows the page given as the intent's data, with a title bar (back,
 * title, a "more" button with the operation buttons) and a load progress bar. The page's clients
 * come from the app's BrowserProvider (its error page, its chrome client), its JS bridge from the
 * app's data; the bridge's bytedance:// links go to the bridge.
 * Intent extras it reads: "title", "wap_headers" (a JSON object of request headers),
 * "orientation" (0 sensor, 1 portrait, 2 landscape), "bundle_no_hw_acceleration", "key_hide_bar",
 * "hide_more", "back_button_disable_history", "back_button_icon", "back_button_color",
 * "back_button_position", "use_swipe" and "swipe_mode".
 */
public class BrowserActivity extends BaseToastActivity implements BrowserPageController {

    /**
     * Menu item ids are these ordinals, and the click listener maps them back with values(), so
     * the two stay in step whatever the declaration order.
     */
    public enum OperationButton {
        REFRESH, OPEN_WITH_BROWSER, COPYLINK, SHARE
    }

    public TextView mBackBtn;
    public TextView mTitleView;
    public TextView mRightBtn;
    public View mTitleBar;
    public ProgressBar mProgressBar;
    public SSWebView mWebView;
    public JsBridge jsBridge;
    /**
     * One helper per activity; subclasses can supply another by overriding getWebHelper().
     */
    private final WebHelper webHelper = new WebHelper();
    /**
     * Starts with all four buttons. The menu is rebuilt from this set on each click, so
     * setOperationButtons takes effect at the next open.
     */
    private final EnumSet<OperationButton> operationButtons = EnumSet.allOf(OperationButton.class);
    /**
     * When true, back leaves the activity instead of stepping through WebView history. It is set
     * from the extra or disableHistory() and is never cleared.
     */
    private boolean historyDisabled;
    /**
     * True only for a non-empty title extra; page titles then never replace it.
     */
    private boolean fixedTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        // Runs after setContentView because every findViewById in init needs the inflated layout.
        init();
    }

    protected void init() {
        Intent intent = getIntent();
        mTitleBar = findViewById(R.id.title_bar);
        mBackBtn = (TextView) findViewById(R.id.back);
        mTitleView = (TextView) findViewById(R.id.title);
        mRightBtn = (TextView) findViewById(R.id.right_text);
        mProgressBar = (ProgressBar) findViewById(R.id.browser_progress);
        mWebView = (SSWebView) findViewById(R.id.browser_webview);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackBtnClick();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperationMenu(v);
            }
        });

        String title = intent.getStringExtra("title");
        // An empty string counts as no title, so the page's own title will show.
        fixedTitle = title != null && title.length() > 0;
        if (fixedTitle) {
            mTitleView.setText(title);
        }
        if (intent.getBooleanExtra("key_hide_bar", false)) {
            mTitleBar.setVisibility(View.GONE);
        }
        if (intent.getBooleanExtra("hide_more", false)) {
            mRightBtn.setVisibility(View.GONE);
        }
        historyDisabled = intent.getBooleanExtra("back_button_disable_history", false);
        // Without the extra the requested orientation is left untouched; with it, any value other
        // than 1 or 2 means sensor.
        if (intent.hasExtra("orientation")) {
            changeOrientation(intent.getIntExtra("orientation", 0));
        }
        String icon = intent.getStringExtra("back_button_icon");
        // Each back-button option is applied only when its extra is present. A "top_right"
        // position also hides the more button, whatever hide_more says.
        if (icon != null) {
            setBackButtonIcon(icon);
        }
        String color = intent.getStringExtra("back_button_color");
        if (color != null) {
            setBackButtonColor(color);
        }
        String position = intent.getStringExtra("back_button_position");
        if (position != null) {
            setBackButtonPosition(position);
        }

        getWebHelper().configure(mWebView, intent.getBooleanExtra("bundle_no_hw_acceleration", false));
        BrowserProvider provider = ServiceManager.getService(BrowserProvider.class);
        // With no provider, a plain WebViewClient handles the page events with default behaviour.
        final WebViewClient pageClient = provider != null ? provider.createWebViewClient() : new WebViewClient();
        jsBridge = AbstractAppData.getInstance2().createJsBridge(this);
        // The bridge is tied to this WebView before the wrapper client below can hand it links.
        jsBridge.setWebView(mWebView);
        // Only these four callbacks reach pageClient; any other callback the provider's client
        // overrides is not called through this wrapper.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (JsBridge.isBridgeUri(uri)) {
                    jsBridge.handleUri(uri);
                    return true;
                }
                return openOutside(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pageClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // Only a BaseChromeClient gets the back reference; a provider client of any other type
        // drives neither the progress bar nor the title.
        WebChromeClient chromeClient = provider != null ? provider.createChromeClient() : new BaseChromeClient();
        if (chromeClient instanceof BaseChromeClient) {
            ((BaseChromeClient) chromeClient).activity = this;
        }
        mWebView.setWebChromeClient(chromeClient);

        Uri uri = intent.getData();
        // With no data URI nothing is loaded; a missing or malformed header extra gives an empty
        // header map.
        if (uri != null) {
            mWebView.loadUrl(uri.toString(), parseHeaders(intent.getStringExtra("wap_headers")));
        }
    }

    /**
     * Where the page was opened from: the "enter_from" extra.
     */
    protected String getEnterFrom(Intent intent) {
        // Returns null when there is no intent or no such extra.
        return intent != null ? intent.getStringExtra("enter_from") : null;
    }

    protected void reportEnterEvent(String event, String enterFrom) {
        EventLogger.onEvent(this, event, enterFrom);
    }

    protected WebHelper getWebHelper() {
        return webHelper;
    }

    protected boolean isSwipeEnabled() {
        // True if use_swipe is set or swipe_mode is any non-zero value.
        return getIntent().getBooleanExtra("use_swipe", false) || getIntent().getIntExtra("swipe_mode", 0) != 0;
    }

    /**
     * Values go through optString, so {"X-Num":5} becomes "X-Num" → "5". Malformed JSON fails in
     * the JSONObject constructor, before any put, so the map comes back empty rather than partial.
     */
    private static Map<String, String> parseHeaders(String json) {
        Map<String, String> headers = new HashMap<String, String>();
        if (json != null && json.length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    headers.put(key, object.optString(key));
                }
            } catch (Exception e) {
                // malformed headers are left out
            }
        }
        return headers;
    }

    /**
     * http and https pages stay in the browser; any other scheme goes to the app that handles it.
     */
    private boolean openOutside(String url) {
        // Example: "tel:123" has scheme "tel", so an ACTION_VIEW intent is started. True is
        // returned even when no app takes it, so the WebView never tries to load it.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            // no app for this scheme: the page stays as it is
        }
        return true;
    }

    void onPageProgress(int progress) {
        mProgressBar.setProgress(progress);
        // Example: 40 shows the bar at 40, and 100 hides it until the next load reports less.
        mProgressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    void onPageTitle(String title) {
        // A null title or a fixed intent title leaves the title bar as it is.
        if (!fixedTitle && title != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * 1 portrait, 2 landscape, anything else follows the sensor.
     */
    public void changeOrientation(int orientation) {
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    protected void onBackBtnClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first. After two in-page navigations, two presses go
        // back before a third closes the activity.
        if (!historyDisabled && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    private void showOperationMenu(View anchor) {
        // A new menu on each click, holding only the buttons in the current set, added in enum
        // order.
        PopupMenu popup = new PopupMenu(this, anchor);
        Menu menu = popup.getMenu();
        if (operationButtons.contains(OperationButton.REFRESH)) {
            menu.add(0, OperationButton.REFRESH.ordinal(), 0, R.string.browser_refresh);
        }
        if (operationButtons.contains(OperationButton.OPEN_WITH_BROWSER)) {
            menu.add(0, OperationButton.OPEN_WITH_BROWSER.ordinal(), 0, R.string.browser_open_with_browser);
        }
        if (operationButtons.contains(OperationButton.COPYLINK)) {
            menu.add(0, OperationButton.COPYLINK.ordinal(), 0, R.string.browser_copy_link);
        }
        if (operationButtons.contains(OperationButton.SHARE)) {
            menu.add(0, OperationButton.SHARE.ordinal(), 0, R.string.browser_share);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onOperation(OperationButton.values()[item.getItemId()]);
                return true;
            }
        });
        popup.show();
    }

    void onOperation(OperationButton button) {
        // The URL is read once. When it is null, every choice except REFRESH does nothing.
        String url = mWebView.getUrl();
        switch (button) {
            case REFRESH:
                mWebView.reload();
                break;
            case OPEN_WITH_BROWSER:
                if (url != null) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        // no browser installed
                    }
                }
                break;
            case COPYLINK:
                if (url != null) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip carries no label, only the URL as plain text.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
                }
                break;
            case SHARE:
                if (url != null) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, url);
                    // The chooser has no title, so the system shows its default.
                    startActivity(Intent.createChooser(send, null));
                }
                break;
        }
    }

    @Override
    public void setBackButtonIcon(String icon) {
        // Only the button text changes: "close" and "down_arrow" both give the close text, and any
        // other value, unknown ones included, gives back.
        if ("close".equals(icon) || "down_arrow".equals(icon)) {
            mBackBtn.setText(R.string.browser_close);
        } else {
            mBackBtn.setText(R.string.browser_back);
        }
    }

    @Override
    public void setBackButtonColor(String color) {
        try {
            // Color.parseColor takes forms such as "#RRGGBB", "#AARRGGBB" and a few colour names,
            // and throws IllegalArgumentException for anything else.
            mBackBtn.setTextColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            // not a colour: the button keeps its own
        }
    }

    @Override
    public void setBackButtonPosition(String position) {
        // The cast requires the back button's parent to lay it out with FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBackBtn.getLayoutParams();
        // Example: "top_right" gives END|CENTER_VERTICAL; every other value gives
        // START|CENTER_VERTICAL.
        params.gravity = ("top_right".equals(position) ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
        mBackBtn.setLayoutParams(params);
        // Other positions leave the more button's visibility alone, so moving the button back does
        // not bring the more button back.
        if ("top_right".equals(position)) {
            mRightBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void disableHistory() {
        historyDisabled = true;
    }

    @Override
    public void setOperationButtons(List<OperationButton> visibleButtons) {
        // Replaces the set rather than merging. Duplicates collapse in the EnumSet, an empty list
        // hides the more button, and a non-empty list shows it even when hide_more hid it.
        operationButtons.clear();
        operationButtons.addAll(visibleButtons);
        mRightBtn.setVisibility(operationButtons.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setStatusBarDarkMode(boolean dark) {
        // The light-status-bar flag exists only from API 23, so older versions ignore the call.
        // dark=true sets it, which gives dark status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the bridge first, then destroys the WebView, and only then lets the
        // superclass finish.
        if (jsBridge != null) {
            jsBridge.unregister();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
