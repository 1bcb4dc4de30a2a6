/*
 * Backs the template strip. Each row shows a template's cover, name, tip and new badge, optionally
 * after a header row, and taps are reported through selectionSubject. TemplateClickListener stores
 * the tapped template in selectedTemplate, emits it and redraws every row, so the highlight and
 * tips follow the id match done in bind. With the header shown every position shifts by one, and
 * getItemViewType, getItemCount and onBindViewHolder must all apply that offset.
 */
package com.ss.android.bling.bling;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.Glide;
import com.ss.android.bling.R;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.ui.widget.FilterCoverView;

import java.util.List;

import rx.subjects.PublishSubject;

public final class TemplateAdapter extends RecyclerView.Adapter {

  RecyclerView recyclerView;
  /**
   * Compared by id with each bound template; null means no row is highlighted.
   */
  NTemplateResponse.Template selectedTemplate;
  /**
   * Emits each tapped template. As a PublishSubject it does not replay earlier taps to late
   * subscribers.
   */
  PublishSubject<NTemplateResponse.Template> selectionSubject = PublishSubject.create();
  List<NTemplateResponse.Template> templates;
  /**
   * When true, TemplateClickListener scrolls recyclerView to the tapped row.
   */
  boolean scrollToSelected = false;

  /**
   * When true, position 0 is a header and template i sits at position i + 1.
   */
  private boolean showHeader = false;

  public TemplateAdapter(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
  }

  public final void setShowHeader(boolean showHeader) {
    // Only stores the flag without notifying, so the caller must refresh the list before the new
    // offset shows.
    if (this.showHeader != showHeader) {
      this.showHeader = showHeader;
    }
  }

  @Override public final int getItemViewType(int position) {
    if (showHeader && position == 0) {
      return 2;
    }

    return 1;
  }

  @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    BaseViewHolder baseViewHolder;
    // Type 2 builds a header, type 3 a more row, and any other type a template row.
    switch (viewType) {
      case 2:
        baseViewHolder = new HeaderViewHolder(parent);
        break;
      case 3:
        baseViewHolder = new MoreViewHolder(parent);
        break;
      default:
        baseViewHolder = new TemplateViewHolder(parent);
    }
    return baseViewHolder;
  }

  @Override public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
    BaseViewHolder vh = (BaseViewHolder) viewHolder;
    NTemplateResponse.Template template = null;
    int position = pos;

    // Example with the header shown: position 0 binds null and position 3 reads templates index 2.
    // Without the header, position 3 reads index 3.
    if (showHeader) {
      if (position == 0) {
        template = null;
      } else {
        int realIndex = position - 1;
        template = templates.get(realIndex);
      }
    } else {
      template = templates.get(position);
    }

    // The unshifted position goes to bind and is later used for scrolling.
    vh.bind(template, pos);
  }

  @Override public final int getItemCount() {
    // Example: 5 templates plus the header give 6 rows, and a null list with the header gives 1.
    int count = (MiscHelpers.isEmpty(this.templates) ? 0 : this.templates.size());
    if (showHeader) {
      count++;
    }
    return count;
  }

  public final void setTemplates(List<NTemplateResponse.Template> templates) {
    // selectedTemplate is kept, so the highlight survives a reload that contains the same id.
    this.templates = templates;
    notifyDataSetChanged();
  }

  /**
   * Base holder whose bind does nothing, which lets the header row take a null template.
   */
  class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
      super(itemView);
    }

    public void bind(NTemplateResponse.Template template, int pos) {
      //nothing
    }
  }

  final class HeaderViewHolder extends BaseViewHolder {

    public HeaderViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.resource_view_header, parent, false));
      itemView.findViewById(R.id.title);
    }

    @Override public final void bind(NTemplateResponse.Template template, int pos) {
      //标题头
    }
  }

  final class MoreViewHolder extends BaseViewHolder {
    public MoreViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.resource_view_more, parent, false));
      itemView.findViewById(R.id.title);
    }

    @Override public final void bind(NTemplateResponse.Template template, int pos) {
      // item 操作, 点击列表item事件
      itemView.setOnClickListener(MoreClickListener2.getInstance());
    }
  }

  final class TemplateViewHolder extends BaseViewHolder {
    private FilterCoverView cover;
    private TextView nameText;
    /**
     * Visible to TemplateClickListener, which reads the tip shown at tap time.
     */
    TextView tipsText;
    private ImageView badge;

    public TemplateViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.resource_template, parent, false));
      cover = (FilterCoverView) itemView.findViewById(R.id.icon);
      nameText = (TextView) itemView.findViewById(R.id.title);
      tipsText = (TextView) itemView.findViewById(R.id.tips);
      badge = (ImageView) itemView.findViewById(R.id.badge);
    }

    TemplateAdapter getAdapter() {
      return TemplateAdapter.this;
    }

    public final void bind(NTemplateResponse.Template template, int pos) {

      // With an empty preview, no image request is made for this row.
      if (!TextUtils.isEmpty(template.preview)) {
        // Requests a square preview 75 units wide, using the value that com.ss.android.common.util.CommonHelpers.dipToPx
        // returns for this context.
        int imageWidth = com.ss.android.common.util.CommonHelpers.dipToPx(itemView.getContext(), 75.0F);

        Glide.with(itemView.getContext())
            .load(template.preview)
            .apply(MiscHelpers.thumbnailOptions().override(imageWidth, imageWidth))
            .into(cover);
      }

      // Matching by id lets an equal template from a reloaded list stay selected.
      boolean selected =
          selectedTemplate != null && TextUtils.equals(selectedTemplate.id, template.id);
      cover.setDrawCover(selected);
      // Tips can show only on a selected row that has types. Every other path clears the mask and
      // hides the tip, so a recycled view drops them.
      if (selected
          && template != null
          && !MiscHelpers.isEmpty(template.types)) {
        //这里是针对于 动漫风 和 暮色星空的特殊处理
        if (TextUtils.equals(template.name, "动漫风") || TextUtils.equals(template.name, "暮色星空")) {
          cover.setDrawMask(true);
          tipsText.setText("更换天空");
          tipsText.setVisibility(View.VISIBLE);
        } else {
          // One 魔法文字 type is enough, so the loop stops at the first match.
          boolean hasMagicText = false;
          for (String type : template.types) {
            if (TextUtils.equals(type, "魔法文字")) {
              hasMagicText = true;
              break;
            }
          }
          if (hasMagicText) {
            cover.setDrawMask(true);
            tipsText.setText("更换文字");
            tipsText.setVisibility(View.VISIBLE);
          } else {
            cover.setDrawMask(false);
            tipsText.setVisibility(View.GONE);
          }
        }
      } else {
        cover.setDrawMask(false);
        tipsText.setVisibility(View.GONE);
      }
      Resources resources = itemView.getContext().getResources();
      int textColor;
      if (selected) {
        textColor = resources.getColor(R.color.category_selected_text);
      } else {
        textColor = resources.getColor(R.color.category_normal_text);
      }
      nameText.setTextColor(textColor);
      nameText.setText(template.name);
      // A fresh listener on each bind carries this row's template and adapter position.
      itemView.setOnClickListener(TemplateClickListener.create(this, template, pos));
      badge.setVisibility(template.isNew ? View.VISIBLE : View.GONE);
    }
  }
}
