/*
 * RecyclerView adapter over a list of filter ids; position 0, when present, holds the first "none"
 * filter, and the other ids follow in one of two category orders picked by a FlagHolder. It
 * renders no thumbnails itself: binding any position above 0 pushes the ImageView and its position
 * onto thumbnailRequests for a subscriber to fill. A click on an unselected row updates
 * selectedPosition, rebinds every row to move the highlight and emits on selectionEvents.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.Color;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ss.android.bling.R;
import com.ss.android.bling.editor.filters.FilterManager;
import com.ss.android.bling.editor.filters.FlagHolder;
import com.ss.android.bling.editor.filters.GPUImageFilterInfo;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public final class FilterAdapter extends RecyclerView.Adapter
{
	public List<String> filterNames;
	public PublishSubject<Pair<ImageView, Integer>> thumbnailRequests = PublishSubject.create();
	public PublishSubject<Pair<Integer, Integer>> selectionEvents = PublishSubject.create();

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new FilterViewHolder(parent);
	}

	/**
	 * Starts at 0, so the "none" row is highlighted until another is chosen;
	 * PrettifySelectRunnable also writes this field directly.
	 */
	int selectedPosition;

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder h, final int position)
	{
		if (h instanceof FilterViewHolder)
		{
			FilterViewHolder holder = (FilterViewHolder) h;

			RoundedImageView thumbnail = holder.thumbnail;
			// Row 0 gets a fixed icon and never asks for a rendered thumbnail.
			if (position == 0)
			{
				thumbnail.setImageResource(R.drawable.none_white);
			}
			else
			{
				thumbnailRequests.onNext(Pair.create(thumbnail, position));
			}

			// The id must be a key of filtersById, because nameCH is read from the result without
			// a null check.
			GPUImageFilterInfo filterInfo = FilterManager.getInstance().filtersById.get(getFilterName(position));

			holder.label.setText(filterInfo.nameCH);
			if (position == 0) holder.label.setText("无");

			if (selectedPosition == position)
			{
				holder.selectionBackground.setVisibility(View.VISIBLE);
				holder.label.setTextColor(Color.parseColor("#FF6678"));
			}
			else
			{
				holder.selectionBackground.setVisibility(View.INVISIBLE);
				holder.label.setTextColor(Color.WHITE);
			}

			final FilterAdapter adapter = this;
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					if (adapter.selectedPosition != position)
					{
						adapter.selectedPosition = position;
						// Rebinding every row clears the old highlight; it also re-emits thumbnail
						// requests for the visible rows, which ThumbnailBindAction can serve from
						// its cache.
						adapter.notifyDataSetChanged();
						// selectedPosition was just set to position, so both halves of the pair
						// are equal; a tap on row 3 emits (3, 3).
						selectionEvents.onNext(Pair.create(position, adapter.selectedPosition));
					}
				}
			});
		}
	}

	@Override
	public final int getItemCount()
	{
		return filterNames == null ? 0 : filterNames.size();
	}

	public final String getFilterName(int position)
	{
		// Returns an empty string only when the list is null, and getItemCount reports 0 in that
		// case.
		return filterNames == null ? "" : filterNames.get(position);
	}

	public FilterAdapter(FlagHolder flagHolder)
	{
		super();

		FilterManager filterManager = FilterManager.getInstance();
		ArrayList<String> sorted;
		// The flag picks the order: true gives none, selfie, food, scenery; false gives none,
		// food, scenery, selfie.
		if (flagHolder.flag)
		{
			sorted = new ArrayList<>();
			// When hasEmptyCategory reports true, the list stays empty and the adapter shows no
			// rows.
			if (!filterManager.hasEmptyCategory())
			{
				sorted.add(filterManager.noneFilters.get(0).id);
				filterManager.collectSelfieIds(sorted);
				filterManager.collectFoodIds(sorted);
				filterManager.collectSceneryIds(sorted);
			}
		}
		else
		{
			sorted = new ArrayList<>();
			if (!filterManager.hasEmptyCategory())
			{
				sorted.add(filterManager.noneFilters.get(0).id);
				filterManager.collectFoodIds(sorted);
				filterManager.collectSceneryIds(sorted);
				filterManager.collectSelfieIds(sorted);
			}
		}

		filterNames = sorted;
	}

	final class FilterViewHolder extends RecyclerView.ViewHolder
	{
		RoundedImageView thumbnail;
		public TextView label;
		public View selectionBackground;

		public FilterViewHolder(ViewGroup root)
		{
			super(LayoutInflater.from(root.getContext())
					.inflate(R.layout.item_filter, root, false));

			thumbnail = (RoundedImageView) itemView.findViewById(R.id.thumb);
			label = (TextView) itemView.findViewById(R.id.thumb_text);
			selectionBackground = itemView.findViewById(R.id.thumb_background);
		}
	}
}
