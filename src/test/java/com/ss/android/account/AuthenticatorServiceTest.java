package com.ss.android.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * The account authenticator as the system finds and binds it: the app's service for the
 * authenticator action names, in its meta-data, the account type the app looks its account up
 * by (its package name), and binding it gives the authenticator's binder.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {

    @Test
    public void systemFindsAndBindsTheAuthenticator() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(AuthenticatorService.class.getName(), found.get(0).serviceInfo.name);

        XmlResourceParser xml = found.get(0).serviceInfo.loadXmlMetaData(app.getPackageManager(),
                "android.accounts.AccountAuthenticator");
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("account-authenticator", xml.getName());
        assertEquals(app.getPackageName(), xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        AuthenticatorService service = Robolectric.buildService(AuthenticatorService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
    }
}
