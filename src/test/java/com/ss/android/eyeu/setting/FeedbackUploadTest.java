/*
 * Tests that submitting the help page's feedback form sends its data to the local test server.
 * Before each test the upload path gets a success answer and AccountManager2 is pointed at the
 * server's host; after each test the hosts are set back to null, so later tests do not reach a
 * stopped server. One test attaches a picture through a tagged view and waits for a multipart
 * upload that carries its file name. The other fills in the email and text fields and checks the
 * form body sent to /eyeu/feedback/.
 */
package com.ss.android.eyeu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.eyeu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedbackUploadTest {
    /**
     * Path under which the test server receives picture uploads and answers with success.
     */
    private static final String UPLOAD = "/2/user/upload_image/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void startServer() throws Exception {
        FeedTestServer.answers.put(UPLOAD, "{\"message\":\"success\"}");
        AccountManager2.setHosts(null, FeedTestServer.host());
    }

    @After
    public void stopServer() {
        AccountManager2.setHosts(null, null);
    }

    @Test
    public void submittingFeedbackUploadsEachAttachedPicture() throws Exception {
        SettingHelpActivity activity = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
        File picture = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 PNG is enough for a real file to upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View attached = new View(activity);
        // The page treats child views of addGroupView as attachments, each with a file path in its
        // tag.
        attached.setTag(picture.getAbsolutePath());
        activity.addGroupView.addView(attached);
        activity.feedBackEdt.setText("the flash does not work");
        // Entering text enables submit.
        assertTrue(activity.submitView.isEnabled());

        activity.findViewById(R.id.setting_help_submit).performClick();

        // await polls until the server has logged a request to the upload path.
        assertTrue(FeedTestServer.await(() -> FeedTestServer.request(UPLOAD) != null));
        // The multipart part must be named file and keep the picture's own file name.
        assertTrue(FeedTestServer.request(UPLOAD).contains("name=\"file\"; filename=\"shot.png\""));
    }

    @Test
    public void submittingFeedbackSendsTheTextAndTheEmail() throws Exception {
        SettingHelpActivity activity = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
        activity.emailEdt.setText("me@example.com");
        // An email alone leaves submit disabled; it is enabled only once text is entered.
        assertFalse(activity.submitView.isEnabled());
        activity.feedBackEdt.setText("flash_broken");

        activity.findViewById(R.id.setting_help_submit).performClick();

        assertTrue(FeedTestServer.await(() -> FeedTestServer.request("/eyeu/feedback/") != null));
        // The body is form-encoded, description first and then email, with the email's @ sent as
        // %40.
        assertEquals("description=flash_broken&email=me%40example.com", FeedTestServer.body(FeedTestServer.request("/eyeu/feedback/")));
    }
}
