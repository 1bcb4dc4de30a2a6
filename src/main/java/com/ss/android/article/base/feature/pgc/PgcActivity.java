package com.ss.android.article.base.feature.pgc;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.ttnet.config.TtNetStatus;
import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.share.ActivityAppNameHelper;
import com.ss.android.article.base.feature.share.WeixinShare;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.article.common.share.factory.ShareHandlerFactory;
import com.ss.android.article.common.share.handlers.WeixinShareHelper;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.image.ImageManager;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media profile page shown in the browser activity, with share and add-to-desktop actions.
 */
public class PgcActivity extends BrowserActivity
  implements ShareActionListener
{
  private AccountManager2 accountManager;
  private AppData appData;
  EntryItem entryItem;
  private String enterFrom;
  private String fromCategory;
  private JSONObject gdExtJson;
  private boolean isMyProfile = false;
  private int listType;
  private long mediaId = 0L;
  private long itemId = 0L;
  private int pageType = -1;
  private String profileEventName = "pgc_profile";
  private WeixinShare shareHelper;

  /**
   * Shared launcher; a page type of -1 means no page_type query parameter is added.
   */
  public static void startProfile(Context paramContext, long paramLong1, long paramLong2, String paramString, int paramInt)
  {
    Intent localIntent = new Intent(paramContext, PgcActivity.class);
    localIntent.putExtra("mediaid", paramLong1);
    localIntent.putExtra("itemid", paramLong2);
    localIntent.putExtra("use_swipe", true);
    localIntent.putExtra("enter_from", paramString);
    localIntent.putExtra("page_type", paramInt);
    paramContext.startActivity(localIntent);
  }

  public static void startProfileDefault(Context paramContext, long paramLong, String paramString)
  {
    startProfile(paramContext, paramLong, 0L, paramString, -1);
  }

  public static void startProfileWithItem(Context paramContext, long paramLong1, long paramLong2, String paramString)
  {
    startProfile(paramContext, paramLong1, paramLong2, paramString, -1);
  }

  @Override
  public StatusBarHelper.Config getImmersedStatusBarConfig()
  {
    return new StatusBarHelper.Config().setStatusBarColorRes(R.color.status_bar_color_white);
  }

  @Override
  protected final boolean isSwipeEnabled()
  {
    return true;
  }

  @Override
  protected void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    // Same media: only the entry is reported again; another media goes through init and reloads.
    if (paramIntent != null)
    {
      long l = paramIntent.getLongExtra("mediaid", 0L);
      // Same media: only report the new entry; another media reloads the page
      if (l == this.mediaId)
      {
        this.itemId = paramIntent.getLongExtra("itemid", 0L);
        this.enterFrom = getEnterFrom(paramIntent);
        if (!AppHelpers.isEmpty(this.enterFrom)) {
          reportEnterEvent(this.profileEventName, this.enterFrom);
        }
      }
      else
      {
        // Written back so init reads the new id from the replaced intent.
        paramIntent.putExtra("mediaid", l);
        setIntent(paramIntent);
        init();
      }
    }
  }

  @Override
  public void init()
  {
    new ActivityAppNameHelper(this);
    // Helpers are fetched before reading the intent since later steps and actions use them.
    this.shareHelper = WeixinShare.getInstance(this);
    this.accountManager = AccountManager2.getInstance();
    this.appData = AppData.getInstance3();
    Intent localIntent = getIntent();
    if (localIntent != null)
    {
      this.mediaId = localIntent.getLongExtra("mediaid", 0L);
      this.itemId = localIntent.getLongExtra("itemid", 0L);
      this.listType = localIntent.getIntExtra("list_type", -1);
      this.fromCategory = localIntent.getStringExtra("from_category");
      String str1 = localIntent.getStringExtra("gd_ext_json");
      String str2 = localIntent.getStringExtra("growth_from");
      // A malformed gd_ext_json is logged and leaves gdExtJson as before.
      if (!AppHelpers.isEmpty(str1)) {
        try
        {
          this.gdExtJson = new JSONObject(str1);
        }
        catch (JSONException localJSONException)
        {
          Logger.logError("PgcActivity", "exception in initView " + localJSONException.toString());
        }
      }
      if (!AppHelpers.isEmpty(str2)) {
        sendProfileEvent("pgc_profile", str2, this.gdExtJson);
      }
      this.enterFrom = getEnterFrom(localIntent);
      this.pageType = localIntent.getIntExtra("page_type", -1);
    }
    // Without a positive media id there is nothing to show, so the base setup runs and the page
    // closes.
    if (this.mediaId <= 0L)
    {
      super.init();
      if (!isFinishing())
        finish();
      return;
    }
    if (localIntent != null)
    {
      // Profile URL for the media id, forced to https, with common app parameters and a day or
      // night fragment set before the base init loads it.
      Uri.Builder localBuilder = Uri.parse(TtNetStatus.getInstance(this).filterUrl(String.format(ApiUrls.PgcUrl, Long.valueOf(this.mediaId)))).buildUpon();
      localBuilder.scheme("https");
      if (this.pageType >= 0) {
        localBuilder.appendQueryParameter("page_type", String.valueOf(this.pageType));
      }
      localBuilder.appendQueryParameter("client_dialog_show", "true");
      // The fragment is "tt_daymode=0" when AppData.isGuardPassed is true, otherwise
      // "tt_daymode=1".
      localIntent.setData(Uri.parse(AppLog.addCommonParams(localBuilder.toString(), false)).buildUpon().encodedFragment("tt_daymode=" + (AppData.isGuardPassed() ? "0" : "1")).build());
    }
    super.init();
    // Viewing one's own media switches the event name used for every later profile event.
    this.isMyProfile = this.accountManager.pgcMediaId == this.mediaId;
    if (this.isMyProfile) {
      this.profileEventName = "my_pgc_profile";
    }
    if (this.enterFrom != null)
    {
      reportEnterEvent(this.profileEventName, this.enterFrom);
    }
    else
    {
      // Without enter_from, the label comes from the list type; for example list type 1 with
      // category "news" gives "click_news".
      String str3 = this.profileEventName;
      long l = this.mediaId;
      JSONObject localJSONObject = this.gdExtJson;
      String str4 = "";
      // Always true as written, so the list-type mapping always runs.
      if (AppHelpers.isEmpty(""))
      {
        if (this.listType == 1)
        {
          if ("__all__".equals(this.fromCategory))
            str4 = "click_headline";
          else if (!AppHelpers.isEmpty(this.fromCategory))
            str4 = "click_" + this.fromCategory;
        }
        else if (this.listType == 3)
          str4 = "click_search";
        else if (this.listType == 4)
          str4 = "click_pgc_list";
        else if (this.listType == 2)
          str4 = "click_favorite";
        else if (this.listType == 8)
          str4 = "click_read_history";
        else if (this.listType == 9)
          str4 = "click_push_history";
        else if (this.listType == 10)
          str4 = "click_refresh_history";
      }
      // An unmatched list type falls back to "enter".
      String str5 = AppHelpers.isEmpty(str4) ? "enter" : str4;
      if (!AppHelpers.isEmpty(str3))
        EventLogger.onEventWithJson(this, str3, str5, l, 0L, localJSONObject);
    }
    // The title and icon are only loaded when a network is available; the web page still loads
    // otherwise.
    if (NetworkUtils.isNetworkAvailable(this))
      new LoadProfileTask().execute(new Long[] { Long.valueOf(this.mediaId) });
  }

  @Override
  protected void onBackBtnClick()
  {
    if (!isViewValid())
      return;
    // Opened from a desktop shortcut as task root: go back into the app
    if ("desktop".equals(this.enterFrom))
    {
      Intent localIntent = null;
      if (isTaskRoot()) {
        localIntent = AppUtils.getLaunchIntent(this, getPackageName());
      }
      if (localIntent != null)
      {
        finish();
        if (this.appData != null)
        {
          // The timestamp is read and discarded.
          System.currentTimeMillis();
          AppData.resetCaches();
        }
        localIntent.putExtra("quick_launch", true);
        startActivity(localIntent);
      }
    }
    super.onBackBtnClick();
  }

  /**
   * Returns true for the handled share types 1, 2, 3, 4, 10 and 20, false otherwise.
   */
  @Override
  public final boolean onShareAction(ShareItem paramShareItem, View paramView, ShareDialog2 paramShareDialog2)
  {
    boolean bool1 = false;
    if (paramShareItem != null)
    {
      switch (paramShareItem.type)
      {
      case 1:
        // Type 1 maps to WeChat mode 1 and type 2 to mode 0.
        shareByType(1);
        bool1 = true;
        break;
      case 2:
        shareByType(0);
        bool1 = true;
        break;
      case 3:
        shareTo("share_qq", ShareAction.qq);
        bool1 = true;
        break;
      case 4:
        shareTo("share_qzone", ShareAction.qzone);
        bool1 = true;
        break;
      case 10:
        shareTo("share_system", ShareAction.link);
        bool1 = true;
        break;
      // Add-to-desktop needs a loaded entry item with a name; the toast and event still follow
      // when a shortcut already exists.
      case 20:
        if ((this.entryItem != null) && (!AppHelpers.isEmpty(this.entryItem.mName)))
        {
          String str1 = this.entryItem.mName;
          boolean bool2;
          if (!AppHelpers.isEmpty(str1))
          {
            // Launcher provider authority differs below API 19; a title match counts as an
            // existing shortcut.
            String str2 = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                ? "content://com.android.launcher.settings/favorites?notify=true"
                : "content://com.android.launcher3.settings/favorites?notify=true";
            Cursor localCursor = getContentResolver().query(Uri.parse(str2), null, "title=?", new String[] { str1 }, null);
            if ((localCursor != null) && (localCursor.moveToFirst()))
            {
              localCursor.close();
              bool2 = true;
            }
            else
            {
              if (localCursor != null)
                localCursor.close();
              bool2 = false;
            }
          }
          else
          {
            bool2 = false;
          }
          // Only install a shortcut when none with this title exists yet
          if (!bool2)
          {
            Intent localIntent1 = new Intent();
            localIntent1.setClass(this, PgcActivity.class);
            localIntent1.setAction("android.intent.action.MAIN");
            localIntent1.addCategory("android.intent.category.LAUNCHER");
            // The shortcut starts its own task.
            localIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent1.putExtra("mediaid", this.entryItem.mId);
            localIntent1.putExtra("use_swipe", true);
            // The "desktop" marker makes the back button reopen the app.
            localIntent1.putExtra("enter_from", "desktop");
            localIntent1.putExtra("page_type", -1);
            Intent localIntent2 = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            localIntent2.putExtra("duplicate", false);
            localIntent2.putExtra("android.intent.extra.shortcut.NAME", this.entryItem.mName);
            Bitmap localBitmap = null;
            if ((this.entryItem != null) && (!AppHelpers.isEmpty(this.entryItem.mIconUrl)))
            {
              ImageInfo localImageInfo = new ImageInfo(this.entryItem.mIconUrl, null);
              ImageManager localImageCache = new ImageManager(this);
              // The icon is read from the image cache at 48dp square; it may be null if not
              // cached.
              int i = (int)DimensUtils.dip2Px(this, 48.0F);
              localBitmap = localImageCache.getBitmap(localImageInfo.mKey, i, i);
            }
            localIntent2.putExtra("android.intent.extra.shortcut.ICON", localBitmap);
            localIntent2.putExtra("android.intent.extra.shortcut.INTENT", localIntent1);
            sendBroadcast(localIntent2);
          }
          EventLogger.onEvent(this, "pgc_profile", "add_entrance", this.entryItem.mId, 0L);
          DimensUtils.showImageToast(this, R.drawable.doneicon_popup_textpage, R.string.add_to_desktop_success);
        }
        bool1 = true;
        break;
      default:
        bool1 = false;
        break;
      }
    }
    return bool1;
  }

  /**
   * Sends an "enter" event with enter_from and, when non-zero, item_id; JSON errors are silently
   * dropped.
   */
  protected void reportEnterEvent(String paramString1, String paramString2)
  {
    try
    {
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put("enter_from", paramString2);
      if (this.itemId != 0L)
        localJSONObject.put("item_id", this.itemId);
      sendProfileEvent(paramString1, "enter", localJSONObject);
    }
    catch (Exception localException)
    {
    }
  }

  public final void showShareDialog(long paramLong)
  {
    // Only shown for an active page whose loaded entry matches the requested media id.
    if ((!isActive()) || (this.entryItem == null) || (paramLong <= 0L) || (this.mediaId != paramLong))
      return;
    EnumSet localEnumSet = EnumSet.of(BaseActionDialog.CtrlFlag.disableAlipay);
    if (this.shareHelper.ensureRegistered())
      localEnumSet.add(BaseActionDialog.CtrlFlag.hasWeixin);
    BaseActionDialog localBaseActionDialog = new BaseActionDialog(this, this, 205, this.profileEventName, BaseActionDialog.DisplayMode.PGC_SHARE, localEnumSet);
    localBaseActionDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    localBaseActionDialog.show();
    localBaseActionDialog.commentId = this.entryItem.mId;
    EventLogger.onEvent(this, this.profileEventName, "share_button", this.entryItem.mId, 0L);
  }

  private void sendProfileEvent(String paramString1, String paramString2, JSONObject paramJSONObject)
  {
    EventLogger.onEventWithJson(this, paramString1, paramString2, this.mediaId, 0L, paramJSONObject);
  }

  private void shareByType(int paramInt)
  {
    WeixinShareHelper localWeixinShareHelper = WeixinShareHelper.getInstance(this, AppData.getInstance3(), paramInt);
    localWeixinShareHelper.reset();
    localWeixinShareHelper.handle(this.entryItem, new Object[0]);
    reportShareEvent(WeixinShareHelper.getShareEventName(paramInt));
  }

  private void shareTo(String paramString, ShareAction paramShareAction)
  {
    if (this.entryItem != null)
    {
      ShareHandlerFactory.getInstance();
      if (ShareHandlerFactory.createHandler(this, paramShareAction, AppData.getInstance3()).handle(this.entryItem))
        reportShareEvent(paramString);
    }
  }

  /**
   * The intent's enter_from wins; otherwise it is taken from gd_ext_json, and a missing key leaves
   * the empty result.
   */
  protected String getEnterFrom(Intent paramIntent)
  {
    if (paramIntent == null)
      return null;
    String str = paramIntent.getStringExtra("enter_from");
    // Fall back to the value carried in gd_ext_json
    if (AppHelpers.isEmpty(str))
    {
      String jsonString = paramIntent.getStringExtra("gd_ext_json");
      if (!AppHelpers.isEmpty(jsonString))
      {
        try
        {
          str = new JSONObject(jsonString).getString("enter_from");
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    }
    return str;
  }

  private void reportShareEvent(String paramString)
  {
    if (AppHelpers.isEmpty(paramString))
      return;
    // Uses id 0 when the entry item has not loaded yet.
    long l = 0L;
    if (this.entryItem != null)
      l = this.entryItem.mId;
    EventLogger.onEvent(this, "pgc_profile", paramString, l, 0L);
  }

  /**
   * Loads the entry item off the main thread and fills the title and icon; failures yield null and
   * change nothing.
   */
  final class LoadProfileTask extends AsyncTask<Long, Void, EntryItem>
  {
    private PgcActivity activity = PgcActivity.this;

    private LoadProfileTask()
    {
    }

    @Override
    protected final EntryItem doInBackground(Long... paramArrayOfLong)
    {
      return loadEntryItem(paramArrayOfLong);
    }

    private EntryItem loadEntryItem(Long[] paramArrayOfLong)
    {
      EntryItem localEntryItem = null;
      // An empty argument array returns null without a request.
      if (paramArrayOfLong.length != 0)
      {
        try
        {
          localEntryItem = AppHelpers.fetchEntryItem(paramArrayOfLong[0].longValue());
        }
        catch (Throwable localThrowable)
        {
          new StringBuilder("get pgc profile exception: ").append(localThrowable);
        }
      }
      return localEntryItem;
    }

    @Override
    protected final void onPostExecute(EntryItem paramEntryItem)
    {
      if (paramEntryItem != null)
      {
        this.activity.entryItem = paramEntryItem;
        if (this.activity.mTitleView != null)
          this.activity.mTitleView.setText(this.activity.entryItem.mName);
        if (!AppHelpers.isEmpty(paramEntryItem.mIconUrl))
          AdUrlHandler.fetchImage(this.activity, new ImageInfo(paramEntryItem.mIconUrl, null), new ImageManager(this.activity));
      }
    }
  }
}
