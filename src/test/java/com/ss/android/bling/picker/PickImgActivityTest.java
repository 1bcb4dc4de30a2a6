package com.ss.android.bling.picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.ss.android.bling.R;
import com.ss.android.bling.utils.FolderPicturesTest;
import com.ss.android.bling.utils.ImageMonitor;
import com.ss.android.bling.utils.MediaInfoCache;

import java.time.Duration;

import lorriren.presentation.BeanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickImgActivityTest {

    @Test
    public void showsThePicturesOfTheChosenFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FolderPicturesTest.Pictures.class, MediaStore.AUTHORITY);
        MediaInfoCache.getInstance().clearMediaCache();
        // the Application registers the picture monitor at start
        if (BeanManager.getInstance().findBean("image_monitor") == null) {
            BeanManager.getInstance().registerBean(BeanManager.BeanScope.App, "image_monitor", new ImageMonitor(app));
        }

        Intent intent = new Intent(app, PickImgActivity.class).putExtra("bucket_id", "shots")
                .putExtra("bicket_name", "Screenshots").putExtra("from", "test");
        PickImgActivity picker = Robolectric.buildActivity(PickImgActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recycler_view);
        long deadline = System.currentTimeMillis() + 5000;
        while (grid.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
