/*
 * Result of a media upload: its md5, a default section name, and named server templates that each
 * carry a list of strings.
 */
package com.ss.android.bling.api.response;

import lorriren.model.api.response.NResponse;

import java.util.List;

public class NUploadedMediaResultResponse extends NResponse {

  public UploadedMediaResult data;

  public static class UploadedMediaResult {
    public String md5;
    public List<ServerTemplate> templates;
    public String defaultSection;
  }

  public static class ServerTemplate {
    public String name;
    public List<String> data;
  }

}
