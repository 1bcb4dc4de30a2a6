/*
 * Server template list that converts to and from JSON with Gson; the nested Stringer lets
 * PropertyStore store a whole response as that JSON string. find scans the templates by id, and
 * each template's responseType marks it as JSON or JPEG media.
 */
package com.ss.android.bling.api.response;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ss.android.common.util.MiscHelpers;
import com.google.gson.Gson;

import lorriren.model.api.response.NResponse;
import lorriren.model.util.PropertyStore;

import java.util.List;

public class NTemplateResponse extends NResponse {

  public TemplateData data;

  /**
   * Returns the first template with an equal id, or null if none matches or the list is null or
   * empty; data itself must be non-null.
   */
  @Nullable public Template find(String id) {
    if(!MiscHelpers.isEmpty(data.templates)) {
      for (Template template : data.templates) {
        if (TextUtils.equals(template.id, id)) {
          return template;
        }
      }
    }
    return null;
  }

  /**
   * Failures are printed and yield an empty string.
   */
  public String toJson() {
    String json = "";
    try {
      json = new Gson().toJson(this);
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return json;
  }

  /**
   * Returns null if the string cannot be parsed.
   */
  public static NTemplateResponse fromJson(String json) {
    NTemplateResponse response = null;
    try {
      response = new Gson().fromJson(json, NTemplateResponse.class);
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return response;
  }

  public static final class TemplateStringer implements PropertyStore.Stringer<NTemplateResponse> {
    @Override public final NTemplateResponse readFromString(String supplier) {
      return NTemplateResponse.fromJson(supplier);
    }

    @Override public final String writeToString(NTemplateResponse target) {
      return target.toJson();
    }
  }

  public static class TemplateData {

    public List<Template> templates;

  }

  public static class Template {
    public String name;
    public String id;
    public List<String> types;
    public long updatedAt;
    public String preview;
    public List<String> assets;
    public boolean isNew = false;
    public String responseType;
    public boolean need_1080p;

    /**
     * True only for an exact application/json type; a null responseType gives false for both
     * checks.
     */
    public boolean isJson() {
      return TextUtils.equals(responseType, "application/json");
    }

    public boolean isMedia() {
      return TextUtils.equals(responseType, "image/jpeg");
    }
  }

}
