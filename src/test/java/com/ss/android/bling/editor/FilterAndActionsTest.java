/*
 * Unit checks on the filter lookup and the editor's action list, run under Robolectric for a
 * Context. FilterType.getFilter maps display names to enum values, with RECOMMEND as the fallback,
 * and GPUImageFilterTools.createFilter picks a filter class for each type. EditorActionList is
 * checked for finding the last action of a class and for keeping only one action of each type.
 */
package com.ss.android.bling.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ss.android.bling.editor.action.BeautyAction;
import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.editor.action.EditorActionList;
import com.ss.android.bling.editor.action.PrettifyAction;
import com.ss.android.bling.editor.filters.GPUImageFilterTools;
import com.ss.android.bling.editor.filters.GPUImageFilterTools.FilterType;
import com.ss.android.bling.editor.filters.MultiLookupFilter;
import com.ss.android.bling.editor.filters.TemperatureFilter;
import com.ss.android.bling.editor.filters.ToneMapFilter;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterAndActionsTest {

    @Test
    public void filterNamesMapToTheirFilters() {
        Context context = RuntimeEnvironment.getApplication();
        // Lookup takes the display name "Dubai"; an unknown name falls back to RECOMMEND rather
        // than null or an exception.
        assertSame(FilterType.DUBAI, FilterType.getFilter("Dubai"));
        assertSame(FilterType.RECOMMEND, FilterType.getFilter("no_such_filter"));

        // NONE must give exactly GPUImageFilter, not a subclass, while the later types are checked
        // only with instanceof.
        assertEquals(GPUImageFilter.class, GPUImageFilterTools.createFilter(context, FilterType.NONE, null, 0).getClass());
        assertEquals(GPUImageLookupFilter.class, GPUImageFilterTools.createFilter(context, FilterType.LILY, null, 0.5f).getClass());
        assertTrue(GPUImageFilterTools.createFilter(context, FilterType.VALENCIA, null, 0.5f) instanceof MultiLookupFilter);
        assertTrue(GPUImageFilterTools.createFilter(context, FilterType.INKWELL, null, 0) instanceof ToneMapFilter);
        assertTrue(GPUImageFilterTools.createFilter(context, FilterType.CACHAN, null, -1) instanceof TemperatureFilter);
        // AUTO_BEAUTY has no preset, so createFilter must throw IllegalStateException; reaching
        // fail means it returned instead.
        try {
            GPUImageFilterTools.createFilter(context, FilterType.AUTO_BEAUTY, null, 0);
            fail("auto beauty has no preset filter");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void actionListKeepsTheNewestActionOfEachKind() {
        PrettifyAction oldFilter = new PrettifyAction(2);
        PrettifyAction newFilter = new PrettifyAction(5);
        // Two PrettifyActions, built with 2 and 5, sit around a CropAction. The 5 is what
        // getFilterIndex reports at the end.
        EditorActionList list = new EditorActionList(Arrays.<EditorAction>asList(oldFilter, new CropAction(), newFilter));
        assertSame(newFilter, list.findLastByClass(PrettifyAction.class));
        assertNull(list.findLastByClass(BeautyAction.class));

        // The three actions become two: the older PrettifyAction is dropped, and the newer one
        // ends at index 0 ahead of the CropAction.
        list.removeDuplicateTypes();
        assertEquals(2, list.size());
        assertSame(newFilter, list.get(0));
        assertEquals(5, list.getFilterIndex());
    }
}
