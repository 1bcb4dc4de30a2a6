/*
 * Runs a photo editor screen: it loads a scaled copy of the picture named in the intent, hosts
 * filter, beauty, crop and art plugins over it, and turns their requests into an action list that
 * is replayed onto bitmaps. Each accepted edit pushes the current list to the undo manager, points
 * editActions at a new list built from it, merges any pending default actions, appends the new
 * action and re-renders the preview. Three bitmaps are shared across the methods (sourceBitmap,
 * editedBitmap as the source after the latest crop, and previewBitmap with beauty and filter on
 * top), and they start as the same object, so replacement code compares identities before
 * recycling. Saving runs on an Rx computation thread, decodes the original file again at a larger
 * size, replays a copy of the action list, writes a JPEG and posts its UI work back with
 * runOnUiThread.
 */
package com.ss.android.bling.editor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.common.util.CommonHelpers;
import com.ss.android.bling.R;
import com.ss.android.bling.editor.action.BeautyAction;
import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.editor.action.EditorActionList;
import com.ss.android.bling.editor.action.PrettifyAction;
import com.ss.android.bling.editor.plugins.ArtPlugin;
import com.ss.android.bling.editor.plugins.BeautyHideListener;
import com.ss.android.bling.editor.plugins.BeautyPlugin;
import com.ss.android.bling.editor.plugins.CropPlugin;
import com.ss.android.bling.editor.plugins.PluginListener;
import com.ss.android.bling.editor.plugins.PrettifyPlugin$2;
import com.ss.android.bling.editor.plugins.PrettifyPlugin;
import com.ss.android.bling.editor.plugins.PrettifySelectRunnable;
import com.ss.android.bling.ui.base.BasePresenterActivity;
import com.ss.android.bling.ui.widget.IconView;
import com.ss.android.bling.utils.MediaNavigator;
import com.ss.android.bling.utils.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import solid.util.Device;
import solid.util.FileUtils2;
import solid.util.StoragePaths;
import solid.util.LogUtils;

/**
 * Acts as the undo manager's listener for restored action lists and undo/redo availability, and as
 * the plugins' listener for new actions, refresh and save requests.
 */
public class EditorActivity extends BasePresenterActivity<BitmapUtils, EditorBottomBar> implements UndoRedoManager.ActionListener, UndoRedoManager.StateListener, PluginListener {
    /**
     * The live edit history; each accepted edit pushes this object to the undo manager and then
     * replaces the field with a new list built from it.
     */
    EditorActionList editActions = new EditorActionList();
    String mediaPath;
    String previewPath;
    private String saveDir;
    String from = "";
    /**
     * Actions handed in through the intent; while non-empty they take precedence over editActions
     * in applyFilteredActions, until mergePendingActions or onSaveRequested sets the field to
     * null.
     */
    private EditorActionList defaultActions;
    TabType currentTab = null;
    private boolean selfie;
    /**
     * True while a tool tab is open; onBackPressed uses it to route the back key to that tab's
     * plugin instead of the cancel prompt.
     */
    private boolean editing;
    /**
     * Set by onActionRequested when an edit is accepted; confirmCancel only asks before leaving
     * when it is true.
     */
    boolean modified = false;
    Bitmap sourceBitmap; // 缩放后原始位图
    /**
     * Stays the same object as sourceBitmap until a crop is applied, which is why recycling code
     * checks it against sourceBitmap first.
     */
    Bitmap editedBitmap; // 编辑后位图
    Bitmap previewBitmap; // 预览
    String outputPath;
    UndoRedoManager undoManager;
    PrettifyPlugin prettifyPlugin;
    private BeautyPlugin beautyPlugin;
    CropPlugin cropPlugin;
    ArtPlugin artPlugin;
    EditorBottomBar bottomBar;
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logDebug("EditorActivity_TAG");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        if (Device.supportsImmersive) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // initFromIntent creates bottomBar and the bitmaps; when it fails the activity finishes
        // here, before the code below would touch the still-null bottomBar.
        if (!initFromIntent()) {
            finishWithTransition();
            return;
        }

        // 订阅bottomBar消息
        subscribe(bottomBar.clickASubject, new TagsStringAction(this));
        subscribe(bottomBar.clickBSubject, new SaveClickAction(this));
        subscribe(bottomBar.clickDSubject, new UndoClickAction(this));
        subscribe(bottomBar.clickCSubject, new RedoClickAction(this));
        subscribe(bottomBar.clickESubject, new FilterTabAction(this));
        subscribe(bottomBar.clickHSubject, new CropTabAction(this));
        subscribe(bottomBar.clickGSubject, new ArtTabAction(this));
        subscribe(bottomBar.clickFSubject, new BeautyTabAction(this));
        subscribe(bottomBar.clickISubject, new ReloadAction(this));
        subscribe(bottomBar.clickJSubject, new RefreshAction(this));
        subscribe(bottomBar.clickKSubject, new CropBitmapAction(this));
        subscribe(bottomBar.clickLSubject, new LoadAction(this));

        // This activity is passed as both the action listener (restoreActions) and the state
        // listener (onStateChanged).
        undoManager = new UndoRedoManager(this, this);
        beautyPlugin = new BeautyPlugin(from, "", selfie, this);
        beautyPlugin.createView(getLayoutInflater(), (ViewGroup) this.findViewById(R.id.root));

        /*插件初始化开始*/
        getIntent().getLongArrayExtra("picture_tags");
        List<EditorAction> defaultList = getIntent().getParcelableArrayListExtra("default_actions");
        // defaultActions stays null when the extra is missing or empty, so applyFilteredActions
        // falls back to editActions.
        if (!CommonHelpers.isEmpty(defaultList)) {
            defaultActions = new EditorActionList(defaultList);
        }
        PrettifyAction action = null;
        // A trailing PrettifyAction among the defaults is handed to the prettify plugin as its
        // starting selection.
        if (defaultList != null && !defaultList.isEmpty()
                && defaultList.get(defaultList.size() - 1) instanceof PrettifyAction) {
            action = (PrettifyAction) defaultList.get(defaultList.size() - 1);
        }

        // prettify plugin
        prettifyPlugin = new PrettifyPlugin(from, "", this, action, selfie);
        prettifyPlugin.inflateView(getLayoutInflater(), (ViewGroup) findViewById(R.id.root));
        // At this point editedBitmap is still the same object as sourceBitmap, so every plugin
        // starts from the uncropped picture.
        prettifyPlugin.onBitmapChanged(editedBitmap);

        // crop plugin
        cropPlugin = new CropPlugin(from, this);
        cropPlugin.inflateView(getLayoutInflater(), (ViewGroup) findViewById(R.id.root));
        cropPlugin.onBitmapChanged(editedBitmap);

        //art plugin
        artPlugin = new ArtPlugin(this);
        artPlugin.createView(getLayoutInflater(), (ViewGroup) findViewById(R.id.root));
        artPlugin.onBitmapChanged(editedBitmap);

        /*插件初始化结束*/

        boolean animating = false;
        final EditorAction lastAction;
        // With defaults present, the last one picks the tab opened at start; in immersive mode
        // this waits for the first layout pass and runs once, because the listener removes itself
        // on its first call.
        if (EditorActionList.isNullOrEmpty(defaultActions)) {
            lastAction = null;
        } else {
            lastAction = defaultActions.get(defaultActions.size() - 1);
            if (Device.supportsImmersive) {
                getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        getWindow().getDecorView().removeOnLayoutChangeListener(this);
                        dispatchAction(lastAction);
                    }
                });
            } else {
                dispatchAction(lastAction);
            }
            // Opening a tab here replaces the top and bottom bar fade-in below.
            animating = true;
        }
        // With nothing to reopen, both bars are made visible and faded from transparent to opaque
        // over 150 ms.
        if (!animating) {
            // 顶部和底部栏淡入
            EditorBottomBar bar = bottomBar;
            bar.panelLayout.setVisibility(View.VISIBLE);
            bar.toolsLayout.setVisibility(View.VISIBLE);
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(bar.panelLayout, "alpha", 0.0F, 1.0F))
                    .with(ObjectAnimator.ofFloat(bar.toolsLayout, "alpha", 0.0F, 1.0F));
            set.setDuration(150L);
            set.addListener(new NoOpAnimatorListener());
            set.start();
        }

        MediaNavigator.navigationMode = 16777218;
        Object[] args = {from};
        LogUtils.logDebug("EditorActivity_TAG");
    }

    private void dispatchAction(EditorAction action) {
        // Set before the tab opens, so a back press while it shows goes to that tab's plugin.
        editing = true;
        if (action instanceof BeautyAction) {
            beautyPlugin.onActionChanged(action);
            currentTab = TabType.BEAUTY;
            showBeautyTab();
        } else if (action instanceof PrettifyAction) {
            currentTab = TabType.FILTER;
            showFilterTab();
        } else if (action instanceof CropAction) {
            // Crop opens by simulating a tap on the crop entry wired up in initFromIntent; unlike
            // the other branches, currentTab is not assigned here.
            bottomBar.viewU.performClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null checks are needed because onCreate returns before the plugins are created when
        // initFromIntent fails.
        if (prettifyPlugin != null) {
            prettifyPlugin.unsubscribeAll();
        }
        if (cropPlugin != null) {
            cropPlugin.unsubscribeAll();
        }

        //destroy art plugin
        if (artPlugin != null) {
            artPlugin.unsubscribeAll();
        }

        MiscHelpers.recycle(editedBitmap);
        MiscHelpers.recycle(previewBitmap);
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // An open tab handles back through its plugin's markDirty; an open state with no recorded
        // tab, or no open tab at all, falls through to the cancel prompt.
        if (editing) {
            if (currentTab == TabType.BEAUTY) {
                beautyPlugin.markDirty();
            } else if (currentTab == TabType.FILTER) {
                prettifyPlugin.markDirty();
            } else if (currentTab == TabType.CROP) {
                cropPlugin.markDirty();
            } else if (currentTab == TabType.ART) {
                artPlugin.markDirty();
            } else {
                confirmCancel();
            }
        } else {
            confirmCancel();
        }
    }

    /**
     * animateEditor maps each value to one bottom-bar subject, and onBackPressed to one plugin.
     */
    public enum TabType {
        FILTER, CROP, BEAUTY, ART
    }


    @Override
    public final void onRefreshRequested() {
        // Closes the current tab's panel; animateEditor(false) also clears editing.
        animateEditor(false);
    }

    @Override
    public final void onSaveRequested() {
        // Dropping the defaults makes applyFilteredActions read editActions from now on.
        defaultActions = null;
        bottomBar.imageView.setImageBitmap(previewBitmap);
    }

    @Override
    public final void onActionRequested(EditorAction action) {
        // The three branches share one pattern: skip a no-op request, push the current list for
        // undo, build a new list, merge pending defaults, append the action and re-render the
        // preview.
        if (action instanceof BeautyAction) {
            try {
                BeautyAction lastAction = editActions.findLastByClass(BeautyAction.class);
                BeautyAction beautyAction = (BeautyAction) action;

                // The request is ignored in two cases: no earlier beauty action and level 0, or
                // the same level as the last one. Example: last level 3 and new level 3 returns;
                // last level 3 and new level 0 is applied; no earlier action and new level 2 is
                // applied.
                if ((lastAction != null || beautyAction.beautyLevel == 0) && (lastAction == null || lastAction.beautyLevel == beautyAction.beautyLevel)) {
                    return;
                }

                // 缓存当前编辑状态
                editActions.removeDuplicateTypes();
                // The list object itself goes to the undo manager; the next line points
                // editActions at a new list, so the append below lands on that new list.
                undoManager.push(editActions);
                // 生成新状态
                editActions = new EditorActionList(editActions);
                // Defaults are appended before the new action, so the requested action comes last
                // in the list.
                mergePendingActions();
                editActions.add(beautyAction);
                editActions.removeDuplicateTypes();
                // Crop is left out because editedBitmap is already cropped; including it would
                // crop the picture twice.
                previewBitmap = applyFilteredActions(editedBitmap, CropAction.class);
                bottomBar.imageView.setImageBitmap(previewBitmap);
                // The prettify plugin receives the source with every action except the filter,
                // cropped and beautified, as its unfiltered base.
                prettifyPlugin.onBitmapSaved(applyFilteredActions(sourceBitmap, PrettifyAction.class));
                modified = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (action instanceof PrettifyAction) {
            PrettifyAction prettifyAction = (PrettifyAction) action;
            PrettifyAction lastAction = editActions.findLastByClass(PrettifyAction.class);

            // Only an unchanged filter index is skipped, so the first filter request is accepted
            // even for index 0.
            if (lastAction != null && lastAction.filterIndex == prettifyAction.filterIndex) {
                return;
            }

            // 缓存当前编辑状态
            editActions.removeDuplicateTypes();
            undoManager.push(editActions);
            // 生成新状态
            editActions = new EditorActionList(editActions);
            mergePendingActions();
            // A new PrettifyAction is built from the index alone rather than adding the requested
            // object.
            editActions.add(new PrettifyAction(prettifyAction.filterIndex));
            editActions.removeDuplicateTypes();
            previewBitmap = applyFilteredActions(editedBitmap, CropAction.class);
            bottomBar.imageView.setImageBitmap(previewBitmap);
            modified = true;

        } else if (action instanceof CropAction) {
            try {
                // 缓存当前编辑状态
                editActions.removeDuplicateTypes();
                undoManager.push(editActions);
                // 生成新状态
                editActions = new EditorActionList(editActions);
                mergePendingActions();
                CropAction cropAction = (CropAction) action;
                editActions.add(cropAction);
                editActions.removeDuplicateTypes();
                // Crops always start from sourceBitmap, so successive crops replace each other
                // instead of compounding.
                Bitmap newBitmap = AppHelpers.crop(sourceBitmap, cropAction, false);
                // The old edited bitmap is freed only when it is neither the source nor the new
                // result, and only when cropping returned a bitmap.
                if (newBitmap != null && editedBitmap != sourceBitmap && editedBitmap != newBitmap) {
                    LogUtils.logDebug("EditorActivity_TAG");
                    MiscHelpers.recycle(editedBitmap);
                }
                editedBitmap = newBitmap;
                previewBitmap = editedBitmap;
                // The preview is rebuilt on the new crop: beauty first when its level is above 0,
                // then the filter when its index is above 0.
                BeautyAction beautyAction = editActions.findLastByClass(BeautyAction.class);
                if (beautyAction != null && beautyAction.beautyLevel > 0) {
                    previewBitmap = beautyPlugin.applyBeauty(editedBitmap, beautyAction);
                }

                Bitmap preBitmap = previewBitmap;
                PrettifyAction prettifyAction = editActions.findLastByClass(PrettifyAction.class);
                if (prettifyAction != null && prettifyAction.filterIndex > 0) {
                    previewBitmap = prettifyPlugin.applyFilter(previewBitmap, prettifyAction, false);
                }
                bottomBar.imageView.setImageBitmap(previewBitmap);
                // preBitmap is the beauty-only stage, which the prettify plugin keeps as its base
                // for trying filters.
                prettifyPlugin.onBitmapSaved(preBitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when the crop step threw.
            modified = true;
        }
    }

    @Override
    public final boolean canRecycleBitmap(Bitmap bitmap) {
        // Returns false for any of the three bitmaps the activity still displays or replays from.
        return bitmap != editedBitmap && bitmap != sourceBitmap && bitmap != previewBitmap;
    }

    private boolean initFromIntent() {
        mediaPath = getIntent().getStringExtra("media_path");
        previewPath = getIntent().getStringExtra("preview_path");
        saveDir = getIntent().getStringExtra("save_dir");
        from = getIntent().getStringExtra("from");
        selfie = getIntent().getBooleanExtra("if_selfie", false);
        // An empty or missing save_dir extra falls back to the public pictures directory.
        if (TextUtils.isEmpty(saveDir)) {
            saveDir = StoragePaths.getPicturesDir();
        }

        boolean isSuccess = false;
        // Loading proceeds when either the preview file or the media file exists; a load that
        // throws shows a toast and reports failure to onCreate.
        if (FileUtils2.fileExists(previewPath) || FileUtils2.fileExists(mediaPath)) {
            try {
                sourceBitmap = BitmapUtils.loadBitmapSafely(previewPath, mediaPath);
            } catch (Throwable e) {
                Toast.makeText(this, R.string.editor_toast_cannotLoadResource, Toast.LENGTH_SHORT).show();
                return false;
            }

            // All three bitmaps start as the same object.
            editedBitmap = sourceBitmap;
            previewBitmap = sourceBitmap;
            // The bottom bar is built and bound here; each tappable view forwards through its own
            // ClickForward factory to the bar.
            bottomBar = new EditorBottomBar(this);
            EditorBottomBar bar = bottomBar;
            bar.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            bar.imageView = (ImageView) bar.findViewById(R.id.editor_preview);
            bar.findViewById(R.id.cancel_action).setOnClickListener(ClickForwardA.create(bar));
            bar.titleView = (TextView) bar.findViewById(R.id.save_action);
            // Save, undo and redo start disabled; onStateChanged enables them once the undo
            // manager reports history.
            bar.titleView.setEnabled(false);
            bar.titleView.setAlpha(0.5F);
            bar.titleView.setOnClickListener(ClickForwardB.create(bar));
            bar.iconViewFirst = (IconView) bar.findViewById(R.id.undo_btn);
            bar.iconViewFirst.setEnabled(false);
            bar.iconViewFirst.setOnClickListener(ClickForwardC.create(bar));
            bar.iconViewSecond = (IconView) bar.findViewById(R.id.redo_btn);
            bar.iconViewSecond.setEnabled(false);
            bar.iconViewSecond.setOnClickListener(ClickForwardD.create(bar));
            bar.findViewById(R.id.contrast_btn);
            bar.panelLayout = (RelativeLayout) bar.findViewById(R.id.top_bar);
            bar.toolsLayout = (LinearLayout) bar.findViewById(R.id.bottom_bar);
            bar.viewT = bar.findViewById(R.id.filter_layout);
            bar.viewT.setOnClickListener(ClickForwardE.create(bar));
            bar.viewU = bar.findViewById(R.id.crop_layout);
            bar.viewU.setOnClickListener(ClickForwardG.create(bar));
            bar.viewV = bar.findViewById(R.id.art_layout);
            bar.viewV.setOnClickListener(ClickForwardH.create(bar));
            isSuccess = true;
            bitmapUtils = new BitmapUtils();
            // 设置预览
            bottomBar.imageView.setImageBitmap(sourceBitmap);
            FileUtils2.ensureDir(StoragePaths.externalDir);

        } else {
            // 源文件加载失败
            Toast.makeText(this, R.string.editor_toast_cannotLoadResource, Toast.LENGTH_SHORT).show();
            // A false result makes onCreate finish the activity.
            isSuccess = false;
        }
        return isSuccess;
    }

    final void showFilterTab() {
        PrettifyPlugin plugin = prettifyPlugin;
        // The filter tab previews on editedBitmap with every action except crop and filter
        // applied, so filters are tried on a cropped, beautified base.
        Bitmap sourceBitmap = applyFilteredActions(editedBitmap, CropAction.class, PrettifyAction.class);
        // A confirmed filter wins over the plugin's current selection.
        int filterIndex = plugin.confirmed ? plugin.confirmedFilterIndex : plugin.filterIndex;
        plugin.sourceBitmap = sourceBitmap;
        plugin.filteredBitmap = plugin.sourceBitmap;
        plugin.photoView.setImageBitmap(plugin.sourceBitmap);
        plugin.setRootVisibility(View.VISIBLE);
        // Posting defers the selection until the photo view has handled the new bitmap on the UI
        // thread.
        plugin.photoView.post(PrettifySelectRunnable.create(plugin, filterIndex));

        int photoViewOffset;
        int bottomBarHeight;
        // Before the first layout the bar's height is 0, so it is measured with unspecified specs
        // instead.
        if (plugin.bottomBar.getHeight() == 0) {
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            plugin.bottomBar.measure(width, height);
            bottomBarHeight = plugin.bottomBar.getMeasuredHeight();
        } else {
            bottomBarHeight = plugin.bottomBar.getHeight();
        }
        // show confirm btn and filter bar
        plugin.confirmBtn.setVisibility(View.VISIBLE);
        plugin.filterBar.setVisibility(View.VISIBLE);

        // show detail bar
        plugin.detailBar.setVisibility(View.VISIBLE);
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        plugin.detailBar.measure(width, height);
        plugin.detailBarHeight = plugin.detailBar.getMeasuredHeight();

        // Gap above the picture when it is fitted to the screen width: (screenHeight − imageHeight
        // × screenWidth / imageWidth) / 2. Example: a 1080 × 1920 screen and a 1000 × 1000 image
        // give (1920 − 1080) / 2 = 420. A zero intrinsic width uses the raw height to avoid
        // dividing by zero.
        int hintViewTop = (CommonHelpers.getScreenHeight(plugin.rootView.getContext()) - (plugin.photoView.getDrawable().getIntrinsicWidth() == 0 ?
                plugin.photoView.getDrawable().getIntrinsicHeight() :
                plugin.photoView.getDrawable().getIntrinsicHeight() *
                CommonHelpers.getScreenWidth(plugin.rootView.getContext()) / plugin.photoView.getDrawable().getIntrinsicWidth())) / 2;
        if (hintViewTop < 0) {
            hintViewTop = 0;
        }

        // 预览view需要上移的值
        plugin.photoViewOffset = plugin.detailBarHeight - bottomBarHeight;
        photoViewOffset = hintViewTop >= plugin.photoViewOffset ? plugin.photoViewOffset : hintViewTop;
        plugin.photoViewOffset = photoViewOffset;
        AnimatorSet set = new AnimatorSet();
        // Over 150 ms the detail bar slides in from below while the picture slides up by the
        // computed offset.
        ObjectAnimator detailAnim = ObjectAnimator.ofFloat(plugin.detailBar, "translationY", plugin.detailBarHeight, 0);
        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(plugin.photoView, "translationY", 0, -plugin.photoViewOffset);
        set.play(detailAnim).with(contentAnim);
        set.addListener(new PrettifyPlugin$2(plugin));
        set.setDuration(150L);
        set.start();
        plugin.animating = true;
    }

    @Override
    public final void restoreActions(final EditorActionList restoreActions) {
        // 设置action
        applyActions(restoreActions, sourceBitmap, new EditResultCallback() {
            @Override
            public void onResult(Bitmap editedBitmap, int filterIndex, Bitmap filteredBitmap) {
                // The previous edited bitmap is freed unless it is the new result or the source.
                if (EditorActivity.this.editedBitmap != editedBitmap &&
                        EditorActivity.this.editedBitmap != sourceBitmap) {
                    LogUtils.logDebug("EditorActivity_TAG");
                    MiscHelpers.recycle(EditorActivity.this.editedBitmap);
                }
                EditorActivity.this.editedBitmap = editedBitmap;
                previewBitmap = filteredBitmap;
                bottomBar.imageView.setImageBitmap(previewBitmap);
                // The index is that of the last PrettifyAction in the restored list, or 0 when it
                // has none.
                prettifyPlugin.confirmedFilterIndex = filterIndex;
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // editActions keeps its object, and its inner list is refilled with the restored actions.
        EditorActionList addList = editActions;
        if (addList.actions == null) {
            addList.actions = new ArrayList<>();
        } else {
            addList.actions.clear();
        }
        addList.actions.addAll(restoreActions.actions);
        // The crop plugin receives the fully filtered preview.
        cropPlugin.onBitmapChanged(previewBitmap);
    }


    @Override
    public final void onStateChanged(boolean canUndo, boolean canRedo) {
        bottomBar.iconViewFirst.setEnabled(canUndo);
        // Save is enabled together with undo, so saving needs at least one undoable edit.
        bottomBar.titleView.setEnabled(canUndo);
        bottomBar.iconViewSecond.setEnabled(canRedo);
    }

    final void showBeautyTab() {
        BeautyPlugin plugin = beautyPlugin;

        // The beauty tab's base is editedBitmap with every action except crop and beauty applied.
        Bitmap sourceBitmap = applyFilteredActions(editedBitmap, CropAction.class, BeautyAction.class);

        plugin.applying = false;
        plugin.originalBitmap = sourceBitmap;
        plugin.showEffect = true;
        plugin.previewImage.setImageBitmap(sourceBitmap);
        // The contrast control's visibility follows the level bar's current beauty level.
        plugin.setContrastVisible(plugin.levelBar.getCurrentBeautyLevel());
        plugin.setRootVisibility(View.VISIBLE);
        plugin.confirmButton.setVisibility(View.VISIBLE);
        plugin.levelBar.setVisibility(View.VISIBLE);
        plugin.detailBar.setVisibility(View.VISIBLE);

        int height;
        int width;
        int contrastViewHeight = 0;
        if (plugin.bottomBar.getHeight() == 0) {
            width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            plugin.bottomBar.measure(width, height);
            contrastViewHeight = plugin.bottomBar.getMeasuredHeight();
        } else {
            contrastViewHeight = plugin.bottomBar.getHeight();
        }

        // show detail bar
        width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        plugin.detailBar.measure(width, height);
        plugin.detailHeight = plugin.detailBar.getMeasuredHeight();

        // Same fitted-gap formula as in showFilterTab, clamped at 0.
        int contentTop = (CommonHelpers.getScreenHeight(plugin.rootView.getContext()) - (plugin.previewImage.getDrawable().getIntrinsicWidth() == 0 ?
                plugin.previewImage.getDrawable().getIntrinsicHeight() :
                plugin.previewImage.getDrawable().getIntrinsicHeight() *
                CommonHelpers.getScreenWidth(plugin.rootView.getContext()) / plugin.previewImage.getDrawable().getIntrinsicWidth())) / 2;
        contentTop = contentTop < 0 ? 0 : contentTop;
        // 预览需要平移的距离
        plugin.previewTranslation = plugin.detailHeight - contrastViewHeight;
        plugin.previewTranslation = contentTop >= plugin.previewTranslation ? plugin.previewTranslation : contentTop;
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator detailAnim = ObjectAnimator.ofFloat(plugin.detailBar, "translationY", plugin.detailHeight, 0);
        // The contrast layout rises by the detail bar's extra height (150 − 400 = −250 in the same
        // example) so it sits above the detail bar.
        ObjectAnimator contrastAnim = ObjectAnimator.ofFloat(plugin.contrastLayout, "translationY", 0, contrastViewHeight - plugin.detailHeight);
        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(plugin.previewImage, "translationY", 0, -plugin.previewTranslation);
        set.play(detailAnim).with(contrastAnim).with(contentAnim);
        set.addListener(new BeautyHideListener(plugin));
        set.setDuration(150L);
        set.start();
        plugin.animating = true;
        Object args[] = {plugin.pluginName, plugin.category};
    }

    final void confirmCancel() {
        // Unmodified edits leave without a prompt; otherwise the dialog's two buttons go through
        // ConfirmClickListener and DismissClickListener.
        if (modified) {
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.editor_alert_cancelEditing_content)
                    .setPositiveButton(R.string.editor_alert_cancelEditing_primaryButton, ConfirmClickListener.create(this))
                    .setNegativeButton(R.string.editor_alert_cancelEditing_secondaryButton, DismissClickListener.create(this)).show();

        } else {
            cancelEditing();
        }
    }

    final void cancelEditing() {
        // Reports RESULT_CANCELED to the caller before the closing transition.
        setResult(RESULT_CANCELED);
        finishWithTransition();
    }

    final Bitmap applyFilteredActions(Bitmap bitmap, Class... classes) {
        // Pending defaults take precedence over editActions, and an empty list returns the input
        // bitmap itself.
        EditorActionList filterList = EditorActionList.isNullOrEmpty(defaultActions) ? editActions : defaultActions;
        if (filterList == null || CommonHelpers.isEmpty(filterList.actions)) {
            return bitmap;
        }

        // 去掉指定类型的操作
        if (classes.length > 0) {
            if (CommonHelpers.isEmpty(filterList.actions)) {
                filterList = new EditorActionList();
            } else {
                List<EditorAction> actionList = new ArrayList<>();
                for (EditorAction action : filterList.actions) {
                    if (!EditorActionList.containsClass(classes, action.getClass())) {
                        actionList.add(action);
                    }
                }
                filterList = new EditorActionList(actionList);
            }
        }

        // The result may be a new bitmap or the input itself.
        return renderActions(filterList, bitmap);
    }

    interface EditResultCallback {
        /**
         * srcBitmap is the cropped base, filterIndex the last filter index applied, and
         * finalBitmap the base with filter and beauty actions on top.
         */
        void onResult(Bitmap srcBitmap, int filterIndex, Bitmap finalBitmap);

        void onError(Throwable throwable);
    }

    private void applyActions(EditorActionList actions, Bitmap sourceBitmap, EditResultCallback callback) {
        // The callback runs on the caller's thread before this method returns; any throwable goes
        // to onError, and onResult is then not called.
        try {
            Bitmap bitmap = sourceBitmap;
            // Only the last CropAction is applied, once and first, wherever it sits in the list.
            CropAction cropAction = actions.findLastByClass(CropAction.class);
            if (cropAction != null) {
                new StringBuilder("apply CropAction ").append(cropAction.cropViewRect);
                LogUtils.logDebug("EditorActivity_TAG");
                bitmap = AppHelpers.crop(bitmap, cropAction, false);
            }

            int filterIndex = 0;
            Bitmap filteredBitmap = bitmap;
            // Filter and beauty actions then run in list order, each on the previous result,
            // starting from the cropped bitmap.
            for (EditorAction action : actions.actions) {
                if (action instanceof PrettifyAction) {
                    new StringBuilder("apply PrettifyAction ").append(((PrettifyAction) action).filterIndex);
                    LogUtils.logDebug("EditorActivity_TAG");
                    // Each filter overwrites the index, so the last PrettifyAction's index is
                    // reported.
                    filterIndex = ((PrettifyAction) action).filterIndex;
                    filteredBitmap = prettifyPlugin.applyFilter(filteredBitmap, action, false);

                } else if (action instanceof BeautyAction) {
                    new StringBuilder("apply BeautyAction ").append(((BeautyAction) action).intensity);
                    LogUtils.logDebug("EditorActivity_TAG");
                    filteredBitmap = beautyPlugin.applyBeauty(filteredBitmap, action);
                }
            }

            callback.onResult(bitmap, filterIndex, filteredBitmap);

        } catch (Throwable throwable) {
            callback.onError(throwable);
        }
    }

    final Observable<String> createSaveObservable() {
        // Wraps ResultEmitterAction; startSave chooses the schedulers it runs on.
        return Observable.create(new ResultEmitterAction(this));
    }

    // 合并默认操作
    private void mergePendingActions() {
        // Defaults are merged into the live list once; clearing them makes applyFilteredActions
        // switch to editActions.
        if (!EditorActionList.isNullOrEmpty(defaultActions)) {
            editActions.actions.addAll(defaultActions.actions);
            defaultActions = null;
        }
    }

    final void animateEditor(boolean show) {
        // With no current tab no panel is animated, but editing is still updated below.
        if (TabType.CROP == currentTab) {
            bottomBar.animatePanel(show, bottomBar.clickKSubject);
        } else if (TabType.FILTER == currentTab) {
            bottomBar.animatePanel(show, bottomBar.clickISubject);
        } else if (TabType.BEAUTY == currentTab) {
            bottomBar.animatePanel(show, bottomBar.clickJSubject);
        } else if (TabType.ART == currentTab) {
            bottomBar.animatePanel(show, bottomBar.clickLSubject);
        }

        final String category = "";
        // Showing a tab marks the editor as editing; hiding it clears the flag.
        editing = show;
        if (show && currentTab == TabType.FILTER) {
            String filterId = "";
            // The filter id comes from the last default action, only while defaults are pending
            // and that action is a PrettifyAction.
            if (!EditorActionList.isNullOrEmpty(defaultActions)
                    && defaultActions.get(defaultActions.size() - 1) instanceof PrettifyAction) {
                filterId = ((PrettifyAction) defaultActions.get(defaultActions.size() - 1)).filterId;
            }
            Object args[] = {from, filterId, category};
        }
    }

    /**
     * 保存接口回传
     */
    final String onSaveResult(String result) {
        // Runs in startSave's map step on the computation thread, so the dialog is dismissed on
        // the UI thread while the save runs right here, in the background.
        if (TextUtils.isEmpty(result)) {
            runOnUiThread(() -> dismissSaveDialog(true));
        } else { // 保存图片
            // Saves into saveDir with result code 1, and the result string is passed on unchanged.
            saveEditedImage(saveDir, 1);
        }
        return result;
    }

    final String ensureSaveDir(String saveDir) {
        // Only emptiness of the argument is checked; the picture itself goes to the StorageManager
        // local directory.
        if (TextUtils.isEmpty(saveDir)) {
            // 文件保存失败
            runOnUiThread(() -> dismissSaveDialog(true));
        } else {
            File outputFile = StorageManager.getInstance().getLocalDir();
            try {
                // A failure to create the directory is logged and the save still proceeds, with
                // result code 2.
                outputFile.mkdirs();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            saveEditedImage(outputFile.getPath(), 2);
        }
        return saveDir;
    }

    final void startSave() {
        // The emitter and onSaveResult run on the computation scheduler, so decoding and writing
        // stay off the main thread; only the subscriber runs on the main thread.
        Observable<String> observable = createSaveObservable().subscribeOn(rx.schedulers.Schedulers.computation()).map(result -> onSaveResult(result)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        // Errors anywhere in the chain reach SaveErrorSubscriber, which dismisses the save dialog.
        observable.subscribe(new SaveErrorSubscriber(this));
    }

    private void saveEditedImage(String saveDir, final int resultCode) {
        Bitmap bitmap;
        Bitmap finalBitmap;

        // Saving needs the original media file, not only the preview; on failure each early return
        // posts a runnable to the UI thread.
        if (!FileUtils2.fileExists(mediaPath)) { // 是否存在源文件
            runOnUiThread(SourceMissingRunnable.create(this));
            return;
        }

        // Actions are read from a new list built from editActions.
        EditorActionList copyActions = new EditorActionList(editActions);

        // The original is decoded again at 1024 px when bitmapUtils.blacklisted is set, or else at
        // 80% of the screen's longer side. Example: a longer side of 1920 gives 1536.
        bitmap = MiscHelpers.toArgb8888(MiscHelpers.decodeScaled(mediaPath, bitmapUtils.blacklisted ? 1024 : (int) (MiscHelpers.getScreenLongerSide() * 0.8f)));

        if (bitmap == null) { // bitmap为空
            runOnUiThread(DecodeFailedRunnable.create(this));
            return;
        }

        boolean result = true;
        finalBitmap = bitmap;

        try {
            //图片处理
            for (EditorAction action : copyActions.actions) {
                if (action instanceof CropAction) {
                    CropAction cropAction = (CropAction) action;
                    if (bitmap != null && cropAction != null) {
                        if (FileUtils2.fileExists(previewPath)) {

                            BitmapFactory.Options options = MiscHelpers.decodeBounds(previewPath);
                            // The crop scale was set against the preview, so it is rescaled by
                            // previewWidth / decodedWidth. Example: a 1080-wide preview and a
                            // 1536-wide decode multiply it by 1080/1536. Without a preview file,
                            // sourceBitmap's width is used in its place.
                            cropAction.scale = cropAction.scale * options.outWidth / bitmap.getWidth();
                        } else {
                            cropAction.scale = cropAction.scale * sourceBitmap.getWidth() / bitmap.getWidth();
                        }
                    }
                    finalBitmap = AppHelpers.crop(finalBitmap, (CropAction) action, true);

                } else if (action instanceof PrettifyAction) {
                    // Index 0 is skipped when saving.
                    if (((PrettifyAction) action).filterIndex > 0) {//滤镜
                        finalBitmap = prettifyPlugin.applyFilter(finalBitmap, action, true);
                    }

                } else if (action instanceof BeautyAction) {
                    finalBitmap = beautyPlugin.applyBeauty(finalBitmap, action);
                }
            }


            if (finalBitmap != null) {
                int bitWidth = finalBitmap.getWidth();
                int bitHeight = finalBitmap.getHeight();
                String fileName = BitmapUtils.createOutputFileName(mediaPath);
                outputPath = saveDir + "/" + fileName;

                // The output file name comes from the media path, joined to saveDir, and is
                // written as JPEG.
                result = MiscHelpers.saveBitmap(finalBitmap, new File(outputPath), Bitmap.CompressFormat.JPEG);
            }
        } catch (
                Exception e)

        {
            e.printStackTrace();
            // An exception during processing counts as a failed save.
            result = false;
        } finally

        {
            //释放显存
            MiscHelpers.recycle(bitmap);
            // Both the decoded bitmap and the processed result are freed after the file is
            // written.
            MiscHelpers.recycle(finalBitmap);
        }

        // A failed write or processing error posts RefreshRunnable; success posts
        // PathResultRunnable with the caller's result code.
        if (!result) {
            runOnUiThread(RefreshRunnable.create(this));
            return;
        }

        runOnUiThread(PathResultRunnable.create(this, resultCode));
    }

    private Bitmap renderActions(EditorActionList actions, final Bitmap sourceBitmap) {
        try {
            // The one-element array lets the anonymous callback pass its result out; it starts as
            // the input, so an error returns the input unchanged.
            final Bitmap[] resultBitmaps = {sourceBitmap};
            applyActions(actions, sourceBitmap, new EditResultCallback() {
                @Override
                public void onResult(Bitmap srcBitmap, int filterIndex, Bitmap finalBitmap) {
                    // The cropped intermediate is freed unless it is the input or the final
                    // result. Example: with no crop action srcBitmap is the input and is kept; a
                    // crop followed by a filter frees the crop.
                    if (srcBitmap != sourceBitmap && srcBitmap != finalBitmap) {
                        MiscHelpers.recycle(srcBitmap);
                    }
                    resultBitmaps[0] = finalBitmap;
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
            return resultBitmaps[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    final void dismissSaveDialog(boolean showToast) {
        if (showToast) {
            // Only failure paths pass true, which adds the "not saved" toast.
            Toast.makeText(this, R.string.editor_toast_didNotSaved, Toast.LENGTH_SHORT).show();
        }
        AppHelpers.dismissSafely((Dialog) null);
    }

    /** The default actions' crop (the last crop among them), applied as if chosen in the crop tab. */
    static void applyDefaultCrop(EditorActivity activity) {
        if (!EditorActionList.isNullOrEmpty(activity.defaultActions)) {
            CropAction cropAction = activity.defaultActions.findLastByClass(CropAction.class);
            if (cropAction != null) {
                // onActionRequested merges all defaults and sets defaultActions to null, so a
                // second call finds nothing to apply.
                activity.onActionRequested(cropAction);
            }
        }
    }

    /** The picture is saved: the save dialog goes and a toast tells it. */
    static void showSaveResult(EditorActivity activity) {
        // False keeps the failure toast from appearing ahead of the success toast.
        activity.dismissSaveDialog(false);
        Toast.makeText(activity, R.string.image_save_success, Toast.LENGTH_SHORT).show();
    }
}
