package com.ss.android.bling.beans.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.bling.AppInit;
import com.ss.android.bling.R;
import com.ss.android.bling.beans.ActivityMonitor;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static void deliver(PushManager pushManager, Context context, String json) {
        Message message = Message.obtain();
        message.obj = new Pair<Context, String>(context, json);
        new PushManager.PushMessageHandler(pushManager).handleMessage(message);
    }

    @Test
    public void aPushMessageShowsItsNotificationAndASilentOneNothing() {
        Application app = RuntimeEnvironment.getApplication();
        AppInit.instance = new AppInit(app);
        ActivityMonitor monitor = new ActivityMonitor(app);
        if (BeanManager.getInstance().findBean("notify_spirit") == null) {
            BeanManager.getInstance().registerBean(BeanManager.BeanScope.App, "notify_spirit", new PushNotifier(app, monitor));
        }
        PushManager pushManager = new PushManager(app, new AppModel(app, 1), monitor);
        pushManager.pushHelper = new PushManager.PushHelper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        deliver(pushManager, app, "{\"alert_id\":\"1\",\"stat_key\":\"silent\",\"title\":\"Quiet\"}");
        assertEquals(0, shadowOf(notifications).size());

        deliver(pushManager, app, "{\"alert_id\":\"2\",\"stat_key\":\"news\",\"title\":\"New stickers\","
                + "\"alert\":\"Ten new stickers are waiting\",\"timestamp\":1700000000}");
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New stickers", shadowOf(notification).getContentTitle());
        assertEquals("Ten new stickers are waiting", shadowOf(notification).getContentText());
        assertEquals(1700000000000L, notification.when);
    }

    /** Through the push manager the app's start registers: the link opens in the app's scheme router. */
    @Test
    public void anOpenedPushRoutesItsLinkAndAnInFrontOnlyOneWaitsForTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        PushManager pushManager = BeanManager.getInstance().findBean("push_spirit");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(pushManager, app, "{\"alert_id\":\"3\",\"display_strategy\":1,\"title\":\"Live\"}");
        assertEquals(0, shadowOf(notifications).size());

        deliver(pushManager, app, "{\"alert_id\":\"4\",\"alert\":\"Breaking\",\"o_url\":\"sslocal://home/news\"}");
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AdsAppActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        AdsAppActivity router = Robolectric.buildActivity(AdsAppActivity.class, open).setup().get();
        Intent main = shadowOf(router).getNextStartedActivity();
        assertEquals(AppData.getInstance().getMainIntent().getComponent(), main.getComponent());
        assertEquals("__all__", main.getStringExtra("open_category_name"));
    }

    /** A push message posted to the handler the app's push manager keeps is shown as a notification. */
    @Test
    public void aMessagePostedToTheManagersHandlerIsShown() {
        Application app = RuntimeEnvironment.getApplication();
        PushManager pushManager = BeanManager.getInstance().findBean("push_spirit");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        pushManager.messageHandler.obtainMessage(0, new Pair<Context, String>(app,
                "{\"alert_id\":\"5\",\"title\":\"Sale\",\"alert\":\"New frames\"}")).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Sale", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }
}
