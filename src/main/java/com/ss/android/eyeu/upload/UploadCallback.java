/*
 * Declares a one-method callback that takes a file path string, and two nested implementations
 * whose onResult does nothing.
 */
package com.ss.android.eyeu.upload;

public interface UploadCallback<T>
{
  void onResult(String filePath);

  class NoOpCallback
          implements UploadCallback<Object>
  {
    @Override
    public void onResult(String filePath) {}
  }

  class NoOpUploadCallback
          implements UploadCallback<Object>
  {
    public NoOpUploadCallback() {}

    @Override
    public void onResult(String filePath) {}
  }
}
