/*
 * Shows a third-party platform's web sign-in page in a WebView and hands the resulting callback
 * URL back to the caller. init takes the http URL from the intent data and resolves the platform
 * from its "platform" query parameter. It may show a recommend bar with a checkbox, then
 * configures the WebView and loads the URL through AccountDelegateProxy. Every navigation goes
 * through handleCallbackUrl, and a URL starting with "snssdk" ends the activity with RESULT_OK.
 * The chrome client and hideProgressLater share handler and hideProgressRunnable, so the progress
 * bar fades in while loading and fades out 500 ms after completion or an error.
 */
package com.ss.android.account.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.account.AccountDelegateProxy;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.R;
import com.ss.android.account.ShareAppTask;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.common.app.WebViewHelper;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.activity.BaseTitleActivity;
import com.ss.android.newmedia.webview.BaseWebViewClient;

public class AuthActivity extends BaseTitleActivity
{
  /**
   * Shared with AuthChromeClient and hideProgressLater; these three fields are assigned only on
   * the http branch of init.
   */
  ProgressBar progressBar;
  Handler handler;
  Runnable hideProgressRunnable;
  private WebView webView;
  /**
   * Stays null when the URL has no platform parameter or no entry in allPlatforms matches it;
   * later code null-checks it.
   */
  private PlatformItem platform = null;
  private AccountManager2 platformManager;
  /**
   * Read from a resource flag; it gates both showing the recommend bar and the share work in
   * handleCallbackUrl.
   */
  private boolean recommendEnabled = false;
  private View bottomBar;
  private TextView recommendText;
  private CheckBox checkBox;

  @Override
  public int getLayout()
  {
    return R.layout.ss_auth_activity;
  }

  @Override
  public void init()
  {
    super.init();

    this.handler = new Handler();
    final AuthActivity activity = this;
    this.hideProgressRunnable = new Runnable() {
      @Override
      public final void run() {
        // The visibility check makes extra posts of this runnable harmless once the bar is already
        // gone.
        if (activity.progressBar.getVisibility() == View.VISIBLE) {
          // android.R.anim.fade_out
          Animation animation = AnimationUtils.loadAnimation(activity, 17432577);
          activity.progressBar.startAnimation(animation);
          activity.progressBar.setVisibility(View.GONE);
        }
      }
    };
    String dataString = getIntent().getDataString();
    // Missing or non-http data finishes at once without calling setResult, so the caller sees the
    // default cancelled result.
    if ((dataString != null) && (dataString.startsWith("http"))) {
      this.mTitleView.setText(R.string.ss_authorize_title);

      String platformName = null;
      // A parse failure is swallowed and the title keeps the generic authorize text.
      try
      {
        platformName = Uri.parse(dataString).getQueryParameter("platform");
        if (platformName != null) {
          PlatformItem namedPlatform = PlatformItem.getByName(platformName);
          if (namedPlatform != null)
            this.mTitleView.setText(namedPlatform.mVerbose);
        }
      }
      catch (Exception e)
      {
      }

      this.platformManager = AccountManager2.getInstance();
      if (platformName != null) {
        PlatformItem[] platforms = this.platformManager.allPlatforms;
        int i = platforms.length;
        // The first platform whose mName matches exactly is kept, and the loop stops there.
        for (int j = 0; j < i; j++) {
          PlatformItem item = platforms[j];
          if (!item.mName.equals(platformName))
            continue;
          this.platform = item;
          break;
        }
      }

      this.recommendText = ((TextView)findViewById(R.id.ss_recommend_auth));
      this.recommendEnabled = getResources().getBoolean(R.bool.enable_recommend_upon_auth);

      this.bottomBar = findViewById(R.id.ss_bottom_bar);
      this.checkBox = ((CheckBox)findViewById(R.id.ss_checkbox));
      // The bar appears only until the platform's mRecommendShowed is set. For example, sina_weibo
      // gets the weibo text with the box checked, while qzone_sns gets the other text with the box
      // unchecked.
      if ((this.recommendEnabled) && (this.platform != null) && (!this.platform.mRecommendShowed)) {
        this.bottomBar.setVisibility(View.VISIBLE);
        if (("sina_weibo".equals(this.platform.mName)) || ("qq_weibo".equals(this.platform.mName))) {
          this.recommendText.setText(R.string.ss_recommend_upon_auth_weibo);
        }
        else {
          this.recommendText.setText(R.string.ss_recommend_upon_auth_other);
        }
        if ("qzone_sns".equals(this.platform.mName)) {
          this.checkBox.setChecked(false);
        } else {
          this.checkBox.setChecked(true);
        }
      }

      this.progressBar = ((ProgressBar)findViewById(R.id.ss_htmlprogessbar));
      // Cookies are accepted through the process-wide CookieManager, so this setting reaches
      // beyond this WebView.
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);

      this.webView = ((WebView)findViewById(R.id.ss_webview));
      WebSettings settings = this.webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setSupportZoom(true);
      settings.setSupportMultipleWindows(false);
      settings.setBuiltInZoomControls(true);
      // Both clients capture this activity and call back into its fields and handleCallbackUrl.
      this.webView.setWebViewClient(new AuthWebViewClient());
      this.webView.setWebChromeClient(new AuthChromeClient());
      
      AccountDelegateProxy.getInstance().loadInWebView(dataString, this.webView);
    }
    else {
      finish();
    }
  }

  /**
   * Removing before posting restarts the 500 ms delay, so repeated calls produce one hide, timed
   * from the last call.
   */
  public final void hideProgressLater()
  {
    this.handler.removeCallbacks(this.hideProgressRunnable);
    this.handler.postDelayed(this.hideProgressRunnable, 500L);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    WebViewHelper.pauseWebView(this, this.webView);
  }

  @Override
  public void onDestroy() {
    WebViewHelper.destroyWebView(this.webView);

    super.onDestroy();
  }

  /**
   * Returning true tells the WebView the navigation was consumed; any URL not starting with
   * "snssdk" returns false and loads normally.
   */
  final boolean handleCallbackUrl(String url)
  {
    boolean handled = url.startsWith("snssdk");
    if (handled) {
      if (this.recommendEnabled)
        try {
          String sessionKey = Uri.parse(url).getQueryParameter("session_key");
          // Runs only for a successful login, meaning a non-empty session_key, and only while the
          // recommendation has not yet been shown for this platform.
          if ((!AppHelpers.isEmpty(sessionKey)) && (this.platform != null) && (!this.platform.mRecommendShowed)) {
            if (this.checkBox.isChecked()) {
              AccountManager2 manager = this.platformManager;
              PlatformItem platformItem = this.platform;
              // The flag is set before saveSession is called, so the next init for this platform
              // skips the bar.
              platformItem.mRecommendShowed = true;
              manager.saveSession(this);
              // For example, with platform sina_weibo the URL is appShareUrl followed by
              // "?platform=sina_weibo", sent at low priority on a background task.
              String shareUrl = AccountManager2.appShareUrl + "?platform=" + platformItem.mName;

              new ShareAppTask("ShareAppUponAuth", IRequest.Priority.LOW, shareUrl).start();

              EventLogger.onEvent(this, "xiangping", "auth_recommend_on");
            } else {
              EventLogger.onEvent(this, "xiangping", "auth_recommend_off");
            }
          }
        }
        catch (Exception e)
        {
        }
      // The result is sent even when session_key is empty; AuthorizeActivity.parseAuthResult
      // decides whether the callback counts as a login.
      Intent intent = new Intent();
      intent.putExtra("callback", url);
      if (this.platform != null)
        intent.putExtra("platform", this.platform.mName);

      // The caller reads the "callback" and "platform" extras from this intent.
      setResult(Activity.RESULT_OK, intent);
      finish();
    }
    return handled;
  }

  final class AuthChromeClient extends WebChromeClient {
	private AuthActivity activity;
	AuthChromeClient(){
		this.activity=AuthActivity.this;
	}
    @Override
    public final void onProgressChanged(WebView view, int newProgress)
    {
      // Each update cancels any pending hide, so the bar stays visible while progress is still
      // arriving.
      this.activity.progressBar.setProgress(newProgress);
      this.activity.handler.removeCallbacks(this.activity.hideProgressRunnable);
      if (this.activity.progressBar.getVisibility() != View.VISIBLE) {
    	  // android.R.anim.fade_in
    	  Animation animation = AnimationUtils.loadAnimation(this.activity, 17432576);
          this.activity.progressBar.startAnimation(animation);
          this.activity.progressBar.setVisibility(View.VISIBLE);
      }
      // Reaching 100 schedules the delayed fade-out rather than hiding the bar at once.
      if (newProgress >= 100)
        this.activity.hideProgressLater();
    }
  }

  final class AuthWebViewClient extends BaseWebViewClient
  {
	private AuthActivity activity;
    AuthWebViewClient(){
    	this.activity=AuthActivity.this;
    }
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // Every URL the page navigates to, including redirects, is offered to the callback check.
      return this.activity.handleCallbackUrl(url);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // An error also schedules the hide, because progress may never reach 100 after a failed
      // load.
      this.activity.hideProgressLater();
    }

    @Override
    @TargetApi(8)
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
      new StringBuilder("ssl error: ").append(error);
      // Cancelling the handler stops the page load on any certificate error instead of proceeding.
      handler.cancel();
    }
  }
}
