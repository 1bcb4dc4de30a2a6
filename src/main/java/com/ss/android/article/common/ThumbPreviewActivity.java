/*
 * Shows a full-screen, swipeable preview of a list of images. start and startFromView pack the
 * image lists, the tapped view's size and a starting index into the intent. onCreate unpacks them,
 * closes at once when the extras or the large-image list are missing, and sets up a ViewPager
 * whose adapter builds one page per large image. Each page shows its optional thumbnail and a
 * spinner while the large image loads, then shows the full image or reports failure, and records
 * the result in loadStatus. updatePage keeps the page counter and save button in step with the
 * current page.
 */
package com.ss.android.article.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.FileTextUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.detail2.event.ThumbPreviewStatusEvent;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.DraweeImageViewTouch;
import com.ss.android.image.Image;
import com.ss.android.image.picasso.PicassoControllerBuilder;
import com.ss.android.messagebus.EventBus;
import com.ss.android.newmedia.activity.BaseToastActivity;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * 点击大图预览
 * */
public class ThumbPreviewActivity extends BaseActivity {
    /**true阻止ONRESUME事件的接收*/
    private boolean skipResume = true;
    /**
     * largeImages must be non-empty and sets the page count. smallImages is optional and is
     * matched to it by index.
     */
    List<Image> largeImages;
    List<Image> smallImages;
    private TextView pageNumberView;
    private TextView saveView;
    com.ss.android.image.ImageManager imageSaver;

    int screenWidth;
    int screenHeight;

    /**
     * Maps page position to whether its large image finished loading. A position that was never
     * stored reads as false, so saving stays disabled until that page loads.
     */
    SparseBooleanArray loadStatus;
    /**
     * The page on screen. updatePage changes the counter and save button only for this position.
     */
    int currentIndex;

    private PreviewPagerAdapter adapter;
    /**
     * Size of the view that launched the preview. Both are 0 when launched through start, and then
     * the thumbnail layout is left as inflated.
     */
    int thumbWidth;
    int thumbHeight;


    /**
     * @param smallImages 缩略图的Image集合, 可选
     * @param largeImages 高清图的Image集合, 必须
     * @param selectedIndex 启动预览的时候首先显示的图片下标
     * */
    public static void startFromView(ImageView view, List<Image> smallImages, List<Image> largeImages, int selectedIndex) {
        // The casts to Serializable throw ClassCastException unless the lists passed in are
        // serializable implementations such as ArrayList.
        Intent intent = new Intent(view.getContext(), ThumbPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("large_images", (Serializable) largeImages);
        bundle.putSerializable("small_images", (Serializable) smallImages);
        bundle.putInt("thumb_width", view.getWidth());
        bundle.putInt("thumb_height", view.getHeight());
        bundle.putInt("selected_index", selectedIndex);
        intent.putExtras(bundle);

        Context context = view.getContext();
        context.startActivity(intent);

        // A BaseToastActivity gets the fade through superOverridePendingTransition and a plain
        // Activity through overridePendingTransition. Any other context starts the preview with no
        // custom animation.
        if (context instanceof BaseToastActivity) {
            ((BaseToastActivity) context).superOverridePendingTransition(R.anim.thumb_fade_in, R.anim.thumb_fade_out_fake);
        } else if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.thumb_fade_in, R.anim.thumb_fade_out_fake);
        }
    }
    /**
     * Unlike startFromView, no small images or thumbnail size are sent, so pages show no thumbnail
     * until the large image appears.
     */
    public static void start(Context context, List<Image> largeImages, int selectedIndex) {
        Intent intent = new Intent(context, ThumbPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("large_images", (Serializable) largeImages);
        bundle.putInt("selected_index", selectedIndex);
        intent.putExtras(bundle);
        context.startActivity(intent);

        if (context instanceof BaseToastActivity) {
            ((BaseToastActivity) context).superOverridePendingTransition(R.anim.thumb_fade_in, R.anim.thumb_fade_out_fake);
        } else if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.thumb_fade_in, R.anim.thumb_fade_out_fake);
        }
    }

    @Override
    public StatusBarHelper.Config getImmersedStatusBarConfig() {
        return new StatusBarHelper.Config().setStatusBarColorRes(R.color.status_bar_color_black);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview_view);

        imageSaver = new com.ss.android.image.ImageManager(this);
        loadStatus = new SparseBooleanArray();
        pageNumberView = (TextView) findViewById(R.id.page_number);
        saveView = (TextView) findViewById(R.id.save_textview);

        // 获取屏幕信息
        @SuppressWarnings("deprecation")
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);
        // The screen size feeds the per-page aspect-ratio choice between fit-to-width and
        // fit-to-screen.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        Intent intent = getIntent();
        // Missing extras or an empty image list close the activity before any view is wired, so
        // later code can assume largeImages is non-empty.
        if (intent == null) {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        largeImages = (List<Image>) bundle.getSerializable("large_images");
        smallImages = (List<Image>) bundle.getSerializable("small_images");
        thumbWidth = bundle.getInt("thumb_width");
        thumbHeight = bundle.getInt("thumb_height");
        // Reads from the same extras bundle as above and defaults to the first page.
        currentIndex = intent.getIntExtra("selected_index", 0);

        if (AppHelpers.isEmpty((Collection) largeImages)) {
            finish();
            return;
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.screenshot_gallery);

        adapter = new PreviewPagerAdapter();
        // Registered so that a data-set change refreshes the counter. It is unregistered in
        // onDestroy.
        adapter.registerDataSetObserver(adapterObserver);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentIndex);

        // Called directly so that the counter, save tag and save state are filled in for the
        // starting page.
        updatePage(currentIndex);
        saveView.setOnClickListener(saveClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume after creation only clears the flag. Every later resume posts a status
        // event with 0.
        if (skipResume) {
            skipResume = false;
        } else {
            EventBus.post(new ThumbPreviewStatusEvent(0));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // No event is posted when the pause comes from finishing, so closing the preview sends
        // only what onResume already sent.
        if (!isFinishing()) {
            EventBus.post(new ThumbPreviewStatusEvent(1));
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
    }

    /**
     * Holds one page's views. The page root and the photo both close the activity when tapped.
     */
    final class PreviewItemHolder {

        /**图片大图容器*/
        DraweeImageViewTouch photoView;
        /**缩略图*/
        AsyncImageView thumbView;
        /*进度条*/
        ProgressBar progressBar;
        /**整个对象的根容器*/
        View itemView;

        PreviewItemHolder(final View itemView) {
            this.itemView = itemView;

            photoView = (DraweeImageViewTouch) itemView.findViewById(R.id.image);
            thumbView = (AsyncImageView) itemView.findViewById(R.id.thumb_image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading_progress);

            this.itemView.setOnClickListener(closeClickListener);
            photoView.setMyOnClickListener(closeClickListener);
        }

        private final View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewItemHolder.this.getOuter().finish();
            }
        };
        ThumbPreviewActivity getOuter() {
            return ThumbPreviewActivity.this;
        }
    }

    public final class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per large image. This is safe because onCreate has already rejected an
            // empty list.
            return largeImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = AppHelpers.inflate(container, R.layout.image_preview_item);
            final PreviewItemHolder holder = new PreviewItemHolder(v);

            Image largeImage = largeImages.get(position);
            // The thumbnail is null when small images are absent or shorter than the large list.
            Image thumb = smallImages != null && position < smallImages.size() ? smallImages.get(position) : null;

            float imageRatio;
            float screenRatio;
            // A zero width or screen width gives a ratio of 0 instead of a division by zero. A
            // zero screen ratio always means fit-to-screen.
            if (largeImage.width == 0) {
                imageRatio = 0;
            } else {
                imageRatio = (float) largeImage.height / largeImage.width;
            }
            if (screenWidth == 0) {
                screenRatio = 0;
            } else {
                screenRatio = (float) screenHeight / screenWidth;
            }
            if (screenRatio != 0) {
                // The image fits to width when it is more than twice as tall, relative to its
                // width, as the screen. For example, a 1000x5000 image has ratio 5.0, a 1080x1920
                // screen has ratio about 1.78, and 5.0/1.78 ≈ 2.8 > 2 gives fit-to-width, so the
                // image can be scrolled vertically.
                if (imageRatio / screenRatio > 2f) {
                    holder.photoView.setFitToWidth(true);
                } else {
                    holder.photoView.setFitToScreen(true);
                }
            } else {
                holder.photoView.setFitToScreen(true);
            }

            // 宽或高超过2048时使用软件层
            if (largeImage.width > 2048 || largeImage.height > 2048) {
                holder.photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else {
                holder.photoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            // The thumbnail takes the launching view's size so it matches what was tapped. Zero or
            // negative sizes leave the layout unchanged.
            if (thumbWidth > 0 && thumbHeight > 0) {
                ViewGroup.LayoutParams thumbParams = holder.thumbView.getLayoutParams();
                thumbParams.width = thumbWidth;
                thumbParams.height = thumbHeight;
            }

            if (thumb != null) {
                holder.thumbView.setImage(thumb);
                holder.thumbView.setVisibility(View.VISIBLE);
            } else {
                holder.thumbView.setVisibility(View.INVISIBLE);
            }
            // The photo stays hidden and the spinner shown until the hierarchy callbacks below
            // report a result.
            holder.photoView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);

            // The controller tries the requests built from the large image and shows the first
            // that is available.
            PicassoControllerBuilder controller = AppHelpers.newControllerBuilder().reset()
                    .setFirstAvailableImageRequests(com.ss.android.image.ImageRequestFactory.createRequests(largeImage));
            if (holder.photoView.getController() != null) {
                controller.setOldController(holder.photoView.getController());
            }
            // This hierarchy does not draw itself. It sends each load result into this page's own
            // views and updates loadStatus.
            holder.photoView.setHierarchy(new com.facebook.drawee.interfaces.SettableDraweeHierarchy() {
                @Override
                public Drawable getTopLevelDrawable() {
                    return getOuter().getResources().getDrawable(R.color.bg_place_holder);
                }
                @Override public void reset() {
                    holder.photoView.setImageDrawable(null);
                }
                @Override public void setImage(Drawable drawable, float progress, boolean delayed) {
                    if (drawable == null) {
                        setFailure(null);
                    } else {
                        // progress达到1时显示大图
                        if (!(progress < 1f)) {
                            holder.photoView.setImageDrawable(drawable);
                            holder.photoView.setVisibility(View.VISIBLE);
                            holder.thumbView.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.GONE);
                            // The status is stored before updatePage runs, so the save button is
                            // enabled at once if this page is the current one.
                            loadStatus.put(position, true);
                            updatePage(position);
                        }
                    }
                }
                @Override public void setProgress(float progress, boolean immediate) {
                }
                @Override public void setRetry(Throwable throwable) {
                }
                // The thumbnail is left as it is, and the spinner is hidden. Marking the page
                // false keeps saving disabled, and a toast reports the failure.
                @Override public void setFailure(Throwable throwable) {
                    holder.photoView.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.GONE);

                    loadStatus.put(position, false);
                    updatePage(position);

                    Toast.makeText(getOuter(), R.string.loading_failed, Toast.LENGTH_SHORT).show();
                }
                @Override public void setControllerOverlay(Drawable overlay) { }
            });
            holder.photoView.setController(controller.build());
            container.addView(holder.itemView);

            // The holder itself is the page key. isViewFromObject and destroyItem unwrap its
            // itemView.
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((PreviewItemHolder) object).itemView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((PreviewItemHolder) object).itemView;
        }

        ThumbPreviewActivity getOuter() {
            return ThumbPreviewActivity.this;
        }
    }

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (largeImages != null && largeImages.size() > 0) {
                // The tag is the current position, stored by updatePage, so the save applies to
                // the page on screen.
                int page = (Integer) v.getTag();

                Image image = largeImages.get(page);
                // Images already stored locally and images with an empty URL are not saved. The
                // file name comes from the URL.
                if (image != null && !image.isLocal()) {
                    String url = image.url;
                    if (!AppHelpers.isEmpty(url)) {
                        String filename = FileTextUtils.getFileName(url);
                        imageSaver.saveImage(ThumbPreviewActivity.this, filename, url);
                    }
                }
            }
        }};

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) { }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { }
        @Override
        public void onPageSelected(int position) {
            // currentIndex must be updated before updatePage runs, or its guard would ignore the
            // newly selected page.
            currentIndex = position;
            updatePage(position);
        }};

    final void updatePage(int position) {
        // Load results from neighbouring pages that the ViewPager builds in advance pass this
        // guard only if they are on screen, so they never overwrite the counter.
        if (currentIndex == position) {
            // Shows a 1-based counter. For example, position 2 of 5 images shows "3/5".
            pageNumberView.setText(String.format("%d/%d", position + 1, largeImages.size()));
            saveView.setTag(position);
            saveView.setEnabled(loadStatus.get(position));
        }
    }

    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override public void onChanged() {
            super.onChanged();
            updatePage(currentIndex);
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with the thumbnail fade-out on every close,
        // including when a page is tapped.
        overridePendingTransition(0, R.anim.thumb_fade_out);
    }
}
