/*
 * Checks at run time that groups of required push class names can be loaded. Three static
 * insertion-ordered sets hold the names. Each test method hands one set to testClassSet, which
 * calls Class.forName on every name in order and lets the first ClassNotFoundException reach the
 * caller. testClass chooses between the service set and the main set from a flag, while
 * sPushNeedClassSet is reached only through testPushClass.
 */
package com.bytedance.common.plugin.interfaces.pushmanager.classhandle;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushClassTest {

    /**
     * Names checked when the caller says it is the push service process. LinkedHashSet keeps the
     * listed order, so the earliest missing class in this list is the one reported.
     */
    protected static Set<String> sPushServiceNeedClassSet = new LinkedHashSet();

    /**
     * Names checked only by testPushClass; testClass never selects this set.
     */
    protected static Set<String> sPushNeedClassSet = new LinkedHashSet<>();

    /**
     * Names checked through testMainClass, or through testClass with false.
     */
    protected static Set<String> sMainNeedClassSet = new LinkedHashSet<>();

    static {
        sPushServiceNeedClassSet.add("com.xiaomi.push.service.XMPushService");
        sPushServiceNeedClassSet.add("com.xiaomi.push.service.XMJobService");
        sPushServiceNeedClassSet.add("com.xiaomi.push.service.receivers.PingReceiver");
        
        sPushServiceNeedClassSet.add("com.taobao.accs.ChannelService");
        sPushServiceNeedClassSet.add("com.taobao.accs.EventReceiver");
        sPushServiceNeedClassSet.add("com.taobao.accs.ServiceReceiver");
        sPushServiceNeedClassSet.add("com.taobao.accs.ChannelService$KernelService");
        sPushServiceNeedClassSet.add("com.umeng.message.UmengMessageIntentReceiverService");
        sPushServiceNeedClassSet.add("com.umeng.UmengMessageHandler");
        
        sPushServiceNeedClassSet.add("com.huawei.android.pushagent.PushEventReceiver");
        sPushServiceNeedClassSet.add("com.huawei.android.pushagent.PushBootReceiver");
        sPushServiceNeedClassSet.add("com.huawei.android.pushagent.PushService");

        sPushServiceNeedClassSet.add("com.alibaba.sdk.android.push.channel.TaobaoRecvService");
        sPushServiceNeedClassSet.add("com.alibaba.sdk.android.push.AliyunPushIntentService");
        sPushServiceNeedClassSet.add("com.alibaba.sdk.android.push.SystemEventReceiver");
        sPushServiceNeedClassSet.add("com.alibaba.sdk.android.push.CloudPushIntentService");

        sPushNeedClassSet.add("com.ss.android.message.MessageReceiver");
        sPushNeedClassSet.add("com.ss.android.push.daemon.PushService");
        sPushNeedClassSet.add("com.ss.android.push.daemon.PushReceiver");
        sPushNeedClassSet.add("com.ss.android.message.NotifyService");
        sPushNeedClassSet.add("com.ss.android.message.NotifyIntentService");
        sPushNeedClassSet.add("com.ss.android.message.PushJobService");
        sPushNeedClassSet.add("com.ss.android.message.log.LogService");

        sMainNeedClassSet.add("com.xiaomi.mipush.sdk.PushMessageHandler");
        sMainNeedClassSet.add("com.xiaomi.mipush.sdk.MessageHandleService");
        sMainNeedClassSet.add("com.xiaomi.push.service.receivers.NetworkStatusReceiver");
        sMainNeedClassSet.add("com.xiaomi.push.service.receivers.MIPushMessageHandler");

        sMainNeedClassSet.add("com.taobao.accs.data.MsgDistributeService");
        sMainNeedClassSet.add("org.android.agoo.accs.AgooService");
        sMainNeedClassSet.add("com.umeng.message.UmengIntentService");
        sMainNeedClassSet.add("com.taobao.agoo.AgooCommondReceiver");
        sMainNeedClassSet.add("com.umeng.message.UmengMessageCallbackHandlerService");

        sMainNeedClassSet.add("com.huawei.push.service.receivers.HWPushMessageHandler");

        sMainNeedClassSet.add("com.meizu.cloud.pushsdk.NotificationService");
        sMainNeedClassSet.add("com.meizu.cloud.pushsdk.SystemReceiver");
        sMainNeedClassSet.add("com.ss.android.article.lite.MzPushMsgReceiver");

        sMainNeedClassSet.add("com.alibaba.sdk.android.push.PushIntentService");
        sMainNeedClassSet.add("com.alibaba.sdk.android.push.MsgService");
        sMainNeedClassSet.add("com.aliyun.AliyunMessageReceiver");

        sMainNeedClassSet.add("com.ss.android.newmedia.redbadge.RedbadgeHandler");
        sMainNeedClassSet.add("com.ss.android.http.OpenUrlService");
    }

    public static void testPushClass() throws ClassNotFoundException {
        testClassSet(sPushNeedClassSet);
    }

    public static void testPushServiceClass() throws ClassNotFoundException {
        testClassSet(sPushServiceNeedClassSet);
    }

    public static void testMainClass() throws ClassNotFoundException {
        testClassSet(sMainNeedClassSet);
    }

    /**
     * true selects the service set and false the main set; neither branch checks
     * sPushNeedClassSet.
     */
    public static void testClass(boolean isPushServiceProcess) throws ClassNotFoundException {
        if (isPushServiceProcess) {
            testClassSet(sPushServiceNeedClassSet);
        } else {
            testClassSet(sMainNeedClassSet);
        }
    }

    // Throws ClassNotFoundException if any class in the set cannot be loaded.
    protected static void testClassSet(Set<String> classSet) throws ClassNotFoundException {
        // A null set returns without checking anything, and an empty set passes the same way.
        if (classSet == null) {
            return;
        }

        for (String aClass : classSet) {
            // One-argument Class.forName uses the loader that defined PushClassTest and also
            // initialises the class, so each listed class's static initialiser runs here once. A
            // failing initialiser surfaces as an Error rather than ClassNotFoundException. The
            // returned class is discarded; only a thrown exception matters.
            Class<?> testClass = Class.forName(aClass);
        }
    }
}
