/*
 * An empty final class with a package-private constructor; UploadHelper keeps one shared instance.
 */
package com.ss.android.eyeu.upload;

public final class UploadClient
{
  UploadClient() {}
}
