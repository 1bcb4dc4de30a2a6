package com.ss.android.bling.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ss.android.bling.R;
import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.editor.plugins.CropPlugin;
import com.ss.android.bling.editor.plugins.PluginListener;

import bolts.AppLinkNavigation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropPluginTest {

    /** The editor's side of the crop panel: it keeps the actions the panel hands it. */
    static final class Editor implements PluginListener {
        final List<EditorAction> actions = new ArrayList<>();

        @Override public void onSaveRequested() {
        }

        @Override public void onRefreshRequested() {
        }

        @Override public void onActionRequested(EditorAction action) {
            actions.add(action);
        }

        @Override public boolean canRecycleBitmap(Bitmap bitmap) {
            return false;
        }
    }

    @Test
    public void squareRatioCropsTheMiddleOfAWidePhoto() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        Editor editor = new Editor();
        CropPlugin plugin = new CropPlugin("test", editor);
        plugin.inflateView(activity.getLayoutInflater(), root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // the crop tab opens on the photo (as the editor's crop action does)
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        plugin.bitmap = photo;
        plugin.onBitmapChanged(photo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        plugin.animateEditor(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        plugin.findChildView(R.id.tv_ratio_11).performClick();
        plugin.findChildView(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, editor.actions.size());
        assertTrue(editor.actions.get(0) instanceof CropAction);
        Bitmap cropped = AppLinkNavigation.a(photo, (CropAction) editor.actions.get(0), false);
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }
}
