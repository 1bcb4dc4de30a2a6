/*
 * Fills the question description's thumbnail grid with one child per image and opens a preview of
 * all images when one is tapped. bind hides the grid when the description has no images, stores
 * the question for clicks, passes the data to the ListPresenter base, and then adjusts the grid
 * for one image or many. countItems gives the child count, createChild builds each child, and
 * bindChild fills it. Each child's image view carries its position as a tag, and onClick uses it
 * as the starting index.
 */
package com.ss.android.wenda.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.common.ThumbGridLayout;
import com.ss.android.article.common.ThumbPreviewActivity;
import com.ss.android.article.common.image.ImageSizeUtils;
import com.ss.android.image.Image;
import com.ss.android.ugc.R;
import com.ss.android.ui.presenter.ListPresenter;
import com.ss.android.wenda.model.Question;
import com.ss.android.wenda.settings.WendaConfig;

import java.util.Collection;

public final class QuestionThumbAdapter extends ListPresenter implements View.OnClickListener {
   private Question question;

   @Override
   protected final int countItems(Object data) {
      Question item = (Question)data;
      return item.mQuestionDesc != null && !AppHelpers.isEmpty((Collection)item.mQuestionDesc.mThumbImages)
            ? item.mQuestionDesc.mThumbImages.size() : 0;
   }

   @Override
   protected final View createChild(ViewGroup parent) {
      View view = AppHelpers.inflate(parent, R.layout.thumb_image_item);
      ThumbViewHolder holder = new ThumbViewHolder(view);
      // The holder is kept in the view's tag, so bindChild can read its parts back without new
      // lookups.
      view.setTag(holder);
      return holder.itemView;
   }

   @Override
   protected final void bindChild(View view, int position, Object data) {
      Question item = (Question)data;
      ThumbViewHolder holder = (ThumbViewHolder)view.getTag();
      Image image = item.mQuestionDesc.mThumbImages.get(position);
      if(image.isLocal()) {
         // Local images are loaded at a square size taken from the grid's child width.
         int childWidth = ((ThumbGridLayout)this.getView()).getChildWidth();
         holder.image.setLocalImage(image, childWidth, childWidth);
      } else {
         holder.image.setImage(image);
      }

      holder.image.setImage(image);
      holder.image.setTag(Integer.valueOf(position));
      holder.image.setOnClickListener(this);
      ImageView imageView = holder.image;
      AppData.getInstance();
      // Night mode tints the image with a color filter; clearing it otherwise keeps a recycled
      // view from carrying the night tint.
      if(AppData.isNightMode()) {
         imageView.setColorFilter(ErrorCodeResolver.getNightColorFilter());
      } else {
         imageView.setColorFilter(null);
      }

      holder.gifOverlay.setVisibility(image.isGif() ? View.VISIBLE : View.GONE);
      // Very wide or very tall images get the long-image overlay
      float aspectRatio = ImageSizeUtils.getAspectRatio(new ImageSizeUtils.ImageSize(image.width, image.height));
      // Worked example: a ratio of 4.0 or 0.25 shows the overlay, while 1.5 hides it; values
      // exactly at the two bounds also hide it.
      if(aspectRatio < 0.33333334F || aspectRatio > 3.0F) {
         holder.largeImageOverlay.setVisibility(View.VISIBLE);
      } else {
         holder.largeImageOverlay.setVisibility(View.GONE);
      }

   }

   @Override
   public final void bind(Object data) {
      if(data instanceof Question) {
         Question item = (Question)data;
         if(item.mQuestionDesc != null && !AppHelpers.isEmpty((Collection)item.mQuestionDesc.mThumbImages)) {
            // Kept for onClick, which reads both the thumbnail list and the large image list from
            // it.
            this.question = item;
            // The grid is made visible only when the picture setting is on; otherwise its
            // visibility is left unchanged here.
            if(!AppHelpers.isEmpty((Collection)item.mQuestionDesc.mThumbImages) && WendaConfig.getInstance().getShowPicture()) {
               this.getFinder().setVisibility(View.VISIBLE);
            }

            super.bind(data);
            // A single image sizes the grid from that image's own width and height, while several
            // images pass -1 as the item height.
            if(item.mQuestionDesc.mThumbImages.size() == 1) {
               Image image = item.mQuestionDesc.mThumbImages.get(0);
               ((ThumbGridLayout)this.getView()).setSingleImageUiType(2);
               ((ThumbGridLayout)this.getView()).setImageSize(image.width, image.height);
            } else {
               ((ThumbGridLayout)this.getView()).setItemHeight(-1);
            }
         } else {
            this.getFinder().setVisibility(View.GONE);
         }
      }

   }

   @Override
   public final void onClick(View view) {
      // The tag is the position set in bindChild, so the preview opens at the tapped image.
      int index = (Integer)view.getTag();
      ThumbPreviewActivity.startFromView((NightModeAsyncImageView)view, this.question.mQuestionDesc.mThumbImages, this.question.mQuestionDesc.mLargeImages, index);
   }

   /**
    * Caches the image view and its two overlay views, found once in a thumbnail item layout.
    */
   static final class ThumbViewHolder {
      View itemView;
      NightModeAsyncImageView image;
      View gifOverlay;
      View largeImageOverlay;

      ThumbViewHolder(View view) {
         this.itemView = view;
         this.image = (NightModeAsyncImageView)view.findViewById(R.id.image);
         this.gifOverlay = view.findViewById(R.id.gif_overlay);
         this.largeImageOverlay = view.findViewById(R.id.large_image_overlay);
      }
   }
}
