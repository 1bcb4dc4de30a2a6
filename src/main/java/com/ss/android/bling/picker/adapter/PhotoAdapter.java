/*
 * Shows a list of media thumbnails held in the public photos list. Tapping a cell logs an
 * upload_photo_finish event and hands that MediaInfo to MediaNavigator.openMedia. Tapping its
 * badge opens PreviewActivity over the whole list at that index. Both taps first run
 * validatePhoto, which drops an entry whose file is gone from disk and notifies the adapter, so
 * the list and the shown rows stay in step.
 */
package com.ss.android.bling.picker.adapter;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.Glide;
import com.ss.android.bling.R;
import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.picker.PreviewActivity;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaNavigator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import solid.util.FileUtils2;

public final class PhotoAdapter extends RecyclerView.Adapter {
  PickImgActivity activity;
  /**
   * Public and mutable: validatePhoto removes entries from it, and this same reference is passed
   * to PreviewActivity.start.
   */
  public List<MediaInfo> photos = new ArrayList<>();
  String section;

  public PhotoAdapter(PickImgActivity activity, String section) {
    this.activity = activity;
    this.section = section;
    if (!MiscHelpers.isEmpty((Collection) null)) {
      photos.addAll(null);
    }
  }

  /**
   * Returns false for an empty list or an index past the end, for example position 5 in a 5-item
   * list. If the file at the index is missing, it shows a long toast, removes the entry and calls
   * notifyItemRemoved, so later rows shift down by one, and returns false. Only an existing file
   * gives true.
   */
  boolean validatePhoto(List<MediaInfo> photos, int position) {
    if (MiscHelpers.isEmpty(photos) || photos.size() <= position) {
      return false;
    }

    if (FileUtils2.fileExists(photos.get(position).path)) {
      return true;
    } else {
      Toast.makeText(activity, "文件不存在", Toast.LENGTH_LONG).show();
      photos.remove(position);
      notifyItemRemoved(position);
      return false;
    }
  }

  @Override public final int getItemCount() {
    return photos == null ? 0 : photos.size();
  }

  @Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
      int viewType) {

    return new PhotoViewHolder(parent);
  }

  @Override public final void onBindViewHolder(RecyclerView.ViewHolder baseHolder,
      final int position) {
    PhotoViewHolder holder = (PhotoViewHolder) baseHolder;
    final MediaInfo file = photos.get(position);

    View.OnClickListener onSelectedClickListener = v -> {
      // Takes the holder's current adapter position at click time rather than the bind-time
      // position, because removals by validatePhoto shift rows without rebinding them. NO_POSITION
      // means the row is being removed, so the tap is ignored.
      int pos = holder.getAdapterPosition();
      if (pos == RecyclerView.NO_POSITION || !validatePhoto(photos, pos)) return;
      AppHelpers.onEvent("upload_photo_finish", (JSONObject) null);

      MediaNavigator.openMedia(activity, photos.get(pos), section,
          Pair.create(v, "image"));
    };
    View.OnClickListener onPreviewClickListener = v -> {
      int pos = holder.getAdapterPosition();
      if (pos == RecyclerView.NO_POSITION || !validatePhoto(photos, pos)) return;

      PreviewActivity.start(activity, photos, pos, Pair.create(v, "image"),
          section);
    };

    Glide.with(holder.itemView.getContext())
        .load(file.path)
        .apply(MiscHelpers.thumbnailOptions())
        .into(holder.icon);

    // The whole cell opens the media, while the badge has its own listener that opens the preview.
    holder.itemView.setOnClickListener(onSelectedClickListener);
    holder.badge.setOnClickListener(onPreviewClickListener);
  }

  public static final class PhotoViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    View badge;

    PhotoViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.photos_item, parent, false));
      icon = (ImageView) itemView.findViewById(R.id.icon);
      badge = itemView.findViewById(R.id.badge_layout);
    }
  }
}
