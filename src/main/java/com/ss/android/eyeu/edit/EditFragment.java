/*
 * Shows a just-captured photo or a looping video in a preview sized by the chosen preview shape,
 * and turns it into a saved file once the save button is tapped. onViewCreated reads the capture
 * arguments and lays out the preview. onViewClicked then snapshots the preview into
 * capturedBitmap, scaled to the media's pixel size. It starts SaveMediaTask, which builds the
 * output on a pool thread: a video gets the bitmap passed to the watermarker, and an image is
 * written as JPEG. The task then copies the result to a timestamped file and hands a share intent
 * to the host. The task and the UI thread share capturedBitmap, outputUri, shared and
 * progressDialog.
 */
package com.ss.android.eyeu.edit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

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
import com.ss.android.bling.newshare.ShareActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.FileUtils2;
import com.ss.android.eyeu.share.SharePopupView;
import com.ss.android.eyeu.upload.UploadCallback;
import com.ss.android.eyeu.upload.UploadHelper;
import com.ss.android.eyeu.watermark.VideoWatermarker;
import com.ss.android.image.ImageLoader;
import com.ss.android.dialog.DialogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class EditFragment extends Fragment {
  static final String TAG = EditFragment.class.getSimpleName();

  @BindView(R.id.video_view) VideoView mVideoView;
  @BindView(R.id.bottomActionBar) RelativeLayout mActionBar;
  @BindView(R.id.fl_painter_writer_capture_layer) FrameLayout mWriterPainterCapturingLayer;
  @BindView(R.id.fl_painter_layout) FrameLayout mPainterLayout;
  @BindView(R.id.iv_back) ImageView mBackImageView;
  @BindView(R.id.iv_save) ImageView mSaveImageView;
  @BindView(R.id.share_popup_stub) ViewStub mSharePopupStub;

  /**
   * Shown only for photos (mediaType 1); for video it is set GONE and mVideoView is used instead.
   */
  @BindView(R.id.simpledraweeview_image) SimpleDraweeView mImage;

  /**
   * 1-image，2-video
   */
  private int mediaType = 2;

  private String videoPath;
  private String audioPath;

  private int cameraRotation;

  private int videoWidth;
  private int videoHeight;
  private int imageWidth;
  private int imageHeight;

  /**
   * Where SaveMediaTask leaves the finished file; it is replaced by the copy's URI only when that
   * copy succeeds.
   */
  private Uri outputUri;
  /**
   * Picks the preview shape in onViewCreated: 2 gives ratio 1 with a 58dp top offset, 1 gives
   * 0.75, and 0 gives 0.5625; any other value leaves both at zero.
   */
  private int previewSize;

  private String imagePath;

  ProgressDialog progressDialog;

  private HashMap<Uri, String> uploadUrls = new HashMap<>();

  /**
   * 跟整体的偏移量
   */
  private int topOffset;
  /**
   * Width divided by height of the preview; the view height is screen width divided by this, so a
   * 1080px-wide screen gives 1080, 1440 or 1920.
   */
  private float previewRatio;

  private ShareDialog shareDialog;
  private CallbackManager callbackManager;
  /**
   * Set after a MODE_SAVE run; while true, prepareOutput skips rendering and copying and reuses
   * the existing outputUri.
   */
  private boolean shared;

  /**
   * Written on the UI thread in onViewClicked before the task starts, and read by the task on its
   * worker thread.
   */
  private Bitmap capturedBitmap;
  private SharePopupView sharePopup;
  /**
   * One callback object is registered with both share dialogs; it only logs errors.
   */
  private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
    @Override public void onSuccess(Sharer.Result result) {
    }

    @Override public void onCancel() {
    }

    @Override public void onError(FacebookException error) {
      error.printStackTrace();
    }
  };
  private View.OnClickListener noOpClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {

    }
  };
  private MessageDialog nativeShareDialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_edit, null);
    ButterKnife.bind(this, view);
    EventTracker.onEvent("edit", "sticker", "enter");
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Arguments are optional; without them the media type stays video (2) and the paths stay null.
    final Bundle arguments = getArguments();

    if (arguments != null) {
      mediaType = arguments.getInt("meida_type_key", 2);
      videoPath = arguments.getString("VIDEO_PATH");
      audioPath = arguments.getString("AUDIO_PATH");
      arguments.getInt("CAMERA_POSITION", 0);
      cameraRotation = arguments.getInt("CAMERA_ROTATION", 0);
      videoWidth = arguments.getInt("VIDEO_WIDTH", 0);
      videoHeight = arguments.getInt("VIDEO_HEIGHT", 0);
      imageWidth = arguments.getInt("IMAGE_WIDTH", 0);
      imageHeight = arguments.getInt("IMAGE_HEIGHT", 0);
      imagePath = arguments.getString("IMAGE_PATH");
      previewSize = arguments.getInt("preview_size", 0);
      AppHelpers.isEmpty(audioPath);
    }
    DimensUtils.getScreenWidth(getContext());
    DimensUtils.getScreenHeight(getContext());
    Point device = AppHelpers.realScreenSize(getContext());
    final int height = device.y;

    // For example, with previewSize 2 the video top margin becomes 58dp converted to pixels, and
    // the height equals the screen width.
    if (previewSize == 2) {
      // off to the bottom
      topOffset = (int) DimensUtils.dip2Px(getContext(), 58.0f);
      previewRatio = 1f;

    } else if (previewSize == 1) {
      topOffset = 0;
      previewRatio = 0.75f;
    } else if (previewSize == 0) {
      topOffset = 0;
      previewRatio = 0.5625f;
    }

    mBackImageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AppHelpers.onEvent("click_back_camera", (JSONObject) null);
        finishEditing();
      }
    });

    // Only one of the two preview views stays visible; the other is set GONE.
    if (mediaType == 2) {
      mImage.setVisibility(View.GONE);
      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
      params.topMargin = topOffset;
      // The preview spans the full width the height was derived from.
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = (int) (DimensUtils.getScreenWidth(getContext()) / previewRatio);
      mVideoView.setLayoutParams(params);

      // An empty path leaves the VideoView without a source; onResume still calls start on it.
      if (!AppHelpers.isEmpty(videoPath)) {
        mVideoView.setVideoPath(videoPath);
        // Looping is set once the player is prepared, so the preview repeats until the fragment
        // pauses.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);
          }
        });
      }
    } else {
      mVideoView.setVisibility(View.GONE);

      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) mImage.getLayoutParams();
      params.topMargin = topOffset;
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = (int) (DimensUtils.getScreenWidth(getContext()) / previewRatio);
      mImage.setLayoutParams(params);
      String imageUrl;
      String path = imagePath;
      imageUrl = "file://" + path;
      // The same file path can be rewritten between captures, so the cached decode is evicted
      // before loading.
      ImageLoader.evictFromCache(imageUrl);
      ImageLoader.load(imageUrl, mImage);
    }

    // Both dialogs report to one callback manager, which needs a host that forwards activity
    // results to it.
    callbackManager = AppHelpers.newCallbackManager();
    shareDialog = new ShareDialog(this);
    shareDialog.registerCallback(callbackManager, shareCallback);

    nativeShareDialog = new MessageDialog(this);
    nativeShareDialog.registerCallback(callbackManager, shareCallback);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Playback follows the fragment lifecycle: it starts on resume and pauses on pause, but only
    // for video.
    if (mediaType == 2) {
      mVideoView.start();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mediaType == 2) {
      mVideoView.pause();
    }
  }

  /**
   * Replaces any file at outPath with a JPEG of the bitmap at quality 80. It returns true only
   * when every write step completes; an IOException is printed and gives false.
   */
  private static boolean saveBitmap(Bitmap bitmap, String outPath) {
    boolean result = false;
    File out = new File(outPath);
    if (out.exists()) {
      out.delete();
    }
    try {
      out.createNewFile();
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
      byte[] byteArray = byteArrayOutputStream.toByteArray();
      FileOutputStream writer = new FileOutputStream(out);
      writer.write(byteArray);
      writer.flush();
      writer.close();
      result = true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Does nothing once the activity is gone or finishing. Otherwise an EditHost decides what "done"
   * means, and any other activity is simply finished.
   */
  final void finishEditing() {
    if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) return;
    if (getActivity() instanceof EditHost) {
      ((EditHost) getActivity()).onEditDone();
    } else {
      getActivity().finish();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // Held on the fragment's monitor while the progress dialog is dismissed on teardown.
    synchronized (this) {
      dismissProgress();
    }
    super.onDestroy();
  }

  protected final void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * The snapshot has the preview view's on-screen size. Only in photo mode is the view drawn into
   * it, and then it is rotated and rescaled to the media's own size before the task runs.
   */
  @OnClick(R.id.iv_save) public void onViewClicked(View view) {
    int saveMode = -1;
    switch (view.getId()) {
      case R.id.iv_save:
        saveMode = SaveMediaTask.MODE_NEXT_STEP;
        AppHelpers.onEvent("click_next", (JSONObject) null);
        break;
    }
    Bitmap bitmap = Bitmap.createBitmap(
        mediaType == 1 ? mImage.getWidth() : mVideoView.getWidth(),
        mediaType == 1 ? mImage.getHeight() : mVideoView.getHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    if (mediaType == 1) {
      mImage.draw(canvas);
    }

    if (mediaType == 1) {
      // get a image bitmap
      int imageToCameraRotation = 360 - cameraRotation;
      if (imageToCameraRotation != 0) {
        Matrix matrix = new Matrix();
        matrix.postRotate(imageToCameraRotation);
        Bitmap cameraBitmap =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap = cameraBitmap;
      }
      canvas = new Canvas(bitmap);
    }

    final Point size;
    // Rotations of 90 or 270 swap the axes: a 1280x720 capture at rotation 90 gives a 720x1280
    // target size.
    if (cameraRotation % 180 == 0) {
      // horizontal
      size = new Point(mediaType == 1 ? imageWidth : videoWidth,
          mediaType == 1 ? imageHeight : videoHeight);
    } else {
      // vertical
      size = new Point(mediaType == 1 ? imageHeight : videoHeight,
          mediaType == 1 ? imageWidth : videoWidth);
    }
    capturedBitmap = Bitmap.createScaledBitmap(bitmap, size.x, size.y, true);
    // 视频处理
    new SaveMediaTask(getContext().getApplicationContext(), saveMode).executeOnExecutor(
        AsyncTask.THREAD_POOL_EXECUTOR);
  }


  /**
   * Runs the output pipeline off the UI thread while a progress dialog blocks input. Its mode
   * picks the follow-up in onPostExecute: MODE_NOOP shows the share popup (after an upload for
   * video), MODE_SAVE marks the output as shared, and MODE_NEXT_STEP opens the share screen.
   */
  final class SaveMediaTask extends AsyncTask<Void, Integer, Void> {
    static final int MODE_NOOP = 0;
    static final int MODE_SAVE = 1;
    static final int MODE_NEXT_STEP = 2;
    private int mode;
    private Context context;

    public SaveMediaTask(Context context, int mode) {
      this.mode = mode;
      this.context = context;
    }

    /**
     * The dialog is created once and reused across runs. It is shown non-focusable until the
     * activity's system UI visibility flags have been copied onto its window, and then it becomes
     * focusable. Any failure while showing is swallowed, so the task still runs.
     */
    @Override protected void onPreExecute() {
      if (progressDialog == null) {
        progressDialog = DialogFactory.createProgressDialog(getActivity());
        progressDialog.setCancelable(false);
      }

      try {
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        progressDialog.show();
        progressDialog.getWindow()
            .getDecorView()
            .setSystemUiVisibility(
                getActivity().getWindow().getDecorView().getSystemUiVisibility());
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      } catch (Throwable e) {
      }
    }

    @Override protected Void doInBackground(Void... params) {
      return prepareOutput();
    }

    private Void prepareOutput() {
      // Rendering and copying run only on the first pass; once shared is true the last outputUri
      // is used as is.
      if (!shared) {
        if (mediaType == 2) {
          Bitmap overlayBitmap = capturedBitmap;
          // The watermarker is a shared instance set up with input, output and overlay, and
          // process runs synchronously on this worker thread.
          VideoWatermarker videoWatermarker = VideoWatermarker.getInstance();
          videoWatermarker.setVideoPath(videoPath);
          String outputPath = FileUtils2.getFinalVideoPath(context);
          videoWatermarker.setOutputPath(outputPath);
          videoWatermarker.addBitmap(overlayBitmap);
          videoWatermarker.process();
          File outputFile = new File(outputPath);
          outputUri = Uri.fromFile(outputFile);
          // The first frame the retriever returns from the finished video is saved as a cover JPEG
          // when one can be extracted.
          MediaMetadataRetriever retriever = new MediaMetadataRetriever();
          retriever.setDataSource(context, outputUri);
          Bitmap cover = retriever.getFrameAtTime();
          String coverPath = FileUtils2.getFinalVideoCoverPath(context);
          if (cover != null && saveBitmap(cover, coverPath)) {
            Uri coverUri = Uri.parse("file://" + coverPath);
          }
        } else {
          File outputFile = new File(FileUtils2.getFinalImagePath(context));
          saveBitmap(capturedBitmap, outputFile.getAbsolutePath());
          outputUri = Uri.parse("file://" + outputFile);
          mWriterPainterCapturingLayer.destroyDrawingCache();
        }

        // The working file is copied to the public photo or video folder as eyeu_ plus a
        // yyyyMMdd_HHmmss timestamp, with .mp4 or .jpg.
        if (mode == MODE_SAVE) {
          final File destDir = (mediaType == 2) ? FileUtils2.getVideoDir()
              : FileUtils2.getPhotoDir();
          SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
          String format = s.format(new Date());
          File dest = new File(destDir, "eyeu_" + format
              + ((mediaType == 2) ? ".mp4" : ".jpg"));
          File src = new File(outputUri.getPath());
          boolean ret = FileUtils.copyFile(src.getAbsolutePath(), dest.getParent(), dest.getName());

          if (ret) {
            outputUri = Uri.fromFile(dest);
          }
        }

        // Same copy as MODE_SAVE, so the share screen receives the public copy rather than the
        // working file.
        if (mode == MODE_NEXT_STEP) {
          final File destDir = (mediaType == 2) ? FileUtils2.getVideoDir()
              : FileUtils2.getPhotoDir();
          SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
          String format = s.format(new Date());
          File dest = new File(destDir, "eyeu_" + format
              + ((mediaType == 2) ? ".mp4" : ".jpg"));
          File src = new File(outputUri.getPath());
          boolean ret = FileUtils.copyFile(src.getAbsolutePath(), dest.getParent(), dest.getName());

          if (ret) {
            outputUri = Uri.fromFile(dest);
          }
        }
      }

      // Only a video in MODE_NOOP is uploaded, and only if uploadUrls has no URL for this output.
      if ((mode == MODE_NOOP) && mediaType == 2) {
        String hit = uploadUrls.get(outputUri);
        if (TextUtils.isEmpty(hit)) {

          if (mediaType == 2) {
            File vdo = new File(outputUri.getPath());
            // Starts with no permits, so acquire below blocks this worker thread until onResult
            // releases it. The popup therefore appears only after the upload reports back.
            final Semaphore semaphore = new Semaphore(0);
            UploadHelper.uploadVideo(vdo, new UploadCallback.NoOpUploadCallback() {
              @Override public void onResult(String message) {
                if (getActivity() == null || getActivity().isDestroyed()
                    || getActivity().isFinishing()) {
                } else {
                  // An empty result message is replaced by the generic failure string before the
                  // toast is shown.
                  if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.edit_video_failed);
                  }
                  MiscHelpers.showToast(getActivity(), message);
                }
                semaphore.release();
              }
            }).start();
            // block until the upload callback has fired
            try {
              semaphore.acquire();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      }

      return null;
    }

    /**
     * Skips everything if the activity has gone away meanwhile, so the dialog stays up only in
     * that case.
     */
    @Override protected void onPostExecute(Void aVoid) {
      if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())
        return;
      dismissProgress();
      if (mode == MODE_NOOP) {

        // A ViewStub can be inflated only once, so the inflated popup is kept and reused on later
        // runs.
        if (sharePopup == null) {
          sharePopup = (SharePopupView) mSharePopupStub.inflate();
        }
        sharePopup.show();
        sharePopup.setItems(mediaType, outputUri, noOpClickListener);
      } else if (mode == MODE_SAVE) {
        shared = true;
        AppHelpers.scanMediaFile(getActivity(), outputUri.getPath());
      } else if (mode == MODE_NEXT_STEP) {
        // The file is scanned first so the public copy is indexed before the share screen opens
        // it.
        AppHelpers.scanMediaFile(getActivity(), outputUri.getPath());

        Intent intent = new Intent(getActivity(), ShareActivity.class);
        intent.putExtra("image_uri", outputUri);
        if (getActivity() instanceof EditHost) {
          ((EditHost) getActivity()).onShareIntent(intent);
        } else {
          getActivity().startActivity(intent);
        }
      }
    }

  }

  /**
   * Lets the hosting activity take over the share intent and the end of editing; without it the
   * fragment starts the activity or finishes its host directly.
   */
  public interface EditHost {
    void onShareIntent(Intent intent);

    void onEditDone();
  }
}
