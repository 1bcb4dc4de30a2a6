/*
 * Builds the settings screen. init looks up each row, wires its click or switch listener and shows
 * the current value read from the shared AppData. Choice rows open single-choice dialogs whose
 * listener classes call back into the font size, comment, image loading and refresh setters here.
 * Each of these setters stores the new value in AppData, marks its key pending and sets
 * settingsChanged, and onPause then sends and commits the settings once. The activity registers
 * itself as an account, cache-size and refresh listener in init and removes those registrations in
 * onDestroy, so the logout row, cache size and update badge follow outside changes.
 */
package com.ss.android.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.abtest.AbTestManager;
import com.ss.android.account.AccountDelegateProxy;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.helper.ClickThrottleListener;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.settings.MoreMenuHelper;
import com.ss.android.article.base.feature.settings.UpdateCheckThread;
import com.ss.android.article.base.feature.splash.SplashAdActivity;
import com.ss.android.article.base.feature.user.account.view.AccountEditActivity;
import com.ss.android.article.common.module.LockScreenManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.event.MobClickCombiner;
import com.ss.android.common.ui.view.SwitchButton;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.ApiUrls;
import com.ss.android.newmedia.AppDataBase;
import com.ss.android.newmedia.activity.BaseTitleActivity;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.jsbridge.PagePreloader;
import com.ss.android.newmedia.message.MessageConfig;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.image.ImageManager;
import com.ss.android.update.UpdateChecker;
import com.ss.android.update.UpdateHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BaseSettingActivity extends BaseTitleActivity implements AccountListener,
        MoreMenuHelper.Callback, AbstractAppData.CacheSizeListener, AppDataBase.RefreshListener {

    /**
     * Asks for confirmation before signing out; only the confirm button acts, through
     * LogoutListener, while cancel just closes the dialog.
     */
    private final ClickThrottleListener logoutClickListener = new ClickThrottleListener() {
        @Override
        public final void onSafeClick(View v) {
            if (v.getId() == R.id.layout_logout) {
                BaseSettingActivity activity = BaseSettingActivity.this;
                AlertDialogBuilder builder = AccountDelegateProxy.getInstance().createDialogBuilder(activity);
                builder.setMessage(R.string.ss_logout_long_tip);
                builder.setTitle(R.string.ss_logout_confirm);
                builder.setPositiveButton(R.string.ss_logout_confirm1, new LogoutListener(activity));
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        }
    };

    // Five quick taps on the copyright line reveal the debug info
    private View.OnClickListener copyrightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Counts taps only until the debug info has been shown; after the fifth tap, or in a
            // debuggable build where init unlocks it at once, further taps do nothing.
            if (!BaseSettingActivity.this.developModeUnlocked) {
                long time = System.currentTimeMillis();
                // A tap within 1000 ms of the previous one, or the very first tap while
                // lastClickTime is still 0, extends the run; a longer gap restarts it at 1.
                // Example: taps at 0.0, 0.5, 1.0, 1.4 and 1.9 s unlock, but a 1.2 s pause after
                // the third tap restarts the count.
                if (time - BaseSettingActivity.this.lastClickTime < 1000 || BaseSettingActivity.this.lastClickTime == 0) {
                    BaseSettingActivity.this.clickCount++;
                } else {
                    BaseSettingActivity.this.clickCount = 1;
                }
                if (BaseSettingActivity.this.clickCount >= 5) {
                    final String info = BaseSettingActivity.this.buildDebugInfo();
                    BaseSettingActivity.this.releaseInfoText.setText((CharSequence) info);
                    BaseSettingActivity.this.developModeUnlocked = true;
                }
                BaseSettingActivity.this.lastClickTime = time;
            }
        }
    };

    private View.OnClickListener releaseInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (BaseSettingActivity.this.developModeUnlocked) {
                final long time = System.currentTimeMillis();
                if (time - BaseSettingActivity.this.lastClickTime < 1000 || BaseSettingActivity.this.lastClickTime == 0) {
                    BaseSettingActivity.this.clickCount++;
                } else {
                    BaseSettingActivity.this.clickCount = 1;
                }
                BaseSettingActivity.this.lastClickTime = time;
            }
        }
    };

    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Logs the event, then hands the feedback flow to the MoreMenuHelper created in init.
            MobClickCombiner.onEvent((Context) BaseSettingActivity.this, "more_tab", "feedback");
            BaseSettingActivity.this.updateChecker.openFeedback();
        }
    };

    /**
     * Runs when the clear-cache dialog is confirmed: the helper clears the app cache, then the ad
     * URL handler and page preloader caches are cleared as well.
     */
    DialogInterface.OnClickListener clearCacheConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            MobClickCombiner.onEvent(BaseSettingActivity.this, "more_tab", "clear_cache");
            BaseSettingActivity.this.updateChecker.clearCache();
            AdUrlHandler.clearCache(BaseSettingActivity.this);
            PagePreloader.getInstance();
            PagePreloader.clearCache();
        }
    };

    /**
     * Layout: More -> Develop mode
     */
    private View developLayout;

    /**
     * Layout: More -> Font size
     */
    private View fontSizeLayout;
    private TextView fontSizeText;
    /**
     * Position in the font size dialog list, not the stored AppData value; FONT_SIZE_MAP converts
     * between the two. Stays 1 until init reads the stored size.
     */
    int fontSizeIndex = 1;
    /**
     * Swaps 0 and 1 and keeps 2 and 3, so the same table maps a stored value to a list position
     * and back: stored 0 shows position 1, and choosing position 1 stores FONT_SIZE_MAP[1] = 0.
     */
    private final static int[] FONT_SIZE_MAP = { 1, 0, 2, 3 };
    /**
     * Labels from R.array.fontsize_choices, indexed by fontSizeIndex to show the current choice.
     */
    private String[] fontSizeNames;

    /**
     * Layout: More -> Load Image
     */
    private View loadImageLayout;
    private TextView loadImageText;
    private TextView loadImageModeText;
    private int loadImageIndex = 1;
    /**
     * Same two-way table for the image loading row: stored flow mode 0 and list position 1
     * correspond, and 2 stays 2.
     */
    private final static int[] FLOW_MODE_MAP = { 1, 0, 2 };
    private String[] loadImageNames;

    /**
     * Layout: More -> Refresh List
     */
    private View refreshListLayout;
    private TextView refreshListText;
    int refreshListIndex = 1;
    /**
     * Two-way table between stored refresh mode and list position; position 0 stores mode 1,
     * position 1 stores 0 and position 2 stores 2.
     */
    private final static int[] REFRESH_MODE_MAP = { 1, 0, 2 };
    private String[] refreshListNames;

    /**
     * Layout: More -> Comment Mode
     */
    private View listCommentLayout;
    private TextView listCommentText;
    int listCommentIndex = 1;
    /**
     * Reverses the order: list position 0 stores comment mode 2 and position 2 stores 0, while 1
     * stays 1; applying it twice gives back the start value.
     */
    private final static int[] COMMENT_MODE_MAP = { 2, 1, 0 };
    private String[] listCommentNames;

    /**
     * Layout: More -> Notify
     */
    private View notifyLayout;
    private SwitchButton notifySwitch;

    /**
     * Layout: More -> Lock Screen
     */
    private View lockScreenLayout;

    /**
     * Layout: More -> Clear
     */
    private View clearLayout;
    private TextView clearText;
    private TextView cacheSizeText;

    /**
     * Layout: More -> Update
     */
    private View updateLayout;
    private View versionNewView;
    private TextView currentVersionText;
    /**
     * Shown in the update row; stays "1.0" when the app context reports an empty version.
     */
    private String currentVersion = "1.0";

    /**
     * Layout: More Edit Profile
     */
    private View editProfileLayout;

    /**
     * Layout: Setting back refresh
     */
    private View backRefreshLayout;
    private SwitchButton backRefreshSwitch;

    /**
     * Layout: Setting refresh button
     */
    private ViewGroup refreshButtonSwitchLayout;
    private SwitchButton refreshButtonSwitch;

    private TextView userAgreementLink;
    private TextView feedbackText;
    TextView releaseInfoText;
    private TextView copyrightText;

    private View logoutLayout;

    /**
     * Raw JSON text from the gd_ext_json intent extra, parsed again on every resume and attached
     * to the enter event.
     */
    private String extJson;

    protected AppData app;
    AccountManager2 accountManager;

    /**
     * Set by every setting change on this screen and cleared in onPause, which then sends and
     * commits the settings once.
     */
    protected boolean settingsChanged = false;

    /**
     * Read from the from_notification extra; together with firstResume it lets onResume request
     * the splash only on the first resume of a notification launch.
     */
    private boolean fromNotification = false;
    private boolean firstResume = true;

    int clickCount = 0;
    long lastClickTime = 0;
    /**
     * True once debug info is on screen, either after the five-tap run or at once in a debuggable
     * build.
     */
    boolean developModeUnlocked = false;

    /**
     * Helper built in init with this activity as context and callbacks; it handles feedback, cache
     * clearing and update checks.
     */
    MoreMenuHelper updateChecker;

    public BaseSettingActivity()
    {
        super();
    }

    @Override
    public void onResume()
    {
    	super.onResume();
        JSONObject extObj;
        // A missing or malformed extra yields a null extra object rather than failing the resume;
        // the enter event is logged either way.
        if (!AppHelpers.isEmpty(extJson)) {
            try {
                extObj = new JSONObject(extJson);
            } catch (Exception e) {
                extObj = null;
            }
        } else {
            extObj = null;
        }
        MobClickCombiner.onEvent(this, "more_tab", "enter", 0L, 0L, extObj);
        this.updateUpdateBadge();
        // The cache size row gets -1, shown as " - ", until AppData reports its size as ready.
        if (!this.isDestroyed()) {
            long size;
            if (this.cacheSizeText != null) {
                if (this.app.cacheSizeReady) {
                    size = this.app.getCacheSize();
                } else {
                    size = -1;
                }
                this.updateCacheSize(size);
            }
        }
        // The splash is requested only when the first resume follows a notification launch;
        // clearing firstResume afterwards keeps later resumes from requesting it.
        SplashAdActivity.startSplashIfNeeded(this, this.firstResume && this.fromNotification);
        this.firstResume = false;
    }


    @Override
    public void init()
    {
        // AppData and AccountManager2 must be set before the listener registrations below;
        // onDestroy removes the same three registrations.
        super.init();
        this.app = AppData.getInstance();
        this.accountManager = AccountManager2.getInstance();
        this.accountManager.addAccountListener(this);
        app.cacheSizeListeners.add(this);
        app.listeners.add(this);
        boolean switchDomanSuccessBoolean = this.app.switchDomain;
        // MoreMenuHelper gets this activity as context and as two callbacks; the feedback, update
        // and clear-cache actions below go through it.
        updateChecker = new MoreMenuHelper(this, this, this);

        Intent intent = this.getIntent();
        if (intent != null) {
            fromNotification = intent.getBooleanExtra("from_notification", false);
            this.extJson = intent.getStringExtra("gd_ext_json");
        }
        // Reset so that the next onResume counts as the first one.
        firstResume = true;
        mTitleView.setText(R.string.title_setting);

        this.userAgreementLink = (TextView)findViewById(R.id.user_agreement_link);
        this.userAgreementLink.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        MobClickCombiner.onEvent((Context)BaseSettingActivity.this, "more_tab", "click_agreement");
                        final Intent intent = new Intent((Context)BaseSettingActivity.this, BrowserActivity.class);
                        intent.setData(Uri.parse("http://web.news.example/user_agreement/?hideAll=1"));
                        intent.putExtra("use_swipe", true);
                        intent.putExtra("title", BaseSettingActivity.this.getString(R.string.user_agreement_title));
                        BaseSettingActivity.this.startActivity(intent);
                    }
                });

        this.copyrightText = (TextView)findViewById(R.id.copyright);
        this.copyrightText.setOnClickListener(this.copyrightClickListener);

        // The feedback entry lives in the title bar's right text slot rather than in the settings
        // list.
        this.feedbackText = (TextView)this.mTitleBar.findViewById(R.id.right_text);
        this.feedbackText.setText(R.string.setting_feedback);
        this.feedbackText.setVisibility(View.VISIBLE);
        this.feedbackText.setOnClickListener(this.feedbackClickListener);

        this.releaseInfoText = (TextView)findViewById(R.id.release_info);
        this.currentVersion = this.app.getAppContext().getVersion();
        if (AppHelpers.isEmpty(this.currentVersion)) {
            this.currentVersion = "1.0";
        }

        String temp = this.app.getVersionInfo();
        if (AppHelpers.isDebuggable(this.getApplicationContext())) {
            temp = this.buildDebugInfo();
            developModeUnlocked = true;
        }
        this.releaseInfoText.setText((CharSequence)temp);
        this.releaseInfoText.setOnClickListener(this.releaseInfoClickListener);

        this.clearText = (TextView)findViewById(R.id.clear_text);
        // The label wording depends on an A/B flag; the click handler only asks for confirmation,
        // and clearCacheConfirmListener does the clearing.
        this.clearText
			.setText(AbTestManager.getInstance(this.app.getAppContext()).useCleanText ? R.string.setting_clean : R.string.setting_clear);
        this.clearLayout = this.findViewById(R.id.clear);
        this.clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final BaseSettingActivity activity = BaseSettingActivity.this;
                final AlertDialogBuilder builder = DialogFactory.createBuilder(activity);
                builder.setTitle(R.string.tip);
                builder.setMessage(R.string.hint_confirm_clear);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.confirm, activity.clearCacheConfirmListener);
                builder.setCancelable(true);
                builder.show();
            }
        });
        this.cacheSizeText = (TextView)this.findViewById(R.id.cache_size);
        this.findViewById(R.id.update_text);
        this.updateLayout = this.findViewById(R.id.update);
        this.updateLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
                    public final void onClick(final View v)
					{
						MobClickCombiner.onEvent((Context)BaseSettingActivity.this, "more_tab", "check_version");
						final MoreMenuHelper helper = BaseSettingActivity.this.updateChecker;
						// A fresh update checker is created from the app config on every tap and
						// kept on the helper for the check thread to use.
						helper.updateChecker = helper.appConfig.createUpdateChecker();
						final UpdateHelper checker = helper.updateChecker;
						// Three cases: a running download or a missing network only shows an info
						// dialog; otherwise a non-cancelable progress dialog is shown and the
						// check runs on UpdateCheckThread.
						if (checker.isDownloading()) {
							DialogFactory.createBuilder(helper.context).setTitle(com.ss.android.article.base.R.string.tip)
									.setMessage(com.ss.android.article.base.R.string.info_downloading)
									.setPositiveButton(com.ss.android.article.base.R.string.confirm, null).show();
						} else if (!NetworkUtils.isNetworkAvailable(helper.context)) {
							DialogFactory.createBuilder(helper.context).setTitle(com.ss.android.article.base.R.string.tip)
									.setMessage(com.ss.android.article.base.R.string.network_unavailable)
									.setPositiveButton(com.ss.android.article.base.R.string.confirm, null).show();
						} else {
							final AlertDialog dialog = DialogFactory.createBuilder(helper.context)
									.setTitle(com.ss.android.article.base.R.string.tip)
									.setMessage(com.ss.android.article.base.R.string.checking_update).setCancelable(false).show();
							// The helper keeps only a weak reference to the progress dialog, so
							// this reference alone does not keep the dialog from being collected.
							helper.dialogRef = new WeakReference<>(dialog);
							new UpdateCheckThread(helper, "CheckVersionUpdate", checker).start();
						}
					}
				});
        // Only debuggable builds reveal the develop mode row and its link to DevelopActivity.
        if (AppHelpers.isDebuggable(this.getApplicationContext())) {
            developLayout = findViewById(R.id.develop_mode);
            developLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(BaseSettingActivity.this, DevelopActivity.class);
                    startActivity(intent);
                }
            });
            DimensUtils.setViewVisibility(developLayout, View.VISIBLE);
        }
        // The update entry is hidden for listed channels and when no update source is configured
        AbstractAppData appDataBase = this.app;
        String model = appDataBase.appInfoProvider.getChannel();
        String[] array = ApiUrls.MANUFACTURERS;
        boolean channelMatched = false;
        // Compares the channel case-insensitively with the first four entries of
        // ApiUrls.MANUFACTURERS.
        for (int j = 0, l = 4; j < l; j++) {
            if (array[j].equalsIgnoreCase(model)) {
                channelMatched = true;
                break;
            }
        }
        // contains is true when the row should stay: the channel did not match and updateSdkType
        // is neither 0 nor -1. Example: updateSdkType 1 on an unlisted channel keeps the row.
        boolean contains = !channelMatched && appDataBase.updateSdkType != 0 && appDataBase.updateSdkType != -1;
        if (!contains) {
            updateLayout.setVisibility(View.GONE);
        }
        this.versionNewView = this.findViewById(R.id.version_new);
        this.currentVersionText = (TextView)this.findViewById(R.id.current_version);
        this.currentVersionText.setText((CharSequence)this.currentVersion);
        this.editProfileLayout = this.findViewById(R.id.layout_edit_profile);
        this.findViewById(R.id.txt_edit_profile);
        this.editProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MobClickCombiner.onEvent((Context)BaseSettingActivity.this, "setting", "enter_edit_profile");
                boolean isLoginRequestMade = false;
                // Users who are not logged in, or whose userId is 0 or less, are sent to login
                // instead of the profile editor; with no account manager the editor opens
                // directly.
                if (BaseSettingActivity.this.accountManager != null && (!BaseSettingActivity.this.accountManager.isLogin || BaseSettingActivity.this.accountManager.userId <= 0)) {
                    AccountManager2.startAccountV2(BaseSettingActivity.this,
							AppHelpers.loginExtras("title_default", "social_other"));
                    isLoginRequestMade = true;
                }
                if (!isLoginRequestMade) {
                    Intent intent = new Intent(BaseSettingActivity.this, AccountEditActivity.class);
                    BaseSettingActivity.this.startActivity(intent);
                }
            }
        });
		this.backRefreshLayout = this.findViewById(R.id.setting_back_refresh);
		this.backRefreshSwitch = (SwitchButton) this.findViewById(R.id.back_refresh_switcher);
		this.findViewById(R.id.back_refresh_text);
		this.backRefreshSwitch.setChecked(this.app.backRefresh);
		this.backRefreshSwitch
                .setOnCheckStateChangeListener(new SwitchButton.OnCheckStateChangeListener()
				{
					@Override
                    public final boolean onCheckStateChange(final boolean checked)
					{
						// Only a real change is recorded: the key goes into pendingSettingKeys,
						// needsSettingsSave is raised on AppData, and settingsChanged makes
						// onPause send and commit it. The listener returns true in every case.
						if (checked != BaseSettingActivity.this.app.backRefresh) {
							final AppData app = BaseSettingActivity.this.app;
							if (checked != app.backRefresh) {
								app.pendingSettingKeys.add("back_refresh");
								app.backRefresh = checked;
								app.needsSettingsSave = true;
							}
							BaseSettingActivity.this.settingsChanged = true;
						}
						return true;
					}
				});
		// The server-side A/B setting decides whether the row is shown at all; the switch is wired
		// either way.
		if (!this.app.getAbSettings().isBackPressedRefreshEnableFromServer()) {
			this.backRefreshLayout.setVisibility(View.GONE);
		}
		this.refreshButtonSwitchLayout = (ViewGroup) this.findViewById(R.id.refresh_button_switch);
		this.refreshButtonSwitch = (SwitchButton) this.findViewById(R.id.refresh_button_switcher);
		this.findViewById(R.id.refresh_button_text);
		// The switch row appears only when refreshButtonMode is 1.
		if (this.app.refreshButtonMode != 1) {
			this.refreshButtonSwitchLayout.setVisibility(View.GONE);
		} else {
			// A negative stored value counts as on: -1 shows the switch checked, while 0 shows it
			// unchecked.
			final int refreshButtonValue = this.app.refreshButtonEnabled < 0 ? 1 : this.app.refreshButtonEnabled;
			this.refreshButtonSwitch.setChecked(refreshButtonValue > 0);
			this.refreshButtonSwitch
					.setOnCheckStateChangeListener(new SwitchButton.OnCheckStateChangeListener() {
						@Override
                        public final boolean onCheckStateChange(final boolean checked) {
							// Writes 1 or 0 straight into AppData and marks settingsChanged so
							// that onPause sends it.
							BaseSettingActivity.this.app.refreshButtonEnabled = (checked ? 1 : 0);
							BaseSettingActivity.this.settingsChanged = true;
							return true;
						}
					});
		}
        this.findViewById(R.id.font_size_text);
        this.fontSizeLayout = this.findViewById(R.id.setting_font_size);
        this.fontSizeText = (TextView)this.findViewById(R.id.font_size);
        this.fontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final BaseSettingActivity activity = BaseSettingActivity.this;
                final int curSelectIndex = activity.fontSizeIndex;
                final AlertDialogBuilder builder = DialogFactory.createBuilder(activity);
                builder.setTitle(R.string.setting_font_size);
                // The dialog opens on the current list position; FontSizeListener passes the
                // picked position to setFontSize.
                builder.setSingleChoiceItems(R.array.fontsize_choices, curSelectIndex, new FontSizeListener(activity));
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });
        this.fontSizeNames = this.getResources().getStringArray(R.array.fontsize_choices);
        int n2 = this.app.fontSize;
        // Values above 3 are treated as invalid, since FONT_SIZE_MAP has four entries.
        if (n2 < 0 || n2 > 3) {
            n2 = 0;
        }
        // The stored size becomes a list position; for example stored 0 selects position 1.
        this.fontSizeIndex = BaseSettingActivity.FONT_SIZE_MAP[n2];
        this.updateFontSizeText();
        this.findViewById(R.id.list_comment_text);
        this.listCommentLayout = this.findViewById(R.id.setting_list_comment);
        this.listCommentText = (TextView)this.findViewById(R.id.list_comment_mode);
        this.listCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final BaseSettingActivity activity = BaseSettingActivity.this;
                final int curSelectIndex = activity.listCommentIndex;
                final AlertDialogBuilder builder = DialogFactory.createBuilder(activity);
                builder.setTitle(R.string.setting_list_comment);
                builder.setSingleChoiceItems(R.array.list_comment_choices, curSelectIndex, new CommentModeListener(activity));
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });
        // A specific channel hides the comment row; any exception while reading the channel is
        // ignored and leaves the row visible.
        try {
            if ("lenovo".equals(this.app.getAppContext().getChannel())) {
                this.listCommentLayout.setVisibility(View.GONE);
            }
        } catch (Exception e3) {}
        // Stored modes below 0 or above 3 are reset to 0 before COMMENT_MODE_MAP turns the mode
        // into a list position; for example mode 0 selects position 2.
        int commentMode = this.app.commentMode;
        if (commentMode < 0 || commentMode > 3) {
            commentMode = 0;
        }
        this.listCommentNames = this.getResources().getStringArray(R.array.list_comment_choices);
        this.listCommentIndex = BaseSettingActivity.COMMENT_MODE_MAP[commentMode];
        this.updateListCommentText();
        this.findViewById(R.id.refresh_list_text);
        this.refreshListLayout = this.findViewById(R.id.setting_refresh_list);
        this.refreshListText = (TextView)this.findViewById(R.id.refresh_list_mode);
        this.refreshListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final BaseSettingActivity activity = BaseSettingActivity.this;
                int curSelectIndex = activity.refreshListIndex;
                final AlertDialogBuilder builder = DialogFactory.createBuilder(activity);
                builder.setTitle(R.string.setting_refresh_list);
                builder.setSingleChoiceItems(R.array.refresh_list_choices, curSelectIndex, new RefreshModeListener(activity));
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });
        this.refreshListNames = this.getResources().getStringArray(R.array.refresh_list_choices);
        // The same reset to 0 applies to stored modes outside 0 to 3, then REFRESH_MODE_MAP gives
        // the list position: mode 0 selects position 1.
        int n4 = this.app.refreshMode;
        if (n4 < 0 || n4 > 3) {
            n4 = 0;
        }
        this.refreshListIndex = BaseSettingActivity.REFRESH_MODE_MAP[n4];
        this.updateRefreshListText();
        this.lockScreenLayout = this.findViewById(R.id.setting_list_lock_screen);
        this.lockScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LockScreenManager.getInstance().openSettings(BaseSettingActivity.this);
            }
        });
        // The lock screen row is made visible only when both the A/B setting and LockScreenManager
        // allow it; otherwise its layout visibility is left as it is.
        if (this.lockScreenLayout != null) {
            this.lockScreenLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.item_setting_middle));
            if (AppData.getInstance().getAbSettings().isLockScreenEnable() && LockScreenManager.getInstance().isAvailable()) {
                this.lockScreenLayout.setVisibility(View.VISIBLE);
            }
        }
        this.loadImageText = (TextView)this.findViewById(R.id.load_image_text);
        // The same A/B flag picks both this label and the dialog title in showLoadImageDialog.
        if (this.app.getAbSettings().isLoadImage4G()) {
            this.loadImageText.setText(R.string.setting_load_image_2g);
        } else {
            this.loadImageText.setText(R.string.setting_load_image);
        }
        this.loadImageLayout = this.findViewById(R.id.setting_load_image);
        this.loadImageModeText = (TextView)this.findViewById(R.id.load_image_mode);
        this.loadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BaseSettingActivity.this.showLoadImageDialog();
            }
        });
        this.loadImageNames = this.getResources().getStringArray(R.array.load_image_choices);
        // A stored flow mode outside 0 to 3 resets to 0; FLOW_MODE_MAP then gives the list
        // position, so mode 0 selects position 1.
        int flowMode = this.app.flowMode;
        if (flowMode < 0 || flowMode > 3) {
            flowMode = 0;
        }
        this.loadImageIndex = BaseSettingActivity.FLOW_MODE_MAP[flowMode];
        this.updateLoadImageText();
        this.getResources().getStringArray(R.array.list_mode_choices);
        this.notifyLayout = this.findViewById(R.id.notify);
        this.findViewById(R.id.notify_text);
        this.notifySwitch = (SwitchButton)this.findViewById(R.id.notify_switcher);
        // The switch starts from MessageConfig's current value; toggling goes through
        // setNotifyEnabled.
        this.notifySwitch.setChecked(MessageConfig.getInstance().isNotifyEnabled());
        this.notifySwitch.setOnCheckStateChangeListener(new SwitchButton.OnCheckStateChangeListener() {
            @Override
            public final boolean onCheckStateChange(boolean isEnabled) {
                BaseSettingActivity.this.setNotifyEnabled(isEnabled);
                return true;
            }
        });
        MessageConfig.getInstance();
        this.getApplicationContext();
        // Whether push settings are supported alone decides if the notify row is shown.
        if (MessageConfig.isPushSettingSupported()) {
            this.notifyLayout.setVisibility(View.VISIBLE);
        } else {
            this.notifyLayout.setVisibility(View.GONE);
        }
        this.findViewById(R.id.line0);
        this.findViewById(R.id.line1);
        this.findViewById(R.id.line2);
        this.findViewById(R.id.line3);
        this.findViewById(R.id.line4);
        this.findViewById(R.id.line_bottom0);
        this.findViewById(R.id.line_bottom1);
        this.findViewById(R.id.line_bottom2);
        this.findViewById(R.id.line_bottom3);
        this.findViewById(R.id.line_bottom4);
        this.logoutLayout = this.findViewById(R.id.layout_logout);
        // Logout row visibility is set now and recomputed in onAccountRefresh.
        this.logoutLayout.setOnClickListener(this.logoutClickListener);
        this.updateLogoutVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        // settingsChanged is cleared before sending, so the next pause does nothing unless another
        // change follows; sendUserSettings runs before commitSettings.
        if (!isDestroyed() && settingsChanged) {
            settingsChanged = false;
            app.sendUserSettings(false);
            app.commitSettings((Context) this);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.setting_activity;
    }

    @Override
    public int getDayBackgroundRes() {
        return R.color.ssxinmian3;
    }

    @Override
    public int getNightBackgroundRes() {
        return R.color.ssxinmian3_night;
    }

    private void updateLogoutVisibility()
    {
        // Shown only for a logged-in user with a positive userId; a null account manager hides the
        // row.
        logoutLayout.setVisibility(
                (accountManager != null && accountManager.isLogin &&
                        accountManager.userId > 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from init; the null checks cover an activity destroyed before
        // init set these fields.
        if (this.app != null) {
            this.app.cacheSizeListeners.remove(this);
            app.listeners.remove(this);
        }
        if (this.accountManager != null) {
            this.accountManager.removeAccountListener(this);
        }
    }

    @Override
    public final void onAccountRefresh(boolean success, int code) {
		// Any account refresh, successful or not, recomputes the logout row visibility.
		this.updateLogoutVisibility();
    }

    public static void refreshBindMobile() {}

    /**
     * Returns null when AppData or its version info is missing; otherwise returns the version info
     * followed by one line each for uid, device id, user city, current city, manifest version and
     * API version code.
     */
    final String buildDebugInfo() {
		String info;
		if (this.app == null || this.app.getVersionInfo() == null) {
			info = null;
		} else {
			info = this.app.getVersionInfo();
			info = info + "\nuid: " + AccountManager2.getInstance().userId;
			info = info + "\ndevice_id: " + AppLog.getDeviceId();
			info = info + "\nuser_city: " + this.app.localCityName;
			info = info + "\ncurrent_city: " + this.app.currentCityName;
			info = info + "\nmanifest_version: " + this.app.getAppContext().getVersion();
			info = info + "\napi_version: " + this.app.getAppContext().getVersionCode();
		}
		return info;
	}

    /**
     * Writes the choice to MessageConfig, marks settingsChanged for onPause and logs notify_on or
     * notify_off.
     */
    final void setNotifyEnabled(boolean z) {
        MessageConfig.getInstance().setNotifyEnabled(Boolean.valueOf(z));
        this.settingsChanged = true;
        if (z) {
            MobClickCombiner.onEvent((Context)this, "more_tab", "notify_on");
        } else {
            MobClickCombiner.onEvent((Context)this, "more_tab", "notify_off");
        }
    }

    private void updateUpdateBadge() {
        // Shows the new version badge only when an UpdateHelper instance exists and reports an
        // update; nothing happens once the activity is destroyed.
        if (!isDestroyed()) {
            UpdateHelper updateHelper = UpdateHelper.getInstance();
            if (updateHelper == null || !updateHelper.hasUpdate()) {
                this.versionNewView.setVisibility(View.GONE);
                return;
            }
            this.versionNewView.setVisibility(View.VISIBLE);
        }
    }

    protected final void setFontSize(final int fontSizeIndex)
	{
		// Takes a list position from the font size dialog; positions outside 0 to 3 are ignored
		// without any change. Example: position 0 logs font_small and stores FONT_SIZE_MAP[0] = 1
		// in AppData.
		if (fontSizeIndex < 0 || fontSizeIndex >= 4) {
			return;
		}
		if (fontSizeIndex == 0) {
			MobClickCombiner.onEvent((Context)this, "more_tab", "font_small");
		} else if (fontSizeIndex == 1) {
			MobClickCombiner.onEvent((Context)this, "more_tab", "font_middle");
		} else if (fontSizeIndex == 2) {
			MobClickCombiner.onEvent((Context)this, "more_tab", "font_big");
		} else if (fontSizeIndex == 3) {
			MobClickCombiner.onEvent((Context)this, "more_tab", "font_extra_large");
		}
		this.settingsChanged = true;
		this.fontSizeIndex = fontSizeIndex;
		final AppData app = this.app;
		final int fontSize = BaseSettingActivity.FONT_SIZE_MAP[fontSizeIndex];
		// The pending key and needsSettingsSave mark the font size for AppData's next save, which
		// onPause starts because settingsChanged was set.
		app.pendingSettingKeys.add("font_size");
		app.fontSize = fontSize;
		app.needsSettingsSave = true;
		this.updateFontSizeText();
	}

    private void updateFontSizeText()
    {
        // The label comes from fontSizeNames, so fontSizeIndex must already be a list position
        // from 0 to 3.
        fontSizeText.setText(fontSizeNames[fontSizeIndex]);
    }

    final void setListCommentMode(final int n) {
        // Positions outside 0 to 2 are ignored. Position 0 logs list_comment_off and stores
        // comment mode COMMENT_MODE_MAP[0] = 2; position 2 stores 0.
        if (n < 0 || n >= 3) {
            return;
        }
        if (n == 0) {
            MobClickCombiner.onEvent((Context)this, "more_tab", "list_comment_off");
        }
        else if (n == 1) {
            MobClickCombiner.onEvent((Context)this, "more_tab", "list_comment_friend");
        }
        else if (n == 2) {
            MobClickCombiner.onEvent((Context)this, "more_tab", "list_comment_all");
        }
        this.settingsChanged = true;
        this.listCommentIndex = n;
        final AppData app = this.app;
        final int commentMode = BaseSettingActivity.COMMENT_MODE_MAP[n];
        app.pendingSettingKeys.add("comment_mode");
        app.commentMode = commentMode;
        app.needsSettingsSave = true;
        this.updateListCommentText();
    }

    private void updateListCommentText()
    {
        listCommentText.setText(listCommentNames[listCommentIndex]);
    }

    final void showLoadImageDialog()
	{
		// Opens on the current image loading position; a pick dismisses the dialog and goes to
		// setLoadImageMode, while cancel leaves everything unchanged.
		final int loadImageIndex = this.loadImageIndex;
		final AlertDialogBuilder builder = DialogFactory.createBuilder(this);
		if (this.app.getAbSettings().isLoadImage4G()) {
			builder.setTitle(R.string.setting_load_image_2g);
		}
		else {
			builder.setTitle(R.string.setting_load_image);
		}

		builder.setSingleChoiceItems(R.array.load_image_choices, loadImageIndex, new DialogInterface.OnClickListener(){
			@Override
            public final void onClick(final DialogInterface dialogInterface, final int n){
				dialogInterface.dismiss();
				BaseSettingActivity.this.setLoadImageMode(n);
			}
        });
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

    final void setLoadImageMode(final int n) {
        // Positions outside 0 to 2 are ignored. Position 0 logs bandwidth_big and stores flow mode
        // 1; position 1 stores 0 and position 2 stores 2.
        if (n < 0 || n >= 3) {
            return;
        }
        if (n == 0) {
            MobClickCombiner.onEvent((Context)this, "more_tab", "bandwidth_big");
        }
        else if (n == 1) {
            MobClickCombiner.onEvent((Context)this, "more_tab", "bandwidth_normal");
        }
        else if (n == 2) {
            MobClickCombiner.onEvent((Context)this, "more_tab", "bandwidth_small");
        }
        this.settingsChanged = true;
        this.loadImageIndex = n;
        final AppData app = this.app;
        final int flowMode = BaseSettingActivity.FLOW_MODE_MAP[n];
        app.pendingSettingKeys.add("flow_mode");
        app.flowMode = flowMode;
        app.needsSettingsSave = true;
        this.updateLoadImageText();
    }

    final void setRefreshListMode(final int n) {
        // Positions outside 0 to 2 are ignored. Position 0 logs refresh_auto and stores refresh
        // mode 1; positions 1 and 2 store 0 and 2.
        if (n < 0 || n >= 3) {
            return;
        }
        if (n == 0) {
            MobClickCombiner.onEvent((Context)this, "more_tab", "refresh_auto");
        }
        else if (n == 1) {
            MobClickCombiner.onEvent((Context)this, "more_tab", "refresh_wifi");
        }
        else if (n == 2) {
            MobClickCombiner.onEvent((Context)this, "more_tab", "refresh_manual");
        }
        this.settingsChanged = true;
        this.refreshListIndex = n;
        final AppData app = this.app;
        final int refreshMode = BaseSettingActivity.REFRESH_MODE_MAP[n];
        app.pendingSettingKeys.add("refresh_mode");
        app.refreshMode = refreshMode;
        app.needsSettingsSave = true;
        this.updateRefreshListText();
    }

    private void updateLoadImageText() {
        this.loadImageModeText.setText((CharSequence)this.loadImageNames[this.loadImageIndex]);
    }

    private void updateRefreshListText() {
        this.refreshListText.setText((CharSequence)this.refreshListNames[this.refreshListIndex]);
    }

    /**
     * Formats a byte count for the cache size row. A negative count means unknown and shows " - ";
     * from 1048576 bytes it shows MB, from 1024 KB, otherwise plain bytes. Example: 1572864 gives
     * 1.50MB, 2048 gives 2.00KB and 512 gives 512B.
     */
    private void updateCacheSize(final long n) {
        final AppData app = this.app;
        long n2 = n;
        // Within five minutes of clearing the cache, show it as empty
        if (Math.abs(System.currentTimeMillis() - app.lastCacheClearTime) <= 300000L) {
            n2 = 0L;
        }
        String s;
        if (n2 < 0L) {
            s = " - ";
        }
        else if (n2 >= 1048576L) {
			s = String.format("%.2fMB", Float.valueOf(n2 / 1.048576E06F));
        }
        else if (n2 >= 1024L) {
			s = String.format("%.2fKB", Float.valueOf(n2 / 1024.0F));
        }
        else {
			s = String.format("%dB", Long.valueOf(n2));
        }
        // The formatted size is placed into the cur_cache_size_fmt string resource.
        this.cacheSizeText.setText((CharSequence)String.format(this.getString(R.string.cur_cache_size_fmt), s));
    }

    @Override
    public final void onCacheSizeChanged(final long n) {
        // Updates from AppData are dropped once the activity is destroyed or before the text view
        // exists.
        if (!this.isDestroyed() && this.cacheSizeText != null) {
            this.updateCacheSize(n);
        }
    }

    @Override
    public void onBackPressed() {
        // Ignored while already finishing. When this activity is the root of its task, the app's
        // launch intent is started after finish, so going back opens the app instead of leaving
        // it.
        if (this.isFinishing()) {
            return;
        }
        final Intent intent;
        if (this.isTaskRoot()) {
			intent = AppUtils.getLaunchIntentForPackage((Context)this, this.getPackageName());
        }
        else {
            intent = null;
        }
        this.finish();
        if (intent != null) {
            this.startActivity(intent);
        }
    }

    @Override
    public final void refresh() {
		// The refresh callback from AppData only updates the badge.
		this.updateUpdateBadge();
    }

    @Override
    public final void onComplete() {
		// Called when the update check finishes; the badge is refreshed only while the views are
		// valid.
		if (this.isViewValid()) {
			this.updateUpdateBadge();
		}
    }

    @Override
    public final void onCacheCleared() {
        // Stamps the clear time, which makes updateCacheSize show 0 for five minutes, then asks
        // AppData to measure the cache again with a new ImageManager.
        if (this.isViewValid() && this.app != null) {
            this.app.lastCacheClearTime = System.currentTimeMillis();
            ImageManager calculator = new ImageManager((Context)this);
            this.app.requestCacheSize(calculator);
        }
    }

}
