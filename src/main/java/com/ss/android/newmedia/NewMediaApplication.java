/*
 * Application base class that sets up crash reporting, push, networking, AppLog statistics,
 * accounts and plugins, deciding per process how much of that to do. The constructor installs
 * crash reporting. onCreate reads version, channel and device data from meta-data, settings and
 * the APK and feeds them to event logging, monitoring and AppLog. Service processes then only
 * register log config, other non-main processes return, and the main process does full start-up.
 * With the static mainProcess flag set, the heavy work goes to a small pool running
 * NecessaryInitRunnable and AsyncInitRunnable, and initLatch holds activities and services until
 * asyncInitNecessary ends. Later callbacks handle plugin installs, memory trims of the image cache
 * and open-URL requests, which are posted to the main thread.
 */
package com.ss.android.newmedia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.action.ActionListener;
import com.bytedance.article.common.action.EventReporter;
import com.bytedance.article.common.action.FeatureConfig;
import com.bytedance.article.common.action.MonitorHelper;
import com.bytedance.article.common.network.ArticleNetworkClient;
import com.bytedance.article.depend.CommodityBCDepend;
import com.bytedance.article.depend.CommodityJDDepend;
import com.bytedance.article.depend.FileCopier;
import com.bytedance.article.depend.HttpResponseCacheDepend;
import com.bytedance.article.depend.JsonParser;
import com.bytedance.article.depend.KeplerAdDepend;
import com.bytedance.article.delegate.AliPayDelegate;
import com.bytedance.article.depend.delegate.CommodityBCDelegate;
import com.bytedance.article.depend.delegate.CommodityJDDelegate;
import com.bytedance.article.delegate.FileCopyDelegate;
import com.bytedance.article.depend.delegate.HttpResponseCacheDelegate;
import com.bytedance.article.delegate.JsonDelegate;
import com.bytedance.article.depend.delegate.KeplerDelegate;
import com.bytedance.article.delegate.RenderScriptLoader;
import com.bytedance.common.plugin.faces.LiteConstants;
import com.bytedance.common.plugin.faces.LiteProxy;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.util.PluginUtil;
import com.bytedance.common.plugin.interfaces.alipay.IAliPay;
import com.bytedance.common.plugin.interfaces.pushmanager.HttpMonitorServerWorker;
import com.bytedance.common.plugin.interfaces.pushmanager.IMessageContext;
import com.bytedance.common.plugin.interfaces.pushmanager.MessageConstants;
import com.bytedance.common.plugin.interfaces.pushmanager.classhandle.PushClassLoader;
import com.bytedance.common.plugin.interfaces.pushmanager.classhandle.PushClassTest;
import com.bytedance.common.plugin.interfaces.pushmanager.client.OpenUrlReceiverUtil;
import com.bytedance.common.plugin.interfaces.pushmanager.client.SsPushManager;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkClient;
import com.bytedance.common.utility.concurrent.NamedThread;
import com.bytedance.frameworks.baselib.network.http.callback.RequestRecordCallback;
import com.bytedance.frameworks.baselib.network.http.callback.RequestTimingCallback;
import com.bytedance.frameworks.base.service.ServiceRegistry;
import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.bytedance.ttnet.TTNetInit;
import com.bytedance.ttnet.config.TTNetConfig;
import com.bytedance.ttnet.metrics.RequestInfo;
import com.bytedance.ttstat.LaunchStat;
import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.ss.android.StatEventSender;
import com.ss.android.account.AccountDelegateProxy;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.AppAccountDelegate;
import com.ss.android.account.NotifyPlatformConfig;
import com.ss.android.account.model.SpipeCore;
import com.ss.android.action.ActionManager;
import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.app.ActivityHooks;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.app.permission.PermissionHelper;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.AppLogConfig;
import com.ss.android.common.applog.LogConfigRegistry;
import com.ss.android.common.dialog.DialogHelper;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.location.LocationHelper;
import com.ss.android.common.settings.SettingsUpdater;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.SettingsHelper;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.deviceregister.config.DefaultDeviceConfig;
import com.ss.android.eyeu.common.main.dex.plugin.PluginInstallListener;
import com.ss.android.framework.bridge.FrameworkBridge;
import com.ss.android.image.ImageConfig;
import com.ss.android.network.NetworkMonitor;
import com.ss.android.newmedia.download.DownloadHelper;
import com.ss.android.newmedia.feedback.FeedbackManager;
import com.ss.android.newmedia.init.AdInitializer;
import com.ss.android.newmedia.init.DatabaseInitializer;
import com.ss.android.newmedia.init.ImageInitializer;
import com.ss.android.newmedia.init.ShareInitializer;
import com.ss.android.newmedia.init.ThirdPartyInitializer;
import com.ss.android.newmedia.init.WebInitializer;
import com.ss.android.newmedia.message.MessageDependImpl;
import com.ss.android.newmedia.message.MessageManager;
import com.ss.android.newmedia.message.MessageSettings;
import com.ss.android.newmedia.host.HostAdapter;
import com.ss.android.newmedia.net.plugin.PluginNetworkLoader;
import com.ss.android.newmedia.plugin.CrashReporter;
import com.ss.android.newmedia.plugin.PluginManager;
import com.ss.android.newmedia.plugin.ProcessInfo;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.AppLifecycleDispatcher;
import com.ss.android.profile.StartupTrace;
import com.ss.android.push.window.oppo.OppoWindow;
import com.ss.android.push.window.oppo.OppoWindowConfig;
import com.ss.android.statistic.VersionTracker;
import com.ss.android.update.UpdateConfig;
import com.ss.android.update.UpdateHelper;

import java.io.File;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewMediaApplication extends BaseApplication implements ActionListener, HttpMonitorServerWorker,
  IMessageContext, ActivityHooks.HookListener, LogConfigRegistry.ConfigProvider, PluginInstallListener {
  /**
   * Public static switch, true by default. When true in the real main process, onCreate queues the
   * remaining start-up on the pool; when false, onCreate runs that work on the main thread.
   * asyncInit also starts location only while it is true.
   */
  public static boolean mainProcess = true;
  /**
   * Read by initImageSettings, where false turns on the API fallback; true until setApiReady
   * changes it.
   */
  private static boolean apiReady = true;
  /**
   * Created with a count of 1 only on onCreate's main-process pool path; everywhere else it stays
   * null and the waits in onActivityInit and onServiceCreate return at once.
   */
  public CountDownLatch initLatch;
  /**
   * Created lazily by getAppPreferences; volatile so its double-checked read sees a fully
   * published value.
   */
  private volatile SharedPreferences appPreferences;
  private String appName;
  private String appId;
  private String appFlavor;
  /**
   * Start-up pool made in onCreate on the main-process path; its threads stop after 5 idle
   * seconds.
   */
  private ThreadPoolExecutor asyncExecutor;
  private int aid;
  /**
   * local until onCreate takes a non-empty value from the channel setting; getChannel returns it.
   */
  private String channel = "local";
  /**
   * channel with any APK suffix from loadChannelFromApk; this is what AppHelpers, MonitorHelper
   * and AppLog receive. Null before onCreate, when getTweakedChannel falls back to channel.
   */
  private String tweakedChannel = null;
  /**
   * -1 until onCreate; there a value left at -1 or read as 0 is replaced by the package's code, or
   * by 1 without package info.
   */
  private int versionCode = -1;
  private String versionName;
  /**
   * Static, so shared by all instances; loadDeviceId fills it and onCreate turns a null into an
   * empty string.
   */
  private static String deviceId;
  /**
   * Stays -1 when the UPDATE_VERSION_CODE meta-data is missing or cannot be read.
   */
  private int updateVersionCode = -1;
  /**
   * Manifest version code and name as read in onCreate; both are replaced when updateVersionCode /
   * 10 is higher than the code.
   */
  private int packageVersionCode = -1;
  private String packageVersionName = "";
  /**
   * Bound to the looper of the thread that constructs the application; handleOpenUrl and
   * OpenUrlRunnable post to it.
   */
  protected final Handler mainHandler = new Handler();

  /**
   * Both callbacks are handed to TTNetInit.initialize each time initNetwork runs, so every
   * initialization shares the same objects.
   */
  private final RequestRecordCallback<RequestInfo> httpCallback;
  private final RequestTimingCallback<RequestInfo> httpMonitor;

  protected NewMediaApplication(String appName, String appId, String appFlavor) {
    this(appName, appId, appFlavor, 0);
  }

  /**
   * Starts the startup trace and launch statistics first, creates the two network callbacks,
   * stores the identifiers and installs crash reporting from a ProcessInfo built from this object;
   * an install failure is printed and construction goes on.
   */
  public NewMediaApplication(String appName, String appId, String appFlavor, int aid) {
    StartupTrace.start();
    StartupTrace.start();
    httpCallback = new RequestRecordCallback<>();
    httpMonitor = new RequestTimingCallback<>();
    LaunchStat.onConstruct(this);
    this.appName = appName;
    this.appId = appId;
    this.appFlavor = appFlavor;
    this.aid = aid;
    try
    {
      StartupTrace.mark();
      CrashReporter.install(ProcessInfo.create((AppInfoProvider) this));
      StartupTrace.mark();
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies a request's timing fields into json under fixed keys; a null requestInfo leaves json
   * untouched. A JSONException stops the copy at the failing key, keeps the keys already put and
   * is only printed.
   */
  public static void addNetworkTimings(RequestInfo requestInfo, JSONObject json) {
    if (requestInfo != null) {
      try
      {
        json.put("requestStart", requestInfo.requestStart);
        json.put("responseBack", requestInfo.responseBack);
        json.put("completeReadResponse", requestInfo.completeReadResponse);
        json.put("requestEnd", requestInfo.requestEnd);
        json.put("recycleCount", requestInfo.recycleCount);
        json.put("timing_dns", requestInfo.timingDns);
        json.put("timing_connect", requestInfo.timingConnect);
        json.put("timing_ssl", requestInfo.timingSsl);
        json.put("timing_send", requestInfo.timingSend);
        json.put("timing_waiting", requestInfo.timingWaiting);
        json.put("timing_receive", requestInfo.timingReceive);
        json.put("timing_total", requestInfo.timingTotal);
        json.put("timing_isSocketReused", requestInfo.timingIsSocketReused);
        json.put("timing_totalSendBytes", requestInfo.timingTotalSendBytes);
        json.put("timing_totalReceivedBytes", requestInfo.timingTotalReceivedBytes);
        json.put("timing_remoteIP", requestInfo.timingRemoteIp);
        String traceCode = requestInfo.traceCode;
        json.put("trace_cache", "");
        json.put("download", requestInfo.download);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Turns a number into a dotted version, one decimal digit per part. Tracing 654: digit 4 gives 4
   * then .4, digit 5 gives .5.4, digit 6 leaves rest 0 so no dot follows, giving 6.5.4. Two-digit
   * parts cannot appear: 1001 becomes 1.0.0.1. For 0 or a negative number the loop never runs and
   * the empty builder's text replaces defaultName; defaultName survives only if building throws.
   */
  private static String formatVersion(int version, String defaultName) {
    try {
      StringBuilder builder = new StringBuilder();
      int rest = version;
      while (rest > 0) {
        int digit = rest % 10;
        rest /= 10;
        builder.insert(0, digit);
        if (rest > 0)
          builder.insert(0, ".");
      }
      defaultName = builder.toString();
    }
    catch (Throwable e) {
    }
    return defaultName;
  }

  /**
   * Turns on debug output when a debug.flag file exists in Android/data/<package>/cache on
   * external storage; any failure building the path or checking the file counts as no flag. With
   * the flag, Logger debug is enabled and the plugin log level set to 2.
   */
  private void initDebugLogging() {
    boolean debugFlag = false;
    try {
      String packageName = getPackageName();
      String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName + "/cache/";
      if (new File(cacheDir + "debug.flag").exists()) {
        debugFlag = true;
      }
    }
    catch (Exception e) {
    }
    if (debugFlag) {
      Logger.enableDebug();
      LiteConstants.setLogLevel(2);
    }
  }

  /**
   * Installs a dialog factory that overrides nothing, so DialogHelper's defaults apply, plus the
   * default permission config; both are static, so a second call only replaces them.
   */
  private static void initDialogAndPermission() {
    DialogHelper.setFactory(new DialogHelper.Factory() {
    });
    PermissionHelper.setConfig(new PermissionHelper.DefaultConfig());
  }

  public static void setApiReady(boolean ready) {
    apiReady = ready;
  }

  public static void setShowSettingsNotifyEnable(boolean show) {
    MessageSettings.showSettingsNotifyEnable = show;
  }

  @Override
  public final void initAppData(Context context) {
    AbstractAppData.getInstance().initOnce(context);
  }

  @Override
  public final void reportEvent(Context context, Map<String, String> params) {
    AppHelpers.onEventParams(context, params);
  }

  @Override
  public final int versionCode()
  {
    return this.versionCode;
  }

  @Override
  public final int updateVersionCode()
  {
    return this.updateVersionCode;
  }

  /**
   * The manifest code, which onCreate may have raised to updateVersionCode / 10; -1 before
   * onCreate or without package info.
   */
  @Override
  public final int manifestVersionCode()
  {
    return this.packageVersionCode;
  }

  /**
   * Called when plugins finish installing. It loads the plugin network stack if the Lite plugin is
   * installed, then sets up push by process type if the push plugin is installed. Failures in the
   * first step are only printed; a push-step failure not caught by its inner handlers is printed
   * and rethrown.
   */
  @Override
  public final void onPluginInstallFinished() throws Throwable
  {
    if (Logger.debug())
      new StringBuilder("onPluginInstallFinished process").append(AppUtils.getCurProcessName(this));
    try
    {
      if (PluginManager.isLitePluginInstalled())
        PluginNetworkLoader.load();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    try
    {
      if (PluginManager.isPushPluginInstalled()) {
        // Outside the main process only processes whose names end in push or pushservice act; each
        // initializes push and then checks through the matching PushClassTest method that its
        // classes resolve.
        if (!AppUtils.isMainProcess(this)) {
          String processName = AppUtils.getCurProcessName(this);
          if (processName != null && (processName.endsWith("push") || processName.endsWith("pushservice"))) {
            if (processName.endsWith("push")) {
              try {
                SsPushManager.inst().initPushOnApplication(this, this);
                PushClassTest.testPushClass();
              } catch (Throwable e) {
                e.printStackTrace();
                // A failure kills the current process by its own pid, so a push process never
                // keeps running without push set up.
                android.os.Process.killProcess(android.os.Process.myPid());
              }
            } else if (processName.endsWith("pushservice")) {
              try {
                SsPushManager.inst().initPushOnApplication(this, this);
                PushClassTest.testPushServiceClass();
              } catch (Throwable e) {
                e.printStackTrace();
                android.os.Process.killProcess(android.os.Process.myPid());
              }
            }
          }
        } else {
          try {
            // Main process: if the main push classes do not resolve,
            // PushClassLoader.hackClassLoader is called on this application before push init; then
            // location starts, MessageManager is told the plugin is installed, and the lite and
            // cronet plugin processes are started.
            PushClassTest.testMainClass();
          } catch (Throwable e) {
            PushClassLoader.hackClassLoader(this);
          }
          SsPushManager.inst().initPushOnApplication(this, this);
          initLocation();
          MessageManager messageManager = MessageManager.getInstance();
          (new boolean[1])[0] = true;
          messageManager.onPushPluginInstalled();
          PluginManager.startProcess(this, "com.bytedance.common.plugin.lite");
          PluginManager.startProcess(this, "com.bytedance.common.plugin.cronet");
        }
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      throw e;
    }
  }

  @Override
  public String getClientExtra()
  {
    return null;
  }

  @Override
  public long getClientFlags()
  {
    return 0L;
  }

  @Override
  public Context getBaseContext() {
    return super.getBaseContext();
  }

  @Override
  public String getClientVersion()
  {
    return null;
  }

  @Override
  public String getClientFeature()
  {
    return null;
  }

  @Override
  public String getClientGroup()
  {
    return null;
  }

  @Override
  public final String versionName()
  {
    return this.versionName;
  }

  /**
   * Background start-up, run by AsyncInitRunnable on the pool or by its own named thread.
   * VersionTracker receives the last version code from AppDataBase before its init. Location
   * starts only with the static mainProcess flag set, here or on a LocationInitThread depending on
   * the stored switch.
   */
  protected void asyncInit() {
    int locationSwitch = 0;
    VersionTracker.setLastVersionCode(AppDataBase.getInstance().lastVersionCode);
    VersionTracker.init(this);
    if (mainProcess) {
      StartupTrace.mark();
      try {
        // The switch is in the app_setting preferences and defaults to 1, which sends location to
        // its own thread; a stored 0, or a failed read that leaves 0, initializes it on this
        // thread.
        locationSwitch = getSharedPreferences("app_setting", 0).getInt("location_gaode_asynchronous_switch", 1);
      } catch (Throwable e) {
      }
      if (locationSwitch == 0) {
        LocationHelper.init(this);
      } else {
        LocationInitThread locationInitThread = new LocationInitThread(this);
        locationInitThread.start();
      }
      StartupTrace.mark();
    }
  }

  /**
   * Start-up work that onActivityInit and onServiceCreate wait for, run by NecessaryInitRunnable.
   * Network comes first so TTNetConfig finds TTNet set up; then modules, framework bridge, misc
   * settings, dialogs and permissions, location. Exceptions from these steps reach the caller,
   * which logs them and still releases initLatch.
   */
  public void asyncInitNecessary() {
    initNetwork();
    initModules();
    StartupTrace.mark();
    TTNetConfig.init(this);
    StartupTrace.mark();
    initFrameworkBridge();
    StartupTrace.mark();
    initMiscConfig();
    initDialogAndPermission();
    StartupTrace.mark();
    initLocation();
    StartupTrace.mark();
    // The four initializers share one try: if one throws, the ones after it are skipped and the
    // error is dropped without a log.
    try {
      WebInitializer.init();
      AdInitializer.init();
      ShareInitializer.init();
      ImageInitializer.init();
    } catch (Throwable e) {
    }
    StartupTrace.mark();
  }

  private void initLocation() {
    // The depend has to be in place before init runs with the application context.
    LocationHelper.setDepend(new LocationHelper.DefaultDepend(this));
    LocationHelper.init(getApplicationContext());
  }

  private static void initFrameworkBridge() {
    try {
      new FrameworkBridge();
    } catch (Exception e) {
    }
  }

  @Override
  public final String getAppLabel()
  {
    // Reads the app_name string resource, while getAppName returns the name given to the
    // constructor.
    return getString(R.string.app_name);
  }

  @Override
  public String getAppName()
  {
    return this.appName;
  }

  @Override
  public final String getAppFlavor()
  {
    return this.appFlavor;
  }

  @Override
  public Context getContext() {
    return this;
  }

  // AppInfoProvider reads these values under its own names

  @Override
  public String getFlavor() {
    return this.appFlavor;
  }

  @Override
  public String getAppKey() {
    return this.appId;
  }

  // The build's channel ("local_test" and "local_dev" for test builds)
  @Override
  public String getEnvironment() {
    return this.channel;
  }

  @Override
  public String getUserAgent() {
    return buildUserAgent();
  }

  @Override
  public String getRegion() {
    // The default locale's country code, which is empty for a locale without a country.
    return java.util.Locale.getDefault().getCountry();
  }

  @Override
  public int getMinSdkVersion() {
    return getApplicationInfo().minSdkVersion;
  }

  // No caller reads a platform id; the one platform this app is built for gets 0
  @Override
  public int getPlatformId() {
    return 0;
  }

  /**
   * Runs once per process. Everything before super.onCreate applies to all processes: pool sizing,
   * push set-up, per-process push components and debug logging. Then version, channel and device
   * data go to event logging, accounts, networking and AppLog. The tail splits by process type,
   * and only the main process does full start-up, queued on the pool or inline depending on the
   * mainProcess flag.
   */
  @Override
  public void onCreate() {
    StartupTrace.mark();
    // Set before any process-name check so AppUtils knows the push service process's suffix.
    AppUtils.setPushProcessSuffix(":pushservice");
    try {
        // Resizes the shared AsyncTask pool to 3 core and 5 maximum threads when it is a
        // ThreadPoolExecutor; any failure is printed and the platform's sizing stays.
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        if (executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) executor).setCorePoolSize(3);
            ((ThreadPoolExecutor) executor).setMaximumPoolSize(5);
        }
    } catch (Throwable e) {
        e.printStackTrace();
    }

    LaunchStat.onCreateStart(this);
    // The real process check, separate from the static mainProcess flag; the start-up pool below
    // needs both to be true.
    boolean isMainProcess = AppUtils.isMainProcess(this);
    String processName = AppUtils.getCurProcessName(this.getApplicationContext());
    MessageConstants.setIMessageDepend(MessageDependImpl.getInstance());
    // The message depend is set and push initialized in every process, before the branch that
    // picks which processes also load the push components.
    SsPushManager.inst().initPushOnApplication(this, this);
    OpenUrlReceiverUtil.setHttpMonitorServerWorker(this);
    if(isMainProcess) {
        this.initPushComponents();
        OppoWindow.init(this, new OppoWindowConfig());
    } else if(processName.endsWith(":pushservice") || processName.endsWith(":push") || processName
            .endsWith(":remote") || processName.endsWith(":ad")) {
        this.initPushComponents();
    }
    // Set before super.onCreate, so static helpers such as reportDeviceInfo can reach this
    // application from here on.
    sInstance = this;
    // With the flag set, debug logging is checked now; with it cleared, the kill receiver is
    // registered and debug logging is checked after AppLog set-up further down.
    if(mainProcess) {
        this.initDebugLogging();
    } else {
        this.registerKillReceiver();
    }

    StartupTrace.mark();
    LaunchStat.beforeSuperCreate(this, isMainProcess);
    super.onCreate();
    StartupTrace.mark();
    LaunchStat.afterSuperCreate(this, isMainProcess);
    // Turns off HTTP keep-alive for the platform's URL connections for the rest of this process.
    System.setProperty("http.keepAlive", "false");
    if(Logger.debug()) {
        (new StringBuilder(" pid = ")).append(String.valueOf(android.os.Process.myPid())).append(" ")
                .append(processName);
    }

    // If the device id cannot be read, deviceId stays null and becomes an empty string further
    // down.
    this.loadDeviceId();
    PackageInfo packageInfo = null;
    try {
        packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
    } catch (Exception e) {
        e.printStackTrace();
    }
    try {
        // The SS_VERSION_NAME meta-data wins, then the package's name; with neither, versionName
        // becomes -1 below.
        this.versionName = AppHelpers.getMetaString(this.getApplicationContext(), "SS_VERSION_NAME");
    } catch (Exception e) {
    }

    if(AppHelpers.isEmpty(this.versionName) && packageInfo != null) {
        this.versionName = packageInfo.versionName;
    }

    try {
        this.versionCode = AppHelpers.getMetaInt(this.getApplicationContext(), "SS_VERSION_CODE");
    } catch (Exception e) {
    }

    // A code still at -1 after a missing or failed read, or read as 0, is replaced by the
    // package's code, or by 1 without package info.
    if(this.versionCode == -1 || this.versionCode == 0) {
        this.versionCode = packageInfo != null?packageInfo.versionCode:1;
    }

    try {
        this.updateVersionCode = AppHelpers.getMetaInt(this.getApplicationContext(), "UPDATE_VERSION_CODE");
    } catch (Exception e) {
    }

    if(packageInfo != null) {
        this.packageVersionCode = packageInfo.versionCode;
        this.packageVersionName = packageInfo.versionName;
    }

    if(deviceId == null) {
        deviceId = "";
    }

    if(this.versionName == null) {
        this.versionName = "-1";
    }

    // A non-empty channel setting replaces the default local; a failed read keeps it.
    String metaChannel = null;
    try {
        metaChannel = SettingsHelper.getInstance(this).getString("meta_umeng_channel", "");
    } catch (Exception e) {
    }

    if(metaChannel != null && metaChannel.length() > 0) {
        this.channel = metaChannel;
    }

    // tweakedChannel starts equal to channel so it is set even when loadChannelFromApk finds no
    // suffix.
    this.tweakedChannel = this.channel;
    this.loadChannelFromApk();
    // Other processes hand TTNet the user agent here; it uses versionName, which is already set.
    if(!AppUtils.isMainProcess(this)) {
        TTNetInit.setUserAgent(this.buildUserAgent());
    }

    NetworkClient.setDefault(new ArticleNetworkClient());
    AppHelpers.setChannel(this.tweakedChannel);
    MonitorHelper.setAid(this.aid);
    MonitorHelper.setChannel(this.tweakedChannel);
    // Example: updateVersionCode 6540 gives 654, higher than a manifest code of 653, so the
    // manifest name becomes 6.5.4 and the code 654. With no update code (-1) the quotient is 0,
    // which wins only when package info was missing and the code is still -1.
    int updateVersion = this.updateVersionCode / 10;
    if(updateVersion > this.packageVersionCode) {
        this.packageVersionName = formatVersion(updateVersion, this.packageVersionName);
        this.packageVersionCode = updateVersion;
    }

    // Event logging gets the manifest values after any update-code override.
    EventLogger.setAppVersion(this.packageVersionName, this.packageVersionCode);
    StartupTrace.mark();
    AccountManager2.init(this);
    AccountDelegateProxy.getInstance().delegate = new AppAccountDelegate();
    StartupTrace.mark();
    this.initNetwork();
    StartupTrace.mark();
    SpipeCore.setAppId(this.appId);
    // AppLog is prepared before any setter, then given the tweaked channel, aid and this object as
    // app info; the app's account is attached only when findAppAccount finds one.
    AppLog.prepare();
    AppLog.setChannel(this.tweakedChannel);
    AppLog.setAid(this.aid);
    AppLog.setAppContext((AppInfoProvider) this);
    Account account = this.findAppAccount();
    if(account != null) {
        AppLog.setAccount(this, account);
    }

    AppLog.setDeviceConfig(new DefaultDeviceConfig());

    try {
        String releaseBuild = SettingsHelper.getInstance(this).getString("release_build", "");
        AppLog.setReleaseBuild(releaseBuild);
        MonitorHelper.setReleaseBuild(releaseBuild);
    } catch (Exception e) {
    }

    try {
        AppLog.setLogConfig(AppLogConfig.getInstance());
    } catch (Exception e) {
    }

    // Main process only: messages, AppLog's main-process start, ad URL handling and activity hooks
    // are set up before the hosts and listeners below.
    if(AppUtils.isMainProcess(this)) {
        MessageManager.getInstance().initOnMainProcess();
        AppLog.onMainProcessStart();
        AdUrlHandler.init(this);
        ActivityHooks.init(this);
        AppLifecycleDispatcher tracker = AppLifecycleDispatcher.INSTANCE;
        // The log, monitor and install hosts are the build's settings (ss.properties); unset, no log is sent
        SettingsHelper hostSettings = SettingsHelper.getInstance(this);
        AppLog.setLogHost(hostSettings.getString("log_host", ""));
        AppLog.setMonitorHost(hostSettings.getString("monitor_host", ""));
        AppLog.setInstallHost(hostSettings.getString("install_host", ""));
        // so are the API server's and the account servers' hosts, when the build names them
        String apiHost = hostSettings.getString("api_host", null);
        if (!AppHelpers.isEmpty(apiHost)) {
            UrlUtils.setApiHost(apiHost);
        }
        String accountHost = hostSettings.getString("isub_host", null);
        if (!AppHelpers.isEmpty(accountHost)) {
            AccountManager2.setHosts(hostSettings.getString("ib_host", accountHost), accountHost);
        }
        // and the update check's address (unset: no check)
        UpdateConfig.checkUrl = hostSettings.getString("update_check_url", "");
        AppLog.setSessionProvider(new AppLog.ContextSessionProvider(this));
        // Forwards stat events to EventLogger; the five-argument form passes 0 for both numeric
        // values, and onDomainStat logs its JSON under get_domain_stat with an empty tag.
        ServiceRegistry.register(StatEventSender.class, new StatEventSender() {
            @Override
            public final void onEvent(Context context, String category, String tag) {
                EventLogger.onEvent(context, category, tag);
            }

            @Override
            public final void onEvent(Context context, String category, String tag, String label, JSONObject extra) {
                EventLogger.onEvent(context, category, tag, label, 0L, 0L, extra);
            }

            @Override
            public final void onDomainStat(Context context, JSONObject stat) {
                EventLogger.onEvent(context, "get_domain_stat", "", 0L, 0L, stat);
            }
        });
        // The single AppLifecycleDispatcher serves as activity listener, result handler, update
        // callback, session hook and config listener.
        ActivityHooks.register((ActivityHooks.ActivityListener) tracker);
        ActivityHooks.register((ActivityHooks.ResultHandler) tracker);
        UpdateHelper.init(this, tracker);
        AppLog.setSessionHook((AppLog.SessionHook) tracker);
        AppLog.setConfigUpdateListener((AppLog.ConfigUpdateListener) tracker);
    } else {
        AppLog.initInOtherProcess(this);
    }

    if(!mainProcess) {
        this.initDebugLogging();
    }

    StartupTrace.mark();
    // The pool exists only for the real main process with the flag set: 3 threads on 4 or more
    // cores, else 2, core equal to maximum, and an unbounded queue, so submits are never rejected.
    if(mainProcess && isMainProcess) {
        boolean manyCores = Runtime.getRuntime().availableProcessors() >= 4;
        int poolSize = manyCores?3:2;
        this.asyncExecutor = new ThreadPoolExecutor(poolSize, poolSize, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new AsyncThreadFactory());
        // Lets even core threads end after 5 idle seconds, so the pool keeps no threads once
        // start-up work is done.
        this.asyncExecutor.allowCoreThreadTimeOut(true);
        // Created before either task is submitted, so NecessaryInitRunnable's countDown and the
        // waits in onActivityInit and onServiceCreate always find it.
        this.initLatch = new CountDownLatch(1);
        LaunchHelper.prepare();
        // Submitted first, so the necessary work is taken first; with two or more threads both
        // tasks run at once.
        this.asyncExecutor.submit(new NecessaryInitRunnable(this));
        this.asyncExecutor.submit(new AsyncInitRunnable(this));
    }

    StartupTrace.mark();
    if(!isMainProcess && PluginUtil.isWorkProcess(processName)) {
        PluginManager.startProcess(this, ProcessType.WORK, this);
    }

    StartupTrace.mark();
    AppHelpers.ensureAppContext();
    StartupTrace.mark();
    // Service processes initialize AppLog and register this object as log config provider, then
    // leave without MonitorHelper or LaunchStat.onCreateEnd.
    if(AppUtils.isServiceProcess(this)) {
        if(Logger.debug()) {
            (new StringBuilder()).append(processName).append(" start");
        }

        AppHelpers.initAppLog(this);
        LogConfigRegistry.register((LogConfigRegistry.ConfigProvider) this);
    } else {
        StartupTrace.mark();
        // Any other non-main process stops here, after the shared set-up above.
        if(!isMainProcess) {
            if(Logger.debug()) {
                (new StringBuilder()).append(processName).append(" no need to init");
            }

            return;
        }

        MonitorHelper.init(this);
        StartupTrace.mark();
        StartupTrace.mark();
        // Only the main process gets here. With the flag set, modules, the main plugin process and
        // messages start on this thread and the rest runs on the pool; with it cleared, the same
        // work runs inline, location and asyncInit get their own threads, and image settings and
        // initializers run here too.
        if(mainProcess) {
            this.initModules();
            PluginManager.startProcess(this, ProcessType.MAIN, this);
            MessageManager.getInstance().start();
            StartupTrace.mark();
        } else {
            this.initModules();
            PluginManager.startProcess(this, ProcessType.MAIN, this);
            try {
                MessageManager.getInstance();
                this.getApplicationContext();
                MessageManager.checkService();
            } catch (Exception e) {
            }

            initFrameworkBridge();
            this.initMiscConfig();
            initDialogAndPermission();
            int locationSwitch = 0;

            // Same switch as in asyncInit: a stored 0, or a failed read, initializes location on
            // this thread; anything else uses a new thread.
            try {
                SharedPreferences settings = this.getSharedPreferences("app_setting", 0);
                locationSwitch = settings.getInt("location_gaode_asynchronous_switch", 1);
            } catch (Throwable e) {
            }

            if(locationSwitch == 0) {
                LocationHelper.init(this);
            } else {
                new Thread() {
                    @Override
                    public final void run() {
                        super.run();
                        LocationHelper.init(NewMediaApplication.this.getApplicationContext());
                    }
                }.start();
            }

            this.initImageSettings();
            new NamedThread("Application-AsyncInit") {
                @Override
                public final void run() {
                    NewMediaApplication.this.asyncInit();
                }
            }.start();
            MessageManager.getInstance().start();

            try {
                WebInitializer.init();
                DatabaseInitializer.init();
                AdInitializer.init();
                ShareInitializer.init();
                ImageInitializer.init();
            } catch (Throwable e) {
            }

            AppHelpers.reportActive(this);
            LaunchStat.onCreateEnd(this);
        }

        LaunchStat.onCreateEnd(this);
        StartupTrace.mark();
    }

}

    /**
     * Looks for an account whose type is the package name and whose name is the application's
     * label. The first match wins; no match, an empty label or package name, or any error gives
     * null, and errors are logged.
     */
    private Account findAppAccount() {
        Account account = null;

        try {
            AccountManager accountManager = AccountManager.get(this);
            String packageName = this.getPackageName();
            String label = this.getString(this.getApplicationInfo().labelRes);
            if(!TextUtils.isEmpty(label) && !TextUtils.isEmpty(packageName)) {
                Account[] accounts = accountManager.getAccountsByType(packageName);

                for(int index = 0; index < accounts.length; ++index) {
                    if(accounts[index] != null && label.equals(accounts[index].name)) {
                        account = accounts[index];
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.e("error to get account");
            e.printStackTrace();
        }

        return account;
    }

    /**
     * Runs initDependencies with any failure printed instead of thrown.
     */
    private void initPushComponents() {
        try {
            this.initDependencies();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
    /**
     * Fills each delegate singleton still null by loading a class by name and keeping the instance
     * only if it implements the expected interface, so later calls keep earlier delegates. A class
     * that cannot be found or built leaves its delegate null. The names are constants, so the
     * isEmpty checks always pass.
     */
    public void initDependencies() {
        try {
            DatabaseInitializer.init();
            //GsonDependManager
            JsonDelegate jsonDelegate = JsonDelegate.getInstance();
            if (jsonDelegate.delegate == null && !TextUtils.isEmpty("com.ss.android.article.base.app.GsonJsonParser")) {
                try {
                    Object instance = Class.forName("com.ss.android.article.base.app.GsonJsonParser").newInstance();
                    if (instance instanceof JsonParser) {
                        jsonDelegate.delegate = (JsonParser) instance;
                    }
                } catch (Throwable e) {
                    new StringBuilder("load GsonDependManager exception: ").append(e);
                    // For the JSON parser only, a debug build turns the failure into an
                    // IllegalArgumentException; the outer catch prints it, and every delegate
                    // after this one is skipped.
                    if (Logger.debug()) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }

            AppHelpers.initDependDelegates();
            ThirdPartyInitializer.init(this, "APP_KEY_PLACEHOLDER");
            //AliPayAdapter
            AliPayDelegate aliPayDelegate = AliPayDelegate.getInstance();
            // The payment delegate is LiteProxy's instance, kept only when it implements IAliPay.
            if (aliPayDelegate.delegate == null) {
                try {
                    LiteProxy proxy = LiteProxy.inst();
                    if (proxy instanceof IAliPay) {
                        aliPayDelegate.delegate = (IAliPay) proxy;
                    }
                } catch (Throwable e) {
                    new StringBuilder("load AliPayAdapter exception: ").append(e);
                }
            }

            //Zip4JDependManager
            FileCopyDelegate fileCopyDelegate = FileCopyDelegate.getInstance();
            if (fileCopyDelegate.delegate == null && !TextUtils.isEmpty("com.ss.android.dex.party.file.FileCopier")) {
                try {
                    Object instance = Class.forName("com.ss.android.dex.party.file.FileCopier").newInstance();
                    if (instance instanceof FileCopier) {
                        fileCopyDelegate.delegate = (FileCopier) instance;
                    }
                } catch (Throwable e) {
                    new StringBuilder("load Zip4JDependManager exception: ").append(e);
                }
            }

            //HttpResponseCacheDependManager
            HttpResponseCacheDelegate cacheDelegate = HttpResponseCacheDelegate.getInstance();
            if (cacheDelegate.delegate == null && !TextUtils
                    .isEmpty("com.ss.android.dex.party.httpresponsecache.HttpResponseCacheDependAdapter")) {
                try {
                    Object instance = Class.forName(
                            "com.ss.android.dex.party.httpresponsecache.HttpResponseCacheDependAdapter")
                            .newInstance();
                    if (instance instanceof HttpResponseCacheDepend) {
                        cacheDelegate.delegate = (HttpResponseCacheDepend) instance;
                    }
                } catch (Throwable e) {
                    new StringBuilder("load HttpResponseCacheDependManager exception: ").append(e);
                }
            }

            //CommodityJDDependManager
            CommodityJDDelegate jdDelegate = CommodityJDDelegate.getInstance();
            if (jdDelegate.delegate == null && !TextUtils
                    .isEmpty("com.ss.android.dex.party.commodity4jingdong.CommodityJDDependAdapter")) {
                try {
                    Object instance = Class
                            .forName("com.ss.android.dex.party.commodity4jingdong.CommodityJDDependAdapter")
                            .newInstance();
                    if (instance instanceof CommodityJDDepend) {
                        jdDelegate.delegate = (CommodityJDDepend) instance;
                    }
                } catch (Throwable e) {
                    new StringBuilder("load CommodityJDDependManager exception: ").append(e);
                }
            }

            //CommodityBCDependManager
            CommodityBCDelegate bcDelegate = CommodityBCDelegate.getInstance();
            if (bcDelegate.delegate == null && !TextUtils
                    .isEmpty("com.ss.android.dex.party.commodity4baichuan.CommodityBCDependAdapter")) {
                try {
                    Object instance = Class
                            .forName("com.ss.android.dex.party.commodity4baichuan.CommodityBCDependAdapter")
                            .newInstance();
                    if (instance instanceof CommodityBCDepend) {
                        bcDelegate.delegate = (CommodityBCDepend) instance;
                    }
                } catch (Throwable e) {
                    new StringBuilder("load CommodityBCDependManager exception: ").append(e);
                }
            }

            //CommodityKeplerDependManager
            KeplerDelegate keplerDelegate = KeplerDelegate.getInstance();
            if (keplerDelegate.delegate == null && !TextUtils
                    .isEmpty("com.ss.android.ad.commodity4kepler.KeplerAdProcessAdapter")) {
                try {
                    Object instance = Class
                            .forName("com.ss.android.ad.commodity4kepler.KeplerAdProcessAdapter")
                            .newInstance();
                    if (instance instanceof KeplerAdDepend) {
                        keplerDelegate.delegate = (KeplerAdDepend) instance;
                    }
                } catch (Throwable e) {
                    new StringBuilder("load CommodityKeplerDependManager exception: ").append(e);
                }
            }

            RenderScriptLoader.getInstance().loadAdapter();
            DatabaseInitializer.init();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * In a process ending in :ad, on API levels below 19, the name gets a prefix, so news.db
     * becomes ad_news.db and that process opens its own database files.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        String processName = AppUtils.getCurProcessName(this);
        if(!AppHelpers.isEmpty(processName) &&
                !AppHelpers.isEmpty(name) && processName.endsWith(":ad") &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            name = "ad_" + name;
        return super.openOrCreateDatabase(name, mode, factory);
    }


    /**
     * Sets up the monitor with a header from the application context plus the server device id
     * when AppLog has one, sending reports to the monitor_host setting, and leaves EventReporter
     * disabled. It reads BaseApplication.sInstance, so onCreate must have run.
     */
    public static void reportDeviceInfo() {

        JSONObject param = new JSONObject();
        MonitorHelper.fillHeader(param, BaseApplication.sInstance.getApplicationContext());
        if (!AppHelpers.isEmpty(AppLog.getServerDeviceId())) {
            try {
                param.put("device_id", AppLog.getServerDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (param.length() > 0) {
            param.toString();
        }
        MonitorUtils.DefaultConfig config = new MonitorUtils.DefaultConfig();
        // the monitor's reports go to the build's monitor host (the setting AppLog's monitor host holds)
        config.reportHost = SettingsHelper.getInstance(BaseApplication.sInstance).getString("monitor_host", "");
        MonitorUtils.initMonitor(BaseApplication.sInstance.getApplicationContext(), param, config);
        EventReporter.setEnabled(false);
    }

    /**
     * Calls each manager's getInstance so the singletons are created now rather than on first use.
     */
    public void initModules() {
        MessageManager.getInstance();
        FeedbackManager.getInstance();
        FeatureConfig.getInstance();
        NotifyPlatformConfig.getInstance();
        ActionManager.getInstance();

    }

    /**
     * Without the permission or a telephony service the exception is swallowed and deviceId keeps
     * its previous value.
     */
    public final void loadDeviceId() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }

    }

    // For the "2345" channel, appends the suffix of a META-INF/channel_ entry found in the APK.
    private void loadChannelFromApk() {
        String suffix = null;
        if("2345".equals(this.channel)) {
            ZipFile apkFile = null;

            try {
                String sourceDir = this.getApplicationInfo().sourceDir;
                apkFile = new ZipFile(sourceDir);
                Enumeration<? extends ZipEntry> entries = apkFile.entries();
                String channelEntry = null;

                while(entries.hasMoreElements()) {
                    String entryName = AppUtils.normalizeEntryName(entries.nextElement().getName());
                    if(entryName.startsWith("META-INF/channel_")) {
                        channelEntry = entryName;
                        break;
                    }
                }

                if(channelEntry != null) {
                    // Splitting on underscores with limit 4: META-INF/channel_tag_store1 gives
                    // META-INF/channel, tag, store1, so suffix is store1; an entry with only one
                    // underscore gives two parts and no suffix.
                    String[] parts = channelEntry.split("_", 4);
                    if(parts != null && parts.length >= 3) {
                        suffix = parts[2];
                    }
                }
            } catch (Exception e) {
            } finally {
                if(apkFile != null) {
                    try {
                        apkFile.close();
                    } catch (Exception e) {
                    }
                }

            }

            // Accepts 1 to 49 ASCII letters, digits or hyphens: store1 makes tweakedChannel
            // channel_store1, while a suffix with a dot or space leaves tweakedChannel unchanged.
            if(suffix != null && suffix.length() > 0 && suffix.length() < 50) {
                int length = suffix.length();
                boolean valid = true;

                for(int index = 0; index < length; ++index) {
                    char ch = suffix.charAt(index);
                    if((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9') && ch != '-') {
                        valid = false;
                        break;
                    }
                }

                if(valid) {
                    this.tweakedChannel = this.channel + "_" + suffix;
                }

            }
        }
    }

    /**
     * Appends a product token and versionName to the platform's http.agent value. An empty agent
     * is returned unchanged, a missing version adds nothing, and any exception yields the fixed
     * fallback string.
     */
    private String buildUserAgent() {
        try {
            String userAgent = System.getProperty("http.agent");
            if(!AppHelpers.isEmpty(userAgent)) {
                String version = this.getVersion();
                if(!AppHelpers.isEmpty(version)) {
                    userAgent = userAgent + " NewsArticle/" + version;
                }
            }

            return userAgent;
        } catch (Throwable e) {
            return "NewsArticle/xxx";
        }
    }

    @Override
    public String getVersion() {
        return this.versionName;
    }

    /**
     * Turns the image setting off when none is stored and AbstractAppData says it should be reset,
     * and turns on the API fallback after setApiReady(false); exceptions are ignored.
     */
    public final void initImageSettings() {
        try {
            this.getApplicationContext();
            if (!AbstractAppData.hasImageSetting() && AbstractAppData.shouldResetImageSetting(this.getApplicationContext())) {
             AbstractAppData.setImageSetting(this.getApplicationContext(), false);
            }

            if (!apiReady) {
                AbstractAppData.setApiFallback(this.getApplicationContext(), true);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Double-checked locking on this object; app_setting is the same file the location switch is
     * read from.
     */
    public final SharedPreferences getAppPreferences() {
        if(this.appPreferences == null) {
            synchronized(this) {
                if(this.appPreferences == null) {
                    this.appPreferences = this.getSharedPreferences("app_setting", 0);
                }
            }
        }

        return this.appPreferences;
    }

    /**
     * Counts down MessageManager.appLogLatch first, then runs AppLog init and account attachment
     * on a new thread so the caller does not block.
     */
    public void startAppLogInit() {
        MessageManager.appLogLatch.countDown();
        NamedThread appLogThread = new NamedThread() {
            @Override
            public final void run() {
                super.run();
                AppHelpers.initAppLog(NewMediaApplication.this);
                AppLog.setAccount(NewMediaApplication.this, NewMediaApplication.this.findAppAccount());
            }
        };
        appLogThread.start();
    }

    @Override
    public String getChannel() {
        return this.channel;
    }

    @Override
    public String getTweakedChannel() {
        return this.tweakedChannel != null?this.tweakedChannel:this.channel;
    }

    @Override
    public int getVersionCode() {
        return this.versionCode;
    }

    // Not getDeviceId(): Context.getDeviceId() (API 34) returns the virtual device's int id
    public final String getTelephonyDeviceId() {
        return deviceId;
    }

    @Override
    public int getAid() {
        return this.aid;
    }

    @Override
    public final int getUpdateVersionCode() {
        return this.updateVersionCode;
    }

    @Override
    public final int getManifestVersionCode() {
        return this.packageVersionCode;
    }

    @Override
    public final String getManifestVersionName() {
        return this.packageVersionName;
    }

    /**
     * A failure to set the host adapter is printed and initialize still runs, with the
     * constructor's two callbacks and the shared NetworkMonitor.
     */
    private void initNetwork() {
        try {
            TTNetInit.setDepend(HostAdapter.getInstance());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        TTNetInit.initialize(this, this.httpCallback, this.httpMonitor, NetworkMonitor.getInstance());
    }

    private void initMiscConfig() {
        AppHelpers.addSettingsKey("misc_config");
        AppHelpers.setDownloadHelper(DownloadHelper.getInstance(this));
        AppHelpers.setSettingsUpdater(new SettingsUpdater(this));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        EventReporter.reportCountEvent("on_low_mem", 0, null);
    }

    // Shrinks the Picasso memory cache in proportion to the trim level.
    @Override
    public void onTrimMemory(int trimLevel) {
        super.onTrimMemory(trimLevel);
        if(AppUtils.isMainProcess(this)) {
            EventReporter.reportCountEvent("on_trim_mem", trimLevel, null);
            if(ImageConfig.isTrimEnabled()) {
                int div = 4;
                Picasso picasso;
                // With trim-cache on, the cut is relative to the current size: levels up to 5 keep
                // div 1, which fails the div > 1 test; up to 10 halve; 11 to 15 keep div 4 and
                // quarter; above 15 evict everything. Example: 20 MB cached at level 10 is trimmed
                // to 10 MB.
                if(AbstractAppData.isInitialized() && AbstractAppData.getInstance().isTrimCacheEnabled()) {
                    if(trimLevel <= 5) {
                        div = 1;
                    } else if(trimLevel <= 10) {
                        div = 2;
                    } else if(trimLevel > 15) {
                        div = 100;
                    }

                    picasso = Picasso.with(this);
                    Cache cache = memoryCache(picasso);
                    if(div > 1 && cache instanceof LruCache) {
                        if(div >= 100) {
                            ((LruCache)cache).evictAll();
                        } else {
                            trimToSize((LruCache)cache, cache.size() / div);
                        }
                    }

                } else {
                    // Otherwise the cut is relative to the maximum size: up to level 20 to a
                    // quarter, 21 to 40 to an eighth, above 40 evict everything. Example: a 40 MB
                    // maximum at level 40 trims to 5 MB.
                    if(trimLevel > 20) {
                        if(trimLevel <= 40) {
                            div = 8;
                        } else {
                            div = 100;
                        }
                    }

                    picasso = Picasso.with(this);
                    Cache cache = memoryCache(picasso);
                    if(cache instanceof LruCache) {
                        if(div >= 100) {
                            ((LruCache)cache).evictAll();
                        } else {
                            trimToSize((LruCache)cache, cache.maxSize() / div);
                        }
                    }

                }
            }
        }
    }

    // Picasso keeps its memory cache and LruCache.trimToSize to itself
    private static Cache memoryCache(Picasso picasso) {
        // Any reflection failure returns null, which fails the LruCache check, so no trimming
        // happens.
        try {
            java.lang.reflect.Field field = Picasso.class.getDeclaredField("cache");
            field.setAccessible(true);
            return (Cache) field.get(picasso);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A failure is printed and the cache keeps its size.
     */
    private static void trimToSize(LruCache cache, int size) {
        try {
            java.lang.reflect.Method method = LruCache.class.getDeclaredMethod("trimToSize", int.class);
            method.setAccessible(true);
            method.invoke(cache, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Worker registered in onCreate with OpenUrlReceiverUtil. A non-empty URL is logged as a
     * handle_open_url event and posted to the main-thread handler, where OpenUrlRunnable opens it;
     * an empty or null URL is ignored.
     */
    @Override
    public void handleOpenUrl(String openUrl) {
        new StringBuilder("handleOpenUrl() called with: openUrl = [").append(openUrl).append("]");
        if(!TextUtils.isEmpty(openUrl)) {
            try {
                JSONObject result = new JSONObject();
                result.put("url", openUrl);
                EventLogger.onEvent(this, "local_http_server",
                        "handle_open_url", -1L, -1L, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mainHandler.post(new OpenUrlRunnable(this, openUrl));
        }
    }

    final class KillApplicationReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Called from onCreate when the mainProcess flag is cleared; a registration failure goes to
     * Logger.throwException.
     */
    public final void registerKillReceiver() {
        BroadcastReceiver br = new KillApplicationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ss.android.newmedia.killApplication");
        try {
            registerReceiver(br, intentFilter);
        } catch (Throwable e) {
            Logger.throwException(e);
        }
    }

    /** An activity of the app starts: it goes on once the app's necessary start-up is done. */
    @Override
    public void onActivityInit(Context context) {
        // The latch is null off the main-process pool path, so nothing waits there; an interrupt
        // ends the wait early, prints the exception and lets start-up go on.
        if (initLatch != null) {
            try {
                initLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /** A service of the app starts: it goes on once the app's necessary start-up is done. */
    @Override
    public void onServiceCreate(android.app.Service service) {
        if (initLatch != null) {
            try {
                initLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
