/*
 * Shows an about screen with a back control, the app's version name, and a WebView that loads a
 * remote page with that version name appended as the v query parameter. All of the wiring happens
 * once in onCreate, after the layout is inflated.
 */
package com.ss.android.bling.about;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.R;
import com.ss.android.bling.ui.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    private TextView backView;
    private TextView versionNameView;
    private WebView webView;

    /**
     * Reports false to BaseActivity's isImmersiveEnabled check; being final, no subclass can turn
     * it back on.
     */
    @Override
    public final boolean isImmersiveEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        backView = (TextView) findViewById(R.id.back);
        versionNameView = (TextView) findViewById(R.id.version_name);
        webView = (WebView) findViewById(R.id.webview);
        backView.setOnClickListener(BackClickListener.create(this));
        versionNameView.setText(AppHelpers.versionName(this));
        // Returning false from shouldOverrideUrlLoading keeps link navigation inside this WebView
        // rather than handing it to another app.
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21 (Lollipop), so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setNetworkAvailable(true);
        webView.loadUrl("https://web.example/about.html?v=" + AppHelpers.versionName(this));
    }
}
