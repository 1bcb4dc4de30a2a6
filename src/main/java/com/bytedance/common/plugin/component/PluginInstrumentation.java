/*
 * Stands in for an Android Instrumentation by wrapping another one and forwarding nearly every
 * call to it, or to the inherited implementation when no wrapped instance exists. Activity
 * launches first pass through ComponentHelper.tryConvertPlugin2Proxy, then reach the wrapped
 * object reflectively through a Reflect handle, with the first converted intent in place of the
 * caller's. Newly created activities whose class name matches the plugin prefix or
 * HookManager.activityMap get their resources and base context replaced with ones held by the
 * PluginManager singleton. If an activity's onCreate throws, it is retried with plugin resources
 * and then with backup resources.
 */
package com.bytedance.common.plugin.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;

import com.bytedance.common.plugin.HookManager;
import com.bytedance.common.plugin.framework.PluginManager;
import com.bytedance.common.utility.reflect.Reflect;

/**
 * Extending Instrumentation lets an instance be used wherever the platform expects one, while the
 * actual behaviour comes from mBase whenever it is set.
 */
public class PluginInstrumentation extends Instrumentation {
	/**
	 * Instrumentation that receives forwarded calls. It is assigned only in the constructor, so
	 * every method makes the same mBase-or-super choice for the life of the object.
	 */
	private Instrumentation mBase;
	/**
	 * Reflective handle on mBase, built once in the constructor and used only by the
	 * execStartActivity overloads to call the wrapped object's methods by name and exact parameter
	 * types.
	 */
	private Reflect mBaseRef;

	private void tryLoadPlugin() {
	}

	/**
	 * Stores the instrumentation to forward to and prepares its reflective handle once, so each
	 * launch does not rebuild it.
	 */
	public PluginInstrumentation(Instrumentation base) {
		mBase = base;
		mBaseRef = Reflect.on(mBase);
	}

	/**
	 * Launch hook for an activity caller without options. The intent is first offered to
	 * tryConvertPlugin2Proxy, and only element 0 of a non-empty result is forwarded. For example,
	 * a result of {proxyIntent} makes the wrapped instrumentation start proxyIntent, while null or
	 * an empty array leaves the caller's intent in place.
	 */
	public Instrumentation.ActivityResult execStartActivity(Context who,
			IBinder contextThread, IBinder token, Activity target,
			Intent intent, int requestCode) {
		Instrumentation.ActivityResult r = null;
		try {
			if (null != mBaseRef) {
				Intent intentNew = intent;
				Intent[] intents = ComponentHelper.tryConvertPlugin2Proxy(
						who, ComponentHelper.COMPONENT_TYPE.ACTIVITY, intent);
				if (null != intents && intents.length > 0)
					intentNew = intents[0];
				// The Class array selects the overload on the wrapped object, so it must list
				// these six parameter types in this order. A different order or type would look up
				// a different method, or none.
				r = (Instrumentation.ActivityResult) mBaseRef
						.call("execStartActivity", new Class[] { Context.class,
								IBinder.class, IBinder.class, Activity.class,
								Intent.class, int.class },
								new Object[] { who, contextThread, token,
										target, intentNew, requestCode }).get();
			} else {
				// Used only when mBaseRef is null. This path passes the caller's intent unchanged,
				// with no proxy conversion.
				r = (Instrumentation.ActivityResult) Reflect
						.on(this)
						.call("execStartActivity",
								new Class[] { Context.class, IBinder.class,
										IBinder.class, Activity.class,
										Intent.class, int.class },
								new Object[] { who, contextThread, token,
										target, intent, requestCode }).get();
			}
		} catch (Throwable t) {
			// rethrowStartFailure never returns normally, so the return below is reached only
			// after a successful call.
			rethrowStartFailure(t);
		}
		// A failure in any reflective step is passed on to the caller, unwrapped to the original
		// exception where one is found.
		return r;
	}

	/**
	 * Walks t and its causes for an InvocationTargetException whose target is unchecked, and
	 * throws that target. For example, Exception -> InvocationTargetException -> SecurityException
	 * throws the SecurityException. A wrapper whose target is checked or null is passed over and
	 * the walk continues. With no match, t is thrown itself if unchecked, otherwise wrapped in a
	 * RuntimeException, so every path ends in a throw.
	 */
	private static void rethrowStartFailure(Throwable t) {
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c instanceof InvocationTargetException) {
				Throwable target = ((InvocationTargetException) c).getTargetException();
				if (target instanceof RuntimeException)
					throw (RuntimeException) target;
				if (target instanceof Error)
					throw (Error) target;
			}
		}
		if (t instanceof RuntimeException)
			throw (RuntimeException) t;
		if (t instanceof Error)
			throw (Error) t;
		throw new RuntimeException(t);
	}

	/**
	 * Same conversion and forwarding as the six-argument overload, with the options Bundle handed
	 * through untouched.
	 */
	@Override
	public Instrumentation.ActivityResult execStartActivity(Context who,
			IBinder contextThread, IBinder token, Activity target,
			Intent intent, int requestCode, Bundle options) {
		Instrumentation.ActivityResult r = null;
		try {
			if (null != mBaseRef) {
				Intent intentNew = intent;
				Intent[] intents = ComponentHelper.tryConvertPlugin2Proxy(
						who, ComponentHelper.COMPONENT_TYPE.ACTIVITY, intent);
				if (null != intents && intents.length > 0)
					intentNew = intents[0];
				// The seven-entry Class array must match the wrapped overload that takes the
				// options Bundle last.
				r = (Instrumentation.ActivityResult) mBaseRef
						.call("execStartActivity",
								new Class[] { Context.class, IBinder.class,
										IBinder.class, Activity.class,
										Intent.class, int.class, Bundle.class },
								new Object[] { who, contextThread, token,
										target, intentNew, requestCode, options })
						.get();
			} else {
				r = (Instrumentation.ActivityResult) Reflect
						.on(this)
						.call("execStartActivity",
								new Class[] { Context.class, IBinder.class,
										IBinder.class, Activity.class,
										Intent.class, int.class, Bundle.class },
								new Object[] { who, contextThread, token,
										target, intent, requestCode, options })
						.get();
			}
		} catch (Throwable t) {
			rethrowStartFailure(t);
		}
		return r;
	}

	@TargetApi(11)
	public Instrumentation.ActivityResult execStartActivity(Context who,
			IBinder contextThread, IBinder token, Fragment target,
			Intent intent, int requestCode) {
		Instrumentation.ActivityResult r = null;
		try {
			if (null != mBaseRef) {
				Intent intentNew = intent;
				Intent[] intents = ComponentHelper.tryConvertPlugin2Proxy(
						who, ComponentHelper.COMPONENT_TYPE.ACTIVITY, intent);
				if (null != intents && intents.length > 0)
					intentNew = intents[0];
				// Fragment.class in the second-to-fourth slots distinguishes this lookup from the
				// Activity overload with the same arity.
				r = (Instrumentation.ActivityResult) mBaseRef
						.call("execStartActivity",
								new Class[] { Context.class, IBinder.class,
										IBinder.class, Fragment.class,
										Intent.class, int.class },
								new Object[] { who, contextThread, token,
										target, intentNew, requestCode }).get();
			} else {
				r = (Instrumentation.ActivityResult) Reflect
						.on(this)
						.call("execStartActivity",
								new Class[] { Context.class, IBinder.class,
										IBinder.class, Fragment.class,
										Intent.class, int.class },
								new Object[] { who, contextThread, token,
										target, intent, requestCode }).get();
			}
		} catch (Throwable t) {
			rethrowStartFailure(t);
		}
		return r;
	}

	/**
	 * Fragment caller with an options Bundle; it converts and forwards exactly like the Activity
	 * form with options.
	 */
	@TargetApi(11)
	public Instrumentation.ActivityResult execStartActivity(Context who,
			IBinder contextThread, IBinder token, Fragment target,
			Intent intent, int requestCode, Bundle options) {
		Instrumentation.ActivityResult r = null;
		try {
			if (null != mBaseRef) {
				Intent intentNew = intent;
				Intent[] intents = ComponentHelper.tryConvertPlugin2Proxy(
						who, ComponentHelper.COMPONENT_TYPE.ACTIVITY, intent);
				if (null != intents && intents.length > 0)
					intentNew = intents[0];
				r = (Instrumentation.ActivityResult) mBaseRef
						.call("execStartActivity",
								new Class[] { Context.class, IBinder.class,
										IBinder.class, Fragment.class,
										Intent.class, int.class, Bundle.class },
								new Object[] { who, contextThread, token,
										target, intentNew, requestCode, options })
						.get();
			} else {
				r = (Instrumentation.ActivityResult) Reflect
						.on(this)
						.call("execStartActivity",
								new Class[] { Context.class, IBinder.class,
										IBinder.class, Fragment.class,
										Intent.class, int.class, Bundle.class },
								new Object[] { who, contextThread, token,
										target, intent, requestCode, options })
						.get();
			}
		} catch (Throwable t) {
			rethrowStartFailure(t);
		}
		return r;
	}

	/**
	 * Adds a UserHandle after the options. The eight types in the Class array must match the
	 * wrapped overload exactly, and the converted intent is used only on the mBaseRef path.
	 */
	@TargetApi(17)
	public Instrumentation.ActivityResult execStartActivity(Context who,
			IBinder contextThread, IBinder token, Activity target,
			Intent intent, int requestCode, Bundle options, UserHandle user) {
		Instrumentation.ActivityResult r = null;
		try {
			if (null != mBaseRef) {
				Intent intentNew = intent;
				Intent[] intents = ComponentHelper.tryConvertPlugin2Proxy(
						who, ComponentHelper.COMPONENT_TYPE.ACTIVITY, intent);
				if (null != intents && intents.length > 0)
					intentNew = intents[0];
				r = (Instrumentation.ActivityResult) mBaseRef
						.call("execStartActivity",
								new Class[] { Context.class, IBinder.class,
										IBinder.class, Activity.class,
										Intent.class, int.class, Bundle.class,
										UserHandle.class },
								new Object[] { who, contextThread, token,
										target, intentNew, requestCode, options, user })
						.get();
			} else {
				r = (Instrumentation.ActivityResult) Reflect
						.on(this)
						.call("execStartActivity",
								new Class[] { Context.class, IBinder.class,
										IBinder.class, Activity.class,
										Intent.class, int.class, Bundle.class,
										UserHandle.class },
								new Object[] { who, contextThread, token,
										target, intent, requestCode, options, user })
						.get();
			}
		} catch (Throwable t) {
			rethrowStartFailure(t);
		}
		return r;
	}

	/**
	 * Like each forwarding override below, this runs tryLoadPlugin and then uses mBase, or the
	 * inherited code when mBase is null. Monitors are added, checked, waited on and removed
	 * through that same choice, so they all stay on one object.
	 */
	@Override
	public void addMonitor(Instrumentation.ActivityMonitor monitor) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.addMonitor(monitor);
		else
			super.addMonitor(monitor);
	}

	/**
	 * am starts as null but is always replaced by one of the two branches.
	 */
	@Override
	public Instrumentation.ActivityMonitor addMonitor(IntentFilter filter,
			Instrumentation.ActivityResult result, boolean block) {
		tryLoadPlugin();
		Instrumentation.ActivityMonitor am = null;
		if (null != mBase)
			am = mBase.addMonitor(filter, result, block);
		else
			am = super.addMonitor(filter, result, block);
		return am;
	}

	@Override
	public Instrumentation.ActivityMonitor addMonitor(String cls,
			Instrumentation.ActivityResult result, boolean block) {
		tryLoadPlugin();
		Instrumentation.ActivityMonitor am = null;
		if (null != mBase)
			am = mBase.addMonitor(cls, result, block);
		else
			am = super.addMonitor(cls, result, block);
		return am;
	}

	/**
	 * Makes up to three attempts to create the activity. The first is as given; the second runs
	 * after injecting the PluginManager's plugin resources; the third runs after injecting its
	 * backup resources. An exception from the third attempt is not caught and reaches the caller.
	 */
	@Override
	public void callActivityOnCreate(Activity activity, Bundle icicle) {
		tryLoadPlugin();
		try {
			if (null != mBase)
				mBase.callActivityOnCreate(activity, icicle);
			else
				super.callActivityOnCreate(activity, icicle);
			new StringBuilder().append(activity.getLocalClassName())
					.append(" callActivityOnCreate success");
		} catch (Throwable t) {
			new StringBuilder().append(activity.getLocalClassName())
					.append(" callActivityOnCreate fail");
			try {
				// injectResources catches its own Exceptions, so this retry runs even when
				// injection did not succeed.
				injectResources(activity, false);
				if (null != mBase)
					mBase.callActivityOnCreate(activity, icicle);
				else
					super.callActivityOnCreate(activity, icicle);
				new StringBuilder()
						.append(activity.getLocalClassName())
						.append(" hack plugin resources callActivityOnCreate success");
			} catch (Throwable tt) {
				new StringBuilder()
						.append(activity.getLocalClassName())
						.append(" hack plugin resources callActivityOnCreate fail");
				// Last attempt: backup resources and a base context rebuilt with useBackup true.
				// Anything thrown from here on escapes the method.
				injectResources(activity, true);
				if (null != mBase)
					mBase.callActivityOnCreate(activity, icicle);
				else
					super.callActivityOnCreate(activity, icicle);
				new StringBuilder()
						.append(activity.getLocalClassName())
						.append(" hack origin resources callActivityOnCreate success");
			}
		}
	}

	/**
	 * Forwarded without resource handling; only onCreate gets the retry logic.
	 */
	@Override
	public void callActivityOnDestroy(Activity activity) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callActivityOnDestroy(activity);
		else
			super.callActivityOnDestroy(activity);
	}

	@Override
	public void callActivityOnNewIntent(Activity activity, Intent intent) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callActivityOnNewIntent(activity, intent);
		else
			super.callActivityOnNewIntent(activity, intent);
	}

	@Override
	public void callActivityOnPause(Activity activity) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callActivityOnPause(activity);
		else
			super.callActivityOnPause(activity);
	}

	/**
	 * Post-create is forwarded as is, even when onCreate needed injected resources.
	 */
	@Override
	public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callActivityOnPostCreate(activity, icicle);
		else
			super.callActivityOnPostCreate(activity, icicle);
	}

	@Override
	public void callActivityOnRestart(Activity activity) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callActivityOnRestart(activity);
		else
			super.callActivityOnRestart(activity);
	}

	@Override
	public void callActivityOnRestoreInstanceState(Activity activity,
			Bundle savedInstanceState) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callActivityOnRestoreInstanceState(activity, savedInstanceState);
		else
			super.callActivityOnRestoreInstanceState(activity,
					savedInstanceState);
	}

	@Override
	public void callActivityOnResume(Activity activity) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callActivityOnResume(activity);
		else
			super.callActivityOnResume(activity);
	}

	@Override
	public void callActivityOnSaveInstanceState(Activity activity,
			Bundle outState) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callActivityOnSaveInstanceState(activity, outState);
		else
			super.callActivityOnSaveInstanceState(activity, outState);
	}

	@Override
	public void callActivityOnStart(Activity activity) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callActivityOnStart(activity);
		else
			super.callActivityOnStart(activity);
	}

	@Override
	public void callActivityOnStop(Activity activity) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callActivityOnStop(activity);
		else
			super.callActivityOnStop(activity);
	}

	@Override
	public void callActivityOnUserLeaving(Activity activity) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callActivityOnUserLeaving(activity);
		else
			super.callActivityOnUserLeaving(activity);
	}

	/**
	 * The application gets no resource injection here, unlike activities created through
	 * newActivity.
	 */
	@Override
	public void callApplicationOnCreate(Application app) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.callApplicationOnCreate(app);
		else
			super.callApplicationOnCreate(app);
	}

	/**
	 * hit starts false but either branch always overwrites it with the chosen implementation's
	 * answer.
	 */
	@Override
	public boolean checkMonitorHit(Instrumentation.ActivityMonitor monitor,
			int minHits) {
		tryLoadPlugin();
		boolean hit = false;
		if (null != mBase)
			hit = mBase.checkMonitorHit(monitor, minHits);
		else
			hit = super.checkMonitorHit(monitor, minHits);
		return hit;
	}

	@Override
	public void endPerformanceSnapshot() {
		tryLoadPlugin();
		if (null != mBase)
			mBase.endPerformanceSnapshot();
		else
			super.endPerformanceSnapshot();
	}

	@Override
	public void finish(int resultCode, Bundle results) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.finish(resultCode, results);
		else
			super.finish(resultCode, results);
	}

	@Override
	public Bundle getAllocCounts() {
		tryLoadPlugin();
		Bundle bundle = null;
		if (null != mBase)
			bundle = mBase.getAllocCounts();
		else
			bundle = super.getAllocCounts();
		return bundle;
	}

	@Override
	public Bundle getBinderCounts() {
		tryLoadPlugin();
		Bundle bundle = null;
		if (null != mBase)
			bundle = mBase.getBinderCounts();
		else
			bundle = super.getBinderCounts();
		return bundle;
	}

	/**
	 * Reports the component of whichever implementation is chosen, not of this wrapper's own
	 * state.
	 */
	@Override
	public ComponentName getComponentName() {
		tryLoadPlugin();
		ComponentName componentName = null;
		if (null != mBase)
			componentName = mBase.getComponentName();
		else
			componentName = super.getComponentName();
		return componentName;
	}

	@Override
	public Context getContext() {
		tryLoadPlugin();
		Context context = null;
		if (null != mBase)
			context = mBase.getContext();
		else
			context = super.getContext();
		return context;
	}

	@Override
	public Context getTargetContext() {
		tryLoadPlugin();
		Context context = null;
		if (null != mBase)
			context = mBase.getTargetContext();
		else
			context = super.getTargetContext();
		return context;
	}

	@TargetApi(18)
	@Override
	public UiAutomation getUiAutomation() {
		tryLoadPlugin();
		UiAutomation ua = null;
		if (null != mBase)
			ua = mBase.getUiAutomation();
		else
			ua = super.getUiAutomation();
		return ua;
	}

	/**
	 * Menu invocation is forwarded with targetActivity, id and flag unchanged.
	 */
	@Override
	public boolean invokeContextMenuAction(Activity targetActivity, int id,
			int flag) {
		tryLoadPlugin();
		boolean invoke = false;
		if (null != mBase)
			invoke = mBase.invokeContextMenuAction(targetActivity, id, flag);
		else
			invoke = super.invokeContextMenuAction(targetActivity, id, flag);
		return invoke;
	}

	@Override
	public boolean invokeMenuActionSync(Activity targetActivity, int id,
			int flag) {
		tryLoadPlugin();
		boolean invoke = false;
		if (null != mBase)
			invoke = mBase.invokeMenuActionSync(targetActivity, id, flag);
		else
			invoke = super.invokeMenuActionSync(targetActivity, id, flag);
		return invoke;
	}

	@Override
	public boolean isProfiling() {
		tryLoadPlugin();
		boolean result = false;
		if (null != mBase)
			result = mBase.isProfiling();
		else
			result = super.isProfiling();
		return result;
	}

	/**
	 * Creates the activity through the chosen path, then checks its canonical class name for
	 * injection. getCanonicalName returns null for anonymous and local classes; TextUtils.isEmpty
	 * treats null as empty, so such activities keep their own resources.
	 */
	@Override
	public Activity newActivity(Class<?> clazz, Context context,
			IBinder token, Application application, Intent intent,
			ActivityInfo info, CharSequence title, Activity parent,
			String id, Object lastNonConfigurationInstance)
			throws InstantiationException, IllegalAccessException {
		tryLoadPlugin();
		Activity activity = null;
		if (null != mBase) {
			activity = mBase.newActivity(clazz, context, token, application,
					intent, info, title, parent, id, lastNonConfigurationInstance);
			hookInjectResource(clazz.getCanonicalName(), activity);
		} else {
			activity = super.newActivity(clazz, context, token, application,
					intent, info, title, parent, id, lastNonConfigurationInstance);
			hookInjectResource(clazz.getCanonicalName(), activity);
		}
		return activity;
	}

	/**
	 * Checks the className string exactly as supplied here, rather than the canonical name the
	 * other overload derives.
	 */
	@Override
	public Activity newActivity(ClassLoader cl, String className,
			Intent intent) throws InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		tryLoadPlugin();
		Activity activity = null;
		if (null != mBase) {
			activity = mBase.newActivity(cl, className, intent);
			hookInjectResource(className, activity);
		} else {
			activity = super.newActivity(cl, className, intent);
			hookInjectResource(className, activity);
		}
		return activity;
	}

	/**
	 * Replaces an activity's resources with one of the two Resources objects held by the
	 * PluginManager singleton: backupResources when useBackup is true, otherwise resources. The
	 * chosen object is written reflectively into the field mResources. The base context is then
	 * wrapped in a PluginContextImpl built with the same flag and written into mBase.
	 */
	private void injectResources(Activity activity, boolean useBackup) {
		Resources resources = null;
		if (useBackup)
			resources = PluginManager.getInstance().backupResources;
		else
			resources = PluginManager.getInstance().resources;
		try {
			Reflect reflectActivity = Reflect.on(activity);
			reflectActivity.set("mResources", resources);

			// Wrap the activity's base context so it serves the chosen resources
			try {
				// Skipped when there is no base context yet. A failure here is caught by the inner
				// block alone, so the mResources change made above stays in place.
				if (null != activity.getBaseContext()) {
					Context base = new PluginContextImpl(activity
							.getBaseContext(), useBackup);
					reflectActivity.set("mBase", base);
				}
			} catch (Throwable ignored) {
			}

			String.format(
					"Inject successfully.[Activity=%s].[res=%s]",
					activity.getClass().getName(), resources.toString());
		} catch (Exception e) {
			String.format("Inject ContextThemeWapper error.");
		}
	}

	/**
	 * Injects the non-backup plugin resources only for class names that start with the prefix in
	 * the condition, or that are keys of HookManager.activityMap. A name under that prefix is
	 * injected even if unregistered, while a host activity missing from the map is left untouched.
	 * Null or empty names return early.
	 */
	private void hookInjectResource(String className, Activity activity) {
		if (TextUtils.isEmpty(className)
				|| (!className.startsWith("com.ss.android.plugin") && !HookManager.activityMap
				.containsKey(className))) {
			String.format("The Actvity[%s] is no in HookMangager", className);
			return;
		}
		injectResources(activity, false);
	}

	/**
	 * Forwarded without any resource injection, unlike newActivity.
	 */
	@Override
	public Application newApplication(ClassLoader cl, String className,
			Context context) throws InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		tryLoadPlugin();
		Application application = null;
		if (null != mBase)
			application = mBase.newApplication(cl, className, context);
		else
			application = super.newApplication(cl, className, context);
		return application;
	}

	@Override
	public void onCreate(Bundle arguments) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.onCreate(arguments);
		else
			super.onCreate(arguments);
	}

	@Override
	public void onDestroy() {
		tryLoadPlugin();
		if (null != mBase)
			mBase.onDestroy();
		else
			super.onDestroy();
	}

	/**
	 * Returns whatever the chosen implementation reports; the false initial value never survives.
	 */
	@Override
	public boolean onException(Object obj, Throwable e) {
		tryLoadPlugin();
		boolean result = false;
		if (null != mBase)
			result = mBase.onException(obj, e);
		else
			result = super.onException(obj, e);
		return result;
	}

	@Override
	public void onStart() {
		tryLoadPlugin();
		if (null != mBase)
			mBase.onStart();
		else
			super.onStart();
	}

	@Override
	public void removeMonitor(Instrumentation.ActivityMonitor monitor) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.removeMonitor(monitor);
		else
			super.removeMonitor(monitor);
	}

	/**
	 * The runnable goes to the chosen implementation, which decides how it reaches the main
	 * thread.
	 */
	@Override
	public void runOnMainSync(Runnable runner) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.runOnMainSync(runner);
		else
			super.runOnMainSync(runner);
	}

	@Override
	public void sendCharacterSync(int keyCode) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.sendCharacterSync(keyCode);
		else
			super.sendCharacterSync(keyCode);
	}

	@Override
	public void sendKeyDownUpSync(int key) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.sendKeyDownUpSync(key);
		else
			super.sendKeyDownUpSync(key);
	}

	@Override
	public void sendKeySync(KeyEvent event) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.sendKeySync(event);
		else
			super.sendKeySync(event);
	}

	@Override
	public void sendPointerSync(MotionEvent event) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.sendPointerSync(event);
		else
			super.sendPointerSync(event);
	}

	@Override
	public void sendStatus(int resultCode, Bundle results) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.sendStatus(resultCode, results);
		else
			super.sendStatus(resultCode, results);
	}

	/**
	 * Text is forwarded as a whole string; any per-key splitting happens in the chosen
	 * implementation.
	 */
	@Override
	public void sendStringSync(String text) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.sendStringSync(text);
		else
			super.sendStringSync(text);
	}

	@Override
	public void sendTrackballEventSync(MotionEvent event) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.sendTrackballEventSync(event);
		else
			super.sendTrackballEventSync(event);
	}

	@Override
	public void setAutomaticPerformanceSnapshots() {
		tryLoadPlugin();
		if (null != mBase)
			mBase.setAutomaticPerformanceSnapshots();
		else
			super.setAutomaticPerformanceSnapshots();
	}

	@Override
	public void setInTouchMode(boolean touchMode) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.setInTouchMode(touchMode);
		else
			super.setInTouchMode(touchMode);
	}

	/**
	 * Forwarded like the other lifecycle entry points, with tryLoadPlugin called first.
	 */
	@Override
	public void start() {
		tryLoadPlugin();
		if (null != mBase)
			mBase.start();
		else
			super.start();
	}

	/**
	 * Here the intent goes straight to the chosen implementation. Unlike the execStartActivity
	 * overloads, it is never offered to tryConvertPlugin2Proxy.
	 */
	@Override
	public Activity startActivitySync(Intent intent) {
		tryLoadPlugin();
		Activity activity = null;
		if (null != mBase)
			activity = mBase.startActivitySync(intent);
		else
			activity = super.startActivitySync(intent);
		return activity;
	}

	@Override
	public void startAllocCounting() {
		tryLoadPlugin();
		if (null != mBase)
			mBase.startAllocCounting();
		else
			super.startAllocCounting();
	}

	@Override
	public void startPerformanceSnapshot() {
		tryLoadPlugin();
		if (null != mBase)
			mBase.startPerformanceSnapshot();
		else
			super.startPerformanceSnapshot();
	}

	@Override
	public void startProfiling() {
		tryLoadPlugin();
		if (null != mBase)
			mBase.startProfiling();
		else
			super.startProfiling();
	}

	@Override
	public void stopAllocCounting() {
		tryLoadPlugin();
		if (null != mBase)
			mBase.stopAllocCounting();
		else
			super.stopAllocCounting();
	}

	@Override
	public void stopProfiling() {
		tryLoadPlugin();
		if (null != mBase)
			mBase.stopProfiling();
		else
			super.stopProfiling();
	}

	@Override
	public void waitForIdle(Runnable recipient) {
		tryLoadPlugin();
		if (null != mBase)
			mBase.waitForIdle(recipient);
		else
			super.waitForIdle(recipient);
	}

	/**
	 * Blocks in whichever implementation is chosen until it reports idle.
	 */
	@Override
	public void waitForIdleSync() {
		tryLoadPlugin();
		if (null != mBase)
			mBase.waitForIdleSync();
		else
			super.waitForIdleSync();
	}

	/**
	 * Waits through the same mBase-or-super choice that addMonitor used, so the monitor is looked
	 * for where it was registered.
	 */
	@Override
	public Activity waitForMonitor(Instrumentation.ActivityMonitor monitor) {
		tryLoadPlugin();
		Activity activity = null;
		if (null != mBase)
			activity = mBase.waitForMonitor(monitor);
		else
			activity = super.waitForMonitor(monitor);
		return activity;
	}

	/**
	 * timeOut is passed through unchanged; a null result means the chosen implementation saw no
	 * matching activity within that time.
	 */
	@Override
	public Activity waitForMonitorWithTimeout(
			Instrumentation.ActivityMonitor monitor, long timeOut) {
		tryLoadPlugin();
		Activity activity = null;
		if (null != mBase)
			activity = mBase.waitForMonitorWithTimeout(monitor, timeOut);
		else
			activity = super.waitForMonitorWithTimeout(monitor, timeOut);
		return activity;
	}
}
