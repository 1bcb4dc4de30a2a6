package com.ss.android.bling.called;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.ss.android.article.lite.ArticleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class SharedPictureTest {

    private static Intent share(String type, Uri picture) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (picture != null) {
            send.putExtra(Intent.EXTRA_STREAM, picture);
        }
        return send;
    }

    private static Intent nextStarted(OutEditActivity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aPictureAnotherAppSharesOpensInTheEditor() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent send = share("image/jpeg", Uri.fromFile(picture));
        // the manifest offers the app's editor to the other app's share
        boolean offered = false;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0)) {
            offered |= OutEditActivity.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(offered);

        OutEditActivity out = Robolectric.buildActivity(OutEditActivity.class, send.setClass(
                RuntimeEnvironment.getApplication(), OutEditActivity.class)).setup().get();
        Intent editor = nextStarted(out);
        assertNotNull(editor);
        assertEquals("com.ss.android.bling.editor.EditorActivity", editor.getComponent().getClassName());
        assertEquals(picture.getPath(), editor.getStringExtra("media_path"));
        assertEquals("outside", editor.getStringExtra("from"));
        assertTrue(out.isFinishing());
    }

    @Test
    public void whatIsNotAPictureOrCannotBeReadGoesBackToTheAppsStart() throws Exception {
        String start = ((ArticleApplication) RuntimeEnvironment.getApplication()).getLaunchIntent().getComponent().getClassName();

        OutEditActivity text = Robolectric.buildActivity(OutEditActivity.class,
                share("text/plain", null).setClass(RuntimeEnvironment.getApplication(), OutEditActivity.class)).setup().get();
        assertEquals(start, shadowOf(text).getNextStartedActivity().getComponent().getClassName());
        assertTrue(text.isFinishing());

        Uri missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.jpg"));
        OutEditActivity unreadable = Robolectric.buildActivity(OutEditActivity.class,
                share("image/jpeg", missing).setClass(RuntimeEnvironment.getApplication(), OutEditActivity.class)).setup().get();
        Intent back = nextStarted(unreadable);
        assertNotNull(back);
        assertEquals(start, back.getComponent().getClassName());
    }
}
