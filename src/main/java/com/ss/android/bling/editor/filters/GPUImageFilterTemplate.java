/*
 * Groups filter entries into four public category lists, filled by whoever builds the object.
 */
package com.ss.android.bling.editor.filters;

import java.util.List;

public class GPUImageFilterTemplate {

    public List<GPUImageFilterInfo> none;
    public List<GPUImageFilterInfo> food;
    public List<GPUImageFilterInfo> scenery;
    public List<GPUImageFilterInfo> selfie;

}
