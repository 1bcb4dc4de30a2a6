/*
 * Runs the template screen end to end against FeedTestServer. The class setup starts the server,
 * points "bling.api.base_url" at its port and serves a three-template catalog for "/template"; the
 * teardown undoes all three. shared writes a picture, serves it through SharedPictureTest.Gallery,
 * shares it to OutBlingActivity and returns the intent that activity starts for BlingActivity.
 * Each test first waits until the catalog is stored in the app model, then sets the "/media"
 * answer for the upload before opening BlingActivity.
 */
package com.ss.android.bling.bling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.called.OutBlingActivity;
import com.ss.android.bling.called.SharedPictureTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlingActivityTest {

    /** Up before the app's start, which builds the camera's API client on the setting "bling.api.base_url". */
    @BeforeClass
    public static void server() throws Exception {
        FeedTestServer.start();
        System.setProperty("bling.api.base_url", "http://127.0.0.1:" + Uri.parse(ApiUrls.CategoryLightUrl).getPort());
        FeedTestServer.answers.put("/template", "{\"code\":0,\"data\":{\"templates\":["
                + "{\"id\":\"t1\",\"name\":\"Sun\",\"types\":[\"hot\"]},{\"id\":\"t2\",\"name\":\"Rain\",\"types\":[\"hot\"]},"
                + "{\"id\":\"t3\",\"name\":\"Sky\",\"types\":[\"scenery\"]}]}}");
    }

    @AfterClass
    public static void clear() {
        // The property is set to empty rather than removed. Both answers are taken out of the
        // server's static map so they don't leak into later tests.
        System.setProperty("bling.api.base_url", "");
        FeedTestServer.answers.remove("/template");
        FeedTestServer.answers.remove("/media");
        FeedTestServer.stop();
    }

    /** The picture another app shares: the template screen's intent OutBlingActivity starts on it. */
    private static Intent shared(String name, byte[] gif) throws Exception {
        // When gif is null, a 40 by 30 JPEG is written; otherwise the given bytes are written
        // unchanged.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            if (gif != null) {
                out.write(gif);
            } else {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The provider is installed under the "media" authority, so the content uri below reaches
        // Gallery, which maps it to the file through Gallery.files.
        Robolectric.setupContentProvider(SharedPictureTest.Gallery.class, "media");
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        SharedPictureTest.Gallery.files.put(uri.toString(), picture.getPath());
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // the manifest offers the template screen to the other app's share
        boolean offered = false;
        // Every activity that answers the send intent is scanned; offered becomes true if any of
        // them is OutBlingActivity. Only after this check is the intent pinned to that class.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0)) {
            offered |= OutBlingActivity.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(offered);
        send.setClass(RuntimeEnvironment.getApplication(), OutBlingActivity.class);
        OutBlingActivity out = Robolectric.buildActivity(OutBlingActivity.class, send).setup().get();
        Intent[] next = new Intent[1];
        // await polls until OutBlingActivity has started something. The one-element array carries
        // the intent out of the lambda, because a captured local variable must be effectively
        // final.
        assertTrue(FeedTestServer.await(() -> (next[0] = shadowOf(out).getNextStartedActivity()) != null));
        assertEquals(BlingActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("outside", next[0].getStringExtra("from"));
        assertTrue(out.isFinishing());
        return next[0];
    }

    /**
     * Waits until the "/template" answer has been parsed and stored as
     * AppModel.Property.Templates; the media answers refer to templates by the ids in that
     * catalog.
     */
    private static void catalogKept() throws Exception {
        AppModel appModel = BeanManager.getInstance().getBean("app_model");
        assertTrue(FeedTestServer.await(() -> appModel.getCustomProperty(AppModel.Property.Templates,
                new NTemplateResponse.TemplateStringer()) != null));
    }

    @Test
    public void aSharedPictureIsUploadedAndTheServersTemplatesShown() throws Exception {
        catalogKept();
        // The Hot group names t1, t2 and t9, but the catalog holds only t1 to t3, so Hot ends with
        // 2 templates. default_section makes Scenery the selected section, and its first template
        // is t3.
        FeedTestServer.answers.put("/media", "{\"code\":0,\"data\":{\"md5\":\"m5\",\"default_section\":\"Scenery\",\"templates\":["
                + "{\"name\":\"Hot\",\"data\":[\"t1\",\"t2\",\"t9\"]},{\"name\":\"Scenery\",\"data\":[\"t3\"]}]}}");
        BlingActivity bling = Robolectric.buildActivity(BlingActivity.class, shared("shared.jpg", null)).setup().get();
        // The test treats selectedSection becoming non-null as the sign that the upload's answer
        // has been applied.
        assertTrue(FeedTestServer.await(() -> bling.selectedSection != null));

        assertEquals(2, bling.categoryAdapter.groups.size());
        assertEquals(2, bling.categoryAdapter.groups.get(0).templates.size());
        assertEquals("Scenery", bling.selectedSection.name);
        assertEquals("t3", bling.adapter.templates.get(0).id);
        assertEquals("m5", bling.presenter.md5);
        assertFalse(bling.progressDialog.isShowing());
        // the picture went up as the multipart part "image", with its size
        assertTrue(FeedTestServer.queries.get("/media").toString().contains("name=\"image\""));
    }

    @Test
    public void aPictureTheServerHasNoTemplatesForOrThatIsNoPhotoIsTold() throws Exception {
        catalogKept();
        // An answer with code 0 but an empty templates list still ends in the toast "获取数据失败!", and
        // the progress dialog must be closed.
        FeedTestServer.answers.put("/media", "{\"code\":0,\"data\":{\"md5\":\"m6\",\"templates\":[]}}");
        BlingActivity empty = Robolectric.buildActivity(BlingActivity.class, shared("plain.jpg", null)).setup().get();
        assertTrue(FeedTestServer.await(() -> "获取数据失败!".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(empty.progressDialog.isShowing());

        // only JPEG and PNG pictures are taken
        BlingActivity gif = Robolectric.buildActivity(BlingActivity.class,
                shared("moving.gif", Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"))).setup().get();
        // The picture saved as moving.gif is turned away with the toast "文件格式不支持" and a finishing
        // screen, both checked right after setup without waiting.
        assertEquals("文件格式不支持", ShadowToast.getTextOfLatestToast());
        assertTrue(gif.isFinishing());
    }
}
