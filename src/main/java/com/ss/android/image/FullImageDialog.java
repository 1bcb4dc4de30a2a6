/*
 * Shows a list of images fullscreen in a swipeable pager, one zoomable page per image, with a page
 * counter and a save button. Callers pass the list and start index through setImages before
 * showing; the show listener copies that list into the adapter and jumps to the pending index.
 * Each page takes a bitmap from the in-memory cache or asks the large-image loader. Loader results
 * come back through onImageResult, which finds the attached page by URI and binds the bitmap or
 * GIF. Download progress arrives through onProgress, is posted to a handler, and is matched to
 * pages by image key in handleMsg.
 */
package com.ss.android.image;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.FileTextUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.bytedance.frameworks.baselib.network.http.util.LoadProgressCallback;
import com.ss.android.AppEventLogger;
import com.ss.android.common.load.MemoryCache;
import com.ss.android.common.imagezoom.ImageViewTouch;
import com.ss.android.common.ui.view.ImageViewTouchViewPager;
import com.ss.android.image.loader.LargeImageLoader;
import com.ss.android.image.model.ImageInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/*** Display an image fullscreen. Support image list paging. */
public final class FullImageDialog extends Dialog implements WeakHandler.MessageCallback,
        LoadProgressCallback, LargeImageLoader.Callback {

    /**
     * Used to inflate pages, show toasts, log events and save images; DownloadClickListener also
     * checks whether it is an Activity before asking for permission.
     */
    final Context context;
    /**
     * Assigned in onCreate; methods that touch the pager check it for null because they can be
     * called before the dialog has been created.
     */
    ImageViewTouchViewPager viewPager;
    View saveButton;

    /**
     * Used only by saveCurrentImage to write the current image to storage under a key derived from
     * its URI.
     */
    private ImageManager downloader;
    private TextView pageNumberView;
    /**
     * Looked up by image URI in instantiateItem; a hit binds the page immediately without going
     * through the loader.
     */
    public MemoryCache<String, Bitmap> bitmapCache;

    /**
     * The list last handed to setImages. instantiateItem reads pages from it by position, so it
     * has to match the adapter's items whenever pages are built; onShow and onStop both bring the
     * two back in step.
     */
    final List<ImageInfo> imageList = new ArrayList<ImageInfo>();
    final List<ImageInfo> thumbList = new ArrayList<ImageInfo>();

    /** Position to show when the dialog appears, -1 when none is pending */
    int pendingPosition = -1;
    /**
     * The page last reported by onPageSelected, used to find the page being left; it is -1 until
     * the first selection.
     */
    int currentPosition = -1;

    /**
     * Never changed in this class, so updatePageNumber writes the counter whenever the adapter and
     * view exist.
     */
    private boolean showPageNumber = true;

    ImagePagerAdapter adapter;

    /**
     * Carries progress updates from onProgress to handleMsg, so the progress views are changed
     * when the handler dispatches rather than inside the loader callback.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * When null, a page without a cached bitmap goes straight to the failure path. When set but
     * not enabled, the page keeps its progress bar and no request is made.
     */
    public LargeImageLoader imageLoader;

    public FullImageDialog(Context context, ImageManager downloader) {
        // Theme_NoTitleBar gives the dialog a window without a title bar, so the pager can fill
        // the screen.
        super(context, android.R.style.Theme_NoTitleBar);
        this.context = context;
        this.downloader = downloader;
        bitmapCache = new MemoryCache<String, Bitmap>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_dlg);
        setCancelable(true);

        saveButton = findViewById(R.id.save_textview);
        pageNumberView = (TextView) findViewById(R.id.page_number);

        viewPager = (ImageViewTouchViewPager) findViewById(R.id.image_pager);
        adapter = new ImagePagerAdapter(context);
        // On each page change the counter updates, the page being left is zoomed back to scale 1,
        // and a GIF on the new page restarts from its first frame.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (viewPager != null) {
                    updatePageNumber(position);
                    
                    // Only handle the previous page when both positions still map to items.
                    final int oldPosition = currentPosition;
                    currentPosition = position;
                    // Covers the first selection, when oldPosition is still -1, and a previous
                    // position that is past the end because the list has shrunk.
                    if (oldPosition < 0 || oldPosition >= adapter.getCount() ) {
                        return;
                    }
                    
                    ImageInfo oldImageInfo = adapter.getItemInfo(oldPosition);
                    ImageInfo curImageInfo = adapter.getItemInfo(position);
                    if (null == oldImageInfo || null == curImageInfo) {
                        return;
                    }
                    
                    PageHolder oldHolder = null;
                    PageHolder curHolder = null;

                    // Only pages the pager currently holds as children can be found. A holder is
                    // matched by reference to its ImageInfo, not by equality, so two equal entries
                    // still map to their own pages.
                    int childCount = viewPager.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View view = viewPager.getChildAt(i);
                       
                        // Skip children whose tag is not a page holder
                        PageHolder holder = null;
                        Object obj = view.getTag();
                        
                        if(obj instanceof PageHolder)
                        	holder = (PageHolder)obj;

                        if (holder != null) {
                            if (holder.imageInfo == oldImageInfo) {
                                oldHolder = holder;
                            }
                            if (holder.imageInfo == curImageInfo) {
                                curHolder = holder;
                            }
                        }
                    }
                    
                    if (null != oldHolder && null != oldHolder.imageView.getDrawable()) {
                        // Zooms back over 300 ms, so a page that is swiped back to starts
                        // unzoomed.
                        oldHolder.imageView.zoomTo(1.f, 300);
                    }
                    if (null != curHolder && null != curHolder.imageView.getDrawable() && curHolder.imageView.getDrawable() instanceof GifDrawable) {
                        // Any error while resetting or starting the GIF is ignored, so a broken
                        // animation cannot interrupt paging.
                        try {

                            ((GifDrawable) curHolder.imageView.getDrawable()).reset();
                            ((GifDrawable) curHolder.imageView.getDrawable()).start();
                        } catch (Throwable e) {
                        }
                    }
                }
            }
        });
        // We manage the data of PagerAdapter ourselves
        viewPager.setAdapter(adapter);

        // The listener keeps this dialog so that it, or the permission callback it creates, can
        // call saveCurrentImage and sendEvent later.
        saveButton.setOnClickListener(new DownloadClickListener(this));

        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (viewPager != null) {
                    // Emptying the items and notifying first makes getItemPosition return
                    // POSITION_NONE for every existing page, so the pager destroys them all. The
                    // second pass then builds fresh pages from imageList instead of keeping stale
                    // ones.
                    adapter.setItems(null);
                    adapter.notifyDataSetChanged();

                    adapter.setItems(imageList);
                    adapter.notifyDataSetChanged();

                    int count = adapter.getCount();
                    // Example: with five images and pendingPosition 2, the pager opens on the
                    // third page and the counter shows 3/5. A pending index of -1 or one that is
                    // out of range leaves the pager on its current item.
                    if (pendingPosition >= 0 && pendingPosition < count) {
                        viewPager.setCurrentItem(pendingPosition, false);
                    }
                    updatePageNumber(viewPager.getCurrentItem());
                    // Reset so the index applies only to this show; a later show needs another
                    // setImages call.
                    pendingPosition = -1;
                    // Save is hidden for an empty list. Its enabled state is switched separately
                    // as pages load or fail.
                    if (count > 0) {
                        saveButton.setVisibility(View.VISIBLE);
                    } else {
                        saveButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the dialog; null
     * gives an empty list. The index takes effect on the next show, because the adapter is
     * refreshed only in onShow.
     */
    public final void setImages(List<ImageInfo> images, int index) {
        imageList.clear();
        if (images != null) {
            imageList.addAll(images);
        }
        this.pendingPosition = index;
    }

    final void updatePageNumber(int position) {
        if (adapter != null && pageNumberView != null && showPageNumber) {
            // The pager position is zero-based, so it is shifted by one. For example, position 0
            // of 4 shows 1/4, while an out-of-range position or an empty list blanks the counter.
            position++;
            int count = adapter.getCount();
            String str = "";
            if (position > 0 && position <= count && count > 0) {
                str = position + "/" + count;
            }
            pageNumberView.setText(str);
        }
    }

    /**
     * Saves the image on the pager's current item, looked up through the adapter's items. Nothing
     * happens when there is no pager, no item at that position, or the item has an empty URI.
     */
    final void saveCurrentImage() {
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            ImageInfo info = adapter.getItemInfo(position);
            if (info != null) {
                String uri = info.mUri;
                if (!AppHelpers.isEmpty(uri)) {
                    // The downloader receives both the key derived from the URI and the URI
                    // itself.
                    String key = FileTextUtils.toKey(uri);
                    downloader.saveImage(context, key, uri);
                }
            }
        }
    }

    /**
     * Clearing imageList matters because instantiateItem reads from it. Notifying with an empty
     * list tears the pages down through POSITION_NONE. The loop then releases bitmaps held by any
     * page views still attached.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (viewPager != null) {
            imageList.clear();
            adapter.setItems(imageList);
            adapter.notifyDataSetChanged();

            int childCount = viewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                PageHolder holder = null;
                Object obj = viewPager.getChildAt(i).getTag();
                if (obj instanceof PageHolder) {
                    holder = (PageHolder) obj;
                }

                // Only pages whose info has a URI get their bitmap cleared.
                if (null != holder && holder.imageInfo != null && holder.imageInfo.mUri != null) {
                    holder.imageView.replaceImageBitmap(null);
                }
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // 257 is the progress message posted by onProgress: arg1 carries the percentage and
            // obj the image key.
            case 257:
                if (viewPager != null && adapter != null) {
                    int progress = msg.arg1;
                    String key = null;
                    if (msg.obj instanceof String) {
                        key = (String) msg.obj;
                    }
                    // Progress is dropped once the dialog is hidden, and when the key is missing.
                    if (key != null && isShowing()) {
                        // Progress is clamped to 0..99, so the text never reads 100%. For example,
                        // 120 shows 99% and -5 shows 0%.
                        if (progress < 0)
                            progress = 0;
                        if (progress >= 100)
                            progress = 99;
                        int childCount = viewPager.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            PageHolder holder = null;
                            Object obj = viewPager.getChildAt(i).getTag();
                            if (obj instanceof PageHolder) {
                                holder = (PageHolder) obj;
                            }
                            // Every attached page with a matching key is updated, not just the
                            // first one; a page with a null key never matches.
                            if (null != holder && key.equals(holder.imageKey)) {
                                holder.progressBar.setProgress(progress);
                                holder.progressText.setText(progress + "%");
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onImageResult(String uri, Object bitmap) {
        // Results that arrive after the dialog is hidden are dropped.
        if (isShowing() && adapter != null) {
            adapter.onImageResult(uri, bitmap);
        }
    }

    /** @see LoadProgressCallback#onProgress(int, Object) */
    @Override
    public void onProgress(int progress, Object data) {
        // data is cast directly, so it must be the image key String or null; any other type throws
        // ClassCastException here.
        String str = (String) data;
        Message msg = handler.obtainMessage(257);
        msg.arg1 = progress;
        msg.obj = str;
        handler.sendMessage(msg);
    }

    /**
     * Logs the event under the category image, and is skipped when no AppEventLogger is
     * registered.
     */
    public final void sendEvent(String eventName) {
        AppEventLogger service = ServiceProvider.getService(AppEventLogger.class);
        if (service != null) {
            service.onEvent(context, "image", eventName);
        }
    }

    /**
     * Per-page views, stored as the page root's tag. imageInfo and imageKey identify what the page
     * shows and are cleared when the page is destroyed, so lookups by URI or key skip recycled
     * views.
     */
    public final class PageHolder {
        ImageInfo imageInfo;
        String imageKey;
        ImageViewTouch imageView;
        ImageView thumbView;
        ProgressBar progressBar;
        TextView progressText;
        View retryView;

        PageHolder() {
        }
    }

    /*** Pager adapter showing one full screen image per page. */
    final class ImagePagerAdapter extends PagerAdapter {
        /**
         * Page views removed by destroyItem. They are pushed and taken from the front, so
         * instantiateItem reuses the most recently removed view instead of inflating a new one.
         */
        private LinkedList<View> recycledViews = new LinkedList<View>();
        /**
         * The adapter's own copy of the list. getCount and getItemInfo use it, while
         * instantiateItem reads imageList, so the two must hold the same entries when pages are
         * built.
         */
        private List<ImageInfo> items = new ArrayList<ImageInfo>();

        private LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        final void setItems(List<ImageInfo> newItems) {
                items.clear();
                if(newItems != null)
                	items.addAll(newItems);
        }

        public ImageInfo getItemInfo(int position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // If we always return POSITION_NONE, a new created
            // page will be displayed instead.
            return items.isEmpty() ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is represented by its root view, because instantiateItem returns the view
            // itself.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (recycledViews.size() > 0) {
                view = recycledViews.removeFirst();
            }

            PageHolder holder;
            if (view == null) {
                holder = new PageHolder();
                view = inflater.inflate(R.layout.full_image_page, container, false);
                // Tapping the page background or the image dismisses the dialog.
                view.setOnClickListener(dismissListener);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                holder.progressText = (TextView) view.findViewById(R.id.progress_text);
                holder.retryView = view.findViewById(R.id.retry);
                DimensUtils.setViewVisibility(holder.retryView, View.GONE);

                holder.imageView = (ImageViewTouch) view.findViewById(R.id.full_image);
                holder.thumbView = (ImageView) view.findViewById(R.id.thumb_image);
                holder.imageView.setFitToWidth(true);
                ViewCompat.setLayerType(holder.imageView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
                holder.progressBar.setVisibility(View.GONE);

                holder.imageView.setMyOnClickListener(dismissListener);
                final ImageViewTouch pageImage = holder.imageView;
                // a double tap zooms the page in, or back to its whole image
                holder.imageView.setDoubleTapListener(new ImageViewTouch.DoubleTapListener() {
                    @Override
                    public void onDoubleTap() {
                        // For example, at scale 1.5 a double tap returns to 1, and at scale 1 it
                        // zooms to 2.
                        pageImage.zoomTo(pageImage.getScale() > 1f ? 1f : 2f, 300);
                    }
                });

                view.setTag(holder);
            } else {
                // A recycled view always carries the holder that was set when it was inflated,
                // because only views returned from this method reach recycledViews.
                holder = (PageHolder) view.getTag();
            }
            // Position must be valid for imageList, not just for the adapter's items, or get
            // throws.
            ImageInfo info = imageList.get(position);
            holder.imageInfo = info;
            // Reset before binding, so a recycled view never keeps the previous page's key for
            // progress matching.
            holder.imageKey = null;

            ImageInfo thumbInfo = thumbList.size() >= position + 1 ? thumbList.get(position)
                    : null;
            // The key lets handleMsg route progress to this page; without one, no progress is
            // shown for it.
            if (info.mKey != null) {
                holder.imageKey = ImageManager.buildImageKey(info.mKey);
            }

            // The image stays hidden until bindResult shows it on success.
            holder.imageView.setVisibility(View.GONE);

            if (holder.imageInfo != null && holder.imageInfo.mUri != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(0);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressText.setText("");
                // Save is disabled while this page loads. bindResult enables it again only on
                // success.
                setViewEnabled(saveButton, false);

                Bitmap bitmap = null;
                if (bitmapCache != null) {
                    bitmap = bitmapCache.get(holder.imageInfo.mUri);
                }

                // A cache hit binds at once, and the progress views are hidden again by
                // bindResult.
                if (bitmap != null) {
                    bindResult(holder, bitmap);
                } else {
                    if (imageLoader == null) {
                        // With no loader, the page goes through the failure path: the image stays
                        // hidden, a toast is shown and a fail event is logged.
                        onImageResult(holder.imageInfo.mUri, null);
                    } else {
                        DimensUtils.setViewVisibility(holder.thumbView, View.GONE);
                        LargeImageLoader loader = imageLoader;
                        String uri = holder.imageInfo.mUri;
                        String urlList = holder.imageInfo.mUrlList;
                        if (loader.enabled) {
                            // A URI that yields no key is reported as a failure through the
                            // loader's callback. Otherwise the fetcher is asked to load the key,
                            // URI and URL list.
                            String key = FileTextUtils.toKey(uri);
                            if (key == null) {
                                loader.callback.onImageResult(uri, null);
                            } else {
                                loader.fetcher.loadData(key, uri, urlList, null);
                            }
                        }
                    }
                }
            } else {
                // Pages without a URI show neither a progress bar nor an image.
                holder.progressBar.setVisibility(View.GONE);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                View view = (View) object;
                container.removeView(view);
                // The removed view goes to the front of the recycle list, so the next
                // instantiateItem reuses it first.
                recycledViews.addFirst(view);

                if (view != null) {
                    PageHolder holder = null;
                    Object obj = view.getTag();
                    if (obj instanceof PageHolder) {
                        holder = (PageHolder) obj;
                    }
                    if (holder != null) {
                        // Clearing the info and key keeps late progress or load results from
                        // binding to this recycled view; dropping the bitmap releases the image.
                        holder.imageInfo = null;
                        holder.imageKey = null;
                        holder.imageView.replaceImageBitmap(null);
                    }
                }
            }
        }

        /**
         * Scans the attached pages for the one showing uri and binds the result to the first
         * match. target ends as null when nothing matches or uri is empty, and bindResult then
         * does nothing.
         */
        final void onImageResult(String uri, Object result) {
            PageHolder target = null;
            if (viewPager != null && !AppHelpers.isEmpty(uri)) {
                int childCount = viewPager.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    Object obj = viewPager.getChildAt(i).getTag();
                    if (obj instanceof PageHolder) {
                        target = (PageHolder) obj;
                    }
                    if (null != target && target.imageInfo != null
                            && uri.equals(target.imageInfo.mUri)) {
                        break;
                    } else {
                        target = null;
                    }
                }
            }
            bindResult(target, result);
        }

        /**
         * A null result is the failure path. A Bitmap or GifDrawable is shown; any other non-null
         * object makes the image visible and enables save without changing what the image view
         * shows.
         */
        private void bindResult(PageHolder target, Object result) {
            if (target != null) {
                target.progressBar.setVisibility(View.GONE);
                target.progressText.setVisibility(View.GONE);

                if (result == null) {
                    target.imageView.setVisibility(View.GONE);
                    setViewEnabled(saveButton, false);
                    
                    Toast.makeText(context, R.string.image_loaded_failure, Toast.LENGTH_SHORT).show();

                    AppEventLogger service = ServiceProvider.getService(AppEventLogger.class);
                    if (service != null) {
                        service.onEvent(context,
                                "image", "fail");
                    }
                } else {
                    target.imageView.setVisibility(View.VISIBLE);
                    target.thumbView.setVisibility(View.GONE);

                    setViewEnabled(saveButton, true);

                    if (result instanceof Bitmap) {
                        target.imageView.setImageBitmap((Bitmap) result);
                    } else if (result instanceof GifDrawable) {
                        target.imageView.setImageDrawable((GifDrawable) result);
                    }
                }
            }
        }
    }

    /**
     * setEnabled is skipped when the view is already in the requested state.
     */
    static void setViewEnabled(View view, boolean enabled) {
        if (view != null && view.isEnabled() != enabled) {
            view.setEnabled(enabled);
        }
    }

    /**
     * One listener shared by every page and image view. It is created with the dialog, before
     * onCreate builds any page.
     */
    final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
