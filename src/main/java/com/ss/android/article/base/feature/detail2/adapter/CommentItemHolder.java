/*
 * Binds one comment from a DetailCell into a row of views and turns taps on those views into
 * numbered callbacks on an ActionCallback. bind fills in the name, verified reason, badges, media
 * label, time, digg count, body, reply count and forum link. It also builds reply rows, plus an
 * optional "view all" row, out of a shared ViewPool. refresh hands those rows and the badges back
 * to the pool, so it has to run before the same holder is bound again. The boundState flag, set by
 * bind, gates every callback. A digg tap changes the comment model in place and starts a
 * background action thread, and a long press offers copy plus either delete or report.
 */
package com.ss.android.article.base.feature.detail2.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.clipboard.ClipboardUtil;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.frameworks.baselib.network.http.util.NetworkParams;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.AppInfo;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.ActionManager;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.action.comment.CommentActionThread;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.detail.model.DetailCell;
import com.ss.android.article.base.feature.detail2.config.DetailStyleApplier;
import com.ss.android.article.base.feature.feed.Refreshable;
import com.ss.android.article.base.feature.feed.video.ViewPool;
import com.ss.android.article.base.feature.update.activity.MentionSpan;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.EllipsisTextView;
import com.ss.android.article.base.ui.IconSpan;
import com.ss.android.article.base.ui.PriorityLinearLayout;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.detail.R;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.ImageManager;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ForumLink;
import com.ss.android.newmedia.widget.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for a single comment row that also listens for clicks, long clicks and ellipsis changes
 * on its own views. The public view fields are not set in the constructor, but bind and the
 * handlers dereference them, so they must be assigned before bind is called.
 */
public final class CommentItemHolder extends ActionBaseFragment implements View.OnClickListener, View.OnLongClickListener, Refreshable, EllipsisTextView.OnEllipsisStatusChangeListener {
   /**
    * Pixel size used for author badges, computed once from 13dp.
    */
   private final int avatarSize;
   private AccountManager2 accountManager;
   private AppData appConfig;
   public AsyncImageView avatarImage;
   public View avatarLayout;
   /**
    * Becomes 1 only after bind receives a cell with a non-null comment; every click path checks
    * for 1 before calling the listener.
    */
   int boundState;
   public DetailCell cellData;
   public Context context;
   public EllipsisTextView contentText;
   private DateFormatter dateFormatter;
   /**
    * Picks the second long-press menu entry: delete when true, report otherwise.
    */
   boolean canDelete;
   public DiggLayout diggView;
   public TextView foldButton;
   public TextView forumName;
   private FeedItem item;
   private ViewPool<View> viewPool;
   /**
    * In compact mode replies are not drawn, the reply count shows as zero, and the fold button
    * expands the text in place instead of calling back.
    */
   boolean compactMode;
   DiggAnimationView layoutHelper;
   /**
    * Receives every user action as an integer code; while it is null, onClick does nothing at all,
    * including digg handling.
    */
   ActionCallback listener;
   BaseImageLoader imageLoader;
   public TextView publishTime;
   public TextView replyButton;
   public LinearLayout repliesContainer;
   boolean nightMode;
   public TextView userName;
   public TextView authorTag;
   TextView authorLabel;
   public TextView summaryText;
   public ImageView summaryIcon;
   public PriorityLinearLayout tagContainer;

   /**
    * Stores the shared context and pool and takes several singletons once per holder, so later
    * bind calls can reuse them.
    */
   public CommentItemHolder(Context context, DiggAnimationView layoutHelper, ViewPool<View> viewPool, boolean compactMode) {
      this.context = context;
      this.viewPool = viewPool;
      this.layoutHelper = layoutHelper;
      this.appConfig = AppData.getInstance();
      this.nightMode = AppData.isGuardPassed();
      ErrorCodeResolver.init();
      new NetworkParams();
      new ImageManager(context);
      this.dateFormatter = DateFormatter.getInstance(this.context);
      this.accountManager = AccountManager2.getInstance();
      // Converts 13dp to pixels for the current display; for example, at density 2.0 this is 26
      // pixels.
      this.avatarSize = (int)DimensUtils.dipToPx(this.context, 13.0F);
      this.compactMode = compactMode;
   }

   @Override
   public final void onEllipsisStatusChanged(boolean ellipsized) {
      // The fold button shows only while the content text is
      // cut off.
      this.foldButton.setVisibility(ellipsized?View.VISIBLE:View.GONE);
   }

   /**
    * Fills every view from cell.comment; when the cell or its comment is null it returns at once
    * and leaves the previous content and boundState as they were.
    */
   public final void bind(FeedItem item, DetailCell cell, boolean logForumShow, boolean canDelete) {
      if(cell != null && cell.comment != null) {
         this.boundState = 1;
         this.item = item;
         this.cellData = cell;
         this.canDelete = canDelete;
         CommentItem comment = cell.comment;
         this.userName.setText(comment.userName);
         if(comment.userVerified && !TextUtils.isEmpty(comment.verifiedReason)) {
            this.summaryText.setVisibility(View.VISIBLE);
            this.summaryIcon.setVisibility(View.VISIBLE);
            this.summaryText.setText(comment.verifiedReason);
            final CommentItemHolder holder = this;
            // Hide the reason when it has no lines or its last line is cut off right at the start
            this.summaryText.post(new Runnable() {
               @Override
               public final void run() {
                  if(holder.summaryText != null) {
                     Layout layout = holder.summaryText.getLayout();
                     if(layout != null) {
                        int lineCount = layout.getLineCount();
                        // Because this runs in a posted Runnable, the layout exists by then; a
                        // last line whose ellipsis starts at index 0 or 1 shows fewer than two
                        // characters of the reason, so the row is hidden rather than showing a
                        // bare ellipsis.
                        if(lineCount <= 0 || layout.getEllipsisCount(lineCount - 1) > 0 && layout.getEllipsisStart(lineCount - 1) < 2) {
                           holder.summaryText.setVisibility(View.GONE);
                           return;
                        }
                     }
                  }
   
               }
            });
         } else {
            this.summaryText.setVisibility(View.GONE);
            this.summaryIcon.setVisibility(View.GONE);
         }

         // Badge views come from the same pool as reply rows and are sized to avatarSize; refresh
         // removes them again through removeBadges.
         AppHelpers.addBadges(this.context, this.imageLoader, comment.authorBadges, this.avatarSize, this.tagContainer, this.viewPool, this.contentText.getResources().getDimensionPixelSize(R.dimen.author_badge_icon_gap));
         // additionalInfo takes priority over the computed relative time when it is non-empty.
         String timeText = comment.additionalInfo;
         if(AppHelpers.isEmpty(comment.mediaName)) {
            this.authorLabel.setVisibility(View.GONE);
            this.contentText.setPadding(0, 0, 0, 0);
         } else {
            this.authorLabel.setVisibility(View.VISIBLE);
            // The 10dp top padding keeps the body text from touching the author label when that
            // label is shown.
            this.contentText.setPadding(0, (int)DimensUtils.dipToPx(this.context, 10.0F), 0, 0);
            StringBuilder labelBuilder = new StringBuilder();
            // The label is the media name wrapped in corner brackets, followed by a fixed suffix.
            labelBuilder.append("「").append(comment.mediaName);
            labelBuilder.append("」头条号作者");
            String label = labelBuilder.toString();
            this.authorLabel.setText(label);
         }

         String displayTime = timeText;
         if(AppHelpers.isEmpty(timeText)) {
            // createTime is in seconds and the formatter expects milliseconds; for example,
            // 1,700,000,000 becomes 1,700,000,000,000.
            displayTime = this.dateFormatter.formatRelativeTime(comment.createTime * 1000L);
         }

         if(!AppHelpers.isEmpty(displayTime)) {
            this.publishTime.setVisibility(View.VISIBLE);
            this.publishTime.setText(displayTime);
         } else {
            this.publishTime.setVisibility(View.GONE);
         }

         this.diggView.setText(AppHelpers.formatCount(comment.diggCount));
         this.diggView.setSelected(comment.userDigg);
         this.contentText.setText(comment.text);
         if(this.compactMode) {
            // Passing 0 leaves the reply button as plain text with no arrow icon, even when the
            // comment has replies.
            this.setReplyCount(0);
         } else {
            this.setReplyCount(comment.replyCount);
         }

         // The fold button is reset to hidden on every bind; the EllipsisTextView reports through
         // onEllipsisStatusChanged whether the text overflows the 8-line limit set just below.
         this.foldButton.setVisibility(View.GONE);
         this.contentText.setOnEllipsisStatusChangeListener(this);
         this.contentText.setMaxLines(8);
         this.contentText.requestLayout();
         // The author tag is shown only when someone is logged in and their user id equals the
         // comment's user id.
         if(this.accountManager.isLogin && this.accountManager.userId == comment.userId) {
            this.authorTag.setVisibility(View.VISIBLE);
         } else {
            this.authorTag.setVisibility(View.GONE);
         }

         int fontSize = this.appConfig.fontSize;
         int sizeIndex = 0;
         // A font size setting outside 0 to 3 falls back to index 0; for example, 5 uses
         // contentTextSizes[0], which keeps the array index in range.
         if(fontSize >= 0 && fontSize <= 3) {
            sizeIndex = fontSize;
         }

         DetailStyleApplier.setTextSizeByTypeWithDefault(4, this.contentText, ApiUrls.contentTextSizes[sizeIndex]);
         DetailStyleApplier.setTextColorByType(4, this.contentText);
         if(comment.forumLink != null && !AppHelpers.isEmpty(comment.forumLink.title)) {
            ForumLink forumLink = comment.forumLink;
            this.forumName.setText(forumLink.title);
            this.forumName.setVisibility(View.VISIBLE);
            // The forum id for the show event comes from the "cid" query parameter when lazy load
            // is on, or from "fid" otherwise; for example, "...?fid=42" logs 42. It stays 0 when
            // the URL is empty, the parameter is missing, or parsing throws.
            if(logForumShow) {
               boolean lazyLoad = AppData.getInstance().isLazyLoadEnabled();
               long forumId = 0L;
               if(!TextUtils.isEmpty(forumLink.url)) {
                  try {
                     Uri uri = Uri.parse(forumLink.url);
                     String queryParameter;
                     if(lazyLoad) {
                        queryParameter = uri.getQueryParameter("cid");
                     } else {
                        queryParameter = uri.getQueryParameter("fid");
                     }

                     boolean empty = AppHelpers.isEmpty(queryParameter);
                     if(!empty) {
                        forumId = Long.valueOf(queryParameter).longValue();
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               String category;
               if(lazyLoad) {
                  category = "concern_page";
               } else {
                  category = "forum_detail";
               }

               EventLogger.onEvent(this.context, category, "show_detail_comment", forumId, comment.groupId);
            }
         } else {
            this.forumName.setVisibility(View.GONE);
         }

         // Reply rows are built only outside compact mode and only when at least one reply is
         // loaded.
         if(!this.compactMode && comment.replies != null && comment.replies.size() > 0) {
            List replies = comment.replies;
            int replySize = replies.size();
            int itemCount = replySize;
            // One extra row for "view all replies" when not every reply is loaded
            if(comment.replyCount > replySize) {
               itemCount = replySize + 1;
            }

            for(int index = 0; index < replies.size(); ++index) {
               CommentItem reply = (CommentItem)replies.get(index);
               SpannableStringBuilder builder = new SpannableStringBuilder();
               // Each reply row reads as the name, an optional verified icon, an optional author
               // icon, a colon, a space, and then the reply text.
               builder.append(reply.userName);
               if(reply.userVerified) {
                  int start = builder.length();
                  int tagLength = "[verified]".length();
                  builder.append("[verified]");
                  Drawable drawable = AppHelpers.getDrawable(this.context, R.drawable.all_newv);
                  int width = drawable.getIntrinsicWidth();
                  int height = drawable.getIntrinsicHeight();
                  drawable.setBounds(0, 0, width, height);
                  IconSpan span = new IconSpan(drawable);
                  span.leftPadding = (int)DimensUtils.dipToPx(this.context, 1.0F);
                  span.topPadding = (int)DimensUtils.dipToPx(this.context, 1.0F);
                  // The placeholder text is covered by an IconSpan that draws the drawable in its
                  // place; 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text appended later does not join
                  // the span.
                  builder.setSpan(span, start, start + tagLength, 33);
               }

               if(reply.isPgcAuthor > 0) {
                  int start = builder.length();
                  int tagLength = "[author]".length();
                  builder.append("[author]");
                  Drawable drawable = AppHelpers.getDrawable(this.context, R.drawable.author_details_all);
                  int width = drawable.getIntrinsicWidth();
                  int height = drawable.getIntrinsicHeight();
                  drawable.setBounds(0, 0, width, height);
                  IconSpan span = new IconSpan(drawable);
                  span.leftPadding = (int)DimensUtils.dipToPx(this.context, 1.0F);
                  span.topPadding = (int)DimensUtils.dipToPx(this.context, 1.0F);
                  builder.setSpan(span, start, start + tagLength, 33);
               }

               builder.append(":");
               // The grey colour covers the name, the icons and the colon only; the reply text
               // appended afterwards keeps the view's own colour.
               builder.setSpan(new ForegroundColorSpan(Color.parseColor("#979FAC")), 0, builder.length(), 33);
               builder.append(" ");
               builder.append(reply.text);
               // The pool can return null when it is empty, in which case a new TextView is made;
               // pooled views come back already reset by refresh.
               TextView pooled = (TextView)this.viewPool.acquire(0);
               TextView replyView = pooled;
               if(pooled == null) {
                  replyView = new TextView(this.context);
               }

               final CommentItemHolder holder = this;
               // If the movement method reports that a span inside the text took the tap, the row
               // click is dropped, so a span tap does not also fire code 11.
               replyView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public final void onClick(View clicked) {
                     TextView clickedText = (TextView)clicked;
                     if(clickedText.getMovementMethod() instanceof MentionSpan.ClickableSpanMovement) {
                        MentionSpan.ClickableSpanMovement movement = (MentionSpan.ClickableSpanMovement)clickedText.getMovementMethod();
                        // A span inside the text already took this click
                        if(movement != null && movement.handled) {
                           return;
                        }
                     }
   
                     if(holder.boundState == 1 && holder.listener != null) {
                        holder.listener.onCallback(11, clicked, holder);
                     }
   
                  }
               });
               replyView.setText(builder);
               // This movement method lets spans of type NameClickSpan in the text receive taps,
               // and it sets the handled flag that the row click listener checks.
               replyView.setMovementMethod(new MentionSpan.ClickableSpanMovement<>(0, CommentItemHolder.NameClickSpan.class));
               DetailStyleApplier.setTextSizeByTypeWithDefault(6, replyView, 15);
               DetailStyleApplier.setTextColorByTypeWithDefault(6, replyView, AppHelpers.getColor(this.context, R.color.ssxinzi2));
               replyView.setEllipsize(TextUtils.TruncateAt.END);
               replyView.setMaxLines(3);
               replyView.setLineSpacing(DimensUtils.dipToPx(this.context, 5.0F), 1.0F);
               AppHelpers.setUnfocusable(replyView);
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               this.repliesContainer.addView(replyView, params);
            }

            // This holds only when replyCount exceeds the number of loaded replies, because
            // itemCount was raised by exactly one in that case.
            if(itemCount > replies.size()) {
               TextView pooled = (TextView)this.viewPool.acquire(0);
               TextView moreView = pooled;
               if(pooled == null) {
                  moreView = new TextView(this.context);
               }

               // The resource string's format argument is filled with the total reply count, not
               // with the number of loaded replies.
               moreView.setText(String.format(this.contentText.getResources().getString(R.string.comment_view_all_replies), new Object[]{Integer.valueOf(comment.replyCount)}));
               DetailStyleApplier.setTextSizeByTypeWithDefault(8, moreView, 15);
               DetailStyleApplier.setBackgroundColorWithFallback(moreView, AppHelpers.getColor(this.context, R.color.zi5));
               final CommentItemHolder holder = this;
               moreView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public final void onClick(View clicked) {
                     if(holder.boundState == 1 && holder.listener != null) {
                        holder.listener.onCallback(10, clicked, holder);
                     }

                  }
               });
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               this.repliesContainer.addView(moreView, params);
            }

            // The container gets its background and becomes visible only after its rows are added;
            // refresh relies on this visibility to decide whether there are rows to return.
            DetailStyleApplier.setBackgroundDrawable(this.repliesContainer);
            this.repliesContainer.setVisibility(View.VISIBLE);
         }

         String avatarUrl = comment.userAvatarUrl;
         this.avatarImage.setUrl(avatarUrl);
      }

   }

   /**
    * Maps each view to a callback code: avatar 1, reply button 3, forum name 4, avatar layout 5,
    * body 6, user name 7, fold button 8 (outside compact mode), author tag 9. Digg is handled
    * locally instead of calling back.
    */
   @Override
   public final void onClick(View view) {
      if(this.listener != null) {
         if(view == this.avatarImage) {
            if(this.boundState == 1) {
               this.listener.onCallback(1, view, this);
            }
         } else if(view == this.userName) {
            if(this.boundState == 1) {
               this.listener.onCallback(7, view, this);
            }
         } else if(view == this.foldButton) {
            if(this.boundState == 1) {
               // In compact mode the text expands in place; the listener is detached first so a
               // later ellipsis report cannot bring the fold button back.
               if(this.compactMode) {
                  this.contentText.setMaxLines(Integer.MAX_VALUE);
                  this.contentText.setOnEllipsisStatusChangeListener(null);
                  this.contentText.requestLayout();
                  this.foldButton.setVisibility(View.GONE);
               } else {
                  this.listener.onCallback(8, view, this);
               }
            }
         } else if(view == this.diggView) {
            if(this.boundState == 1) {
               long groupId;
               // The group id logged with the digg event is 0 when no FeedItem was bound.
               if(this.item != null) {
                  groupId = this.item.groupId;
               } else {
                  groupId = 0L;
               }

               long commentId = this.cellData.comment.commentId;
               EventLogger.onEvent(this.context, "comment", "digg_button", groupId, commentId);
               // Remember that the comment hint has been shown
               ActionManager actionManager = ActionManager.getInstance();
               actionManager.commentHintShown = true;
               // The preference is written only when the flag differs from the cached value, so
               // only the first digg after the cache was last false reaches storage.
               if(actionManager.commentHintShown != actionManager.commentHintCache) {
                  actionManager.commentHintCache = actionManager.commentHintShown;
                  AppInfo appInfo = ServiceProvider.getService(AppInfo.class);
                  if(appInfo != null) {
                     SharedPreferences.Editor editor = appInfo.getSharedPreferences().edit();
                     editor.putBoolean("comment_hint_showed", actionManager.commentHintCache);
                     EditorCompat.apply(editor);
                  }
               }

               // A second digg on the same comment only shows a toast and logs an event; the count
               // is not changed again.
               if(this.cellData.comment.userDigg) {
                  AppHelpers.showIconToast(this.context, R.string.ss_hint_digg, R.drawable.close_popup_textpage);
                  EventLogger.onEvent(this.context, "comment", "already_digg");
               } else {
                  // The flag and count are updated locally before any network work, and the
                  // request thread starts only when a network is available, so the local change
                  // stays even offline.
                  this.cellData.comment.userDigg = true;
                  ++this.cellData.comment.diggCount;
                  if(NetworkUtils.isNetworkAvailable(this.context)) {
                     (new CommentActionThread(this.context, "digg", this.cellData.comment, this.item)).start();
                  }

                  this.diggView.setText(AppHelpers.formatCount(this.cellData.comment.diggCount));
                  this.diggView.playAnimation();
               }
            }
         } else if(view == this.replyButton) {
            if(this.boundState == 1) {
               EventLogger.onEvent(this.context, "comment", "click_reply");
               this.listener.onCallback(3, view, this);
            }
         } else if(view == this.contentText) {
            if(this.boundState == 1) {
               this.listener.onCallback(6, view, this);
            }
         } else if(view == this.avatarLayout) {
            if(this.boundState == 1) {
               this.listener.onCallback(5, view, this);
            }
         } else if(view == this.forumName) {
            if(this.boundState == 1) {
               this.listener.onCallback(4, view, this);
            }
         } else if(view == this.authorTag && this.boundState == 1) {
            this.listener.onCallback(9, view, this);
         }
      }

   }

   @Override
   public final boolean onLongClick(final View view) {
      // Builds a two-entry menu in which index 0 always copies the text and index 1 is delete or
      // report, depending on canDelete.
      AlertDialogBuilder builder = DialogFactory.createBuilder(this.context);
      builder.setTitle(R.string.comment_dlg_op_title);
      ArrayList items = new ArrayList();
      items.add(this.context.getString(R.string.comment_dlg_op_cppy));
      if(this.canDelete) {
         items.add(this.context.getString(R.string.ss_action_delete));
      } else {
         items.add(this.context.getString(R.string.action_report));
      }

      final CommentItemHolder holder = this;
      builder.setItems((CharSequence[])items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            switch(which) {
            case 0:
               if(holder.contentText != null) {
                  // Copies the currently displayed body text, which may be the expanded or the
                  // ellipsized view's full text, onto the clipboard with an empty label.
                  ClipboardUtil.copyText(holder.context, "", holder.contentText.getText());
               }
               break;
            case 1:
               if(holder.canDelete) {
                  if(holder.listener != null) {
                     // Delete sends code 9 and report sends code 14; both pass the long-pressed
                     // view.
                     holder.listener.onCallback(9, view, holder);
                  }
               } else if(holder.listener != null) {
                  holder.listener.onCallback(14, view, holder);
               }
               break;
            default:
            }
         }
      });
      builder.setCancelable(true);
      builder.show();
      return false;
   }

   @Override
   public final void refresh() {
      int index;
      if(this.boundState == 1) {
         if(this.repliesContainer.getVisibility() == View.VISIBLE) {
            // Return the reply rows to the pool
            for(index = this.repliesContainer.getChildCount() - 1; index >= 0; --index) {
               TextView child = (TextView)this.repliesContainer.getChildAt(index);
               // Each child is cleared of its listener, text, movement method, line spacing and
               // any pre-draw listener stored under its tag before release, so the next user of
               // the pooled view starts clean.
               child.setOnClickListener(null);
               child.setText("");
               child.setMovementMethod(null);
               child.setLineSpacing(0.0F, 1.0F);
               ViewTreeObserver.OnPreDrawListener preDrawListener = (ViewTreeObserver.OnPreDrawListener)child.getTag(R.id.tag_pre_on_draw_listener);
               if(preDrawListener != null) {
                  child.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
               }

               this.repliesContainer.removeView(child);
               this.viewPool.release(0, child);
            }

            this.repliesContainer.setVisibility(View.GONE);
         }

         AppHelpers.removeBadges(this.tagContainer, this.imageLoader, this.viewPool);
      }

   }

   /**
    * Sets the reply button to a separator string plus the count text, and shows the arrow icon
    * only when count is above zero.
    */
   public final void setReplyCount(int count) {
      if(count <= 0) {
         this.replyButton.setCompoundDrawables(null, null, null, null);
      } else {
         this.replyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppHelpers.themedRes(R.drawable.comment_arrow_icon1), 0);
      }

      TextView target = this.replyButton;
      String dot = this.context.getString(R.string.comment_dot);
      StringBuilder builder = (new StringBuilder(" ")).append(dot).append(" ");
      String countText;
      // Counts of 10000 or more are shown in units of ten thousand with one decimal; for example,
      // 12345 gives "1.2" plus the unit suffix, and 20000 formats as "2.0", which is trimmed to
      // "2".
      if(count >= 10000) {
         String formatted = String.format("%.1f", new Object[]{Double.valueOf(1.0D * (double)count / 10000.0D)});
         int lastIndex = formatted.length() - 1;
         // Drop a trailing ".0"
         if('0' == formatted.charAt(lastIndex)) {
            countText = formatted.substring(0, formatted.length() - 2) + "万条回复";
         } else {
            countText = formatted + "万条回复";
         }
      } else if(count <= 0) {
         // Zero or a negative count shows only the bare reply word, with no number.
         countText = "回复";
      } else {
         countText = String.valueOf(count) + "条回复";
      }

      target.setText(builder.append(countText).toString());
   }

   /**
    * A clickable span whose tap sends code 12 with no holder attached. updateDrawState is left
    * empty, so the span keeps the surrounding text paint instead of the default underline and link
    * colour.
    */
   class NameClickSpan extends ClickableSpan {
      @Override
      public void onClick(View view) {
         if(CommentItemHolder.this.boundState == 1 && CommentItemHolder.this.listener != null) {
            CommentItemHolder.this.listener.onCallback(12, view, null, null);
         }

      }

      @Override
      public void updateDrawState(TextPaint paint) {
      }
   }
}
