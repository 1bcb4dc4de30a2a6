/*
 * Drives EditorActivity through its crop and filter tabs. startEditor prepares what the app's
 * start would: AppInit and MiscHelpers, an OpenGL ES 2.0 device configuration, a 400 by 200 JPEG
 * and a save folder. It then opens the editor on them and idles the main Looper. idle advances
 * that Looper by one second, so posted work settles between clicks. The filter test swaps
 * GPUImage's rendering for ShadowGPUImage, which returns a copy, so identity checks can tell the
 * source bitmap from the filtered one.
 */
package com.ss.android.bling.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.ss.android.bling.AppInit;
import com.ss.android.bling.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static EditorActivity startEditor(File dir, File saveDir) throws Exception {
        // the Application sets the photo editor's start going
        if (AppInit.instance == null) {
            AppInit.instance = new AppInit(RuntimeEnvironment.getApplication());
        }
        com.ss.android.common.util.MiscHelpers.init(RuntimeEnvironment.getApplication());
        // a phone with OpenGL ES 2.0, which the filters' renderer asks for
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        // 0x20000 is the packed form of version 2.0, with the major version in the upper 16 bits
        // and the minor version in the lower 16 bits.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        File photo = new File(dir, "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is 400 by 200, so a square crop has a known answer: the shorter side, 200.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        saveDir.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("media_path", photo.getPath()).putExtra("save_dir", saveDir.getPath()).putExtra("from", "test");
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    @Test
    public void cropsThePhotoSquareAndSavesIt() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File saveDir = new File(dir, "saved");
        EditorActivity editor = startEditor(dir, saveDir);

        // the crop tab: the bars slide away, the crop panel opens on the photo
        editor.findViewById(R.id.crop_layout).performClick();
        idle();
        // tv_ratio_11 picks the square ratio and confirm applies it, so the 400 by 200 photo
        // becomes a 200 by 200 preview.
        editor.cropPlugin.findChildView(R.id.tv_ratio_11).performClick();
        editor.cropPlugin.findChildView(R.id.confirm_btn).performClick();
        idle();

        Bitmap preview = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editor_preview)).getDrawable()).getBitmap();
        assertEquals(200, preview.getWidth());
        assertEquals(200, preview.getHeight());
        assertTrue(editor.findViewById(R.id.save_action).isEnabled());

        editor.findViewById(R.id.save_action).performClick();
        // The next screen is not required to start within the click, so the loop alternates idling
        // the Looper with short sleeps for up to five seconds.
        long deadline = System.currentTimeMillis() + 5000;
        Intent home = null;
        while (home == null && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
            home = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull("the saved photo is handed to the main screen", home);
        // image_uri is a file uri; its path's parent must be saveDir, and the file must not be
        // empty.
        Uri saved = home.getParcelableExtra("image_uri");
        File output = new File(saved.getPath());
        assertEquals(saveDir, output.getParentFile());
        assertTrue(output.length() > 0);
        assertTrue(editor.isFinishing());
    }

    /** GPUImage renders through OpenGL, which Robolectric has not: a filter's result is a copy of the photo. */
    @Implements(GPUImage.class)
    public static class ShadowGPUImage {
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
            return bitmap.copy(bitmap.getConfig(), false);
        }
    }

    /**
     * instrumentedPackages has Robolectric load the library's classes through its own loader,
     * which the shadow needs in order to take effect.
     */
    @Test
    @Config(shadows = ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
    public void theReopenedFilterTabShowsThePhotoWithTheConfirmedFilter() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        EditorActivity editor = startEditor(dir, new File(dir, "saved"));
        editor.findViewById(R.id.filter_layout).performClick();
        idle();
        // The item at adapter position 2 is clicked; which filter it is does not matter, since
        // only bitmap identity is checked.
        editor.prettifyPlugin.filterBar.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        editor.prettifyPlugin.confirmBtn.performClick();
        idle();

        // Reopening the filter tab must show filteredBitmap rather than sourceBitmap, and the
        // shadow's copy keeps those two distinct objects.
        editor.findViewById(R.id.filter_layout).performClick();
        idle();
        Bitmap preview = ((BitmapDrawable) editor.prettifyPlugin.photoView.getDrawable()).getBitmap();
        assertNotSame(editor.prettifyPlugin.sourceBitmap, preview);
        assertSame(editor.prettifyPlugin.filteredBitmap, preview);
    }
}
