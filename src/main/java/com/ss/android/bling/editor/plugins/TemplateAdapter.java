/*
 * RecyclerView adapter that shows templates as thumbnail cells, each with a Glide-loaded preview,
 * a name and a highlight on selectedPosition. Each bind attaches a TemplateClickListener built
 * from the adapter, the position and the template. A null templates list gives zero items, so no
 * binding happens before the list is set.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ss.android.bling.R;
import com.ss.android.bling.api.response.NTemplateResponse;

import java.util.List;

import rx.subjects.PublishSubject;

public final class TemplateAdapter extends RecyclerView.Adapter {

  List<NTemplateResponse.Template> templates;
  public int selectedPosition;
  /**
   * A PublishSubject is hot: subscribers get only the items emitted after they subscribe.
   */
  PublishSubject<NTemplateResponse.Template> thumbClicks = PublishSubject.create();

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    TemplateAdapter.ThumbViewHolder viewHolder = (TemplateAdapter.ThumbViewHolder) holder;
    NTemplateResponse.Template template = templates.get(position);
    // A null or empty preview URL shows the placeholder drawable instead of starting a Glide load.
    if (!TextUtils.isEmpty(template.preview)) {
      com.bumptech.glide.Glide.with(viewHolder.itemView.getContext())
          .load(template.preview).into(viewHolder.thumbImage);
    } else {
      viewHolder.thumbImage.setImageResource(R.drawable.none_white);
    }

    // The selected cell gets the accent text colour and a visible background. Other cells get
    // white text (-1 is 0xFFFFFFFF) and an INVISIBLE background, which still keeps its layout
    // space.
    if (this.selectedPosition == position) {
      viewHolder.thumbText.setTextColor(Color.parseColor("#ff6678"));
      viewHolder.thumbBackground.setVisibility(View.VISIBLE);
    } else {
      viewHolder.thumbText.setTextColor(-1);
      viewHolder.thumbBackground.setVisibility(View.INVISIBLE);
    }

    viewHolder.thumbText.setText(template.name);
    // The listener is created on every bind, so the position and template it captures match this
    // binding of a recycled holder.
    viewHolder.itemView.setOnClickListener(TemplateClickListener.create(this, position, template));
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new TemplateAdapter.ThumbViewHolder(parent);
  }

  @Override
  public final int getItemCount() {
    return templates == null ? 0 : templates.size();
  }

  static final class ThumbViewHolder extends RecyclerView.ViewHolder {

    /**
     * Field initializers run after the super constructor, so itemView already holds the inflated
     * item_filter layout here.
     */
    RoundedImageView thumbImage = (RoundedImageView) itemView.findViewById(R.id.thumb);
    TextView thumbText = (TextView) itemView.findViewById(R.id.thumb_text);
    View thumbBackground = itemView.findViewById(R.id.thumb_background);

    public ThumbViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
    }
  }
}
