/*
 * Success handler for the template load. It receives a pair of the grouped categories and the map
 * from type to templates, fills the category adapter and picks the tab to select. It then
 * refreshes the template adapter and the empty state before hiding progress.
 */
package com.ss.android.bling.bling;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.utils.MediaNavigator;

import java.util.List;
import java.util.Map;

import rx.functions.Action1;

final class TemplatesLoadedAction implements Action1 {
  private final BlingActivity activity;

  @Override public final void call(Object o) {
    BlingActivity activity1 = activity;
    Pair<GroupedTemplates, Map<String, List<NTemplateResponse.Template>>> pair =
        (Pair<GroupedTemplates, Map<String, List<NTemplateResponse.Template>>>) o;
    GroupedTemplates groups = pair.first;
    activity1.sectionTemplates = pair.second;
    CategoryAdapter categoryAdapter = activity1.categoryAdapter;
    List<GroupedTemplates.TemplateGroup> templateGroups = groups.groups;
    categoryAdapter.groups = templateGroups;
    categoryAdapter.notifyDataSetChanged();
    String defaultSource = MediaNavigator.defaultSource;
    int defaultIndex = groups.defaultIndex;
    // A non-empty MediaNavigator.defaultSource other than the string undefined overrides
    // groups.defaultIndex when a group has exactly that name. With no match, the default index
    // stays.
    if (!MiscHelpers.isEmpty(groups.groups) && !TextUtils.isEmpty(defaultSource) && !TextUtils.equals(
        "undefined", defaultSource)) {
      for (int i = 0; i < groups.groups.size(); i++) {
        if (groups.groups.get(i).name.equals(defaultSource)) {
          defaultIndex = i;
          break;
        }
      }
    }
    // Resetting it to undefined makes a requested source apply to this one load only.
    MediaNavigator.defaultSource = "undefined";
    // An empty groups list has no tab or section to select.
    if (!MiscHelpers.isEmpty(groups.groups)) {
      activity1.categoryTabs.selectTab(defaultIndex, false);
      activity1.selectedSection = (groups.groups.get(defaultIndex));
    }
    List<NTemplateResponse.Template> templates = activity1.getVisibleTemplates();
    activity1.adapter.setTemplates(templates);
    activity1.onRefreshRequested();
    // The empty state uses the same list given to the adapter, so a null or empty list shows the
    // empty view.
    activity1.showEmptyState(MiscHelpers.isEmpty(templates));
    activity1.adapter.notifyDataSetChanged();
    AppHelpers.dismissSafely(activity1.progressDialog);
  }

  TemplatesLoadedAction(BlingActivity activity) {
    this.activity = activity;
  }
}
