/*
 * Builds the camera's expandable bottom panel, which holds three views the caller switches between
 * with setCurrentState: a five-column sticker grid, a horizontal filter strip and two seek bars.
 * Sticker and filter taps, and user drags on the seek bars, reach the CameraFragment through
 * SelectItemListener, and the fragment applies the effect. A sticker that is not yet available is
 * first cleared from the preview and then downloaded on BackgroundExecutor's pool. When the
 * download finishes, the UI thread marks the item downloaded and applies it only if it is still
 * the last one tapped. Nothing reaches the fragment until setOnSelectItemListener has been called.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.common.utility.DimensUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.effect.FilterItem;
import com.ss.android.eyeu.camera.effect.StickerItem;
import com.ss.android.eyeu.camera.utils.FileUtils2;
import com.ss.android.eyeu.common.download.BackgroundExecutor;
import com.ss.android.eyeu.common.download.DownloadTask;
import com.ss.android.eyeu.upload.api.NetworkError;
import com.ss.android.eyeu.camera.ImageUtils;
import com.ss.baselibrary.retrofitMode.mode.ShareInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 可延展bottomSheetView
 */
public class CameraBottomSheetView extends RelativeLayout {

    /**
     * Names used by initFilters to build the filter list, one FilterItem per entry after the
     * leading original item, so these 15 entries give 16 filters.
     */
    private static final String[] stickerIds = new String[]{
            "hs_shuirun",
            "hs_qingchun",
            "hs_tianmi",
            "hs_rixi",
            "literature",
            "hs_xiaoqingxin",
            "hs_xiatian",
            "rise", "hts9", "hts1", "hts2",
            "hts3", "hts4", "hts6", "years"
    };

    // 贴纸列表
    RecyclerView stickersRecyclerView;
    /**
     * Its items list is what selectSticker and downloadSticker index into; the constructor and
     * setStickerList put the original-image entry at position 0.
     */
    StickerAdapter stickerAdapter;
    // 近景滤镜列表
    private CustomRecyclerView masksRecyclerView;
    private FilterAdapter filterAdapter;
    private LinearLayoutManager stickerLayoutManager;
    private LinearLayoutManager maskLayoutManager;
    // 美颜、美型滑块
    private View seekbarsContainer;
    private SeekBar beautySeekBar;
    private SeekBar faceSeekBar;
    /**
     * Backing list handed to the sticker adapter; setStickerList rebuilds it, and the sticker
     * click listener reads it by tap position.
     */
    private List<StickerItem> stickerItems = new ArrayList<>();
    /**
     * Filled by initFilters, and the filter adapter is filled from it in the same order, so a tap
     * position indexes both.
     */
    private List<FilterItem> filterItems;
    // 当前状态 1-贴纸 2-滤镜 3-美颜美型
    private int currentState = 1;

    /**
     * Null until setOnSelectItemListener is called; every callback checks it, so selections made
     * before then are not forwarded.
     */
    SelectItemListener selectListener;
    /**
     * Holds the lazily created thread pool and the futures recorded by download key, which are
     * used to skip a second download of the same file.
     */
    private BackgroundExecutor downloader;
    /**
     * Position of the sticker most recently tapped, or the one given to setLastStickerIndex; a
     * finished download is applied only while this still equals the downloaded index.
     */
    int lastStickerIndex;
    Context context;

    public CameraBottomSheetView(Context context) {
        this(context, null);
    }

    public CameraBottomSheetView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns early on a null context; otherwise it inflates the layout, wires both lists and both
     * seek bars, and ends by showing the sticker state.
     */
    public CameraBottomSheetView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context == null) {
            return;
        }
        this.context = context;
        inflate(this.context, R.layout.selector_layout, this);
        downloader = new BackgroundExecutor();

        // Width left after four 10dp gaps. For example, on a 1080px screen at 3x density 10dp is
        // 30px, so width = 1080 - 120 = 960 and each sticker cell gets floor((960 - 30) / 5) =
        // 186px.
        float width = DimensUtils.getScreenWidth(this.context) - (DimensUtils.dipToPx(this.context, 10.0f) * 4);//一行贴纸要五个，再减去10dp分别*4
        stickerAdapter = new StickerAdapter(this.context,
                (int) Math.floor((width - DimensUtils.dipToPx(this.context, 10.0f)) / 5),
                new FilterAdapter.ItemClickListener() {
                    @Override
                    public final void onItemClick(int position) {
                        // Recorded before selectSticker runs so that a download started there can
                        // later check it is still the current choice.
                        lastStickerIndex = position;
                        final StickerItem item = stickerItems.get(position);
                        // Highlights the tapped cell at once, even when the sticker still has to
                        // be downloaded.
                        stickerAdapter.setSelectedItem(item);
                        selectSticker(position);
                        final Bundle bundle = new Bundle();
                        // The analytics event carries the list position, not an id taken from the
                        // sticker.
                        bundle.putInt("pendant_id", position);
                        AppHelpers.onEventBundle("click_change_pendant", bundle);
                    }
                });
        // Position 0 is a placeholder entry for no sticker; it is the only item until
        // setStickerList supplies the real list.
        StickerItem stickerOrigin = new StickerItem();
        stickerOrigin.icon = ImageUtils.getResourceUri(getContext(), R.drawable.none_white);
        stickerOrigin.name = "原始图像";
        stickerItems.clear();
        stickerItems.add(stickerOrigin);
        stickerAdapter.setItems(stickerItems);

        findViewById(R.id.selector_layout_root);
        stickersRecyclerView = (RecyclerView) findViewById(R.id.stickers_rv);
        stickersRecyclerView.setAdapter(stickerAdapter);
        int dp10 = (int) DimensUtils.dipToPx(this.context, 10.0f);
        // Padding of 10dp on the left, top and bottom but none on the right; clipping keeps
        // scrolled cells out of the padded area.
        stickersRecyclerView.setPadding(dp10, dp10, 0, dp10);
        stickersRecyclerView.setClipToPadding(true);

        stickerLayoutManager = new LinearLayoutManager(this.context);
        stickerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        final WrapGridLayoutManager gridLayoutManager = new WrapGridLayoutManager(this.context, 5, LinearLayoutManager.VERTICAL, false);

        stickersRecyclerView.setLayoutManager(gridLayoutManager);
        // The decoration uses its value directly as pixels, so this adds 10px, not 10dp, below
        // each cell.
        stickersRecyclerView.addItemDecoration(new SpacingDecoration(10));

        maskLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        masksRecyclerView = (CustomRecyclerView) findViewById(R.id.masks_rv);
        masksRecyclerView.setLayoutManager(maskLayoutManager);
        // Zero spacing places the filter cells edge to edge.
        masksRecyclerView.addItemDecoration(new SpacingDecoration(0));

        // Each filter cell is 80dp wide. A tap reports the item and its position to the listener
        // and logs the position as an event.
        filterAdapter = new FilterAdapter(this.context, (int) DimensUtils.dipToPx(this.context, 80.0f), new FilterAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (selectListener != null) {
                            FilterItem item = filterItems.get(position);
                            if (item != null) {
                                selectListener.onFilterSelect(item, position);
                                final Bundle bundle = new Bundle();
                                bundle.putInt("filter_id", position);
                                AppHelpers.onEventBundle("click_change_filter", bundle);
                            }
                        }
                    }
                }
        );
        // Must run before the adapter is filled, because it creates filterItems.
        initFilters();
        filterAdapter.items.clear();
        if (filterItems != null && !filterItems.isEmpty()) {
            filterAdapter.items.addAll(filterItems);
        }
        masksRecyclerView.setAdapter(filterAdapter);
        // filterItems always holds at least the original entry here. The first filter is
        // highlighted and applied only if a listener is already attached.
        if (!filterItems.isEmpty()) {
            FilterItem item = filterItems.get(0);
            if (item != null && selectListener != null) {
                filterAdapter.setSelectedItem(item);
                selectListener.onFilterSelect(item, 0);
            }
        }

        seekbarsContainer = findViewById(R.id.seekbars_container);
        // 美颜、美型的seekBar
        beautySeekBar = (SeekBar) findViewById(R.id.first_seekBar);
        faceSeekBar = (SeekBar) findViewById(R.id.second_seekBar);
        // Only user drags are forwarded: the progress is stored as the fragment's beautyLevel and
        // passed to applyFilterLevel.
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (selectListener != null) {
                        SelectItemListener listener = selectListener;
                        listener.fragment.beautyLevel = progress;
                        listener.fragment.applyFilterLevel(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("beauty_level", seekBar.getProgress());
                }
            }
        });
        // Set in code, so fromUser is false and the fragment is not notified; the bar only
        // displays 40 at start.
        beautySeekBar.setProgress(40);
        // Same pattern for the second bar: a user drag stores the progress as the fragment's
        // faceLevel and calls applyBeautyLevel.
        faceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (selectListener != null) {
                        SelectItemListener listener = selectListener;
                        listener.fragment.faceLevel = progress;
                        listener.fragment.applyBeautyLevel(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("face_level", seekBar.getProgress());
                }
            }
        });
        // As with the first bar, this start value is only displayed and not sent to the fragment.
        faceSeekBar.setProgress(40);

        // currentState starts at 1, so the sticker grid is shown first.
        updateVisibility();
    }

    /**
     * Lets the owner restore the current choice, so that a later download completion is matched
     * against it.
     */
    public void setLastStickerIndex(int lastStickerIndex) {
        this.lastStickerIndex = lastStickerIndex;
    }

    /**
     * Rebuilds filterItems from scratch: an original entry whose fileUri is the none_white
     * drawable, then one named FilterItem per stickerIds entry, in order.
     */
    private void initFilters() {
        filterItems = new ArrayList<>();
        FilterItem original = new FilterItem();
        original.fileUri = ImageUtils.getResourceUri(getContext(), R.drawable.none_white);
        filterItems.add(original);

        final String[] filterNames = stickerIds;
        FilterItem filterItem;
        for (final String name : filterNames) {
            filterItem = new FilterItem(name);
            filterItems.add(filterItem);
        }
    }

    /**
     * Ignores a null context or an index outside 0..itemCount-1. An available sticker goes
     * straight to the listener. Otherwise the listener gets an empty StickerItem at position -1,
     * so the preview drops any previous sticker, and a download to the stickers zip path starts
     * with one retry allowed.
     */
    public final void selectSticker(final int i) {
        if (context == null || i < 0 || i > stickerAdapter.getItemCount() - 1) {
            return;
        }
        StickerItem item = stickerAdapter.items.get(i);
        new StringBuilder("switchFaceSticker: ").append(item.toString());
        if (item.isAvailable()) {
            if (selectListener != null) {
                selectListener.onStickerSelect(item, i);
            }
        } else {
            if (selectListener != null) {
                selectListener.onStickerSelect(new StickerItem(), -1);
            }
            downloadSticker(item.cloudFile, FileUtils2.getUnzipFilePath("stickers", item.name + ".zip"), i, 1);
        }
    }

    /**
     * Changes only the highlight; the listener is not called.
     */
    public void setCurrentSticker(StickerItem item) {
        if (item == null || stickerAdapter == null) {
            return;
        }
        stickerAdapter.setSelectedItem(item);
    }

    /**
     * retries counts the extra attempts left after this one. With 1, a failure makes one more call
     * with 0, and a second failure resets the item's status to 0. A null shareInfo or a negative
     * index does nothing.
     */
    final void downloadSticker(final ShareInfo shareInfo, final String savePath, final int index, final int retries) {
        if (shareInfo != null && index >= 0) {
            if (stickerAdapter.items != null && stickerAdapter.items.size() > index) {
                // The cell is marked as downloading up front; the callback later sets it to
                // downloaded or back to 0.
                stickerAdapter.items.get(index).status = StickerItem.STATUS_DOWNLOADING;
                stickerAdapter.notifyItemChanged(index);
            }
            // text3 keys the download and its stored future, and text2 is the URL fetched.
            String key = shareInfo.text3;
            String url = shareInfo.text2;
            BackgroundExecutor.DownloadCallback callback = new BackgroundExecutor.DownloadCallback() {
                @Override
                public final void onSuccess() {
                    if (context != null) {
                        // Adapter changes are posted to the recycler view so they run on the UI
                        // thread.
                        stickersRecyclerView.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (stickerAdapter.items != null && stickerAdapter.items.size() > index) {
                                    stickerAdapter.items.get(index).status = StickerItem.STATUS_DOWNLOADED;
                                    stickerAdapter.notifyItemChanged(index);
                                }
                                // Applies the sticker only if no other sticker has been tapped
                                // since. It builds a new StickerItem from shareInfo instead of
                                // reusing the list item.
                                if (lastStickerIndex == index) {
                                    final StickerItem item = new StickerItem(shareInfo);
                                    if (selectListener != null) {
                                        selectListener.onStickerSelect(item, index);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public final void onFailure(Exception exception) {
                    if (context != null) {
                        if (exception instanceof NetworkError) {
                            MiscHelpers.showToast(getContext(), "当前无网络，请检查网络连接");
                        }
                        // With no network, the retry fails at once through the availability check
                        // below, so the item returns to status 0 almost immediately.
                        int index1 = retries - 1;
                        if (index1 >= 0) {
                            downloadSticker(shareInfo, savePath, index, index1);
                        } else {
                            stickersRecyclerView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (stickerAdapter.items != null && stickerAdapter.items.size() > index) {
                                        // Runs after the last attempt has failed and sets the
                                        // cell's status back to 0.
                                        stickerAdapter.items.get(index).status = 0;
                                        stickerAdapter.notifyItemChanged(index);
                                    }
                                }
                            });
                        }
                    }
                }
            };
            if (context != null && !TextUtils.isEmpty(url)) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    callback.onFailure(new NetworkError("network is not available"));
                    return;
                }
                // 同一个文件已在下载中时不重复提交
                if (downloader.futures == null || downloader.futures.size() <= 0
                        || downloader.futures.get(BackgroundExecutor.keyOf(key)) == null) {
                    // An existing parent directory means an earlier copy may sit at savePath, so
                    // that copy is deleted before downloading. A missing directory is created, and
                    // if that fails the callback reports the failure.
                    File file = new File(savePath);
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        if (!parentFile.mkdirs()) {
                            callback.onFailure(new Exception("文件目录构建失败"));
                            return;
                        }
                    } else {
                        FileUtils2.deleteRecursively(file);
                    }
                    // The pool is created on first use with three threads and reused by every
                    // later download.
                    if (downloader.executor == null) {
                        downloader.executor = Executors.newFixedThreadPool(3);
                    }
                    Future<?> future = downloader.executor.submit(new DownloadTask(downloader, context, key, file, callback, url));
                    // The future is stored under the same key checked above, so a repeat request
                    // for this key is skipped while it is stored.
                    downloader.futures.append(BackgroundExecutor.keyOf(key), future);
                }
            }
        }
    }

    /**
     * Chooses which of the three panels is shown; see updateVisibility.
     */
    public void setCurrentState(int state) {
        currentState = state;
        updateVisibility();
    }


    /**
     * Each known state makes exactly one of the three views visible and hides the other two.
     */
    private void updateVisibility() {
        switch (currentState) {
            case 1:
                DimensUtils.setViewVisibility(stickersRecyclerView, View.VISIBLE);
                DimensUtils.setViewVisibility(masksRecyclerView, View.GONE);
                DimensUtils.setViewVisibility(seekbarsContainer, View.GONE);
                break;
            case 2:
                DimensUtils.setViewVisibility(stickersRecyclerView, View.GONE);
                DimensUtils.setViewVisibility(masksRecyclerView, View.VISIBLE);
                DimensUtils.setViewVisibility(seekbarsContainer, View.GONE);
                break;
            case 3:
                DimensUtils.setViewVisibility(stickersRecyclerView, View.GONE);
                DimensUtils.setViewVisibility(masksRecyclerView, View.GONE);
                DimensUtils.setViewVisibility(seekbarsContainer, View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setOnSelectItemListener(SelectItemListener listener) {
        selectListener = listener;
    }

    /**
     * Null or empty input keeps the current list. Otherwise the list is rebuilt with the original
     * entry first, and that entry at position 0 is highlighted and sent to the listener as the
     * current sticker.
     */
    public void setStickerList(List<StickerItem> stickers) {
        if (stickers == null || stickers.isEmpty()) {
            return;
        }
        stickerItems.clear();
        StickerItem stickerOrigin = new StickerItem();
        stickerOrigin.icon = ImageUtils.getResourceUri(getContext(), R.drawable.none_white);
        stickerOrigin.name = "原始图像";
        stickerItems.add(stickerOrigin);
        stickerItems.addAll(stickers);
        stickerAdapter.setItems(stickerItems);
        if (!stickers.isEmpty()) {
            StickerItem item = stickerItems.get(0);
            if (item != null && selectListener != null) {
                stickerAdapter.setSelectedItem(item);
                selectListener.onStickerSelect(item, 0);
            }
        }
    }

    /**
     * Adds the given number of pixels below every item and no offset on any other side.
     */
    public final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        // 每个child view只在下方留出间距
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = spacing;
        }
    }

    /**
     * Passes panel selections to a CameraFragment: each callback records the position on the
     * fragment and then applies the item. The fragment must be non-null.
     */
    public static final class SelectItemListener {

        CameraFragment fragment;

        /**
         * 选择滤镜一进一出切换滤镜文件
         *
         * @param item     所选滤镜项
         * @param position 所选滤镜索引
         */
        public final void onFilterSelect(FilterItem item, int position) {
            // filterId stores the list position, not a value taken from the item.
            fragment.filterId = position;
            fragment.applyFilter(item);
        }

        /**
         * 选择贴纸一进一出切换贴纸文件
         *
         * @param item     所选贴纸项
         * @param position 所选贴纸索引
         */
        public final void onStickerSelect(StickerItem item, int position) {
            // The position is -1 while the chosen sticker is still downloading.
            fragment.pendantId = position;
            new StringBuilder("onStickerSelect: ").append(item.toString());
            fragment.applySticker(item);
        }

        /**
         * Package-private, so only code in this package can create the listener.
         */
        SelectItemListener(CameraFragment fragment) {
            this.fragment = fragment;
        }
    }
}
