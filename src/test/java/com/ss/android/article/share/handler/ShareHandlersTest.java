package com.ss.android.article.share.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.ss.android.article.share.config.ShareConfig;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareHandlersTest {

    private static BaseShareContent content(String title, String text, String url) {
        BaseShareContent content = new BaseShareContent();
        content.setTitle(title);
        content.setText(text);
        content.setTargetUrl(url);
        return content;
    }

    @Test
    public void systemShareHandsTheTextToTheShareSheet() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new SystemShareHandler(app).share(content("Title", "Read this http://a.example/1", null)));

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Read this http://a.example/1", send.getStringExtra(Intent.EXTRA_TEXT));

        // no text, no share sheet
        assertFalse(new SystemShareHandler(app).share(content("Title", "", "http://a.example/1")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void copyLinkCopiesTheUrlElseTheText() {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        assertTrue(new CopyLinkHandler(app).share(content("Page", "some text", "http://a.example/2")));
        assertEquals("http://a.example/2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(new CopyLinkHandler(app).share(content(null, "some text", null)));
        assertEquals("some text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bothWeChatTargetsShareUnderTheOneAppId() {
        ShareConfig.setAppId("wx0123");
        assertEquals("wx0123", ShareConfig.getAppId(ShareAction.wx));
        assertEquals("wx0123", ShareConfig.getAppId(ShareAction.wxtimeline));
        assertNull(ShareConfig.getAppId(ShareAction.qq));
        assertTrue(ShareConfig.isConfigured());

        ShareConfig.setAppId("");
        assertFalse(ShareConfig.isConfigured());
    }
}
