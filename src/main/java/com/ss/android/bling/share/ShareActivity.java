/*
 * Shows a saved image with buttons that share it, pick another image, go back or go home. start
 * packs the image path and the caller's source tag into the Intent. onCreate reads them back and
 * closes at once with a toast when the path is empty. Otherwise it loads the image with Glide and,
 * once the preview is laid out, sizes the float_bg view to the width the image takes. Every share
 * button passes the same path to ShareHelper; two more views share an app invite text and copy a
 * feedback string to the clipboard.
 */
package com.ss.android.bling.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.Glide;
import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.share.ShareHelper;
import com.ss.android.bling.utils.share.ShareTarget;

import java.io.File;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

public class ShareActivity extends BaseActivity {

  /**
   * Path of the image to show and share, read from the image_path extra; each share tap builds its
   * File from it again.
   */
  String imagePath;
  /**
   * Source tag from the from extra; it is null when the caller passed none.
   */
  String from;

  /**
   * The extra keys written here must match those read in onCreate. Passing a null Pair starts this
   * screen without a shared-element transition, because startActivityWithTransition then sees a
   * null first element.
   */
  public static void start(BaseActivity activity, String imagePath, String source,
      Pair<View, String> elementToTransition) {
    Intent intent = new Intent(activity, ShareActivity.class);
    intent.putExtra("image_path", imagePath);
    intent.putExtra("from", source);
    activity.startActivityWithTransition(intent, elementToTransition);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    imagePath = getIntent().getStringExtra("image_path");
    from = getIntent().getStringExtra("from");

    // An empty or missing path closes the screen before the layout is set, so none of the views
    // below are touched.
    if (TextUtils.isEmpty(imagePath)) {
      Toast.makeText(this, "路劲解析错误!", Toast.LENGTH_LONG).show();
      finish();
      return;
    }

    setContentView(R.layout.activity_share);

    ImageView PreviewImage = (ImageView) findViewById(R.id.preview_image);

    final ImageView previewImage = (ImageView) findViewById(R.id.preview_image);
    // View sizes are zero until the first layout pass, so the sizing waits for a global layout
    // callback.
    previewImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public final void onGlobalLayout() {
        try {
          // Removed first so the body runs once; the requestLayout below would otherwise fire this
          // listener again.
          previewImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          int height = previewImage.getHeight();
          int width = previewImage.getWidth();

          BitmapFactory.Options imageBounds = MiscHelpers.decodeBounds(imagePath);
          int originalWidth = imageBounds.outWidth;
          int originalHeight = imageBounds.outHeight;
          DebugLog.logError(height + " " + width + " // " + originalHeight + "  " + originalWidth);

          int w;
          // Compares height-to-width ratios. If the image is taller for its width than the view,
          // it fits by height and its shown width shrinks; otherwise it fills the view width.
          // Example: view 500x1000 (ratio 2.0), image 400x1600 (ratio 4.0): 2.0 < 4.0, so w =
          // 1000*400/1600 = 250. An image 1000x500 (ratio 0.5) gives w = 500.
          if (!(height / (width * 1.0) >= originalHeight / (originalWidth * 1.0))) {
            w = height * originalWidth / originalHeight;
          } else {
            w = width;
          }
          View view = findViewById(R.id.float_bg);
          ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
          layoutParams.width = w;
          view.setLayoutParams(layoutParams);
          DebugLog.logError(w);
          view.requestLayout();
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    });
    Glide.with(this).load(new File(imagePath)).apply(MiscHelpers.thumbnailOptions()).into(PreviewImage);

    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Plays the return transition where the platform supports it.
        finishWithTransition();
      }
    });

    findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        MainActivity.restart(ShareActivity.this);
      }
    });

    findViewById(R.id.again).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Opens the picker again with a fixed share source tag; this activity is not finished
        // here.
        PickImgActivity.start(ShareActivity.this, "all_piv_id", "所有照片", "share");
        Object[] args = {ShareActivity.this.from};
      }
    });
    findViewById(R.id.share_to_wechat).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The three target buttons differ only in the ShareTarget index they pass.
        ShareHelper.shareToTarget(ShareActivity.this, ShareTarget.of(0), new File(imagePath));
        Object[] args = {"wechat", ShareActivity.this.from};
      }
    });
    findViewById(R.id.share_to_friends).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ShareHelper.shareToTarget(ShareActivity.this, ShareTarget.of(1), new File(imagePath));
        Object[] args = {"moments", ShareActivity.this.from};
      }
    });
    findViewById(R.id.share_to_qq).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ShareHelper.shareToTarget(ShareActivity.this, ShareTarget.of(2), new File(imagePath));
        Object[] args = {"qq", ShareActivity.this.from};
      }
    });
    findViewById(R.id.share_to_system).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Hands the path to a generic send Intent so any other app can receive the image.
        ShareHelper.shareFile(ShareActivity.this, ShareHelper.createSendIntent(), imagePath);
        Object[] args = {"others", ShareActivity.this.from};
      }
    });

    TextView shareTag = (TextView) findViewById(R.id.share_app);

    // share_title is parsed as HTML so its markup shows as styled text.
    Spanned styledText = Html.fromHtml(getResources().getString(R.string.share_title));

    shareTag.setClickable(true);
    shareTag.setText(styledText);

    shareTag.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        AppModel appModel = (AppModel) BeanManager.getInstance().getBean("app_model");
        String shareUrl = appModel.getStringProperty(AppModel.Property.ShareUrl);
        String shareContentText = "我在玩这个美图App，效果很棒超有趣，推荐你也下载试试 http://share.example/app";
        // A configured share URL replaces the built-in invite text; an empty or null one keeps the
        // built-in text.
        String text = TextUtils.isEmpty(shareUrl) ? shareContentText : shareUrl;
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, "分享 时光相机 到..."));
      }
    });

    ((TextView) findViewById(R.id.qq_group)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Context context = view.getContext();
        ClipboardManager clipboard =
            (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip =
            ClipData.newPlainText(null, context.getResources().getString(R.string.feedback_qq));
        // Copies the feedback_qq string resource so the user can paste it; the clip label is null.
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
      }
    });

    Object[] args = {from};
  }


}
