/*
 * Previews a GIF recorded at two speeds and lets the user pick a speed from a horizontal chooser
 * that snaps the nearest label to the screen center. The user can also type a one-line caption and
 * then save or share the result. Setup in onViewCreated reads the two GIF paths, wires the
 * chooser, the caption box and the share dialogs, and then snaps once. Save and share both render
 * the caption and a scaled watermark to bitmaps, then hand off to GifExportTask, which redraws
 * every frame in gifDir with them, encodes a new GIF and either copies it to the photo directory
 * or uploads it before showing the share popup. The fragment and the task share state through
 * selectedSpeed, outputUri, captionBitmap, watermarkBitmap and the saved and cachedPath flags.
 */
package com.ss.android.eyeu.edit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.io.FileUtils;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.ss.android.eyeu.common.event.EventTracker;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.ImageUtils;
import com.ss.android.eyeu.camera.utils.FileUtils2;
import com.ss.android.eyeu.share.SharePopupView;
import com.ss.android.eyeu.upload.UploadCallback;
import com.ss.android.eyeu.upload.UploadHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

public class EditGifFragment extends Fragment {

    static final String TAG = EditGifFragment.class.getSimpleName();
    /**
     * Half the screen width in pixels: the point each chooser label is centered on, and the inset
     * before the first and after the last item.
     */
    int centerX;
    /**
     * Adapter position of the chosen label, where 0 selects fastGifPath and 1 selects
     * normalGifPath; the same value is given to the encoder and reported in the export event.
     */
    int selectedSpeed;
    @BindView(R.id.bottomActionBar)
    RelativeLayout mActionBar;
    @BindView(R.id.iv_back)
    ImageView mBack;
    @BindView(R.id.gif_simpleDraweeView)
    SimpleDraweeView gifSimpleDraweeView;
    @BindView(R.id.iv_save)
    ImageView mSaveImageView;
    @BindView(R.id.iv_share)
    ImageView mShareImageView;
    @BindView(R.id.share_popup_stub)
    ViewStub mSharePopupStub;
    @BindView(R.id.rv_speed_chooser)
    RecyclerView mSpeedChooser;
    @BindView(R.id.iv_water_mark)
    ImageView mWaterMark;
    @BindView(R.id.shelter)
    View shelter;
    @BindView(R.id.tv_text_add)
    EditText textAdd;
    private ProgressDialog progressDialog;
    /**
     * Defaults to 2 when the argument is absent; export re-encodes frames, and share uploads, only
     * when this is 3.
     */
    private int mediaType;
    private String normalGifPath;
    private String fastGifPath;
    private String[] speedLabels;
    private ClassifyAdapter speedAdapter;
    private LinearLayoutManager layoutManager;
    private SharePopupView sharePopup;
    /**
     * Result of the last export: the encoded GIF, or its copy in the photo directory after a
     * successful save. It is read by the share popup and the media store insert.
     */
    private Uri outputUri;
    /**
     * Directory of frame images: its first file becomes the preview placeholder, and every file is
     * redrawn and encoded on export.
     */
    private String gifDir;
    /**
     * Stays null when the caption box is empty, so export draws no caption.
     */
    private Bitmap captionBitmap;
    @BindView(R.id.fl_painter_writer_capture_layer)
    FrameLayout painterWriterCaptureLayer;
    private Bitmap watermarkBitmap;
    /**
     * While true, doInBackground skips encoding and copying and reuses outputUri; caption edits
     * and each speed snap reset it, and a finished save sets it.
     */
    boolean saved;
    /**
     * The share upload runs only while this is empty; it is reset to "" on every caption change.
     */
    String cachedPath;
    private ShareDialog shareDialog;
    /**
     * Together with saved, allows handleBack to finish the activity; only the share callback's
     * onCancel sets it.
     */
    private boolean shared;
    private MessageDialog shareWidget;
    private CallbackManager callbackManager;
    /**
     * Passed to the share popup as its item click listener; it does nothing.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Registered with both the share and message dialogs through callbackManager, so results
     * arrive only after onActivityResult forwards them.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
        }

        @Override
        public void onCancel() {
            shared = true;
        }

        @Override
        public void onError(FacebookException error) {
            error.printStackTrace();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so the layout root's own layout_ attributes are
        // not resolved against the container.
        View rootView = inflater.inflate(R.layout.fragment_gif_edit, null);
        // Fills every @BindView field and wires the @OnClick methods; all of the setup below
        // depends on these bindings.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key is read exactly as spelled here; a missing key leaves mediaType at 2, which
            // disables re-encoding on export.
            mediaType = arguments.getInt("meida_type_key", 2);
            normalGifPath = arguments.getString("NORMAL_GIF_PATH");
            fastGifPath = arguments.getString("FAST_GIF_PATH");
        }

        gifDir = FileUtils2.getGifImagesDir(getContext());
        centerX = DimensUtils.getScreenWidth(getContext()) / 2;
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mSpeedChooser.setLayoutManager(layoutManager);
        // Label order matters: index 0 is the quick label and maps to fastGifPath in snapToCenter,
        // while index 1 maps to normalGifPath.
        speedLabels = new String[]{getString(R.string.quick_speed), getString(R.string.normal_speed)};
        // A tap records the position and scrolls so the item's offset lands on centerX, e.g.
        // offsetX 700 with centerX 540 scrolls by 160; when scrolling goes idle, snapToCenter
        // confirms the choice.
        speedAdapter = new ClassifyAdapter(getContext(), Arrays.asList(speedLabels), new ClassifyAdapter.OnScrollRequestListener() {
            @Override
            public void onItemClick(int position, int offsetX) {
                selectedSpeed = position;
                mSpeedChooser.smoothScrollBy(offsetX - centerX, 0);

            }
        });

        // Styling for the adapter: 16 text size, labels not selected at half opacity, and each
        // item 32dp high.
        speedAdapter.textSize = 16;
        speedAdapter.unselectedAlpha = 0.5f;
        speedAdapter.fixedHeight = (int) DimensUtils.dpToPx(getContext(), 32);
        mSpeedChooser.setAdapter(speedAdapter);

        // Each time scrolling comes to rest, snapToCenter runs; if it starts another smooth
        // scroll, the next idle calls it again, repeating until a label is within 2px of center.
        mSpeedChooser.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    snapToCenter();
                }
            }
        });
        // Insets the first item by centerX on the left and the last by centerX on the right, so
        // both ends can reach the middle; inner items are spaced 32dp apart, with 3dp above and
        // below.
        mSpeedChooser.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int itemSpacing = (int) DimensUtils.dpToPx(getContext(), 32);
            private int verticalSpacing = (int) DimensUtils.dpToPx(getContext(), 3);

            @Override
            public void getItemOffsets(Rect outRect,
                                       View view,
                                       RecyclerView parent,
                                       RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) {
                    outRect.left = centerX;
                } else {
                    outRect.left = itemSpacing;
                }
                if (pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = centerX;
                } else {
                    outRect.right = 0;
                }
                outRect.bottom = verticalSpacing;
                outRect.top = verticalSpacing;
            }
        });
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        boolean isChina = language.equals(Locale.CHINA.getLanguage());

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The shelter covers the screen only while the caption has focus; tapping it drops focus
        // and hides the keyboard, and the focus listener then hides the shelter again.
        shelter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textAdd.clearFocus();
                imm.hideSoftInputFromWindow(textAdd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // Clears the hint while editing so the box shows only typed text, and restores the
        // localized hint when focus leaves.
        textAdd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText view = (EditText) v;
                if (hasFocus) {
                    view.setHint("");
                    if (shelter != null) {
                        shelter.setVisibility(View.VISIBLE);
                    }
                } else {
                    view.setHint(getResources().getString(R.string.tap_to_add_text));
                    if (shelter != null) {
                        shelter.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Needed so onViewClicked can take the typed caption as a bitmap from the drawing cache.
        textAdd.setDrawingCacheEnabled(true);
        textAdd.setSingleLine();
        textAdd.addTextChangedListener(new TextWatcher() {
            // Caption width limit of 240dp in pixels, measured with the box's own paint.
            private float maxTextWidth = DimensUtils.dpToPx(getContext(), 240);
            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable text = textAdd.getText();

                // Trim characters before the cursor until the caption fits the maximum width
                while (textAdd.getPaint().measureText(text.toString()) > maxTextWidth) {
                    // Each pass removes the character just before the selection end and measures
                    // again, so an insertion that overflows is trimmed back from the cursor until
                    // the caption fits within maxTextWidth.
                    int pos = Selection.getSelectionEnd(text);
                    text.delete(pos - 1, pos);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a real change in content resets the export state, so the next save or share
                // encodes again instead of reusing the old file.
                if (!s.toString().equals(lastText)) {
                    saved = false;
                    cachedPath = "";
                    lastText = s.toString();
                }
            }
        });
        // The Done key closes editing, and no extract UI keeps a full-screen editor from replacing
        // the layout.
        textAdd.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        textAdd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    textAdd.clearFocus();
                    imm.hideSoftInputFromWindow(textAdd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false lets the default Done handling run after focus is cleared.
                return false;
            }
        });
        snapToCenter();
        // A single callback manager serves both dialogs; onActivityResult must forward to it for
        // shareCallback to fire.
        callbackManager = AppHelpers.newCallbackManager();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);
        shareWidget = new MessageDialog(this);
        shareWidget.registerCallback(callbackManager, shareCallback);

        // Records entry to the GIF editor.
        EventTracker.onEvent("edit", "gif", "enter");
    }

    /**
     * Finds the visible label whose text center is nearest centerX and keeps the signed gap
     * centerX - itemCenter; 10000 only seeds the search. Scrolling by its negative moves that
     * label onto center, e.g. an item centered at 600 with centerX 540 gives -60, so it scrolls by
     * 60.
     */
    private void smoothCenterItem() {
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();

        int minVal = 10000;

        for (int i = firstPos; i < lastPos + 1; i++) {
            ClassifyAdapter.ClassifyViewHolder holder = (ClassifyAdapter.ClassifyViewHolder) mSpeedChooser.findViewHolderForLayoutPosition(i);
            if (holder == null) continue;

            Rect rect = new Rect();
            holder.textView.getGlobalVisibleRect(rect);

            int itemCenter = (rect.left + rect.right) / 2;
            if (Math.abs(itemCenter - centerX) < Math.abs(minVal)) {
                minVal = centerX - itemCenter;
            }
        }

        mSpeedChooser.smoothScrollBy(-minVal, 0);
    }

    // Selects the item nearest to the center, or scrolls it there if it is not centered yet
    final void snapToCenter() {
        // Uses the same nearest-label search as smoothCenterItem, but also remembers the position
        // of the winning label.
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();

        int posInRange = -1;
        int minVal = 10000;

        for (int i = firstPos; i < lastPos + 1; i++) {
            ClassifyAdapter.ClassifyViewHolder holder = (ClassifyAdapter.ClassifyViewHolder) mSpeedChooser.findViewHolderForLayoutPosition(i);
            if (holder == null) continue;

            Rect rect = new Rect();
            holder.textView.getGlobalVisibleRect(rect);

            int itemCenter = (rect.left + rect.right) / 2;
            if (Math.abs(itemCenter - centerX) < Math.abs(minVal)) {
                minVal = centerX - itemCenter;
                posInRange = i;
            }
        }

        // A gap of 2px or less counts as centered, e.g. itemCenter 541 with centerX 540 gives -1
        // and selects; anything farther only scrolls, and selection waits for the next idle.
        if (Math.abs(minVal) <= 2) {
            selectedSpeed = posInRange;
            ((ClassifyAdapter) mSpeedChooser.getAdapter()).setSelectedPosition(selectedSpeed);

            int speed = selectedSpeed;
            String filePath;
            // If the directory is missing or empty, a blank bitmap the size of the preview view is
            // used instead of the first frame.
            File[] files = new File(gifDir).listFiles();

            Bitmap frameDrawable;
            if (files != null && files.length > 0) {
                File firstImage = files[0];
                // The decoded frame is copied as mutable ARGB_8888 so the canvas below can paint
                // over it.
                frameDrawable = AppHelpers.decodeFile(firstImage).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                frameDrawable = Bitmap.createBitmap(gifSimpleDraweeView.getWidth(), gifSimpleDraweeView.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(frameDrawable);
            // White at alpha 204 washes out the first frame, which becomes the placeholder shown
            // while the chosen GIF loads.
            int bgColor = Color.argb(204, 255, 255, 255);
            canvas.drawColor(bgColor);

            BitmapDrawable drawable = new BitmapDrawable(getResources(), frameDrawable);

            if (speed == 0) {
                filePath = fastGifPath;
            } else {
                filePath = normalGifPath;
            }

            Uri uri = Uri.fromFile(new File(filePath));
            gifSimpleDraweeView.getHierarchy().setPlaceholderImage(drawable);
            gifSimpleDraweeView.setImageURI(uri);

            // A new speed invalidates any earlier export.
            saved = false;
        } else {
            smoothCenterItem();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Facebook callback manager so the share and message
        // dialogs can report back.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            dismissProgress();
        }
        super.onDestroy();
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        handleBack();
    }

    /**
     * The first press closes a visible share popup. Otherwise the activity finishes only after a
     * save or share flag is set, and the press does nothing if neither is set.
     */
    final void handleBack() {
        if (null != sharePopup && sharePopup.getVisibility() == View.VISIBLE) {
            sharePopup.hide();
        } else {
            if (saved || shared) {
                EventTracker.onEvent("edit", "gif", "yes_back");
                getActivity().finish();
            }
        }
    }

    @OnClick({R.id.iv_save, R.id.iv_share})
    public void onViewClicked(View view) {
        // An empty caption means no caption is drawn; anything else is captured from the
        // EditText's drawing cache.
        if (textAdd.getText().toString().isEmpty()) {
            captionBitmap = null;
        } else {
            // Discarding the old cache makes getDrawingCache build a fresh snapshot of the current
            // text, taken after focus is cleared.
            textAdd.destroyDrawingCache();
            textAdd.clearFocus();
            Bitmap bitmap = textAdd.getDrawingCache();

            // Both factors divide by the cache width, so the caption is scaled evenly to the width
            // ImageUtils.DEGREES_PER_CIRCLE and keeps its aspect; a 600px-wide cache is scaled by
            // DEGREES_PER_CIRCLE/600 on both axes.
            float scaleWidth = (float) ImageUtils.DEGREES_PER_CIRCLE / (float) bitmap.getWidth();
            float scaleHeight = (float) ImageUtils.DEGREES_PER_CIRCLE / (float) bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            captionBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        Bitmap watermarkOrigin = BitmapFactory.decodeResource(getResources(), R.drawable.water_mark);
        int oriWidth = watermarkOrigin.getWidth();
        int oriHeight = watermarkOrigin.getHeight();

        // The watermark target width is a fixed fraction of the output size; one scale factor on
        // both axes keeps its proportions.
        int widthInPx = (int) (0.37037036f * ImageUtils.DEGREES_PER_CIRCLE);
        float scale = widthInPx / (float) oriWidth;
        Matrix matrix1 = new Matrix();
        matrix1.postScale(scale, scale);
        watermarkBitmap = Bitmap.createBitmap(watermarkOrigin, 0, 0, oriWidth, oriHeight, matrix1, true);
        GifExportTask exportTask = new GifExportTask(getActivity());
        // Mode 0 is share and mode 1 is save; doInBackground and onPostExecute branch on it.
        exportTask.mode = view.getId() == R.id.iv_share ? 0 : 1;
        // The thread pool executor lets this run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Holds the activity only weakly, but reads and writes the fragment's fields directly, so
     * those fields carry the export state between the UI and the background thread.
     */
    final class GifExportTask extends AsyncTask {
        private final WeakReference<Activity> activityRef;
        /**
         * Stays -1 until onViewClicked sets it; the task must not be run before that.
         */
        private int mode = -1;

        public GifExportTask(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created once, cannot be cancelled, and is reused for later
            // exports.
            if (progressDialog == null) {
                progressDialog = DialogFactory.createProgressDialog(getActivity());
                progressDialog.setCancelable(false);
            }

            try {
                // Show the dialog without stealing focus so the system UI flags can be copied first
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // The dialog is shown while still unfocusable, the activity's system UI visibility
                // is copied onto it, and only then is focus allowed; any failure here is ignored
                // so the export still runs.
                progressDialog.show();
                progressDialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } catch (Throwable e) {
                // ignore
            }

            // Reports the chosen speed and whether a caption was added.
            EventTracker.onEvent("edit", "gif_speed", selectedSpeed == 0 ? "fast" : "normal");
            EventTracker.onEvent("edit", "gif_character", "".equals(textAdd.getText().toString()) ? "no" : "yes");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Activity activity = activityRef.get();
            // With no live activity the export does nothing, and onPostExecute makes the same
            // check.
            if (activity == null || activity.isDestroyed() || activity.isDestroyed()) {
                return null;
            }

            // A finished save with nothing changed since skips encoding and copying; share then
            // works on the earlier outputUri.
            if (!saved) {
                if (mediaType == 3) {
                    File spath = new File(gifDir);
                    String path = FileUtils2.getFinalGifPath(getContext());
                    int speed = selectedSpeed;

                    // The encoder is created with the selected speed index, so the output GIF uses
                    // the same speed as the preview.
                    ImageUtils encoder = new ImageUtils(speed);

                    File browseDir = spath;
                    File[] browseFiles = browseDir.listFiles();
                    int browserNumber = browseFiles.length;
                    for (int i = 0; i < browserNumber; i++) {
                        File browseFile = browseFiles[i];
                        // Each frame is decoded from gifDir and copied as mutable so the watermark
                        // and caption can be painted on it.
                        Bitmap frameBitmap = AppHelpers.decodeFile(browseFile).copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(frameBitmap);

                        // The watermark is placed at fixed fractions of the output size, so its
                        // place does not depend on the screen.
                        int watermarkX = (int) (0.6f * ImageUtils.DEGREES_PER_CIRCLE);
                        int watermarkY = (int) (0.02962963f * ImageUtils.DEGREES_PER_CIRCLE);
                        canvas.drawBitmap(watermarkBitmap, watermarkX, watermarkY, null);
                        // Map the caption position from the 270dp preview layer to the output size
                        int captionX = (int) (DimensUtils.pxToDp(activity.getApplicationContext(), textAdd.getX() - painterWriterCaptureLayer.getX()) / 270.0 * ImageUtils.DEGREES_PER_CIRCLE);
                        int captionY = (int) (DimensUtils.pxToDp(activity.getApplicationContext(), textAdd.getY() - painterWriterCaptureLayer.getY()) / 270.0 * ImageUtils.DEGREES_PER_CIRCLE);
                        // The caption is drawn only if onViewClicked produced one, at the position
                        // mapped above.
                        if (captionBitmap != null) {
                            canvas.drawBitmap(captionBitmap, captionX, captionY, null);
                        }
                        // Each frame is encoded and recycled right after drawing, so only one
                        // full-size frame is held in memory at a time.
                        encoder.addFrame(frameBitmap);
                        ImageUtils.recycleBitmap(frameBitmap);
                    }
                    ImageUtils.isSupported();
                    encoder.finish(path);
                    // Points at the newly encoded file; a save may replace it with the copy below.
                    outputUri = Uri.parse("file://" + new File(path));
                }

                // Only a save (mode 1) copies the gif into the photo directory.
                if (mode == 1) {
                    // The copy is named from the current local time, e.g.
                    // eyeu_20240101_120000.gif; if the copy fails, outputUri keeps pointing at the
                    // encoded file.
                    File saveDir = FileUtils2.getPhotoDir();
                    String sdf = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    File saveFile = new File(saveDir, "eyeu_" + sdf + ".gif");
                    boolean ret = FileUtils.copyFile(new File(outputUri.getPath()).getAbsolutePath(),
                            saveFile.getParent(),
                            saveFile.getName());
                    if (ret) {
                        outputUri = Uri.fromFile(saveFile);
                    }
                }
            }
            // The upload runs only for a share of a re-encoded GIF while cachedPath is empty.
            if (mode == 0 && mediaType == 3 && TextUtils.isEmpty(cachedPath)) {
                // Starts with no permits, so acquire blocks this background thread until the
                // upload callback releases it; the share popup then opens only after the upload
                // reports back.
                final Semaphore semaphore = new Semaphore(0);
                UploadHelper.uploadImage(new File(outputUri.getPath()), 1, new UploadCallback.NoOpCallback() {
                    @Override
                    public void onResult(String failedMsg) {
                        // If the activity is gone, the callback releases the background thread
                        // and returns without showing a message.
                        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                            // Releasing on every path the callback can take keeps the background
                            // thread from waiting forever.
                            semaphore.release();
                            return;
                        }
                        // A toast is shown on each call that gets here, with a generic failure
                        // message when failedMsg is empty.
                        if (TextUtils.isEmpty(failedMsg)) {
                            failedMsg = getString(R.string.edit_video_failed);
                        }
                        MiscHelpers.showToast(getActivity(), failedMsg);
                        semaphore.release();
                    }
                }).start();
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object value) {
            Activity activity = activityRef.get();
            // Nothing is shown if the activity is gone or finishing.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            dismissProgress();

            // For share, the popup is inflated from its stub once and reused, then filled with the
            // media type and outputUri.
            if (mode == 0) {
                if (sharePopup == null) {
                    sharePopup = (SharePopupView) mSharePopupStub.inflate();
                }

                sharePopup.show();
                sharePopup.setItems(mediaType, outputUri, emptyClickListener);
            } else {
                // Later save or share clicks reuse this export until the caption or speed changes.
                saved = true;

                if (mediaType == 3) {
                    // Register the exported gif in the media store
                    ContentValues values = new ContentValues();
                    // The insert records the file path, a GIF mime type and the current time as
                    // the date taken.
                    long currentTimeMillis = System.currentTimeMillis();
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentTimeMillis);
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/gif");
                    values.put(MediaStore.MediaColumns.DATA, outputUri.getPath());
                    getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                // The scan callback may arrive off the main thread, so dismissing the dialog and
                // showing the saved toast are posted to the UI thread, and only while the fragment
                // still has an activity.
                MediaScannerConnection.scanFile(getContext(), new String[]{outputUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            MiscHelpers.showToast(getContext(), getString(R.string.success_saved_to_gallery));
                                        }
                                    });
                                }
                            }
                        }
                );
            }
        }
    }
}
