/*
 * Fills the art plugin's template adapter from a pair whose second element maps keys to template
 * lists; the first element is ignored. It stores the map on the plugin and takes the list under
 * one fixed key. It puts a placeholder template with a fixed name at the head of that list, hands
 * the list to the adapter and dismisses the progress dialog.
 */
package com.ss.android.bling.editor.plugins;

import android.support.v4.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.api.response.NTemplateResponse;

import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/*package*/ final class TemplateListHandler implements Action1 {
  private final ArtPlugin plugin;

  @Override public final void call(final Object value) {
    final ArtPlugin artPlugin = this.plugin;
    final Pair pair1 = (Pair)value;
    artPlugin.templatesByKey = (Map)pair1.second;
    final TemplateAdapter adapter = artPlugin.adapter;
    List templates1;
    if (artPlugin.templatesByKey != null && !artPlugin.templatesByKey.isEmpty()) {
      final NTemplateResponse.Template template1 = new NTemplateResponse.Template();
      template1.name = "\u65e0";
      templates1 = (List)artPlugin.templatesByKey.get("\u827a\u672f\u753b");
      if (templates1 != null) {
        // The placeholder goes into the map's own list, so templatesByKey sees it too. A missing
        // key, or an empty or null map, leaves the adapter with a null list.
        templates1.add(0, template1);
      }
    }
    else {
      templates1 = null;
    }
    adapter.templates = templates1;
    adapter.notifyDataSetChanged();
    AppHelpers.dismissSafely(artPlugin.progressDialog);
  }

  TemplateListHandler(final ArtPlugin plugin) {
    super();
    this.plugin = plugin;
  }
}
