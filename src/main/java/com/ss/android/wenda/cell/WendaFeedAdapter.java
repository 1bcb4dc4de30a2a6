/*
 * Presents question-and-answer feed cells in a list, building and recycling card views around
 * AnswerCardViewHolder. init must run with a non-null config before getView, because it sets the
 * context, inflater, item list and the image size used by every holder. getView serves only cell
 * type 36 and returns null for other cells, while getItemViewTypeFor maps flagged cells to view
 * types. One AtomicBoolean, created in init, is handed to every holder and toggled by
 * setScrollingState, so one flag carries the scrolling state for image loading across all cards.
 * Most lifecycle callbacks do nothing.
 */
package com.ss.android.wenda.cell;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.feed.FeedCardState;
import com.ss.android.article.base.feature.feed.Refreshable;
import com.ss.android.article.base.feature.list.FeedPresenter;
import com.ss.android.article.base.feature.list.ListConfig;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.loader.LoadImagePolicy;
import com.ss.android.ugc.R;
import com.ss.android.wenda.feed.AnswerCardViewHolder;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WendaFeedAdapter implements FeedPresenter {
   private Context context;
   private Resources resources;
   private LayoutInflater inflater;
   private List<CellRef> items;
   /**
    * Every holder receives this same object, so a change made by setScrollingState is seen by all
    * of them.
    */
   private AtomicBoolean imageLoadPaused;
   /**
    * Thumbnail size, computed once in init and passed to each new holder.
    */
   private int itemWidth;
   private int itemHeight;

   @Override
   public final void init(ListConfig config) {
      // With a null config the fields stay unset.
      if(config != null) {
         this.context = config.context;
         this.resources = this.context.getResources();
         this.inflater = LayoutInflater.from(this.context);
         AppData.getInstance();
         this.items = config.items;
         this.imageLoadPaused = new AtomicBoolean(false);
         int imageHeight = this.resources.getDimensionPixelSize(R.dimen.item_image_height);
         int imageWidth = this.resources.getDimensionPixelSize(R.dimen.item_image_width);
         // Three images per row, height keeps the configured aspect ratio
         this.itemWidth = (ErrorCodeResolver.getScreenWidth(this.context) - this.resources.getDimensionPixelOffset(R.dimen.item_image_total_padding)) / 3;
         // Worked example: a 1080 px screen with 60 px total padding gives (1080 - 60) / 3 = 340
         // px wide; with a 150 by 200 px configured image the height is 150 * 340 / 200 = 255 px.
         // Multiplying before dividing keeps precision, and integer division truncates both
         // results.
         this.itemHeight = imageHeight * this.itemWidth / imageWidth;
      }

   }

   @Override
   public final void onDataChanged() {
   }

   @Override
   public final void setPaused(boolean paused) {
   }

   @Override
   public final void onPause() {
   }

   @Override
   public final void setIdle(boolean idle) {
   }

   @Override
   public final int getViewTypeCount() {
      return 3;
   }

   @Override
   public final int getItemViewTypeFor(CellRef cellRef) {
      // Cells without the 0x80 flag bit, or with another cell type, get view type 0; for example,
      // flag 0x81 with cell type 44 gives 18.
      int viewType = 0;
      if((cellRef.cellFlag & 0x80) != 0) {
         int cellType = cellRef.cellType;
         if(cellType == 36) {
            viewType = 16;
         } else if(cellType == 44) {
            viewType = 18;
         } else if(cellType == 43) {
            viewType = 17;
         }
      }

      return viewType;
   }

   @Override
   public final boolean isItemSupported(CellRef cellRef) {
      return false;
   }

   @Override
   public final int getSortOrder() {
      return 0;
   }

   @Override
   public final void onResume() {
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View itemView;
      // A null or empty item list, or a position out of range, gives null instead of an exception.
      if(!AppHelpers.isEmpty((Collection)this.items) && position >= 0 && position < this.items.size()) {
         CellRef cellRef = this.items.get(position);
         if(cellRef.cellType == 36) {
            itemView = this.createItemView(position, cellRef, convertView, parent);
         } else {
            itemView = null;
         }

         if(itemView != null) {
            itemView.setTag(R.id.item_reuse_tag, Boolean.FALSE);
         }
      } else {
         itemView = null;
      }

      return itemView;
   }

   private View createItemView(int position, CellRef cellRef, View convertView, ViewGroup parent) {
      View itemView;
      // A recycled view is reused only when its tag is already an AnswerCardViewHolder; any other
      // view is dropped, and both that case and a null convertView lead to a fresh inflation.
      if(convertView != null && !(convertView.getTag() instanceof AnswerCardViewHolder)) {
         itemView = null;
      } else {
         itemView = convertView;
      }

      if(itemView == null) {
         // Inflating with attachToRoot false uses the parent's layout params but leaves adding the
         // view to the list.
         itemView = this.inflater.inflate(R.layout.wd_feed_item, parent, false);
         // Each new holder gets the shared pause flag and the item size from init, then the view
         // references from the inflated layout.
         AnswerCardViewHolder holder = new AnswerCardViewHolder(this.context, this.imageLoadPaused, this.itemWidth, this.itemHeight);
         if(itemView != null) {
            holder.itemView = itemView.findViewById(R.id.wd_item_view);
            holder.topDivider = itemView.findViewById(R.id.top_padding);
            holder.bottomDivider = itemView.findViewById(R.id.bottom_padding);
            holder.questionTitle = (TextView)itemView.findViewById(R.id.wd_title);
            holder.answerCountText = (TextView)itemView.findViewById(R.id.wd_answer_count);
            holder.abstractText = (TextView)itemView.findViewById(R.id.wd_answer_content);
            holder.userNameText = (TextView)itemView.findViewById(R.id.wd_answer_name);
            holder.diggCountText = (TextView)itemView.findViewById(R.id.wd_answer_zan_count);
            holder.smallImage = (AsyncImageView)itemView.findViewById(R.id.wd_feed_small_image);
            holder.mediumImage = (AsyncImageView)itemView.findViewById(R.id.wd_feed_middle_image);
            holder.largeImage = (AsyncImageView)itemView.findViewById(R.id.wd_feed_large_image);
            holder.answerInfoLayout = itemView.findViewById(R.id.wd_answer_item);
            holder.upperLine = itemView.findViewById(R.id.top_line);
            holder.lowerLine = itemView.findViewById(R.id.bottom_line);
         }

         itemView.setTag(holder);
      } else {
         AnswerCardViewHolder oldHolder = (AnswerCardViewHolder)itemView.getTag();
         if(!(oldHolder instanceof AnswerCardViewHolder)) {
            AnswerCardViewHolder holder = new AnswerCardViewHolder(this.context, this.imageLoadPaused, this.itemWidth, this.itemHeight);
            holder.nightModeFlag = oldHolder.nightModeFlag;
            holder.itemView = oldHolder.itemView;
            holder.topDivider = oldHolder.topDivider;
            holder.bottomDivider = oldHolder.bottomDivider;
            holder.questionTitle = oldHolder.questionTitle;
            holder.answerCountText = oldHolder.answerCountText;
            holder.abstractText = oldHolder.abstractText;
            holder.userNameText = oldHolder.userNameText;
            holder.diggCountText = oldHolder.diggCountText;
            holder.smallImage = oldHolder.smallImage;
            holder.mediumImage = oldHolder.mediumImage;
            holder.largeImage = oldHolder.largeImage;
            itemView.setTag(holder);
         }
      }

      // The position tag is written on every bind, so a reused view never reports its previous
      // row.
      itemView.setTag(R.id.tag_cellref_position, Integer.valueOf(position));
      AnswerCardViewHolder holder = (AnswerCardViewHolder)itemView.getTag();

      try {
         // Binding failures are logged and swallowed so one bad cell does not break the list; the
         // view is still returned.
         holder.bindItem(cellRef, position, this.items.size());
      } catch (Exception e) {
         Logger.logException(e);
      }

      // The holder is initialised with the entity id as a string only when the cell carries a
      // wendaEntity.
      if(cellRef != null && cellRef.wendaEntity != null) {
         holder.init(1, String.valueOf(cellRef.wendaEntity.id), "", cellRef.logExtra);
      }

      return itemView;
   }

   @Override
   public final void onDestroy() {
   }

   @Override
   public final void onStop() {
   }

   @Override
   public final void onRecycle(View view) {
      if(view != null) {
         Object tag = view.getTag();
         // Only views whose tag implements Refreshable are refreshed, and errors are logged, not
         // rethrown.
         if(tag instanceof Refreshable) {
            Refreshable refreshable = (Refreshable)tag;

            try {
               refreshable.refresh();
            } catch (Exception e) {
               Logger.logException(e);
            }
         }
      }

   }

   @Override
   public final void onVisibilityChanged(boolean visible) {
   }

   @Override
   public final void onViewRecycled(View view) {
      if(view != null) {
         Object tag = view.getTag();
         // Views whose tag is not a FeedCardState are ignored.
         if(tag instanceof FeedCardState) {
            FeedCardState state = (FeedCardState)tag;
            // Only card states with images still to load load them and are reset.
            if(state.isLoaded()) {
               state.loadImages();
               state.resetLoaded();
            }
         }
      }

   }

   @Override
   public final void setLoadImagePolicy(LoadImagePolicy policy) {
   }

   @Override
   public final void setOnItemClickListener(View.OnClickListener listener) {
   }

   @Override
   public final void setScrollingState(boolean scrolling) {
      // The flag follows the scrolling state, except that when the AB setting allows image loading
      // during a fling, scrolling never sets it to true. For example, with the setting on,
      // scrolling true leaves the flag unchanged, and scrolling false clears it whenever it
      // differs.
      if(this.imageLoadPaused.get() != scrolling && (!AppData.getInstance().getAbSettings().shouldLoadImageWhenFling() || !scrolling)) {
         this.imageLoadPaused.set(scrolling);
      }

   }
}
