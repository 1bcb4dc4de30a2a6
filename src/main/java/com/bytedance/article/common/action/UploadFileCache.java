/*
 * Two separate lists of waiting file paths, one of logs and one of reports.
 */
package com.bytedance.article.common.action;

import java.util.List;

/**
 * A cache of files waiting for upload, registered by type (LogCacheRegistry, ReportRegistry):
 * the paths of its log files and of its report files. The obfuscator had merged it into the
 * banner library's BGAViewPager as BGAViewPager.a.
 */
public interface UploadFileCache {
    List<String> getLogFiles();

    List<String> getReportFiles();
}
