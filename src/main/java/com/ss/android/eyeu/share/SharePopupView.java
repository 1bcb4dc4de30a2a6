/*
 * Builds a bottom share sheet for one image or video URI, listing installed target apps plus a
 * trailing More entry that opens the system chooser. setItems must run first: it stores the type
 * and URI that share later reads, filters the static targets table by install state, and inflates
 * one row per remaining target. If no target is installed, it goes straight to the chooser and
 * stays hidden. show and hide slide the view in and out, and the animating flag makes hide return
 * early while a slide-out is running.
 */
package com.ss.android.eyeu.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.eyeu.common.event.EventTracker;
import com.ss.android.eyeu.R;

import java.util.ArrayList;
import java.util.List;

public class SharePopupView extends FrameLayout {
  public SharePopupView(Context context) {
    super(context);
  }

  public SharePopupView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public SharePopupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The More row has no tag, so getTag() yields null and share builds an unrestricted chooser,
   * logging the send_more event.
   */
  private View.OnClickListener moreListener = view -> {
    share((ShareItem) view.getTag());
    hide();
  };

  private int shareType;
  private Uri shareUri;

  public final void setItems(int type, Uri filePath, View.OnClickListener listener) {
    shareType = type;
    shareUri = filePath;

    List<ShareItem> picked = new ArrayList<>();
    // WeChat and QQ each appear twice in targets with the same package, so one installed app
    // yields two rows (minus moments for type 3).
    for (ShareItem target : targets) {
      // type 3 does not offer the WeChat moments target
      if (type == 3 && target.nameRes == R.string.app_wechat_moment) {
        continue;
      }

      if (SharePackages.isInstalled(getContext(), target.packageName)) {
        picked.add(target);
      }
    }

    // With no installed target the chooser opens at once, still using the shareUri and shareType
    // stored above.
    if (picked.size() == 0) {
      share(null);
      setVisibility(GONE);
    } else {
      ViewGroup parent = (ViewGroup) findViewById(R.id.share_items);
      parent.removeAllViews();

      for (ShareItem item : picked) {
        // inflate with a parent attaches the new row and returns the parent, so the row is fetched
        // as the parent's last child.
        inflate(getContext(), R.layout.share_item, parent);
        View view = parent.getChildAt(parent.getChildCount() - 1);
        ((TextView) view.findViewById(R.id.app_name)).setText(item.nameRes);
        ((ImageView) view.findViewById(R.id.app_icon)).setImageResource(item.iconRes);
        view.setTag(item);
        // These rows go to the caller's listener, which gets the ShareItem from the view tag; only
        // the More row calls share from here.
        view.setOnClickListener(listener);
      }

      inflate(getContext(), R.layout.share_item, parent);
      View view = parent.getChildAt(parent.getChildCount() - 1);
      ((TextView) view.findViewById(R.id.app_name)).setText(R.string.app_more);
      ((ImageView) view.findViewById(R.id.app_icon)).setImageResource(R.mipmap.share_more);
      view.setOnClickListener(moreListener);

      // A tap on the sheet outside any row, or on the down arrow, dismisses it.
      setOnClickListener(v -> hide());

      findViewById(R.id.arrow_down).setOnClickListener(v -> hide());
    }
  }

  private void share(ShareItem item) {
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    shareIntent.putExtra(Intent.EXTRA_TEXT, "#Lemocam");
    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
    // type 2 is shared as a video, everything else as an image
    shareIntent.setType(shareType == 2 ? "video/*" : "image/*");

    if (item != null) {
      // Pinning the package still goes through createChooser below, so the chooser shows just that
      // app's handlers.
      shareIntent.setPackage(item.packageName);
    } else {
      EventTracker.onEvent("send_to", "send_more", "click");
    }

    shareIntent = Intent.createChooser(shareIntent, getResources().getText(R.string.share_to));
    getContext().startActivity(shareIntent);
  }

  public final void show() {
    setVisibility(VISIBLE);
    startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
  }

  /**
   * True from the start to the end of the slide-out animation.
   */
  boolean animating = false;

  public final void hide() {
    if (animating) {
      return;
    }

    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        animating = true;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The view turns GONE only once the slide-out finishes, so it stays drawn during the
        // animation.
        setVisibility(GONE);
        animating = false;
      }
    });

    startAnimation(animation);
  }

  /**
   * Array order sets row order; the moments and Qzone entries reuse the package of WeChat and QQ.
   */
  private static ShareItem targets[] = new ShareItem[]{
      new ShareItem(R.string.app_facebook, R.mipmap.facebook, SharePackages.facebookPackage),
      new ShareItem(R.string.app_messenger, R.mipmap.messenger, SharePackages.messengerPackage),
      new ShareItem(R.string.app_wechat, R.mipmap.share_wechat, SharePackages.wechatPackage),
      new ShareItem(R.string.app_wechat_moment, R.mipmap.share_moment, SharePackages.wechatPackage),
      new ShareItem(R.string.app_qq, R.mipmap.share_qq, SharePackages.qqPackage),
      new ShareItem(R.string.app_qq_zone, R.mipmap.share_qzone, SharePackages.qqPackage)
  };

  /**
   * One share target: label and icon resource ids plus the package that share pins the intent to.
   */
  public static final class ShareItem {
    int nameRes;
    int iconRes;
    String packageName;

    ShareItem(int nameRes, int iconRes, String packageName) {
      this.nameRes = nameRes;
      this.iconRes = iconRes;
      this.packageName = packageName;
    }
  }
}
