/*
 * Shows image buckets in a RecyclerView, one row per Bucket with its name, image count and a
 * thumbnail of its newest image. Tapping a row opens PickImgActivity for that bucket, passing the
 * section given at construction, and then closes the hosting FolderActivity with its transition.
 */
package com.ss.android.bling.picker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.Glide;
import com.ss.android.bling.R;
import com.ss.android.bling.picker.FolderActivity;
import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.picker.model.Bucket;

import java.util.List;

public final class FolderAdapter extends RecyclerView.Adapter {

  /**
   * Public and read at bind and click time, so a replaced list is used from the next bind on; null
   * gives zero rows.
   */
  public List<Bucket> folders;
  String section;
  FolderActivity activity;

  public FolderAdapter(FolderActivity activity, List<Bucket> folders, String section) {
    this.activity = activity;
    this.folders = folders;
    this.section = section;
  }

  @Override public final int getItemCount() {
    return folders == null ? 0 : folders.size();
  }

  @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    return new FolderViewHolder(parent);
  }

  @Override public final void onBindViewHolder(RecyclerView.ViewHolder baseHolder,
      int position) {
    final FolderViewHolder holder = (FolderViewHolder) baseHolder;

    final Bucket bucket = folders.get(position);

    // The click looks the bucket up again in folders by the position captured at bind time, rather
    // than using the bucket bound above.
    View.OnClickListener onClickListener = v -> {
      PickImgActivity.start(activity, folders.get(position).bucketId,
          folders.get(position).bucketName, section);
      activity.finishWithTransition();
    };

    holder.title.setText(bucket.bucketName);
    holder.subTitle.setText(String.valueOf(bucket.imgCount));
    // The size from AppHelpers.dipToPx for 70 is passed to override for both sides, so Glide loads
    // a square thumbnail at that size instead of the full image.
    int iconSize = AppHelpers.dipToPx(holder.itemView.getContext(), 70f);
    Glide.with(holder.itemView.getContext())
        .load(bucket.newestImgUri)
        .apply(MiscHelpers.thumbnailOptions().override(iconSize, iconSize))
        .into(holder.icon);
    holder.itemView.setOnClickListener(onClickListener);
  }

  /**
   * Inflates folder_item without attaching it to parent, because RecyclerView attaches rows
   * itself, and finds the three views once so every bind reuses them.
   */
  public static final class FolderViewHolder extends RecyclerView.ViewHolder {

    ImageView icon;
    TextView title;
    TextView subTitle;

    public FolderViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false));
      icon = (ImageView) itemView.findViewById(R.id.icon);
      title = (TextView) itemView.findViewById(R.id.title);
      subTitle = (TextView) itemView.findViewById(R.id.sub_title);
    }
  }
}
