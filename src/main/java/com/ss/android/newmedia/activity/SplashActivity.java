/*
 * Runs the app's launch screen. It checks runtime permissions, asks for the welcome agreement and
 * the notification choice, shows a splash ad if one is ready, and then hands off to the main
 * screen that a subclass builds. onResume drives continueLaunchFlow, which either opens a dialog
 * or calls startSplashFlow. Ad timers, clicks and skips all reach the main screen by posting codes
 * 100 to 103 to one handler, which handleMsg dispatches. Flags such as mainStarted, adClicked and
 * pendingAdFinish are shared by these paths so that the main screen is started by one call only.
 * onDestroy removes every queued code and sets active to false, so messages that arrive late are
 * ignored.
 */
package com.ss.android.newmedia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import cn.bingoogolapple.bgabanner.BGAViewPager;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.ttstat.LaunchMonitor;
import com.ss.android.ad.SplashAdManager;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.profiler.DbProfiler;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.AppDataBase;
import com.ss.android.newmedia.ConfirmWelcomeType;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.message.MessageConfig;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.DialogEventListener;
import com.ss.android.newmedia.widget.WeakDialogListener;
import com.ss.android.newmedia.activity.browser.BrowserActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class SplashActivity extends BaseToastActivity implements WeakHandler.MessageCallback {
    static WeakReference<BGAViewPager.a> bannerCallbackRef;
    /**
     * Chooses the welcome prompt style. The field is static, so setWelcomeType changes it for
     * every later instance. NO_WELCOME makes continueLaunchFlow record agreement without asking
     * the user.
     */
    private static ConfirmWelcomeType welcomeType = ConfirmWelcomeType.FULL_SCREEN_WELCOME;
    public ImageView splashView;
    public ImageView bannerView;
    public View adIgnoreView;
    public RelativeLayout rootLayout;
    private ImageView adClickSmallView;
    private LinearLayout adClickLayout;
    private ImageView adSkipLoadingView;
    private DialogEventListener notifyDialogListener;
    private DialogEventListener welcomeDialogListener;
    private DialogEventListener downloadDialogListener;
    /**
     * Cleared only in onDestroy. handleMsg and enterMainActivity do nothing once it is false, so
     * messages still queued after teardown are dropped.
     */
    private volatile boolean active = true;
    /**
     * Cleared at the end of the first continueLaunchFlow pass that runs before main has started.
     * It keeps the agreement and notification checks at the top of that method from repeating,
     * since onResume can call the method on every resume.
     */
    private boolean firstLaunch = true;
    /**
     * Set by the first enterMainActivity call. Later calls see it and skip the start, and the
     * splash start check in continueLaunchFlow also tests it.
     */
    private boolean mainStarted = false;
    /**
     * Set after the splash ends, so that the next onPause reports onSplashExit once and then
     * clears the flag.
     */
    private boolean pendingRelease = false;
    public boolean adEnabled = true;
    protected boolean userAgreed = false;
    private boolean mobClickEnabled = false;
    private boolean initialized = false;
    /**
     * Set when the ad's shorter time has passed but its image has not reported loading yet.
     * onAdLoaded then ends the splash at once instead of waiting for the longer timer.
     */
    private boolean pendingAdFinish = false;
    /**
     * Set when the image reports loading before the shorter time has passed. The 103 message then
     * ends the splash straight away.
     */
    private boolean adLoadedEarly = false;
    /**
     * Set by an ad click or a skip. After that, 103 messages and image callbacks no longer end the
     * splash, because the click or skip path decides when to leave.
     */
    public boolean adClicked = false;
    /**
     * Means the notification prompt has been answered, not that notifications are on.
     * showNotifyDialog sets it to true on dismissal whichever button was pressed.
     */
    boolean notificationEnabled = false;
    private boolean remindChecked = false;
    /**
     * Receives all launch codes. 100 enters the main screen, 101 starts the splash flow, 102 ends
     * the splash, and 103 marks the ad's shorter display time and carries the image load status.
     */
    public final Handler handler = new WeakHandler(this);
    /**
     * The last dialog shown. continueLaunchFlow checks it so that a resume does not stack a second
     * welcome dialog, and onDestroy dismisses it.
     */
    private Dialog currentDialog = null;
    /**
     * Kept per instance, so the permission branch in onResume runs on the first resume only. Later
     * resumes go straight to continueLaunchFlow.
     */
    private boolean permissionRequested = false;
    private boolean isHotStart = false;
    /**
     * Set when an ad opened an outside link. The next onResume that reaches the check sends 100.
     * It is saved in the instance state, so a recreated activity still goes on to the main screen.
     */
    private boolean pendingGoToMain = false;

    /**
     * Result of the welcome dialog: onConfirm when the user agrees, and onCancel from the
     * full-screen dialog's cancel button.
     */
    public interface WelcomeCallback {
        void onConfirm();

        void onCancel();
    }

    @Override
    public boolean enableInitHook() {
        return false;
    }

    @Override
    public boolean enableMobClick() {
        return this.mobClickEnabled;
    }

    public final boolean isUserAgreed() {
        return this.userAgreed;
    }

    /**
     * Message 103 arrives at the ad's shorter time. Example: a display time of 3000 ms and a
     * maximum of 5000 ms put 103 at 3000 and 102 at 5000. If the image failed to load (status
     * false) or had already loaded, 102 is reposted to run now. Otherwise the splash waits for
     * onAdLoaded or for the 102 at 5000.
     */
    @Override
    public void handleMsg(Message msg) {
        if (this.active) {
            switch (msg.what) {
                case 100:
                    enterMainActivity();
                    return;
                case 101:
                    startSplashFlow();
                    return;
                case 102:
                    onSplashDone();
                    return;
                case 103: {
                    boolean loadStatus;
                    try {
                        // A missing or non-Boolean obj counts as a failed load, which ends the
                        // splash early.
                        loadStatus = ((Boolean) msg.obj).booleanValue();
                    } catch (Exception e) {
                        loadStatus = false;
                    }
                    if (!this.adClicked) {
                        if (!loadStatus || this.adLoadedEarly) {
                            // Removing the timed 102 first keeps the splash from ending twice.
                            this.handler.removeMessages(102);
                            this.handler.obtainMessage(102).sendToTarget();
                            return;
                        }
                        // wait until the ad image has finished loading
                        this.pendingAdFinish = true;
                        return;
                    }
                    return;
                }
                default:
                    return;
            }
        }
    }

    /**
     * Subclasses return true to enter the main screen from continueLaunchFlow without starting the
     * splash ad.
     */
    public boolean shouldGoToMainEarly() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int flags = 0;
        DbProfiler.record();
        this.mActivityAnimType = 1;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The stored agreement, notification answer and checkbox state are read here.
        // continueLaunchFlow decides from them which dialogs to show.
        this.userAgreed = AbstractAppData.isWelcomeConfirmed(getApplicationContext());
        getApplicationContext();
        this.notificationEnabled = AbstractAppData.isPushConfirmed();
        getApplicationContext();
        this.remindChecked = AbstractAppData.isCheckboxSelected();
        setContentView(R.layout.splash_activity);
        this.active = true;
        this.firstLaunch = true;
        this.mainStarted = false;
        bindViews();
        if (intent != null) {
            flags = intent.getFlags();
        }
        // A launch that already carries FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, or has
        // no intent, stays here. Any other launch is restarted below with that flag and in a new
        // task.
        if (intent == null || (Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED & flags) != 0) {
            if (savedInstanceState != null) {
                // Restores a go-to-main request that was pending when the activity was recreated.
                this.pendingGoToMain = savedInstanceState.getBoolean("key_pending_go_to_main");
            }
            DbProfiler.record();
            return;
        }
        // relaunch with a task reset when the activity was not started that way
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The package is cleared so the relaunch is not
        // pinned to one package, and this instance finishes before it starts again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(null);
        // Records the launch source before the relaunch. It defaults to 1 when the extra is
        // absent.
        AppLog.launchFrom = intent.getIntExtra("launch_from", 1);
        finish();
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a go-to-main request made after an ad link opened is not lost if the
        // activity is recreated.
        outState.putBoolean("key_pending_go_to_main", this.pendingGoToMain);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Read before super.onResume. True means the application data was already initialized by
        // an earlier launch, so continueLaunchFlow skips onActivityCreated.
        this.isHotStart = AppDataBase.getInstance().initialized;
        super.onResume();
        if (!isFinishing()) {
            // Below Android M, permissions are granted at install, so no runtime check is made. On
            // M and later the request branch runs only once per instance.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.permissionRequested) {
                continueLaunchFlow();
            } else {
                this.permissionRequested = true;
                AbstractAppData.getInstance();
                // All three must be held to skip the request. The logged set below swaps CAMERA
                // for coarse location.
                String[] basicPermissions = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                SharedPreferences sp = getSharedPreferences("main_app_settings", 0);
                // A stored time of 0 means no launch has written one yet. Only that first launch
                // logs permission events and shows the system request, and the current time is
                // stored every time this branch runs.
                boolean firstTimeRequest = sp.getLong("last_splash_permission_request_time", 0) == 0;
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("last_splash_permission_request_time", System.currentTimeMillis());
                editor.apply();
                if (firstTimeRequest) {
                    String[] permissions = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION"};
                    List<String> grantedPermissions = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        String permission = permissions[i];
                        if (PermissionsManager.getInstance().hasPermission(this, permission)) {
                            grantedPermissions.add(permission);
                        }
                    }
                    logPermissionEvent("granted_permissions", grantedPermissions.toArray(new String[0]));
                }
                // The device id is loaded as soon as phone state is held, before any request is
                // made.
                if (PermissionsManager.getInstance().hasPermission(this, "android.permission.READ_PHONE_STATE")) {
                    ((NewMediaApplication) getApplication()).loadDeviceId();
                }
                if (PermissionsManager.getInstance().hasAllPermissions(this, basicPermissions)) {
                    if (firstTimeRequest) {
                        logPermissionEvent("got_all_permissions_without_requesting", basicPermissions);
                    }
                    continueLaunchFlow();
                    return;
                } else {
                    // Collects only the missing permissions, so the system request never asks for
                    // one already granted.
                    List<String> missingPermissions = new ArrayList<>();
                    for (int i2 = 0; i2 < 3; i2++) {
                        String permission2 = basicPermissions[i2];
                        if (!PermissionsManager.getInstance().hasPermission(this, permission2)) {
                            missingPermissions.add(permission2);
                        }
                    }
                    if (firstTimeRequest) {
                        logPermissionEvent("show_permission_dialog", missingPermissions.toArray(new String[0]));
                    }
                    LaunchMonitor.onPermissionDialogShow();
                    if (firstTimeRequest) {
                        final SplashActivity activity = this;
                        // continueLaunchFlow runs from the result callback, so the flow waits for
                        // the user's answer. onDenied still continues, and loads the device id
                        // only if phone state ended up granted.
                        PermissionsManager.getInstance().requestPermissions(this, missingPermissions.toArray(new String[0]), new PermissionsResultAction() {

                            @Override
                            public final void onGranted() {
                                if (missingPermissions.contains("android.permission.READ_PHONE_STATE")) {
                                    ((NewMediaApplication) ((Activity) activity).getApplication()).loadDeviceId();
                                }
                                SplashActivity.logPermissionRequest(activity, missingPermissions);
                                activity.continueLaunchFlow();
                            }

                            @Override
                            public final void onDenied() {
                                if (missingPermissions.contains("android.permission.READ_PHONE_STATE") && PermissionsManager.getInstance().hasPermission((Activity) activity, "android.permission.READ_PHONE_STATE")) {
                                    ((NewMediaApplication) ((Activity) activity).getApplication()).loadDeviceId();
                                }
                                SplashActivity.logPermissionRequest(activity, missingPermissions);
                                activity.continueLaunchFlow();
                            }
                        });
                    } else {
                        // After the first launch the app never asks again, and missing permissions
                        // stay missing.
                        continueLaunchFlow();
                    }
                }
            }
            // Coming back after an ad opened an outside link enters the main screen now. The path
            // that already held all permissions returns before reaching this check.
            if (this.pendingGoToMain) {
                this.pendingGoToMain = false;
                this.handler.sendEmptyMessage(100);
            }
        }
    }

    /**
     * Maps permission names to fixed bundle keys. Names without a case, such as CAMERA, add
     * nothing, so an event can be sent with an empty bundle.
     */
    private static void logPermissionEvent(String event, String[] permissions) {
        Bundle params = new Bundle();
        for (String permission : permissions) {
            switch (permission) {
                case "android.permission.READ_PHONE_STATE":
                    params.putString("phone_permission", "phone");
                    break;
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    params.putString("storage_permission", "storage");
                    break;
                case "android.permission.ACCESS_COARSE_LOCATION":
                    params.putString("location_permission", "location");
                    break;
                default:
                    break;
            }
        }
        if (Logger.DEBUG()) {
            StringBuilder sb = new StringBuilder();
            sb.append(event);
            sb.append(", params: ");
            sb.append(params);
        }
        AppHelpers.onEventBundle(event, params);
    }

    /**
     * Called after the request returns. For each permission that was asked for, it records 1 if it
     * is now held and 0 if not. Example: storage granted and phone denied give grant_storage=1 and
     * grant_phone=0.
     */
    static void logPermissionRequest(Activity activity, List<String> list) {
        Bundle params = new Bundle();
        if (list.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
            params.putInt("grant_storage", !PermissionsManager.getInstance().hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") ? 0 : 1);
        }
        if (list.contains("android.permission.READ_PHONE_STATE")) {
            params.putInt("grant_phone", !PermissionsManager.getInstance().hasPermission(activity, "android.permission.READ_PHONE_STATE") ? 0 : 1);
        }
        if (list.contains("android.permission.ACCESS_COARSE_LOCATION")) {
            params.putInt("grant_location", !PermissionsManager.getInstance().hasPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") ? 0 : 1);
        }
        if (Logger.DEBUG()) {
            StringBuilder sb = new StringBuilder();
            sb.append("request_permission, params: ");
            sb.append(params);
        }
        AppHelpers.onEventBundle("request_permission", params);
    }

    /**
     * Called from onResume and from the permission callbacks, so it can run several times.
     * firstLaunch limits its setup block to one run, and the dialog check stops welcome dialogs
     * from stacking.
     */
    final void continueLaunchFlow() {
        if (this.firstLaunch) {
            // NO_WELCOME counts as agreement. setUserAgreed stores it, so the check below already
            // sees userAgreed as true.
            if (this.userAgreed || welcomeType == ConfirmWelcomeType.NO_WELCOME) {
                if (welcomeType == ConfirmWelcomeType.NO_WELCOME) {
                    setUserAgreed();
                }
                this.mobClickEnabled = true;
                // Without a notification answer the prompt is shown. Its dismissal later runs
                // initOnce and startSplashFlow.
                if (this.notificationEnabled) {
                    initOnce();
                } else {
                    showNotifyDialog();
                }
            }
            // Starts the splash only when both answers exist and main has not started. initOnce
            // keeps the init hook from running a second time after the branch above.
            if (!this.mainStarted && this.userAgreed && this.notificationEnabled) {
                initOnce();
                if (!shouldGoToMainEarly()) {
                    startSplashFlow();
                }
            }
            if (shouldGoToMainEarly()) {
                enterMainActivity();
            }
        }
        // Only a cold start reports the activity to the app data singleton.
        if (!this.isHotStart) {
            AppDataBase.getInstance().onActivityCreated(this);
        }
        Intent intent = getIntent();
        // Without agreement the welcome dialog is shown. A launch from the widget gets a version
        // that only records agreement and then finishes, without going on to the splash.
        if (!this.userAgreed) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.getBoolean("from_widget_provider")) {
                    intent.getStringExtra("action");
                    intent.getExtras();
                    // Skipped while a dialog is already showing, so repeated resumes do not stack
                    // dialogs.
                    if (this.currentDialog == null || !this.currentDialog.isShowing()) {
                        showWelcomeDialog(new WelcomeCallback() {

                            @Override
                            public void onConfirm() {
                                SplashActivity.this.setUserAgreed();
                                SplashActivity.this.finish();
                            }

                            @Override
                            public void onCancel() {
                                SplashActivity.this.finish();
                            }
                        });
                        return;
                    }
                }
            }
            if (this.currentDialog == null || !this.currentDialog.isShowing()) {
                showWelcomeDialog(new WelcomeCallback() {

                    @Override
                    public void onConfirm() {
                        SplashActivity.this.setUserAgreed();
                        // With both answers now present the splash starts directly; otherwise the
                        // notification prompt comes first.
                        if (SplashActivity.this.notificationEnabled) {
                            SplashActivity.this.initOnce();
                            SplashActivity.this.startSplashFlow();
                            return;
                        }
                        SplashActivity.this.showNotifyDialog();
                    }

                    @Override
                    public void onCancel() {
                        SplashActivity.this.finish();
                    }
                });
            }
        }
        // Clears firstLaunch so the setup block at the top runs once. A launch from a notification
        // is logged only when both answers already exist.
        if (this.firstLaunch && !this.mainStarted) {
            this.firstLaunch = false;
            if (this.userAgreed && this.notificationEnabled) {
                if (intent != null) {
                    Bundle bundle3 = intent.getExtras();
                    if (bundle3 != null && bundle3.getBoolean("from_notification")) {
                        EventLogger.onEvent(this, "more_tab", "notify_click");
                        EventLogger.onEvent(this, "apn", "recall");
                    }
                }
                if (shouldGoToMainEarly()) {
                    enterMainActivity();
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showWelcomeDialog(WelcomeCallback callback) {
        Dialog dlg;
        try {
            if (welcomeType != ConfirmWelcomeType.FULL_SCREEN_WELCOME) {
                AlertDialogBuilder builder = DialogFactory.createDialogBuilder(this);
                View checkBoxView = LayoutInflater.from(this).inflate(R.layout.alert_notify_switch_dlg, null);
                CheckBox remind = (CheckBox) checkBoxView.findViewById(R.id.remind);
                remind.setVisibility(View.GONE);
                remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        AbstractAppData.setCheckboxSelected(SplashActivity.this.getApplicationContext(), isChecked);
                    }
                });
                remind.setChecked(this.remindChecked);
                builder.setView(checkBoxView);
                builder.setTitle(R.string.ss_hint_welcome);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ss_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
                // The quit button has no handler. It only dismisses the dialog, and the dismiss
                // listener then finishes the activity because no agreement was recorded.
                builder.setNegativeButton(R.string.ss_label_quit, (DialogInterface.OnClickListener) null);
                dlg = builder.create();
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.welcome_dlg);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                View cancel = dialog.findViewById(R.id.cancel_btn);
                View confirm = dialog.findViewById(R.id.ok_btn);
                CheckBox remind2 = (CheckBox) dialog.findViewById(R.id.remind);
                remind2.setVisibility(View.GONE);
                remind2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        AbstractAppData.setCheckboxSelected(SplashActivity.this.getApplicationContext(), isChecked);
                    }
                });
                remind2.setChecked(this.remindChecked);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
                dlg = dialog;
            }
            // Kept in a field, which holds a strong reference to the listener that is handed to
            // the WeakDialogListener wrapper. The notify and download dialogs do the same.
            this.welcomeDialogListener = new DialogEventListener() {

                @Override
                public final void onShow(DialogInterface dialog) {
                    SplashActivity.this.onDialogVisibility(dialog, true);
                }

                @Override
                public final void onDismiss(DialogInterface dialog) {
                    SplashActivity.this.onDialogVisibility(dialog, false);
                    // Any dismissal that leaves userAgreed false ends the launch.
                    if (!SplashActivity.this.userAgreed) {
                        SplashActivity.this.finish();
                    }
                }

                @Override
                public final void onCancel(DialogInterface dialog) {
                }
            };
            WeakDialogListener listener = new WeakDialogListener(this.welcomeDialogListener);
            dlg.setOnDismissListener(listener);
            dlg.setOnShowListener(listener);
            dlg.show();
            this.currentDialog = dlg;
        } catch (Exception e) {
            // callback is not null-checked here. Every caller in this class passes one.
            callback.onConfirm();
        }
    }

    /**
     * Returns false when the prompt was already answered. Otherwise it returns true, whether the
     * dialog showed or the fallback ran.
     */
    protected final boolean showNotifyDialog() {
        AbstractAppData.getInstance();
        if (this.notificationEnabled) {
            return false;
        }
        try {
            View dlgView = LayoutInflater.from(this).inflate(R.layout.alert_notify_switch_dlg, null);
            ((TextView) dlgView.findViewById(R.id.content)).setText(R.string.ss_hint_notify_dialog);
            ((CheckBox) dlgView.findViewById(R.id.remind)).setVisibility(View.GONE);
            AlertDialogBuilder builder = DialogFactory.createDialogBuilder(this);
            builder.setTitle(R.string.ss_hint);
            builder.setView(dlgView);
            builder.setPositiveButton(R.string.ss_hint_permission, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Each button stores the user's choice. The dismiss listener then continues
                    // the launch either way.
                    MessageConfig.getInstance().setNotifyEnabled(Boolean.valueOf(true));
                }
            });
            builder.setNegativeButton(R.string.ss_hint_deny, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    MessageConfig.getInstance().setNotifyEnabled(Boolean.valueOf(false));
                }
            });
            android.app.AlertDialog dlg = builder.create();
            this.notifyDialogListener = new DialogEventListener() {

                @Override
                public final void onShow(DialogInterface dialog) {
                    SplashActivity.this.onDialogVisibility(dialog, true);
                }

                @Override
                public final void onDismiss(DialogInterface dialog) {
                    SplashActivity.this.onDialogVisibility(dialog, false);
                    // Marks the prompt as answered and persists that, so later launches skip it,
                    // then starts the splash.
                    SplashActivity.this.notificationEnabled = true;
                    AbstractAppData.setPushConfirmed(SplashActivity.this.getApplicationContext(), SplashActivity.this.notificationEnabled);
                    SplashActivity.this.initOnce();
                    SplashActivity.this.startSplashFlow();
                }

                @Override
                public final void onCancel(DialogInterface dialog) {
                }
            };
            WeakDialogListener listener = new WeakDialogListener(this.notifyDialogListener);
            dlg.setOnDismissListener(listener);
            dlg.setOnShowListener(listener);
            dlg.show();
            this.currentDialog = dlg;
            return true;
        } catch (Exception e) {
            // If the dialog cannot be shown, the prompt counts as answered and the launch
            // continues.
            this.notificationEnabled = true;
            AbstractAppData.setPushConfirmed(getApplicationContext(), this.notificationEnabled);
            initOnce();
            startSplashFlow();
            return true;
        }
    }

    /**
     * Persists agreement so that onCreate reads it on later launches and the welcome dialog is not
     * shown again.
     */
    final void setUserAgreed() {
        this.userAgreed = true;
        AbstractAppData.setWelcomeConfirmed(getApplicationContext(), this.userAgreed);
    }

    /**
     * Picks an ad for right now. With ads disabled, no ad, or showAd failing, the splash ends at
     * once through onSplashDone. When an ad is shown, the handler timers set in showAd end it
     * later.
     */
    public void startSplashFlow() {
        boolean shown;
        if (!this.adEnabled) {
            shown = false;
        } else {
            boolean adShown = false;
            SplashAdManager.SplashAd ad = SplashAdManager.getInstance(this).pickSplashAdNow();
            if (ad != null && showAd(ad)) {
                adShown = true;
            }
            shown = adShown;
            if (!shown) {
                SplashAdManager.getInstance(this).trackEvent("sdk_splash", "splash");
            }
        }
        if (!shown) {
            onSplashDone();
        }
    }

    /**
     * Reached directly or through message 102. pendingRelease is set after enterMainActivity
     * returns, so onSplashExit is reported from onPause rather than inside this call.
     */
    private void onSplashDone() {
        LaunchMonitor.onSplashEnd();
        enterMainActivity();
        this.pendingRelease = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the splash exit once, on the pause that follows the hand-off to main.
        if (this.pendingRelease) {
            AbstractAppData.getInstance().onSplashExit((Context) this);
            this.pendingRelease = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 is the ad browser started in handleAdAction. Returning from it ends the
        // splash.
        if (requestCode == 101) {
            this.handler.sendEmptyMessage(102);
        }
    }

    /**
     * Removes any queued 100 first so a delayed go-to-main cannot repeat. mainStarted lets only
     * the first call start the main screen and finish the activity.
     */
    public void enterMainActivity() {
        DbProfiler.record();
        this.handler.removeMessages(100);
        if (!this.mainStarted) {
            this.mainStarted = true;
            if (this.active) {
                if (this.pendingRelease) {
                    AbstractAppData.getInstance().onSplashExit((Context) this);
                    this.pendingRelease = false;
                }
                Intent intent = buildMainIntent();
                try {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are cleared, so the main screen does
                    // not inherit the splash's window layout.
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attrs);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
                    startActivity(intent);
                } catch (Throwable e) {
                    try {
                        // Retries with all intent flags cleared when the first start throws. A
                        // second failure is only printed, and the activity still finishes.
                        intent.setFlags(0);
                        startActivity(intent);
                    } catch (Throwable th2) {
                        th2.printStackTrace();
                    }
                }
                if (!isFinishing()) {
                    finish();
                }
            }
        }
        DbProfiler.record();
    }

    /**
     * Subclasses supply the intent for the main screen. If its first start throws, the retry
     * clears its flags.
     */
    public abstract Intent buildMainIntent();

    /**
     * Runs onPostInit at most once per instance, although continueLaunchFlow and the dialog paths
     * may each call this.
     */
    protected final void initOnce() {
        if (!this.initialized) {
            onPostInit();
            this.initialized = true;
        }
    }

    /**
     * Called from onCreate right after setContentView. Every ad view used by showAd and
     * onSkipClick comes from here.
     */
    public void bindViews() {
        this.splashView = (ImageView) findViewById(R.id.splash_view);
        this.bannerView = (ImageView) findViewById(R.id.banner_view);
        this.adClickSmallView = (ImageView) findViewById(R.id.ad_click_small);
        this.adClickLayout = (LinearLayout) findViewById(R.id.ad_click);
        this.adIgnoreView = findViewById(R.id.ad_ignore);
        this.adSkipLoadingView = (ImageView) findViewById(R.id.ad_skip_loading);
        this.rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
    }

    /**
     * Hook for subclasses. It runs once, after both the agreement and the notification answer
     * exist, or after a fallback has assumed them.
     */
    public void onPostInit() {
    }

    /**
     * Returns false, leaving the caller to end the splash, when the ad manager cannot show the
     * image. Otherwise it wires the click, skip and splash-area taps and schedules the end timers.
     */
    public boolean showAd(final SplashAdManager.SplashAd ad) {
        if (ad == null) {
            return false;
        }
        SplashAdManager.ImageListener callback = new SplashAdManager.ImageListener() {

            @Override
            public final void onGifShown() {
                SplashActivity.this.onAdLoaded();
            }

            @Override
            public final void onGifAnimationCompleted() {
                SplashActivity.this.onAdLoaded();
            }
        };
        // One-element array that the manager fills with whether the image loaded. Its value is
        // sent with message 103.
        Boolean[] outLoadStatus = {false};
        if (!SplashAdManager.getInstance(this).showImageSplash(this, ad, this.bannerView, this.splashView, callback, outLoadStatus)) {
            return false;
        }
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                SplashActivity.this.onAdClick(ad, false);
            }
        };
        // clickButtonType 2 shows the small click icon and 1 shows the larger click area.
        this.adClickSmallView.setVisibility(ad.clickBtn == 2 ? View.VISIBLE : View.GONE);
        this.adClickSmallView.setOnClickListener(listener);
        this.adClickLayout.setVisibility(ad.clickBtn == 1 ? View.VISIBLE : View.GONE);
        this.adClickLayout.setOnClickListener(listener);
        // 8 is View.GONE and 0 is View.VISIBLE, so the skip view shows only when skipBtn is 1.
        int i = 8;
        View view = this.adIgnoreView;
        if (ad.skipBtn == 1) {
            i = 0;
        }
        view.setVisibility(i);
        this.adIgnoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                SplashActivity.this.onSkipClick(ad);
            }
        });
        // A tap on the splash image itself counts as a click on area 0. The buttons above report
        // area 1.
        if (this.splashView != null) {
            this.rootLayout.setBackgroundResource(R.drawable.splash_bg_no_image);
            this.splashView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    SplashActivity.this.onAdClick(ad, true);
                }
            });
        }
        LaunchMonitor.onSplashAdShow(this);
        // 102 at the longer of the two times is the latest the splash can last, and 103 at the
        // shorter is the earliest it may end. Example: a maximum of 2000 and a display time of
        // 4000 still give 102 at 4000 and 103 at 2000.
        this.handler.sendEmptyMessageDelayed(102, Math.max(ad.getMaxDisplayTimeMs(), ad.getDisplayTimeMs()));
        this.handler.sendMessageDelayed(this.handler.obtainMessage(103, outLoadStatus[0]), Math.min(ad.getMaxDisplayTimeMs(), ad.getDisplayTimeMs()));
        onAdShown();
        return true;
    }

    public void onAdShown() {
    }

    /**
     * Called on every show and dismiss of the welcome, notify and download dialogs. Subclasses may
     * override it to react.
     */
    public void onDialogVisibility(DialogInterface dialog, boolean isShowed) {
    }

    /**
     * Called by the GIF callbacks. Before 103 it only records the load. After 103 it ends the
     * splash at once, replacing the timed 102.
     */
    final void onAdLoaded() {
        if (!this.adClicked) {
            if (this.pendingAdFinish) {
                this.handler.removeMessages(102);
                this.handler.obtainMessage(102).sendToTarget();
                return;
            }
            this.adLoadedEarly = true;
        }
    }

    /**
     * Ends the splash now by replacing any timed 102 with an immediate one. Unlike onSkipClick it
     * logs nothing and leaves adClicked unchanged.
     */
    public final void skipToMain() {
        this.handler.removeMessages(102);
        this.handler.obtainMessage(102).sendToTarget();
    }

    public final void onSkipClick(SplashAdManager.SplashAd ad) {
        JSONObject extValue;
        try {
            extValue = new JSONObject();
            // show_time is logged only for splashType 0. If building the JSON fails, the event is
            // sent with null extras.
            if (ad.splashType == 0) {
                extValue.put("show_time", ad.getDisplayTimeMs());
            }
            if (!AppHelpers.isEmpty(ad.logExtra)) {
                extValue.put("log_extra", ad.logExtra);
            }
        } catch (Exception e2) {
            extValue = null;
        }
        AdEventLogger.logEvent(this, "splash_ad", "skip", ad.adId, 0, extValue, 3);
        LaunchMonitor.onSplashAdSkip();
        LaunchMonitor.onSplashAdSkipEnd();
        // Marking the ad as clicked stops later load callbacks and clicks from acting after the
        // skip.
        this.adClicked = true;
        this.handler.removeMessages(103);
        this.handler.removeMessages(102);
        this.adIgnoreView.findViewById(R.id.skip_real).setVisibility(View.INVISIBLE);
        this.adSkipLoadingView.setVisibility(View.VISIBLE);
        // Spins the loading image around its own center (type 1 is relative to self), one turn per
        // 800 ms, repeating without end (-1) and restarting each turn. onDestroy clears it.
        RotateAnimation anim = new RotateAnimation(0.0f, 359.0f, 1, 0.5f, 1, 0.5f);
        anim.setDuration(800);
        anim.setRepeatCount(-1);
        anim.setRepeatMode(1);
        anim.setInterpolator(new LinearInterpolator());
        this.adSkipLoadingView.startAnimation(anim);
        // The splash ends immediately, and the spinner shows until the main screen is started.
        this.handler.obtainMessage(102).sendToTarget();
    }

    /**
     * Acts only on the first click, because handleAdAction sets adClicked. Area 0 is the splash
     * image and 1 is a click button.
     */
    protected final void onAdClick(SplashAdManager.SplashAd ad, boolean onSplashArea) {
        JSONObject extValue;
        if (!this.adClicked) {
            try {
                extValue = new JSONObject();
                extValue.put("show_time", ad.getDisplayTimeMs());
                extValue.put("area", onSplashArea ? 0 : 1);
                if (!AppHelpers.isEmpty(ad.logExtra)) {
                    extValue.put("log_extra", ad.logExtra);
                }
            } catch (Exception e2) {
                extValue = null;
            }
            AdEventLogger.logEvent(this, "splash_ad", "click", ad.adId, 0, extValue, 3);
            handleAdAction(ad, extValue);
        }
    }

    /**
     * Takes over the exit from the splash. In order, it tries the deep link, then waits when there
     * is no web URL, opens the browser for type 2, ends at once for other types, and for type 1
     * launches the installed app or offers a download.
     */
    public final boolean handleAdAction(@NonNull final SplashAdManager.SplashAd ad, final JSONObject extValue) {
        boolean openLink = false;
        this.adClicked = true;
        // Clearing 100, 102 and 103 hands the exit to the branch below. Each branch posts its own
        // message, or leaves the main screen to pendingGoToMain or to the browser result.
        this.handler.removeMessages(103);
        this.handler.removeMessages(100);
        this.handler.removeMessages(102);
        try {
            if (!TextUtils.isEmpty(ad.openUrl)) {
                openLink = AppHelpers.openAdOpenUrl(this, ad.openUrl, ad.logExtra, ad.adId, ad.forbidJump);
            }
            if (openLink) {
                // The outside target is now on top. The next onResume enters the main screen.
                this.pendingGoToMain = true;
            } else if (TextUtils.isEmpty(ad.webUrl)) {
                // With nothing to open, the splash waits 4000 ms and then goes to main.
                this.handler.sendEmptyMessageDelayed(100, 4000L);
            } else if (2 == ad.type && ErrorCodeResolver.isValidUrl(ad.webUrl)) {
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.setData(Uri.parse(ad.webUrl));
                if (!AppHelpers.isEmpty(ad.webTitle)) {
                    intent.putExtra("title", ad.webTitle);
                }
                intent.putExtra("ad_id", ad.adId);
                intent.putExtra("bundle_download_app_log_extra", ad.logExtra);
                intent.putExtra("bundle_forbid_jump", ad.forbidJump);
                intent.putExtra("orientation", ad.orientation);
                startActivityForResult(intent, 101);
                openLink = true;
            } else if (1 != ad.type) {
                this.handler.sendEmptyMessage(102);
            } else {
                // An installed app is launched in place of the main screen. A failed launch falls
                // through to the download offer.
                if (!AppHelpers.isEmpty(ad.packageName) && AppUtils.isAppInstalled(this, ad.packageName)) {
                    try {
                        startActivity(AppUtils.getLaunchIntent(this, ad.packageName));
                        finish();
                        return true;
                    } catch (Exception e) {
                        // fall back to downloading the app
                    }
                }
                // With no confirm text, the storage permission is requested straight away. Denying
                // it ends the splash without a download.
                if (AppHelpers.isEmpty(ad.alertText)) {
                    final SplashActivity activity = this;
                    PermissionsManager.getInstance().requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionsResultAction() {

                        @Override
                        public final void onGranted() {
                            AdUrlHandler.startDownload(ad.downloadUrl, ad.appName, activity, null);
                            activity.handler.sendEmptyMessage(102);
                        }

                        @Override
                        public final void onDenied() {
                            activity.handler.sendEmptyMessage(102);
                        }
                    });
                    // download_confirm is logged when the request starts, before the user answers.
                    AdEventLogger.logEvent(this, "splash_ad", "download_confirm", ad.adId, 0, extValue, 3);
                    return true;
                }
                // With confirm text, a non-cancelable dialog asks first. Either button ends the
                // splash, after the permission answer or right away.
                AlertDialogBuilder builder = DialogFactory.createDialogBuilder(this);
                builder.setMessage(ad.alertText);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.splash_app_download_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.getInstance().requestPermissions(SplashActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionsResultAction() {

                            @Override
                            public final void onGranted() {
                                AdUrlHandler.startDownload(ad.downloadUrl, ad.appName, SplashActivity.this, null);
                                SplashActivity.this.handler.sendEmptyMessage(102);
                            }

                            @Override
                            public final void onDenied() {
                                SplashActivity.this.handler.sendEmptyMessage(102);
                            }
                        });
                        AdEventLogger.logEvent(SplashActivity.this, "splash_ad", "download_confirm", ad.adId, 0, extValue, 3);
                    }
                });
                final SplashActivity splashActivity = this;
                builder.setNegativeButton(R.string.splash_app_download_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        splashActivity.handler.sendEmptyMessage(102);
                        AdEventLogger.logEvent(splashActivity, "splash_ad", "download_cancel", ad.adId, 0, extValue, 3);
                    }
                });
                Dialog dlg = builder.create();
                this.downloadDialogListener = new DialogEventListener() {

                    @Override
                    public final void onShow(DialogInterface dialog) {
                        SplashActivity.this.onDialogVisibility(dialog, true);
                    }

                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        SplashActivity.this.onDialogVisibility(dialog, false);
                    }

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                    }
                };
                WeakDialogListener listener = new WeakDialogListener(this.downloadDialogListener);
                dlg.setOnDismissListener(listener);
                dlg.setOnShowListener(listener);
                dlg.show();
                this.currentDialog = dlg;
            }
        } catch (Exception ex) {
            AppHelpers.logCaught(ex);
        }
        // True when a link, the browser or an installed app was opened, or when the download
        // request started without a dialog. False for the dialog, timed and immediate-exit
        // branches.
        return openLink;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        // Dismisses any open dialog, so no dialog outlives the activity.
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
        }
        this.handler.removeMessages(100);
        this.handler.removeMessages(101);
        this.handler.removeMessages(102);
        this.handler.removeMessages(103);
        // Set after the handler queue is cleared, so any message still delivered is ignored by
        // handleMsg.
        this.active = false;
        super.onDestroy();
        if (this.adSkipLoadingView != null) {
            this.adSkipLoadingView.clearAnimation();
        }
    }

    /**
     * Takes effect only for the continueLaunchFlow passes that run after it is set, in any
     * instance.
     */
    public static void setWelcomeType(ConfirmWelcomeType type) {
        welcomeType = type;
    }

    @Override
    public boolean showSelfPermissionDialog() {
        return false;
    }
}
