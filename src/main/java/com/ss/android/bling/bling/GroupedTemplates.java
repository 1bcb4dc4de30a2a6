/*
 * Holds the template groups behind the category tabs and the index of the default tab. It also
 * builds a map from type to templates out of the Templates property of the app_model bean. Each
 * template is filed under each of its types, and each list is then sorted.
 */
package com.ss.android.bling.bling;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.api.response.NTemplateResponse;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GroupedTemplates {
  public List<TemplateGroup> groups = new ArrayList<>();
  public int defaultIndex = 0;

  /**
   * 将模版按照 Type 分类
   *
   * @return 按照类型分类的模版
   */
  public static Map<String, List<NTemplateResponse.Template>> groupTemplatesByType() {
    AppModel appModel = (AppModel) BeanManager.getInstance().getBean("app_model");
    NTemplateResponse response =
        appModel.getCustomProperty(AppModel.Property.Templates, new NTemplateResponse.TemplateStringer());
    Map<String, List<NTemplateResponse.Template>> templates = new HashMap<>();
    // A missing response, missing data or an empty template list gives an empty map rather than
    // null.
    if (response != null && response.data != null && !MiscHelpers.isEmpty(response.data.templates)) {
      for (NTemplateResponse.Template template : response.data.templates) {
        // A template with no types is left out of every list, and one with several types appears
        // in each of them.
        if (!MiscHelpers.isEmpty(template.types)) {
          for (String type : template.types) {
            if (!templates.containsKey(type)) {
              List<NTemplateResponse.Template> groups = new ArrayList<>();
              templates.put(type, groups);
            }

            templates.get(type).add(template);
          }
        }
      }

      for (String type : templates.keySet()) {
        // Larger updatedAt values come first, so 300 sorts before 200 and 200 before 100.
        Collections.sort(templates.get(type), TemplateUpdatedAtComparator.getInstance());
      }
    }

    return templates;
  }

  public static final class TemplateGroup {
    public String name;
    public List<NTemplateResponse.Template> templates = new ArrayList<>();

    public TemplateGroup(String name) {
      this.name = name;
    }
  }
}
