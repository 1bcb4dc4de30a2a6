package com.ss.android.bling.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void cropsThePhotoSquareAndSavesIt() throws Exception {
        // the Application sets the photo editor's start going
        if (AppInit.instance == null) {
            AppInit.instance = new AppInit(RuntimeEnvironment.getApplication());
        }
        com.ss.android.common.util.Registry.h(RuntimeEnvironment.getApplication());
        // a phone with OpenGL ES 2.0, which the filters' renderer asks for
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File photo = new File(dir, "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File saveDir = new File(dir, "saved");
        saveDir.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("media_path", photo.getPath()).putExtra("save_dir", saveDir.getPath()).putExtra("from", "test");
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        EditorActivity editor = controller.get();
        idle();

        // the crop tab: the bars slide away, the crop panel opens on the photo
        editor.findViewById(R.id.crop_layout).performClick();
        idle();
        editor.cropPlugin.findChildView(R.id.tv_ratio_11).performClick();
        editor.cropPlugin.findChildView(R.id.confirm_btn).performClick();
        idle();

        Bitmap preview = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editor_preview)).getDrawable()).getBitmap();
        assertEquals(200, preview.getWidth());
        assertEquals(200, preview.getHeight());
        assertTrue(editor.findViewById(R.id.save_action).isEnabled());

        editor.findViewById(R.id.save_action).performClick();
        long deadline = System.currentTimeMillis() + 5000;
        Intent home = null;
        while (home == null && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
            home = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull("the saved photo is handed to the main screen", home);
        Uri saved = home.getParcelableExtra("image_uri");
        File output = new File(saved.getPath());
        assertEquals(saveDir, output.getParentFile());
        assertTrue(output.length() > 0);
        assertTrue(editor.isFinishing());
    }
}
