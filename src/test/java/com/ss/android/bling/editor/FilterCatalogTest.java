/*
 * Loads the filter catalog the app ships through the FilterManager singleton and checks a sample
 * of it. No category may be empty, filter_dubai must carry its English name and category 3,
 * filter_kyoto and filter_lily must have their categories, and the selfie list must start with
 * filter_lily. AppInit is created first when no other test has done so.
 */
package com.ss.android.bling.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ss.android.bling.AppInit;
import com.ss.android.bling.editor.filters.FilterManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterCatalogTest {

    @Test
    public void theShippedCatalogGivesEachFilterItsCategory() {
        if (AppInit.instance == null) {
            AppInit.instance = new AppInit(RuntimeEnvironment.getApplication());
        }
        FilterManager filters = FilterManager.getInstance();
        assertFalse(filters.hasEmptyCategory());
        assertEquals("vsco_g2", filters.filtersById.get("filter_dubai").nameEng);
        assertEquals(Integer.valueOf(3), filters.categoryById.get("filter_dubai"));
        assertEquals(Integer.valueOf(4), filters.categoryById.get("filter_kyoto"));
        assertEquals(Integer.valueOf(2), filters.categoryById.get("filter_lily"));
        ArrayList<String> selfie = new ArrayList<>();
        // collectSelfieIds fills the list passed in rather than returning one.
        filters.collectSelfieIds(selfie);
        assertEquals("filter_lily", selfie.get(0));
    }
}
