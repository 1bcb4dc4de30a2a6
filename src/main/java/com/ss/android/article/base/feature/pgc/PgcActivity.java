/*
 * Shows a media account's profile page in the inherited browser, built from a media id passed in
 * the intent. init reads the intent extras and rewrites the intent data to the profile URL with
 * page type, dialog and day-mode parameters. It then runs the base init, logs an enter event and,
 * when online, fetches the account's EntryItem in LoadProfileTask. That EntryItem is set on the
 * main thread in onPostExecute. The share dialog, shareTo and the add-to-desktop action use it and
 * skip their work while it is null. onNewIntent keeps the page for the same media and reruns init
 * for a different one.
 */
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

public class PgcActivity extends BrowserActivity
  implements ShareActionListener
{
  private AccountManager2 accountManager;
  private AppData appData;
  /**
   * Stays null until LoadProfileTask delivers an item.
   */
  EntryItem entryItem;
  private String enterFrom;
  private String fromCategory;
  private JSONObject gdExtJson;
  /**
   * True when the signed-in account's pgcMediaId equals this page's media id. In that case event
   * names switch to my_pgc_profile.
   */
  private boolean isMyProfile = false;
  private int listType;
  private long mediaId = 0L;
  private long itemId = 0L;
  /**
   * -1 means no page_type query parameter is added to the profile URL.
   */
  private int pageType = -1;
  private String profileEventName = "pgc_profile";
  private WeixinShare shareHelper;

  /**
   * Opens the profile with swipe enabled. An itemId of 0 keeps item_id out of the enter event, and
   * a pageType of -1 keeps page_type out of the URL.
   */
  public static void startProfile(Context context, long mediaId, long itemId, String enterFrom, int pageType)
  {
    Intent intent = new Intent(context, PgcActivity.class);
    intent.putExtra("mediaid", mediaId);
    intent.putExtra("itemid", itemId);
    intent.putExtra("use_swipe", true);
    intent.putExtra("enter_from", enterFrom);
    intent.putExtra("page_type", pageType);
    context.startActivity(intent);
  }

  public static void startProfileDefault(Context context, long mediaId, String enterFrom)
  {
    startProfile(context, mediaId, 0L, enterFrom, -1);
  }

  public static void startProfileWithItem(Context context, long mediaId, long itemId, String enterFrom)
  {
    startProfile(context, mediaId, itemId, enterFrom, -1);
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
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    if (intent != null)
    {
      // A missing mediaid extra reads as 0. That never equals a loaded page's positive id, so init
      // reruns and then closes the page.
      long l = intent.getLongExtra("mediaid", 0L);
      // Same media: only report the new entry; another media reloads the page
      if (l == this.mediaId)
      {
        this.itemId = intent.getLongExtra("itemid", 0L);
        this.enterFrom = getEnterFrom(intent);
        if (!AppHelpers.isEmpty(this.enterFrom)) {
          reportEnterEvent(this.profileEventName, this.enterFrom);
        }
      }
      else
      {
        intent.putExtra("mediaid", l);
        // The new intent becomes getIntent(), so init reads its extras.
        setIntent(intent);
        init();
      }
    }
  }

  @Override
  public void init()
  {
    new ActivityAppNameHelper(this);
    this.shareHelper = WeixinShare.getInstance(this);
    this.accountManager = AccountManager2.getInstance();
    this.appData = AppData.getInstance3();
    Intent intent = getIntent();
    if (intent != null)
    {
      this.mediaId = intent.getLongExtra("mediaid", 0L);
      this.itemId = intent.getLongExtra("itemid", 0L);
      this.listType = intent.getIntExtra("list_type", -1);
      this.fromCategory = intent.getStringExtra("from_category");
      String gdExtJsonText = intent.getStringExtra("gd_ext_json");
      String growthFrom = intent.getStringExtra("growth_from");
      // A gd_ext_json string that fails to parse is logged, and gdExtJson keeps its earlier value
      // (null on the first init).
      if (!AppHelpers.isEmpty(gdExtJsonText)) {
        try
        {
          this.gdExtJson = new JSONObject(gdExtJsonText);
        }
        catch (JSONException e)
        {
          Logger.logError("PgcActivity", "exception in initView " + e.toString());
        }
      }
      // A growth_from value is logged right away as the label of a pgc_profile event, before the
      // enter event further down.
      if (!AppHelpers.isEmpty(growthFrom)) {
        sendProfileEvent("pgc_profile", growthFrom, this.gdExtJson);
      }
      this.enterFrom = getEnterFrom(intent);
      this.pageType = intent.getIntExtra("page_type", -1);
    }
    // Without a positive media id, the base init still runs, and then the page finishes.
    if (this.mediaId <= 0L)
    {
      super.init();
      if (!isFinishing())
        finish();
      return;
    }
    if (intent != null)
    {
      // Builds the profile URL from ApiUrls.PgcUrl and the media id, passes it through filterUrl
      // and forces https. For example, pageType 2 adds page_type=2. client_dialog_show=true is
      // added in every case.
      Uri.Builder builder = Uri.parse(TtNetStatus.getInstance(this).filterUrl(String.format(ApiUrls.PgcUrl, Long.valueOf(this.mediaId)))).buildUpon();
      builder.scheme("https");
      if (this.pageType >= 0) {
        builder.appendQueryParameter("page_type", String.valueOf(this.pageType));
      }
      builder.appendQueryParameter("client_dialog_show", "true");
      // AppLog appends its common parameters. The fragment is tt_daymode=0 when
      // AppData.isGuardPassed() is true and 1 otherwise. This data is set on the intent before
      // super.init() runs.
      intent.setData(Uri.parse(AppLog.addCommonParams(builder.toString(), false)).buildUpon().encodedFragment("tt_daymode=" + (AppData.isGuardPassed() ? "0" : "1")).build());
    }
    super.init();
    // Compared after super.init(), so isMyProfile and the event name are settled before any enter
    // event below.
    this.isMyProfile = this.accountManager.pgcMediaId == this.mediaId;
    if (this.isMyProfile) {
      this.profileEventName = "my_pgc_profile";
    }
    // An enter_from value, taken from the extra or from gd_ext_json, is sent in a single enter
    // event. Without one, the label is derived from list_type.
    if (this.enterFrom != null)
    {
      reportEnterEvent(this.profileEventName, this.enterFrom);
    }
    else
    {
      String eventName = this.profileEventName;
      long l = this.mediaId;
      JSONObject extJson = this.gdExtJson;
      String listLabel = "";
      if (AppHelpers.isEmpty(""))
      {
        // Maps list_type to a click label. For example, type 1 with from_category "__all__" gives
        // click_headline, type 1 with "news" gives click_news, and type 3 gives click_search.
        // Unlisted types and empty categories fall back to the label "enter".
        if (this.listType == 1)
        {
          if ("__all__".equals(this.fromCategory))
            listLabel = "click_headline";
          else if (!AppHelpers.isEmpty(this.fromCategory))
            listLabel = "click_" + this.fromCategory;
        }
        else if (this.listType == 3)
          listLabel = "click_search";
        else if (this.listType == 4)
          listLabel = "click_pgc_list";
        else if (this.listType == 2)
          listLabel = "click_favorite";
        else if (this.listType == 8)
          listLabel = "click_read_history";
        else if (this.listType == 9)
          listLabel = "click_push_history";
        else if (this.listType == 10)
          listLabel = "click_refresh_history";
      }
      String label = AppHelpers.isEmpty(listLabel) ? "enter" : listLabel;
      if (!AppHelpers.isEmpty(eventName))
        EventLogger.onEventWithJson(this, eventName, label, l, 0L, extJson);
    }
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
      Intent intent = null;
      // A launch intent is looked up only when this activity is its task's root. Otherwise only
      // the normal back handling below runs.
      if (isTaskRoot()) {
        intent = AppUtils.getLaunchIntent(this, getPackageName());
      }
      if (intent != null)
      {
        finish();
        if (this.appData != null)
        {
          System.currentTimeMillis();
          // Caches are reset before the app is relaunched through its launch intent with
          // quick_launch set.
          AppData.resetCaches();
        }
        intent.putExtra("quick_launch", true);
        startActivity(intent);
      }
    }
    // Also runs after finish() and the relaunch above.
    super.onBackBtnClick();
  }

  @Override
  public final boolean onShareAction(ShareItem item, View view, ShareDialog2 dialog)
  {
    boolean handled = false;
    if (item != null)
    {
      switch (item.type)
      {
      case 1:
        shareByType(1);
        handled = true;
        break;
      case 2:
        shareByType(0);
        handled = true;
        break;
      case 3:
        shareTo("share_qq", ShareAction.qq);
        handled = true;
        break;
      case 4:
        shareTo("share_qzone", ShareAction.qzone);
        handled = true;
        break;
      case 10:
        shareTo("share_system", ShareAction.link);
        handled = true;
        break;
      case 20:
        // Without a loaded entry item or with an empty name, type 20 does nothing but still counts
        // as handled.
        if ((this.entryItem != null) && (!AppHelpers.isEmpty(this.entryItem.mName)))
        {
          String title = this.entryItem.mName;
          boolean shortcutExists;
          if (!AppHelpers.isEmpty(title))
          {
            // Looks up an existing shortcut by title in the launcher's favorites provider,
            // choosing the authority by SDK level. A null or empty cursor counts as no shortcut.
            String launcherUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                ? "content://com.android.launcher.settings/favorites?notify=true"
                : "content://com.android.launcher3.settings/favorites?notify=true";
            Cursor cursor = getContentResolver().query(Uri.parse(launcherUri), null, "title=?", new String[] { title }, null);
            if ((cursor != null) && (cursor.moveToFirst()))
            {
              cursor.close();
              shortcutExists = true;
            }
            else
            {
              if (cursor != null)
                cursor.close();
              shortcutExists = false;
            }
          }
          else
          {
            shortcutExists = false;
          }
          // Only install a shortcut when none with this title exists yet
          if (!shortcutExists)
          {
            Intent launchIntent = new Intent();
            launchIntent.setClass(this, PgcActivity.class);
            launchIntent.setAction("android.intent.action.MAIN");
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            // The shortcut starts its own task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The shortcut reopens this activity with enter_from "desktop", which onBackBtnClick
            // uses to return into the app.
            launchIntent.putExtra("mediaid", this.entryItem.mId);
            launchIntent.putExtra("use_swipe", true);
            launchIntent.putExtra("enter_from", "desktop");
            launchIntent.putExtra("page_type", -1);
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // duplicate=false asks the launcher not to add a second shortcut with the same name.
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", this.entryItem.mName);
            Bitmap icon = null;
            if ((this.entryItem != null) && (!AppHelpers.isEmpty(this.entryItem.mIconUrl)))
            {
              ImageInfo imageInfo = new ImageInfo(this.entryItem.mIconUrl, null);
              ImageManager imageManager = new ImageManager(this);
              // The icon is requested at 48dp converted to pixels. With an empty icon URL, a null
              // icon is put into the intent.
              int i = (int)DimensUtils.dip2Px(this, 48.0F);
              icon = imageManager.getBitmap(imageInfo.mKey, i, i);
            }
            shortcutIntent.putExtra("android.intent.extra.shortcut.ICON", icon);
            shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
            sendBroadcast(shortcutIntent);
          }
          // The event and the success toast follow whether or not a new shortcut was installed.
          EventLogger.onEvent(this, "pgc_profile", "add_entrance", this.entryItem.mId, 0L);
          DimensUtils.showImageToast(this, R.drawable.doneicon_popup_textpage, R.string.add_to_desktop_success);
        }
        handled = true;
        break;
      default:
        handled = false;
        break;
      }
    }
    return handled;
  }

  protected void reportEnterEvent(String eventName, String from)
  {
    // Sends an enter event whose extra holds enter_from, plus item_id when itemId is non-zero. Any
    // exception while building or sending it is dropped.
    try
    {
      JSONObject extra = new JSONObject();
      extra.put("enter_from", from);
      if (this.itemId != 0L)
        extra.put("item_id", this.itemId);
      sendProfileEvent(eventName, "enter", extra);
    }
    catch (Exception e)
    {
    }
  }

  public final void showShareDialog(long id)
  {
    // Opens only while the activity is active, with a loaded entry item, and for an id equal to
    // this page's positive media id. Alipay is disabled, and Weixin options are added only when
    // shareHelper.ensureRegistered() returns true.
    if ((!isActive()) || (this.entryItem == null) || (id <= 0L) || (this.mediaId != id))
      return;
    EnumSet flags = EnumSet.of(BaseActionDialog.CtrlFlag.disableAlipay);
    if (this.shareHelper.ensureRegistered())
      flags.add(BaseActionDialog.CtrlFlag.hasWeixin);
    BaseActionDialog dialog = new BaseActionDialog(this, this, 205, this.profileEventName, BaseActionDialog.DisplayMode.PGC_SHARE, flags);
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.show();
    dialog.commentId = this.entryItem.mId;
    EventLogger.onEvent(this, this.profileEventName, "share_button", this.entryItem.mId, 0L);
  }

  private void sendProfileEvent(String eventName, String label, JSONObject extra)
  {
    EventLogger.onEventWithJson(this, eventName, label, this.mediaId, 0L, extra);
  }

  private void shareByType(int shareType)
  {
    // Resets the Weixin helper for the given share type and hands it the entry item. It then logs
    // the event name the helper gives for that type.
    WeixinShareHelper helper = WeixinShareHelper.getInstance(this, AppData.getInstance3(), shareType);
    helper.reset();
    helper.handle(this.entryItem, new Object[0]);
    reportShareEvent(WeixinShareHelper.getShareEventName(shareType));
  }

  private void shareTo(String label, ShareAction action)
  {
    // The share event is logged only when the handler reports that it handled the item.
    if (this.entryItem != null)
    {
      ShareHandlerFactory.getInstance();
      if (ShareHandlerFactory.createHandler(this, action, AppData.getInstance3()).handle(this.entryItem))
        reportShareEvent(label);
    }
  }

  protected String getEnterFrom(Intent intent)
  {
    // Returns null for a null intent. If gd_ext_json lacks enter_from or fails to parse, the
    // extra's own value is returned, which may be null or empty.
    if (intent == null)
      return null;
    String str = intent.getStringExtra("enter_from");
    // Fall back to the value carried in gd_ext_json
    if (AppHelpers.isEmpty(str))
    {
      String jsonString = intent.getStringExtra("gd_ext_json");
      if (!AppHelpers.isEmpty(jsonString))
      {
        try
        {
          str = new JSONObject(jsonString).getString("enter_from");
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return str;
  }

  private void reportShareEvent(String label)
  {
    // Share events use pgc_profile as the event name even on the user's own page, with the entry
    // item's id or 0.
    if (AppHelpers.isEmpty(label))
      return;
    long l = 0L;
    if (this.entryItem != null)
      l = this.entryItem.mId;
    EventLogger.onEvent(this, "pgc_profile", label, l, 0L);
  }

  /**
   * Fetches the EntryItem for the first id in the background. Back on the main thread, it stores
   * the item in the activity, sets the title and passes the icon to AdUrlHandler.fetchImage.
   */
  final class LoadProfileTask extends AsyncTask<Long, Void, EntryItem>
  {
    private PgcActivity activity = PgcActivity.this;

    private LoadProfileTask()
    {
    }

    @Override
    protected final EntryItem doInBackground(Long... ids)
    {
      return loadEntryItem(ids);
    }

    private EntryItem loadEntryItem(Long[] ids)
    {
      EntryItem item = null;
      // No ids and a failed fetch both give null, which onPostExecute ignores.
      if (ids.length != 0)
      {
        try
        {
          item = AppHelpers.fetchEntryItem(ids[0].longValue());
        }
        catch (Throwable e)
        {
          new StringBuilder("get pgc profile exception: ").append(e);
        }
      }
      return item;
    }

    @Override
    protected final void onPostExecute(EntryItem item)
    {
      // A null result leaves any earlier entryItem in place.
      if (item != null)
      {
        this.activity.entryItem = item;
        if (this.activity.mTitleView != null)
          this.activity.mTitleView.setText(this.activity.entryItem.mName);
        if (!AppHelpers.isEmpty(item.mIconUrl))
          AdUrlHandler.fetchImage(this.activity, new ImageInfo(item.mIconUrl, null), new ImageManager(this.activity));
      }
    }
  }
}
