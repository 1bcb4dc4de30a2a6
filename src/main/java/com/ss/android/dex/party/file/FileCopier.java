/*
 * Implements the file-copy interface by handing each copy to AppHelpers.copyFile, with any
 * exception passing back to the caller.
 */
package com.ss.android.dex.party.file;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.dex.IFileCopier;

import java.io.File;

public class FileCopier implements IFileCopier {

  @Override
  public final void copyFile(final File srcFile,
      final File dstFile) throws Exception {
    AppHelpers.copyFile(srcFile, dstFile);
  }
}
