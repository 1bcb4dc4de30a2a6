/*
 * Keeps the app running when push components named in the manifest cannot be loaded. A static
 * table maps each protected class name to a replacement class. hackClassLoader reaches by
 * reflection into the ActivityThread's package records and into the given context, and swaps their
 * class loaders for PushClassLoader instances. From then on, loadClass loads the replacement
 * whenever a protected class cannot be found. createClassLoader builds each new loader, and
 * isMatchPushClassNotFound separately recognises the runtime error text for a component that
 * failed to instantiate; the loader and the matcher both read the same static table.
 */
package com.bytedance.common.plugin.interfaces.pushmanager.classhandle;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import dalvik.system.PathClassLoader;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PushClassLoader extends PathClassLoader {

    protected static ICreate sCreate;
    /**
     * Keys are the class names this loader protects and values are the classes loaded in their
     * place. LinkedHashMap keeps insertion order, which fixes the order in which
     * isMatchPushClassNotFound scans the entries.
     */
    protected static Map<String, String> sProtectClassMap = new LinkedHashMap<>();
    static {
        sProtectClassMap.put("com.xiaomi.mipush.sdk.PushMessageHandler", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.xiaomi.mipush.sdk.MessageHandleService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.xiaomi.push.service.receivers.NetworkStatusReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.xiaomi.push.service.receivers.MIPushMessageHandler", "com.ss.android.push.DefaultReceiver");

        sProtectClassMap.put("com.taobao.accs.data.MsgDistributeService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("org.android.agoo.accs.AgooService", "com.ss.android.push.DefaultService");

        sProtectClassMap.put("com.umeng.message.UmengIntentService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.taobao.agoo.AgooCommondReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.umeng.message.UmengMessageCallbackHandlerService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.umeng.message.UmengMessageBootReceiver", "com.ss.android.push.DefaultReceiver");

        sProtectClassMap.put("com.huawei.android.pushagent.PushEventReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.huawei.android.pushagent.PushBootReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.huawei.android.pushagent.PushService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.huawei.push.service.receivers.HWPushMessageHandler", "com.ss.android.push.DefaultReceiver");

        sProtectClassMap.put("com.ss.android.message.MessageReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.ss.android.message.NotifyService", "com.ss.android.push.DefaultService");
        // A put on an existing key replaces its value but keeps the key's first position. After
        // this line NotifyService maps to itself and the DefaultService mapping above is gone; the
        // repeated keys further down behave the same way.
        sProtectClassMap.put("com.ss.android.message.NotifyService", "com.ss.android.message.NotifyService");
        sProtectClassMap.put("com.ss.android.message.PushJobService", "com.ss.android.push.DefaultService");

        sProtectClassMap.put("com.meizu.cloud.pushsdk.NotificationService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.meizu.cloud.pushsdk.SystemReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.ss.android.article.lite.MzPushMsgReceiver", "com.ss.android.push.DefaultReceiver");

        sProtectClassMap.put("com.ss.android.newmedia.redbadge.RedbadgeHandler", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.ss.android.http.OpenUrlService", "com.ss.android.push.DefaultService");

        sProtectClassMap.put("com.xiaomi.push.service.XMPushService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.xiaomi.push.service.XMJobService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.xiaomi.push.service.receivers.PingReceiver", "com.ss.android.push.DefaultReceiver");

        sProtectClassMap.put("com.taobao.accs.ChannelService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.taobao.accs.EventReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.taobao.accs.ServiceReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.taobao.accs.ChannelService$KernelService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.umeng.message.UmengMessageIntentReceiverService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.umeng.UmengMessageHandler", "com.ss.android.push.DefaultService");

        sProtectClassMap.put("com.alibaba.sdk.android.push.SystemEventReceiver", "com.alibaba.sdk.android.push.SystemEventReceiver");
        sProtectClassMap.put("com.huawei.android.pushagent.PushEventReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.huawei.android.pushagent.PushBootReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.huawei.android.pushagent.PushService", "com.ss.android.push.DefaultService");

        sProtectClassMap.put("com.ss.android.message.NotifyIntentService", "com.ss.android.message.NotifyIntentService");
        sProtectClassMap.put("com.huawei.android.pushagent.permission.PermissionsMgrActivity", "com.huawei.android.pushagent.permission.PermissionsMgrActivity");

        sProtectClassMap.put("com.alibaba.sdk.android.push.AliyunPushIntentService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.alibaba.sdk.android.push.MsgService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.alibaba.sdk.android.push.channel.TaobaoRecvService", "com.ss.android.push.DefaultService");
        // This replaces the value put earlier for the same key, so the entry ends up mapped to
        // DefaultReceiver, still in its first position.
        sProtectClassMap.put("com.alibaba.sdk.android.push.SystemEventReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.aliyun.AliyunMessageReceiver", "com.ss.android.push.DefaultReceiver");
        sProtectClassMap.put("com.alibaba.sdk.android.push.PushIntentService", "com.ss.android.push.DefaultService");
        sProtectClassMap.put("com.alibaba.sdk.android.push.CloudPushIntentService", "com.ss.android.push.DefaultService");
    }

    // Replaces the class loader of every loaded package and of the given context with a PushClassLoader.
    public static void hackClassLoader(final Context context) {
        // A null context returns before any reflection, leaving every loader unchanged.
        if (context == null) {
            return;
        }
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is invoked statically with no arguments to get this process's
            // ActivityThread. The next lines pass it to Smith with the field name mPackages and
            // read a map from package name to weak reference.
            Object activityThread = AppHelpers.invokeStatic(activityThreadClass, "currentActivityThread", new Object[0]);
            Smith<Map<String, WeakReference<Object>>> mAllClassLoaderItem = new Smith(activityThread, "mPackages");
            Map<String, WeakReference<Object>> mAllClassLoader = mAllClassLoaderItem.get();
            Set<String> keySet = mAllClassLoader.keySet();
            for (String key : keySet) {
                WeakReference<Object> loadedApkRef = mAllClassLoader.get(key);
                // A cleared weak reference yields null, and that package is skipped.
                Object loadedApk = loadedApkRef.get();
                if (loadedApk != null) {
                    Smith<ClassLoader> mClassLoaderItem = new Smith(loadedApk, "mClassLoader");
                    ClassLoader classLoader = mClassLoaderItem.get();
                    // Comparing the exact class name keeps a loader that is already a
                    // PushClassLoader from being wrapped again. Any other loader becomes the
                    // parent of a new one, which is written back into the same mClassLoader field
                    // so later loads for that package pass through loadClass below.
                    if (!classLoader.getClass().getName().equals(PushClassLoader.class.getName())) {
                        classLoader = createClassLoader(classLoader);
                        mClassLoaderItem.set(classLoader);
                    }
                }
            }

            // The given context must carry an mBase field whose object has mPackageInfo. That
            // package's loader is swapped using the same name check as above.
            Context baseContext = (Context) new Smith(context, "mBase").get();
            Object packageInfo = new Smith(baseContext, "mPackageInfo").get();
            Smith<ClassLoader> mClassLoaderItem = new Smith(packageInfo, "mClassLoader");
            ClassLoader classLoader = mClassLoaderItem.get();
            if (!classLoader.getClass().getName().equals(PushClassLoader.class.getName())) {
                classLoader = createClassLoader(classLoader);
                mClassLoaderItem.set(classLoader);
            }
        } catch (Throwable e1) {
        }
    }

    protected static PushClassLoader createClassLoader(ClassLoader loader) {
        // When setCreate has installed a factory, that factory decides what wraps the parent.
        // Otherwise a plain PushClassLoader is built with the original loader as its parent.
        if (sCreate != null) {
            return sCreate.create(loader);
        }
        return new PushClassLoader("PushClassLoader", loader);
    }

    protected static void setCreate(ICreate create) {
        sCreate = create;
    }

    /**
     * Factory hook through which other code can supply its own PushClassLoader, for example a
     * subclass, for each parent being wrapped.
     */
    public interface ICreate {
        PushClassLoader create(ClassLoader loader);
    }

    public PushClassLoader(String dexPath, ClassLoader parent) {
        super(dexPath, parent);
    }

    // Falls back to the mapped replacement class when a protected push class is missing.
    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        Class<?> result;
        try {
            // Normal lookup runs first, and under standard ClassLoader delegation it asks the
            // parent loader before this one.
            result = super.loadClass(className, resolve);
        } catch (ClassNotFoundException ex) {
            // Names not in the table rethrow the original exception unchanged.
            if (!sProtectClassMap.containsKey(className)) {
                throw ex;
            }
            String realClassName = sProtectClassMap.get(className);
            // Worked case: a key mapped to DefaultService that neither this loader nor its parent
            // can find is loaded as DefaultService instead. If the replacement is also missing,
            // its ClassNotFoundException propagates. A self-mapped entry such as NotifyService
            // just retries the same name.
            result = super.loadClass(realClassName, resolve);
        }
        return result;
    }

    /**
     * Reports whether ex looks like the platform's failure to instantiate a protected component.
     * It reads only the message text and never loads a class.
     */
    public static boolean isMatchPushClassNotFound(Throwable ex) {
        try {
            // Only an exception whose class is exactly java.lang.RuntimeException qualifies;
            // subclasses and null give false. A null message makes trim throw, and the outer catch
            // prints the stack trace and returns false.
            if (ex != null && "java.lang.RuntimeException".equals(ex.getClass().getName())) {
                String errorMsg = ex.getMessage().trim();
                for (Entry<String, String> aEntry : sProtectClassMap.entrySet()) {
                    if (aEntry == null) {
                        continue;
                    }
                    // The entry's value chooses the expected text. Service replacements look for
                    // "Unable to instantiate service " followed by the key, and receiver
                    // replacements look for the receiver form. Because startsWith tests a prefix,
                    // a message that continues past the key, for example with a colon and a cause,
                    // still matches.
                    if ("com.ss.android.push.DefaultService".equals(aEntry.getValue())) {
                        if (errorMsg.startsWith("Unable to instantiate service " + aEntry.getKey())) {
                            return true;
                        }
                    } else if ("com.ss.android.message.NotifyService".equals(aEntry.getValue())) {
                        if (errorMsg.startsWith("Unable to instantiate service " + aEntry.getKey())) {
                            return true;
                        }
                    } else if ("com.ss.android.message.NotifyIntentService".equals(aEntry.getValue())) {
                        if (errorMsg.startsWith("Unable to instantiate service " + aEntry.getKey())) {
                            return true;
                        }
                    } else if ("com.ss.android.push.DefaultReceiver".equals(aEntry.getValue())) {
                        if (errorMsg.startsWith("Unable to instantiate receiver " + aEntry.getKey())) {
                            return true;
                        }
                    } else if ("com.xiaomi.push.service.receivers.NetworkStatusReceiver".equals(aEntry.getValue())) {
                        if (errorMsg.startsWith("Unable to instantiate receiver " + aEntry.getKey())) {
                            return true;
                        }
                    } else if ("com.alibaba.sdk.android.push.SystemEventReceiver".equals(aEntry.getValue())) {
                        if (errorMsg.startsWith("Unable to instantiate receiver " + aEntry.getKey())) {
                            return true;
                        }
                    } else if ("com.huawei.android.pushagent.permission.PermissionsMgrActivity".equals(aEntry.getValue())) {
                        // The activity case checks only the generic prefix and then that the key
                        // appears anywhere in the message.
                        if (errorMsg.startsWith("Unable to instantiate activity") &&
                                errorMsg.contains(aEntry.getKey())) {
                            return true;
                        }
                    }
                }
                // Reached when no entry matched, including entries whose value fits none of the
                // branches above.
                return false;
            }
            return false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }
}
