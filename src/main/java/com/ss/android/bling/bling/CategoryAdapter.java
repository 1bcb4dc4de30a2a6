/*
 * List adapter that shows one TextView per template group, labelled with the group's name.
 * TemplatesLoadedAction assigns the groups field directly and then calls notifyDataSetChanged.
 */
package com.ss.android.bling.bling;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.R;

import java.util.List;

public final class CategoryAdapter extends BaseAdapter {
  List<GroupedTemplates.TemplateGroup> groups;

  @Override public final int getCount() {
    // A null or empty list counts as zero rows, so the list asks for nothing before groups is set.
    return MiscHelpers.isEmpty(this.groups) ? 0 : groups.size();
  }

  @Override public final Object getItem(int position) {
    return groups.get(position);
  }

  /**
   * Every row reports id 0, so row ids cannot tell groups apart.
   */
  @Override public final long getItemId(int position) {
    return 0;
  }

  @Override public final View getView(int position, View convertView, ViewGroup parent) {
    TextView textView;
    if (convertView != null) {
      textView = (TextView) convertView;
    } else {
      textView = (TextView) LayoutInflater.from(parent.getContext())
          .inflate(R.layout.category_text, parent, false);
    }
    textView.setText(((GroupedTemplates.TemplateGroup) getItem(position)).name);
    return textView;
  }
}
