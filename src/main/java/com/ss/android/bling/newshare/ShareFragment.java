/*
 * Share screen: it reads an image URI from its arguments, shows the image, and wires the back,
 * continue-editing, WeChat friends, WeChat moments and QQ buttons to listener classes. Those
 * listeners read its package-visible fields at click time. setArguments must run before the view
 * is created, since onViewCreated loads imageUri. A pre-draw listener measures once the space left
 * after four share views and the status bar. On every pre-draw it then passes that offset,
 * negated, to queued ShareItem entries.
 */
package com.ss.android.bling.newshare;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bytedance.common.utility.DimensUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.article.base.feature.main.MainActivity2;
import com.ss.android.article.base.feature.share.ActivityAppNameHelper;
import com.ss.android.article.base.feature.share.WeixinShare;
import com.ss.android.bling.R;
import com.ss.android.image.ImageUtils;

import java.util.ArrayList;

public final class ShareFragment extends Fragment
{
  private AppCompatImageView friendsButton;
  private AppCompatImageView momentButton;
  private AppCompatImageView qqButton;
  private TextView rightText;

  public SimpleDraweeView imageView;

  /**
   * Read from the "image_uri" argument. It may be null, which the share listeners check before
   * use.
   */
  public Uri imageUri;

  private View backButton;

  /**
   * Set on the first pre-draw pass, so bottomOffset is computed only once per instance.
   */
  public boolean offsetMeasured = false;

  /**
   * Can be negative if the four share views and the status bar are taller than the root.
   */
  int bottomOffset = 0;

  WeixinShare shareHelper;
  ActivityAppNameHelper shareClient;

  /**
   * Items waiting for the measured offset; applyOffsets runs on each pre-draw and removes them.
   */
  public ArrayList<ShareItem> shareItems = new ArrayList();

  public final void setArguments(Bundle args)
  {
    super.setArguments(args);
    // args must be non-null, since the bundle is read directly.
    this.imageUri = ((Uri) args.getParcelable("image_uri"));
  }

  public final void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Both helpers need the attached activity. The listeners check them for null before sharing.
    this.shareHelper = WeixinShare.getInstance(getActivity());
    this.shareClient = new ActivityAppNameHelper(getActivity());
  }

  // Applies the measured offset to the pending items and drops them from the list.
  public final void applyOffsets()
  {
    for (int i = 0; i < this.shareItems.size(); i++)
    {
      ShareItem item = this.shareItems.get(i);
      // The offset is passed negated; for example, 660 px of leftover space becomes -660.
      item.view.setHomeTopOffset(this.bottomOffset * -1);
      this.shareItems.remove(i);
    }
  }

  @Nullable
  public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.fragment_share, container, false);
    View shareView1 = root.findViewById(R.id.share_view1);
    View shareView2 = root.findViewById(R.id.share_view2);
    View shareView3 = root.findViewById(R.id.share_view3);
    View shareView4 = root.findViewById(R.id.share_view4);
    // Registered on the root and never removed, so it runs before every frame of this view tree.
    root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
    {
      public final boolean onPreDraw()
      {
        if (!ShareFragment.this.offsetMeasured)
        {
          // Example: a root of 1920, four share views of 300 each and a status bar of 60 give 1920
          // - 1200 - 60 = 660.
          ShareFragment.this.bottomOffset = (root.getHeight() - (shareView1.getHeight() + shareView2.getHeight() + shareView3.getHeight() + shareView4.getHeight()) - DimensUtils.getStatusBarHeight(ShareFragment.this.getContext()));
          ShareFragment.this.offsetMeasured = true;
        }
        ShareFragment.this.applyOffsets();
        // Returning true lets the frame draw.
        return true;
      }
    });
    return root;
  }

  public final void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.backButton = view.findViewById(R.id.back);
    this.rightText = ((TextView)view.findViewById(R.id.right_text));
    this.imageView = ((SimpleDraweeView)view.findViewById(R.id.img_share));
    this.momentButton = ((AppCompatImageView)view.findViewById(R.id.iv_wechat_moment));
    this.friendsButton = ((AppCompatImageView)view.findViewById(R.id.iv_wechat_friends));
    this.qqButton = ((AppCompatImageView)view.findViewById(R.id.iv_qq_share));
    // Each listener holds this fragment and reads its fields when clicked, not when created.
    this.friendsButton.setOnClickListener(WechatFriendsClickListener.create(this));
    this.momentButton.setOnClickListener(WechatMomentClickListener.create(this));
    this.qqButton.setOnClickListener(QqShareClickListener.create(this));
    this.rightText.setVisibility(View.VISIBLE);
    this.rightText.setText("继续编辑");
    this.backButton.setOnClickListener(BackClickListener.create(this));
    this.rightText.setOnClickListener(EditClickListener.create(this));
    // Without an image URI the preview stays empty, but all buttons are still wired.
    if (this.imageUri != null) {
      ImageUtils.loadImage(this.imageUri.toString(), this.imageView);
    }
  }

  /**
   * A pending target that is given the negated bottom offset through setHomeTopOffset on a later
   * pre-draw.
   */
  public static final class ShareItem {
    public MainActivity2 view;
    public ShareItem(MainActivity2 view)  { this.view = view; }

  }
}
