/*
 * Lets the user pick one report reason and submit it, or opens an in-app browser report page when
 * the wap report setting is 1. startReport chooses between the two paths and packs the target ids
 * into the intent. init reads those extras, picks a title and option list by reportType, falls
 * back to resource arrays when no options are configured, and inflates one selectable row per
 * option. Selecting a row sets selectedType and controls the commit button, and option 0 also
 * needs typed text. The submit listener starts a background task, and its messages 1034 or 1035
 * reach handleMsg, which shows a toast and closes the screen after a delay.
 */
package com.ss.android.article.base.feature.user.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.share.ShareReportTask;
import com.ss.android.article.common.forum.ForumModel;
import com.ss.android.article.common.model.ActionResponse;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemKey;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.activity.BaseTitleActivity;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.activity.report.ReportOption;
import com.ss.android.newmedia.widget.PopupToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the handler callback, so messages that report tasks post to handler arrive in
 * handleMsg.
 */
public class ReportActivity extends BaseTitleActivity implements WeakHandler.MessageCallback {
  private PopupToast toaster;
  private View contactView;
  
  /**
   * Selects the flow: 0 and 2 report an item by groupId, 1 reports a user by userId, 3 asks for a
   * deletion reason, and 4 reports a video. It decides the title, the option source, the id check
   * and which task runs.
   */
  int reportType;
  long groupId;
  long itemId;
  int aggrType;
  long userId;
  String source;
  long adId = 0L;
  long reportUserGroupId;
  long reportUserCommentId;
  long reportUserUpdateId;

  InputMethodManager inputMethodManager;
  ScrollView scrollView;
  EditText contentEdit;
  /**
   * Tag value of the chosen option row, or -1 when no row is selected. Value 0 is the option that
   * needs free text in contentEdit.
   */
  int selectedType = -1;
  /**
   * Holds every inflated option row, so a click can clear the selection on all the others.
   */
  ListenerList<View> optionViews = new ListenerList<>();
  String reportVideoId;

  /**
   * True from submit until a result arrives. submitted is set with the result, and after that both
   * option clicks and submit clicks are ignored.
   */
  boolean committing = false;
  boolean submitted;
  /**
   * Held weakly. onReportResult dismisses the dialog only if it still exists and is showing.
   */
  WeakReference<ProgressDialog> progressDialogRef;
  private AppData appSettings;

  WeakHandler handler = new WeakHandler(this);

  @Override
  public int getLayout() {
    return R.layout.report_activity;
  }

  /**
   * Opens the user report page in the browser activity with the same extras as the browser path of
   * startReport. withDayMode adjusts the url using the current isGuardPassed value.
   */
  public static void openReportBrowser(Context context, String url) {
    String title = context.getString(R.string.title_report_user);
    Intent i = new Intent(context, BrowserActivity.class);
    i.putExtra("title", title);
    i.putExtra("swipe_mode", 2);
    i.putExtra("hide_more", true);
    i.putExtra("screen_name", "report");
    i.setData(Uri.parse(AppHelpers.withDayMode(url, AppData.getInstance().isGuardPassed())));
    context.startActivity(i);
  }

  /**
   * Does nothing for a null item. An enableWapReport value of 1 opens the browser on the feedback
   * list url; any other value starts this activity with the item's ids. Only reportType 4 with an
   * Article item also carries the video id.
   */
  public static void startReport(Context context, FeedItem item, long adId, int reportType) {
    if (item == null) {
      return;
    }
    AppData appSettings = AppData.getInstance();
    boolean useWap = appSettings.enableWapReport == 1;
    if (useWap) {
      String title = reportType == 4 ? context.getString(R.string.title_report_video) :
        context.getString(R.string.title_report);
      Intent i = new Intent(context, BrowserActivity.class);
      i.putExtra("title", title);
      i.putExtra("swipe_mode", 2);
      i.putExtra("hide_more", true);
      i.putExtra("screen_name", "report");
      JSONObject screenContext = new JSONObject();
      try {
        screenContext.put("group_id", String.valueOf(item.groupId));
        screenContext.put("item_id", String.valueOf(item.itemId));
        
      } catch (JSONException e) {
        e.printStackTrace();
      }
      i.putExtra("screen_context", screenContext.toString());
      // For example, groupId 5 and adId 0 both become query params on FeedbackListUrl. The item id
      // travels only inside screen_context.
      UrlBuilder builder = new UrlBuilder(ApiUrls.FeedbackListUrl);
      builder.addParam("groupid", item.groupId);
      builder.addParam("adid", adId);
      String reportUrl = builder.build();
      i.setData(Uri.parse(AppHelpers.withDayMode(reportUrl, AppData.getInstance().isGuardPassed())));
      context.startActivity(i);
    } else {
      Intent i = new Intent(context, ReportActivity.class);
      i.putExtra("group_id", item.groupId);
      i.putExtra("item_id", item.itemId);
      i.putExtra("aggr_type", item.aggrType);
      i.putExtra("ad_id", adId);
      if (reportType == 4 &&
          item instanceof Article) {
        Article article = (Article) item;
        i.putExtra("report_video_id", article.videoId);
      }
      i.putExtra("report_type", reportType);
      context.startActivity(i);
    }
  }

  /**
   * Sets up the commit button disabled, then reads the extras. A null intent or a missing required
   * id finishes the activity before any option rows are built.
   */
  @Override
  public void init() {
    super.init();
    appSettings = AppData.getInstance();
    inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
    contentEdit = (EditText) findViewById(R.id.content);
    scrollView = (ScrollView) findViewById(R.id.scroll_view);
    contactView = findViewById(R.id.tv_report_contact);

    mTitleView.setText(R.string.title_report);
    mRightBtn.setVisibility(View.VISIBLE);
    mRightBtn.setText(R.string.label_commit);
    mRightBtn.setOnClickListener(submitClickListener);
    mRightBtn.setEnabled(false);

    Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }
    reportType = intent.getIntExtra("report_type", 0);
    userId = intent.getLongExtra("user_id", 0);
    groupId = intent.getLongExtra("group_id", 0);
    itemId = intent.getLongExtra("item_id", 0);
    aggrType = intent.getIntExtra("aggr_type", 0);
    adId = intent.getLongExtra("ad_id", 0);
    reportVideoId = intent.getStringExtra("report_video_id");
    reportUserGroupId = intent.getLongExtra("report_user_group_id", 0);
    reportUserCommentId = intent.getLongExtra("report_user_comment_id", 0);
    reportUserUpdateId = intent.getLongExtra("report_user_update_id", 0);

    // Only type 0 takes the pending reportSource from settings. The field is cleared below for
    // every type, so each source is used by at most one report screen.
    if (reportType == 0) {
      source = appSettings.reportSource;
    }
    if (reportType == 1) {
      mTitleView.setText(R.string.title_report_user);
    } else if (reportType == 2) {
      mTitleView.setText(R.string.title_report);
    } else if (reportType == 3) {
      mTitleView.setText(R.string.delete_reason);
      contactView.setVisibility(View.GONE);
      // For deletion reasons, LengthFilter caps input at 200 chars. The override only adds a toast
      // once the inserted text plus the existing text reaches 200. For example, 195 existing chars
      // plus 5 typed shows the toast, and all 5 are still accepted.
      contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200) {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
          if((source.length() + dest.length()) >= 200){
            Toast.makeText(ReportActivity.this, getString(R.string.delete_reason_input_max_tips, Integer.valueOf(200)), Toast.LENGTH_LONG).show();
          }
          return super.filter(source, start, end, dest, dstart, dend);
        }
      }});
      contentEdit.setHint(R.string.delete_reason_input_hint);
    } else if (reportType == 4) {
      mTitleView.setText(R.string.title_report_video);
    }
    appSettings.reportSource = null;

    // Types 0, 2 and 4 need a positive groupId and type 1 needs a positive userId. Type 3 and
    // unknown types pass with no id check.
    if ((reportType == 0 && groupId <= 0) ||
        (reportType == 1 && userId <= 0) ||
        (reportType == 2 && groupId <= 0) ||
        (reportType == 4 && groupId <= 0)) {
      finish();
      return;
    }

    // Typing changes the commit button only while option 0 is selected: it is enabled exactly when
    // the text is non-empty. Other options leave the button as the click handler set it.
    contentEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String inputContent = contentEdit.getText().toString();
        if (selectedType == 0) {
          if (!AppHelpers.isEmpty(inputContent)) {
            mRightBtn.setEnabled(true);
          } else {
            mRightBtn.setEnabled(false);
          }
        }
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    contentEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        scrollToBottom();
      }
    });

    boolean isNight = AppData.isGuardPassed();
    // lastNightMode starts false, so the themed colors are applied here only when night mode is
    // on. In day mode the layout's own styling stays.
    if (isNight != lastNightMode) {
      lastNightMode = isNight;
      contentEdit.setBackgroundResource(AppHelpers.themedRes(R.drawable.report_edit_bg));
      contentEdit.setTextColor(getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi1)));
      contentEdit.setHintTextColor(getResources().getColor(AppHelpers.themedRes(R.color.report_edit_hint_color)));
      ((TextView) findViewById(R.id.tv_report_contact)).setTextColor(
          AppHelpers.getColor(this, R.color.ssxinzi3));
    }

    LinearLayout container = (LinearLayout) findViewById(R.id.report_options);
    AppData.isGuardPassed();
    int reportItemLayoutId = AppHelpers.themedRes(R.layout.report_item);

    List<ReportOption> options = null;

    // Gets the configured options for each type. An unknown type leaves options null, which
    // becomes an empty list and then the default report arrays.
    switch (reportType) {
      case 0:
        options = getTotalReportList(appSettings);
        break;
      case 1:
        options = getReportUserList(appSettings);
        break;
      case 2:
        options = getActivityFeedbackList(appSettings);
        break;
      case 3:
        options = getReportPostList(appSettings);
        break;
      case 4:
        options = getReportVideoList(appSettings);
        break;
    }

    if (options == null) {
      options = new ArrayList<>();
    }

    // offline options
    if (options.isEmpty()) {
      int nameResId;
      switch (reportType) {

      case 0:
        nameResId = R.array.report_names;
        break;
      case 1:
        nameResId = R.array.report_user_names;
        break;
      case 2:
        nameResId = R.array.report_essay_names;
        break;
      case 3:
        nameResId = R.array.report_post_names;
        break;
      case 4:
        nameResId = R.array.report_video_names;
        break;
      default:
        nameResId = R.array.report_names;
      }
      String[] reportNames = getResources().getStringArray(nameResId);
      switch (reportType) {
      case 0:
        nameResId = R.array.report_values;
        break;
      case 1:
        nameResId = R.array.report_user_values;
        break;
      case 2:
        nameResId = R.array.report_essay_values;
        break;
      case 3:
        nameResId = R.array.report_post_values;
        break;
      case 4:
        nameResId = R.array.report_video_values;
        break;
      default:
        nameResId = R.array.report_values;
      }
      int[] reportValues = getResources().getIntArray(nameResId);
      for (int idx = 0, n = reportNames.length; idx < n; idx ++) {
        ReportOption option = new ReportOption();
        option.name = reportNames[idx];
        // sortIndex becomes the row tag, and so the selectedType that is sent with the report.
        option.sortIndex = reportValues[idx];
        options.add(option);
      }
    }

    LayoutInflater inflater = LayoutInflater.from(this);
    // Each row gets a themed layout and checkbox and is tagged with its sortIndex.
    // optionClickListener reads the tag back as the selected type.
    for (ReportOption option : options) {
      View view = inflater.inflate(reportItemLayoutId, null, false);
      TextView optionText = (TextView) view.findViewById(R.id.option_text);
      optionText.setTextColor(AppHelpers.getColorStateList(this, R.color.report_item_text_color));
      view.findViewById(R.id.check_btn).setBackgroundResource(AppHelpers.themedRes(R.drawable.report_checkbox_bg));
      optionViews.add(view);
      optionText.setText(option.name);
      view.setTag(Integer.valueOf(option.sortIndex));
      view.setOnClickListener(optionClickListener);
      container.addView(view);
    }
  }

  // 举报内容
  private List<ReportOption> getTotalReportList(AppData appSettings) {
    // Parses reportOptions once into a list cached on the shared AppData, and later screens reuse
    // that list. An empty parse result stays cached as an empty list, which sends init to the
    // resource arrays.
    if (appSettings.reportOptionList != null) {
      return appSettings.reportOptionList;
    }
    appSettings.reportOptionList = new ArrayList<>();
    AbstractAppData.parseReportOptions(appSettings.reportOptions, appSettings.reportOptionList);
    return appSettings.reportOptionList;
  }

  // 用户举报
  private List<ReportOption> getReportUserList(AppData appSettings) {
    // Same caching as the content list, built from the user report options.
    if (appSettings.reportUserOptionList != null) {
      return appSettings.reportUserOptionList;
    }
    appSettings.reportUserOptionList = new ArrayList<>();
    AbstractAppData.parseReportOptions(appSettings.reportUserOptions, appSettings.reportUserOptionList);
    return appSettings.reportUserOptionList;
  }

  // 视频举报
  private List<ReportOption> getReportVideoList(AppData appSettings) {
    // Same caching, built from the video report options.
    if (appSettings.reportVideoOptionList != null) {
      return appSettings.reportVideoOptionList;
    }
    appSettings.reportVideoOptionList = new ArrayList<>();
    AbstractAppData.parseReportOptions(appSettings.reportVideoOptions, appSettings.reportVideoOptionList);
    return appSettings.reportVideoOptionList;
  }


  // 内容举报
  private List<ReportOption> getActivityFeedbackList(AppData appSettings) {
    // Same caching, built through parseFeedbackOptions from activityFeedbackData.
    if (appSettings.activityFeedbackOptions != null) {
      return appSettings.activityFeedbackOptions;
    }
    appSettings.activityFeedbackOptions = new ArrayList<>();
    AppData.parseFeedbackOptions(appSettings.activityFeedbackData, appSettings.activityFeedbackOptions);
    return appSettings.activityFeedbackOptions;
  }

  // 帖子删除
  private List<ReportOption> getReportPostList(AppData appSettings) {
    // Nothing is cached here: forum settings are parsed on each call. Empty settings return null,
    // which init turns into the resource list.
    String forumSettings = appSettings.forumSettings;
    List<ReportOption> reportPosts = null;
    if (!AppHelpers.isEmpty(forumSettings)) {
      ForumModel fm = ForumModel.getInstance();
      reportPosts = fm.parseReportOptions(forumSettings);
    }
    return reportPosts;
  }

  @Override
  public void onDestroy() {
    // Cancels a toast that is still showing, so it ends with the activity.
    if (toaster != null) {
      toaster.cancel();
      toaster = null;
    }
    super.onDestroy();
  }

  @Override
  public int getDayBackgroundRes() {
    return R.color.ssxinmian4;
  }

  @Override
  public int getNightBackgroundRes() {
    return R.color.ssxinmian4_night;
  }

  /**
   * Clicking the selected row clears every selection, hides the text field and keyboard, and
   * disables commit. Clicking another row selects only that row. Tag 0 shows the field and enables
   * commit only when it has text; any other non-negative tag hides the field and enables commit at
   * once.
   */
  private final android.view.View.OnClickListener optionClickListener = new android.view.View.OnClickListener() {
    @Override
    public final void onClick(View v) {
      if (submitted) {
        return;
      }
      if (v == null) {
        return;
      }
      if (v.isSelected()) {
        for (View view : optionViews) {
          view.setSelected(false);
        }
        selectedType = -1;
        contentEdit.setVisibility(View.INVISIBLE);
        mRightBtn.setEnabled(false);
        contentEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        return;
      }
      for (View view : optionViews) {
        view.setSelected(false);
      }
      // All rows were just cleared, so this always selects v.
      v.setSelected(!v.isSelected());
      Object item = v.getTag();
      int option = -1;
      if (item instanceof Integer) {
        option = ((Integer)item).intValue();
      }
      // A missing or negative tag leaves the row selected, with selectedType and the button
      // unchanged.
      if (option < 0) {
        return;
      }
      selectedType = option;
      if (selectedType == 0) {
        contentEdit.setVisibility(View.VISIBLE);
        String inputContent = contentEdit.getText().toString();
        if (AppHelpers.isEmpty(inputContent)) {
          mRightBtn.setEnabled(false);
        } else {
          mRightBtn.setEnabled(true);
        }
        contentEdit.requestFocus();
        inputMethodManager.showSoftInput(contentEdit, 0);
        scrollToBottom();
      } else {
        contentEdit.setVisibility(View.INVISIBLE);
        mRightBtn.setEnabled(true);
        contentEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
      }
    }
  };
  /**
   * Defers the full scroll by 100 ms on the scroll view's queue instead of scrolling at once.
   */
  final void scrollToBottom() {
    scrollView.postDelayed(new Runnable() {
      public void run() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);        
      }
    }, 100);
  }

  private boolean lastNightMode;

  /**
   * Checks in order: already in flight or done, no network, no option chosen, then option 0 with
   * empty text. After that it shows a non-cancelable progress dialog and starts the task for the
   * type. Types 0 and 2 share one call, 4 adds the video id, and 1 sends the user report with its
   * extra ids.
   */
  private final android.view.View.OnClickListener submitClickListener = new android.view.View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (committing || submitted) {
        return;
      }
      if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
        showToast(0, R.string.network_unavailable);
        return;
      }
      if (selectedType < 0) {
        DimensUtils.displayToast(ReportActivity.this, R.drawable.close_popup_textpage,
            R.string.toast_report_no_type);
        return;
      }
      String content = null;
      if (selectedType == 0) {
        content = contentEdit.getText().toString();
        if (AppHelpers.isEmpty(content)) {
          DimensUtils.displayToast(ReportActivity.this,
              R.drawable.close_popup_textpage, R.string.toast_report_no_content);
          return;
        }
      }
      // Set before the task starts, so a second tap returns early.
      committing = true;
      ProgressDialog pd = DialogFactory.createProgressDialog(ReportActivity.this);
      pd.setMessage(getString(R.string.info_is_committing_report));
      pd.setCancelable(false);
      pd.setCanceledOnTouchOutside(false);
      pd.show();
      progressDialogRef = new WeakReference<>(pd);
      switch (reportType) {
      case 0:
      case 2:
        new ShareReportTask(ReportActivity.this, handler, selectedType,
            content, new ItemKey(groupId, itemId, aggrType), source, adId, null).start();
        break;
      case 4:
        new ShareReportTask(ReportActivity.this, handler, selectedType, content,
            new ItemKey(groupId, itemId, aggrType), source, adId, reportVideoId).start();
        break;
      case 1:
        // The group, comment and update ids are set on the public fields before start, because the
        // task reads them in run.
        ReportTask reportTask = new ReportTask(ReportActivity.this, handler, selectedType, content, userId);
        reportTask.groupId = reportUserGroupId;
        reportTask.commentId = reportUserCommentId;
        reportTask.updateId = reportUserUpdateId;
        reportTask.start();
        break;
      }
    }
  };

  /**
   * Ignored once the views are no longer valid. Otherwise it marks the submission done so rows and
   * commit stop reacting, shows a success or failure toast, sets the result code for the caller
   * and dismisses the dialog. The activity then finishes 1500 ms later, which leaves the toast on
   * screen for that time.
   */
  final void onReportResult(boolean success) {
    if (!isViewValid()) {
      return;
    }
    committing = false;
    submitted = true;
    boolean isNight = AppData.isGuardPassed();
    if (success) {
        showToast(AppHelpers.themedRes(R.drawable.ic_toast_post_ok),
            (reportType == 3 ? R.string.delete_success : R.string.toast_report_ok));
      setResult(RESULT_OK);
    } else {
        showToast(AppHelpers.themedRes(R.drawable.ic_toast_post_fail),
            (reportType == 3 ? R.string.delete_success : R.string.toast_report_fail));
      setResult(RESULT_CANCELED);
    }
    if (progressDialogRef != null) {
      ProgressDialog pd = progressDialogRef.get();
      if (pd != null && pd.isShowing()) {
        pd.dismiss();
      }
    }
    // delay close activity
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        ReportActivity.this.finish();
      }
    }, 1500);
  }

  // Response callback for the report request
  {
    new com.bytedance.retrofit2.Callback<ActionResponse>() {
      @Override
      public void onResponse(SsResponse<ActionResponse> response) {
        onReportResult(true);
      }

      @Override
      public void onFailure(Throwable throwable) {
        onReportResult(false);
      }
    };
  }

  @Override
  public void handleMsg(Message msg) {
    switch (msg.what) {
    case 1034:
      onReportResult(true);
      break;

    case 1035:
      onReportResult(false);
      break;
    }
  }

  /**
   * Creates the popup on first use and reuses it afterwards. The network check passes 0 as the
   * icon.
   */
  final void showToast(int resId, int textId) {
    if (toaster == null) {
      toaster = new PopupToast(this);
    }
    toaster.show(resId, textId);
  }
}
