/*
 * Accepts files whose names end with the given suffix, matched case-sensitively;
 * NativeLibExtractor uses it to list old ".so" files.
 */
package com.bytedance.common.plugin.framework.lib;

import java.io.File;
import java.io.FileFilter;

final class SuffixFilter implements FileFilter {

    private String suffix;

    SuffixFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public final boolean accept(File file) {
        return file.getName().endsWith(this.suffix);
    }

}
