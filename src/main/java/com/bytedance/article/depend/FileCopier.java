/*
 * One-method contract for copying srcFile to destFile; any failure reaches the caller as an
 * Exception.
 */
package com.bytedance.article.depend;

import java.io.File;

public interface FileCopier {
    void copyFile(File srcFile, File destFile) throws Exception;
}
