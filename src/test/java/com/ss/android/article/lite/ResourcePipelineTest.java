/*
 * Inflates a layout through an id taken from the lockscreen R class, then checks that the view
 * tree holds the mask id and that the resources name that id back as the same entry.
 */
package com.ss.android.article.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource APK that aapt writes is the one Robolectric loads, and the given R.java ids hold in it. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void inflatesALayoutByAGivenRJavaId() {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(app).inflate(com.ss.android.lockscreen.R.layout.lockscreen_cell_loading, null);
        assertNotNull(root.findViewById(com.ss.android.lockscreen.R.id.mask));
        // Mapping the number back to its entry name ties the id to this layout, not merely to some
        // layout that has a mask.
        assertEquals("lockscreen_cell_loading",
                app.getResources().getResourceEntryName(com.ss.android.lockscreen.R.layout.lockscreen_cell_loading));
    }
}
