/*
 * Opens ShareActivity on a saved JPEG given as a file uri and checks the page and its
 * ShareFragment. The @Before step writes the picture, starts the activity, idles the main Looper
 * for a second and finds the fragment by the tag "SHARE_FRAGMENT_TAG" for both tests. One test
 * checks the picture and the edit link, which restarts the editor on the file's path with from
 * "eyeu". The other checks the toast for a missing messaging app and the back button.
 */
package com.ss.android.bling.newshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.ss.android.bling.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharePageTest {

    private File saved;
    private ShareActivity page;
    private ShareFragment fragment;

    @Before
    public void openOnASavedPicture() throws Exception {
        // A fixed name in the files directory, written again before each test.
        saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "eyeu_20261214_190000.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("image_uri", Uri.fromFile(saved));
        page = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The Looper is run before the lookup so that posted fragment work has completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fragment = (ShareFragment) page.getSupportFragmentManager().findFragmentByTag("SHARE_FRAGMENT_TAG");
    }

    @Test
    public void theSharePageShowsThePictureAndTakesItBackToTheEditor() {
        assertNotNull(fragment);
        assertEquals(Uri.fromFile(saved), fragment.imageUri);
        assertTrue(page.findViewById(R.id.img_share).isShown());
        TextView edit = page.findViewById(R.id.right_text);
        assertTrue(edit.isShown());
        // The link reads "继续编辑". Clicking it hands the editor the file's path, not its uri.
        assertEquals("继续编辑", edit.getText().toString());

        edit.performClick();
        Intent editor = shadowOf(page).getNextStartedActivity();
        assertEquals("com.ss.android.bling.editor.EditorActivity", editor.getComponent().getClassName());
        assertEquals(saved.getPath(), editor.getStringExtra("media_path"));
        assertEquals("eyeu", editor.getStringExtra("from"));
    }

    @Test
    public void withoutWeChatTheShareSaysSoAndBackLeavesThePage() {
        // The test device has no such messaging app installed, so the share cannot go out: a toast
        // appears and nothing is started.
        page.findViewById(R.id.iv_wechat_friends).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the toast shows an icon over its text
        android.view.ViewGroup toast = (android.view.ViewGroup) ShadowToast.getLatestToast().getView();
        // The text view is the toast's last child, after the icon, hence child count minus one.
        TextView text = (TextView) toast.getChildAt(toast.getChildCount() - 1);
        assertEquals(page.getString(R.string.toast_weixin_not_install), text.getText().toString());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        // Back finishes the page without starting anything.
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }
}
