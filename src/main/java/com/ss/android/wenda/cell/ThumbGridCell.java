/*
 * Fills a ThumbGridLayout with at most one thumbnail of an Answer, through the ListPresenter child
 * hooks. bind hides the grid for list type 2, and also when the answer has no thumbnails.
 * Otherwise it makes the grid visible, calls super.bind, and sizes the layout from the first
 * image's width and height. Each child keeps a ThumbViewHolder as its tag, so bindChild reaches
 * the image view and the GIF overlay without searching for them again.
 */
package com.ss.android.wenda.cell;

import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.common.ThumbGridLayout;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.ugc.R;
import com.ss.android.ui.presenter.ListPresenter;
import com.ss.android.wenda.model.Answer;

/**
 * 模板 答案缩略图 cell，最多展示一张图片
 */
public final class ThumbGridCell extends ListPresenter {
    private int listType;

    public ThumbGridCell(int type) {
        listType = type;
    }

    @Override
    public final void bind(Object data) {
        // List type 2 hides the grid before the data is even looked at.
        if (listType == 2) {
            getFinder().setVisibility(View.GONE);
        } else if (data instanceof Answer) {
            Answer answer = (Answer) data;
            if (answer.getThumbImageList() == null || answer.getThumbImageList().size() == 0) {
                getFinder().setVisibility(View.GONE);
            } else {
                getFinder().setVisibility(View.VISIBLE);
                super.bind(data);

                // Sizing uses the first image, which is the only one countItems lets through.
                Image image = answer.getThumbImageList().get(0);
                ((ThumbGridLayout) getView()).setImageSize(image.width, image.height);
            }
        }
    }

    @Override
    protected final int countItems(Object data) {
        int count = ((Answer) data).getThumbImageList().size();
        // Caps the count at one: 0 stays 0, 1 stays 1, and 5 becomes 1.
        return count <= 1 ? count : 1;
    }

    @Override
    protected final View createChild(ViewGroup parent) {
        View view = AppHelpers.inflate(parent, R.layout.thumb_image_item);
        ThumbViewHolder holder = new ThumbViewHolder(view);
        // The holder is stored as the view's tag so bindChild can read it back.
        view.setTag(holder);
        return holder.itemView;
    }

    @Override
    protected final void bindChild(View view, int position, Object data) {
        Answer answer = (Answer) data;
        ThumbViewHolder holder = (ThumbViewHolder) view.getTag();
        Image image = answer.getThumbImageList().get(position);
        if (image.isLocal()) {
            // A local image is loaded with the grid's child width as both the target width and
            // height.
            int imageSize = ((ThumbGridLayout) getView()).getChildWidth();
            holder.imageView.setLocalImage(image, imageSize, imageSize);
        } else {
            holder.imageView.setImage(image);
        }
        holder.imageView.setImage(image);
        // The overlay is shown only for GIFs. The GONE branch resets it on a child that last
        // showed a GIF.
        holder.gifOverlay.setVisibility(image.isGif() ? View.VISIBLE : View.GONE);
    }

    static final class ThumbViewHolder {
        AsyncImageView imageView;
        View gifOverlay;
        View itemView;

        ThumbViewHolder(View view) {
            itemView = view;
            imageView = (AsyncImageView) view.findViewById(R.id.image);
            gifOverlay = view.findViewById(R.id.gif_overlay);
        }
    }
}
