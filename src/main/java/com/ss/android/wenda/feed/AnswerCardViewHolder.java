package com.ss.android.wenda.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.app.config.FeedDimens;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.feed.FeedCardState;
import com.ss.android.article.base.feature.feed.FeedCellStyleConfig;
import com.ss.android.article.base.feature.feed.Refreshable;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.common.entity.wenda.WendaEntity;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.theme.NightModeHelper;
import com.ss.android.ugc.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds a question or answer feed card. When visibleFlag is true, image loading is deferred; the
 * pending Image is kept in each view's tag until loadImages runs.
 */
public final class AnswerCardViewHolder extends ActionBaseFragment implements FeedCardState, Refreshable {
	/**
	 * 是否已显示
	 */
	private boolean bound;
	/**
	 * 绑定的文章
	 */
	private CellRef boundItem;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 为 true 时延迟加载图片
	 */
	private AtomicBoolean visibleFlag;
	/**
	 * 上次的夜间模式设置值
	 */
	public boolean nightModeFlag = false;
	/**
	 * 应用设置
	 */
	private AppData appSettings;
	/**
	 * 中图宽度
	 */
	private int imageWidth;
	/**
	 * 中图高度
	 */
	private int imageHeight;
	/**
	 * 是否需要加载图文
	 */
	private boolean imageLoaded = false;

	public AnswerCardViewHolder(Context paramContext, AtomicBoolean paramAtomicBoolean, int imageWidth, int imageHeight) {
		this.context = paramContext;
		this.visibleFlag = paramAtomicBoolean;
		this.appSettings = AppData.getInstance3();
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	/**
	 * 绑定视图
	 */
	public final void bindItem(final CellRef item, final int pos, final int size) {
		if (item == null) {
			return;
		}
		// A second bind without refresh() in between is first reset, which clears the click
		// listener and the images.
		if (bound) {
			Logger.debug("status dirty ! This should not occur !");
			refresh();
		}
		// 标记为可见
		bound = true;
		// 设置绑定的文章
		boundItem = item;
		// 如果是本地卡片,或最后一个列表元素,下划线不显示
		if (item.isLocal || pos == size - 1) {
			DimensUtils.setViewVisibility(this.bottomDivider, View.GONE);
		} else {
			DimensUtils.setViewVisibility(this.bottomDivider, View.VISIBLE);
		}
		// Restyles only when the guard-passed state changed since the last bind.
		if (nightModeFlag != AppData.isGuardPassed()) {
			nightModeFlag = AppData.isGuardPassed();
			NightModeHelper.setNightMode(itemView, nightModeFlag);
			topDivider.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinmian3));
			bottomDivider.setBackgroundColor(AppHelpers.getColor(context, R.color.ssxinmian3));
			questionTitle.setTextColor(AppHelpers.getColor(context, R.color.item_text));
			answerCountText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi5));
			abstractText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi3));
			userNameText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi3));
			diggCountText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi3));
			upperLine.setBackgroundColor(AppHelpers.getColor(context, R.color.divider));
			lowerLine.setBackgroundColor(AppHelpers.getColor(context, R.color.divider));
			if (smallImage instanceof NightModeAsyncImageView) {
				((NightModeAsyncImageView) smallImage).updateNightMode(nightModeFlag);
			}
			if (mediumImage instanceof NightModeAsyncImageView) {
				((NightModeAsyncImageView) mediumImage).updateNightMode(nightModeFlag);
			}
			if (largeImage instanceof NightModeAsyncImageView) {
				((NightModeAsyncImageView) largeImage).updateNightMode(nightModeFlag);
			}
		}
		nightModeFlag = AppData.isGuardPassed();

		if (boundItem == null || boundItem.wendaEntity == null || boundItem == null) {
			return;
		}
		WendaEntity.Answer answer = null;
		WendaEntity.WendaExtra extra = null;
		// 获取问题对象
		WendaEntity.Question question = boundItem.wendaEntity.question;
		// The count shown is nice answers plus normal answers, e.g. 3 + 4 shows 7.
		if (question != null) {
			questionTitle.setText(question.title);
			answerCountText.setText(context.getString(R.string.wd_answer_count,
					(question.nice_ans_count + question.normal_ans_count)));
		}
		answer = boundItem.wendaEntity.answer;
		extra = boundItem.wendaEntity.extra;
		// 显示回答信息
		if (answer != null && extra != null && extra.show_answer) {
			abstractText.setText(answer.abstra);
			userNameText.setText(answer.uname);
			diggCountText.setText(context.getString(R.string.wd_digg_count, answer.digg_count));
			DimensUtils.setViewVisibility(answerInfoLayout, View.VISIBLE);
		} else {
			DimensUtils.setViewVisibility(answerInfoLayout, View.GONE);
		}
		// 设置文字大小
		if (appSettings != null) {
			int fontSize = appSettings.fontSize;
			// fontSize indexes the title and subtitle size tables, so any value outside 0..3 falls
			// back to 0; e.g. 5 becomes 0.
			if (fontSize < 0 || fontSize > 3) {
				fontSize = 0;
			}
			FeedCellStyleConfig.setTextSize(questionTitle, ApiUrls.titleFontSizes[fontSize]);
			if (DimensUtils.isViewVisible(answerCountText)) {
				answerCountText.setTextSize(ApiUrls.subFontSizes[fontSize]);
			}
			if (DimensUtils.isViewVisible(answerInfoLayout)) {
				if (DimensUtils.isViewVisible(abstractText)) {
					abstractText.setTextSize(ApiUrls.subFontSizes[fontSize]);
				}
				if (DimensUtils.isViewVisible(userNameText)) {
					userNameText.setTextSize(ApiUrls.subFontSizes[fontSize]);
				}
				if (DimensUtils.isViewVisible(diggCountText)) {
					diggCountText.setTextSize(ApiUrls.subFontSizes[fontSize]);
				}
			}
		}
		// 绑定图片
		if (extra != null && extra.wenda_image != null) {
			// 为 false 时立即加载图片
			boolean visible = visibleFlag.get();
			// 带了大图,小图同时加载
			WendaEntity.WendaImage image = extra.wenda_image;
			// With a large image, the small image is shown as well and the medium image is hidden.
			// Without one, the small image wins over the medium image. Only the first item of each
			// list is used.
			if (image.large_image_list == null || image.large_image_list.isEmpty()) {
				DimensUtils.setViewVisibility(largeImage, View.GONE);
				// 没有大图时,优先小图,其次中图
				if (image.small_image_list != null && !image.small_image_list.isEmpty()) {
					DimensUtils.setViewVisibility(smallImage, View.VISIBLE);
					DimensUtils.setViewVisibility(mediumImage, View.GONE);
					tagImage(smallImage, image.small_image_list.get(0));
				} else {
					DimensUtils.setViewVisibility(smallImage, View.GONE);
					if (image.medium_image_list != null && !image.medium_image_list.isEmpty()) {
						DimensUtils.setViewVisibility(mediumImage, View.VISIBLE);
						ViewGroup.LayoutParams params = mediumImage.getLayoutParams();
						// The constructor's size is used only when both dimensions are positive
						// and the check on context is false. Otherwise the feed's default item
						// size applies.
						if (imageWidth > 0 && imageHeight > 0 && (!AppHelpers.isWideScreen(context))) {
							params.width = imageWidth;
							params.height = imageHeight;
						} else {
							params.width = FeedDimens.itemImageWidth;
							params.height = FeedDimens.itemImageHeight;
						}
						mediumImage.setLayoutParams(params);
						tagImage(mediumImage, image.medium_image_list.get(0));
					} else {
						DimensUtils.setViewVisibility(mediumImage, View.GONE);
					}
				}
			} else {
				DimensUtils.setViewVisibility(largeImage, View.VISIBLE);
				DimensUtils.setViewVisibility(mediumImage, View.GONE);
				tagImage(largeImage, image.large_image_list.get(0));

				if (image.small_image_list != null && !image.small_image_list.isEmpty()) {
					DimensUtils.setViewVisibility(smallImage, View.VISIBLE);
					tagImage(smallImage, image.small_image_list.get(0));
				} else {
					DimensUtils.setViewVisibility(smallImage, View.GONE);
				}
			}
			// When visibleFlag is false, images load now and nothing is pending. When it is true,
			// each Image stays in its tag and imageLoaded marks it pending.
			if (!visible) {
				loadImages();
				imageLoaded = false;
			} else {
				imageLoaded = true;
			}
		}
		// 如果有中图,问题显示三行
		if (DimensUtils.isViewVisible(mediumImage)) {
			DimensUtils.setMaxLines(questionTitle, 3);
		} else {
			DimensUtils.setMaxLines(questionTitle, 2);
		}
		if (extra != null) {
			if (extra.show_answer) {
				// 如果有小图,摘要显示三行
				if (DimensUtils.isViewVisible(smallImage)) {
					DimensUtils.setMaxLines(abstractText, 3);
				} else {
					DimensUtils.setMaxLines(abstractText, 2);
				}
			}
			// 根据API中的schema 确定跳转地址
			String schemeStr = extra.schema;
			if (TextUtils.isEmpty(schemeStr)) {
				UrlBuilder sb = new UrlBuilder("sslocal://wenda_list");
				sb.addParam("qid", question.qid);
				schemeStr = sb.build();
			}
			// A single listener is kept per holder and only its schema is swapped on rebind.
			if (schemeClickListener == null) {
				schemeClickListener = new SchemaClickListener(context, schemeStr);
			} else {
				schemeClickListener.schema = schemeStr;
			}
		}
		// 点击跳转
		itemView.setOnClickListener(extra != null ? schemeClickListener : null);
	}

	private SchemaClickListener schemeClickListener;

	/**
	 * 是否有待加载的图片
	 */
	@Override
	public final boolean isLoaded() {
		return imageLoaded;
	}

	/**
	 * 清除待加载标记
	 */
	@Override
	public final void resetLoaded() {
		imageLoaded = false;
	}

	/**
	 * 还原图片
	 */
	@Override
	public final void loadImages() {
		restoreImage(smallImage);
		restoreImage(mediumImage);
		restoreImage(largeImage);
	}

	/**
	 * 还原图片
	 * 
	 * @param view
	 */
	private static void restoreImage(AsyncImageView view) {
		// Only a visible view with an Image in tag_image_info is loaded. The tag is then cleared,
		// so calling this again does nothing.
		Image image = null;
		if (view != null && view.getVisibility() == View.VISIBLE) {
			Object tag = view.getTag(R.id.tag_image_info);
			if (tag != null && (tag instanceof Image)) {
				image = (Image) tag;
			}
		}
		if (image != null) {
			view.setImage(image);
			view.setTag(R.id.tag_image_info, null);
		}
	}

	/**
	 * 重置视图
	 */
	@Override
	public final void refresh() {
		// 标记不可见
		bound = false;
		// 清除待加载标记
		imageLoaded = false;
		// 清理
		if (itemView != null) {
			// Unbinding removes the click target, so a recycled card cannot open the previous
			// item's schema.
			itemView.setOnClickListener(null);
		}
		clearImage(smallImage);
		clearImage(mediumImage);
		clearImage(largeImage);
	}

	/**
	 * 标记图片
	 * 
	 * @param view - 目标视图
	 * @param image - 图片
	 */
	private static void tagImage(ImageView view, Image image) {
		AppHelpers.isLaidOut(view);
		// A null image clears the view's default tag, not tag_image_info, so any older Image
		// stored there stays.
		if (image == null) {
			view.setTag(null);
		} else if (view != null) {
			view.setEnabled(true);
			view.setTag(R.id.tag_image_info, image);
		}
	}

	/**
	 * 清理图片
	 * 
	 * @param view - 目标视图
	 */
	private static void clearImage(ImageView view) {
		if (view != null) {
			AppHelpers.cancelImage(view);
			view.setImageDrawable(null);
		}
	}

	public View upperLine;
	public View lowerLine;
	public View topDivider;
	public View bottomDivider;
	public TextView questionTitle;
	public TextView answerCountText;
	public View answerInfoLayout;
	public TextView abstractText;
	public TextView userNameText;
	public TextView diggCountText;
	public AsyncImageView smallImage;
	public AsyncImageView mediumImage;
	public AsyncImageView largeImage;
	public View itemView;

	public static final class SchemaClickListener implements View.OnClickListener {
		private Context context;
		String schema;

		public SchemaClickListener(Context context, String schema) {
			this.context = context;
			this.schema = schema;
		}

		@Override
		public final void onClick(View view) {
			// An empty schema makes the click do nothing.
			if (!TextUtils.isEmpty(schema)) {
				AdsAppActivity.openUrl(context, schema, null);
			}
		}
	}
}
