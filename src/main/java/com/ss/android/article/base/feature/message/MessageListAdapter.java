/*
 * Binds a list of wrapped message items to list rows in one of two modes, chosen by the view type
 * given at construction. Type 4 uses the message row layout and a right-side image loader; any
 * other value uses the notification layout and a left-side image loader. getView inflates or
 * reuses a row, keeps its views in a ViewHolder stored as the row's tag, reapplies theme colours
 * and then fills the row from the message. In notification mode (type 5), web links in the content
 * become clickable HttpURLSpan spans. The lifecycle callbacks resume, clear or destroy whichever
 * image loader exists, and onMovedToScrapHeap unbinds recycled rows.
 */
package com.ss.android.article.base.feature.message;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.image.ImageManager;
import com.ss.android.article.base.feature.update.user.PostWrapper;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.common.model.UserRole;
import com.ss.android.common.app.LifeCycleMonitor2;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.newmedia.widget.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MessageListAdapter extends BaseAdapter implements AbsListView.RecyclerListener, LifeCycleMonitor2 {
    /**
     * Description text sizes in sp, indexed by the app's font size preference. Index 0 (17) is
     * also used when the preference is out of range.
     */
    private static int[] textSizes = {17, 15, 19, 21};
    private AppData app;
    private ActionListener listener;
    private BaseImageLoader leftImageLoader;
    private LayoutInflater inflater;
    private BaseImageLoader rightImageLoader;
    private Resources resources;
    private List<PostWrapper<MessageItem>> messages;
    private Context context;
    private DateFormatter dateFormatter;
    /**
     * Shared by the image loader and cancelled in onDestroy.
     */
    private TaskInfo requestUtil;
    private ImageManager imageConfig;
    /**
     * Selects the layout, the image loader and the link handling; this class compares it only
     * against 4 and 5.
     */
    private int viewType;

    /**
     * Receives clicks on a row's content area, name or avatar: the clicked view's id, the holder's
     * position field and the bound message.
     */
    public interface ActionListener {
        void onAction(int viewId, int position, MessageItem messageItem);
    }

    /**
     * One accepted link in a message: the matched text and the character range its span covers,
     * where end may reach one past the match to include a trailing slash.
     */
    static final class UrlMatch {
        public int end;
        public int start;
        public String url;

        UrlMatch() {
        }
    }

    /**
     * Only the loader for the given view type is created, so exactly one of leftImageLoader and
     * rightImageLoader is non-null until onDestroy. Images are decoded to a square whose side is
     * the layout's image dimension.
     */
    public MessageListAdapter(Context context, List<PostWrapper<MessageItem>> messages, int viewType, ActionListener listener) {
        AccountManager2.getInstance();
        this.app = AppData.getInstance3();
        this.context = context;
        this.viewType = viewType;
        this.messages = messages;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.requestUtil = new TaskInfo();
        this.imageConfig = new ImageManager(context);
        this.resources = context.getResources();
        if (viewType == 4) {
            int imageSize = this.resources.getDimensionPixelSize(R.dimen.update_right_image_size);
            this.rightImageLoader = new BaseImageLoader(this.context, this.requestUtil, 8, 8, 1, this.imageConfig, imageSize, imageSize);
        } else {
            int imageSize2 = this.resources.getDimensionPixelSize(R.dimen.update_left_image_size);
            this.leftImageLoader = new BaseImageLoader(this.context, this.requestUtil, 8, 8, 1, this.imageConfig, imageSize2, imageSize2);
        }
        this.dateFormatter = new DateFormatter(context);
    }

    @Override
    public final int getCount() {
        return this.messages.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Uses the position as the id, so ids change whenever the list contents shift.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A null wrapper leaves message null; the row is then returned with only its theme colours
        // reapplied.
        PostWrapper<MessageItem> wrapper = this.messages.get(position);
        MessageItem message;
        if (wrapper != null) {
            message = wrapper.item;
        } else {
            message = null;
        }
        ViewHolder holder;
        View itemView;
        // New rows are inflated with the layout for the view type. The content, name and avatar
        // views share the holder's single click listener, which tells them apart by view id. That
        // listener is attached only when an ActionListener was given.
        if (convertView == null) {
            int layoutId = this.viewType == 4 ? R.layout.update_msg_item : R.layout.update_notification_item;
            itemView = this.inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder(this.listener);
            if (this.viewType == 4) {
                holder.contentLayout = itemView.findViewById(R.id.msg_item_layout);
            } else {
                holder.contentLayout = itemView.findViewById(R.id.notification_item_layout);
            }
            holder.avatarLayout = itemView.findViewById(R.id.avatar_layout);
            holder.avatarView = (NightModeAsyncImageView) itemView.findViewById(R.id.avatar);
            holder.verifiedMark = (ImageView) itemView.findViewById(R.id.mark_v);
            itemView.findViewById(R.id.item_layout);
            holder.nameView = (TextView) itemView.findViewById(R.id.message_name);
            holder.newView = (TextView) itemView.findViewById(R.id.message_new);
            holder.descriptionView = (TextView) itemView.findViewById(R.id.message_description);
            holder.timeView = (TextView) itemView.findViewById(R.id.message_time);
            holder.dividerView = itemView.findViewById(R.id.divider);
            holder.roleView = (TextView) itemView.findViewById(R.id.user_role);
            if (this.listener != null) {
                holder.contentLayout.setOnClickListener(holder.clickListener);
                holder.nameView.setOnClickListener(holder.clickListener);
                holder.avatarLayout.setOnClickListener(holder.clickListener);
            }
            itemView.setTag(holder);
        } else {
            // A reused row relies on the ViewHolder tag that was set when the row was inflated.
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }
        // Colours are reapplied on every bind so that a reused row follows a night-mode switch.
        // The name colour chosen here checks the message last bound to this holder, and the
        // binding below can override it.
        if (holder != null) {
            boolean nightMode = AppData.isNightModeToggled();
            holder.avatarView.updateNightMode(nightMode);
            holder.verifiedMark.setImageDrawable(this.resources.getDrawable(R.drawable.all_newv_middle));
            if (this.viewType != 4 && isBadgeType(holder.message)) {
                holder.nameView.setTextColor(this.resources.getColor(R.color.ssxinzi4));
            } else {
                holder.nameView.setTextColor(this.resources.getColor(R.color.ssxinzi5));
            }
            holder.timeView.setTextColor(this.resources.getColor(R.color.ssxinzi13));
            holder.newView.setTextColor(this.resources.getColor(AppHelpers.themedRes(R.color.update_new)));
            holder.descriptionView.setTextColor(this.resources.getColor(R.color.ssxinzi1));
            holder.dividerView.setBackgroundColor(this.resources.getColor(R.color.ssxinxian1));
        }
        if (message != null) {
            holder.message = message;
            // The listener's position argument carries the adapter's view type, not the row index.
            holder.position = this.viewType;
            // In notification mode, system notifications (types in RANGE_OTHER) get a fixed name
            // and icon, and their verified mark and role label are hidden.
            if (this.viewType == 5 && isBadgeType(message)) {
                holder.nameView.setTextColor(this.resources.getColor(R.color.ssxinzi4));
                UIUtils.adjustView((View) holder.nameView, 0);
                holder.nameView.setText(this.resources.getString(R.string.update_system_notification));
                holder.verifiedMark.setVisibility(View.GONE);
                holder.roleView.setVisibility(View.GONE);
                holder.avatarView.setImageDrawable(this.resources.getDrawable(R.drawable.system_notice_icon));
            } else {
                if (message.user != null && !AppHelpers.isEmpty(message.user.screenName)) {
                    holder.nameView.setText(message.user.screenName);
                    holder.nameView.setTextColor(this.resources.getColor(R.color.ssxinzi5));
                }
                // The role label is hidden first and shown again only for a non-empty role name,
                // so a recycled row does not keep the previous user's role.
                holder.roleView.setVisibility(View.GONE);
                if (message.user != null && message.user.userRole != null && !AppHelpers.isEmpty(message.user.userRole.mRoleName)) {
                    UserRole userRole = message.user.userRole;
                    holder.roleView.setVisibility(View.VISIBLE);
                    AppHelpers.showUserRole(holder.roleView, userRole);
                }
                if (message.user != null && message.user.userVerified) {
                    holder.verifiedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.verifiedMark.setVisibility(View.GONE);
                }
                if (message.user != null && !AppHelpers.isEmpty(message.user.avatarUrl)) {
                    holder.avatarView.setUrl(message.user.avatarUrl);
                }
            }
            holder.newView.setVisibility(View.GONE);
            // Fall back to the first text size when the preference is out of range
            int fontSize = this.app.fontSizeIndex;
            // For example, preference 2 gives 19 sp, while 5 or -1 falls back to index 0 and gives
            // 17 sp.
            int sizeIndex = fontSize < 0 || fontSize > 3 ? 0 : fontSize;
            holder.descriptionView.setTextSize(textSizes[sizeIndex]);
            // In message mode, digg messages (types within the inclusive RANGE_DIGG) show only a
            // like icon and empty text.
            if (this.viewType == 4 && message != null && message.type >= MessageItem.RANGE_DIGG.first.intValue()
                    && message.type <= MessageItem.RANGE_DIGG.second.intValue()) {
                holder.descriptionView.setCompoundDrawablesWithIntrinsicBounds(this.resources.getDrawable(R.drawable.comment_like_icon), null, null,
                        null);
                holder.descriptionView.setText("");
            } else {
                // Clears any like icon left on this row by an earlier digg bind.
                holder.descriptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (!AppHelpers.isEmpty(message.content)) {
                    if (this.viewType == 5) {
                        TextView descriptionView = holder.descriptionView;
                        String content = message.content;
                        // Link detection runs only when the content contains "http"; any other
                        // content is set as plain text.
                        if (!AppHelpers.isEmpty(content) && content.contains("http")) {
                            // Collect the valid web links so they can be made clickable
                            List<UrlMatch> matches = new ArrayList<>();
                            Pattern pattern = Patterns.WEB_URL;
                            Linkify.MatchFilter matchFilter = Linkify.sUrlMatchFilter;
                            Matcher matcher = pattern.matcher(content);
                            int length = content.length();
                            int lastEnd = 0;
                            // Each match is checked against the end of the previous one. An
                            // overlapping, empty or out-of-bounds match stops the scan. Matches
                            // rejected by the Linkify filter or by isValidUrl still move lastEnd
                            // forward, so later matches cannot overlap them.
                            while (matcher.find()) {
                                int start = matcher.start();
                                int end = matcher.end();
                                if (start < lastEnd || start >= end || end > length) {
                                    break;
                                }
                                if (matchFilter.acceptMatch(content, start, end)) {
                                    String url = matcher.group(0);
                                    if (ErrorCodeResolver.isValidUrl(url)) {
                                        // A '/' right after the match widens the span by one
                                        // character when the content has no '?'. For example, a
                                        // match ending at 20 and followed by '/' gets a span
                                        // ending at 21, and the next match must then start at 21
                                        // or later.
                                        if (end < length && content.charAt(end) == '/' && !content.contains("?")) {
                                            lastEnd = end + 1;
                                        } else {
                                            lastEnd = end;
                                        }
                                        UrlMatch match = new UrlMatch();
                                        match.url = url;
                                        match.start = start;
                                        match.end = lastEnd;
                                        matches.add(match);
                                        continue;
                                    }
                                }
                                lastEnd = end;
                            }
                            if (matches.isEmpty()) {
                                descriptionView.setText(content);
                            } else {
                                SpannableString spannable = new SpannableString(content);
                                for (UrlMatch match : matches) {
                                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at
                                    // either edge is not added to the link.
                                    spannable.setSpan(new HttpURLSpan(match.url), match.start, match.end, 33);
                                }
                                descriptionView.setText(spannable);
                                // Without LinkMovementMethod, taps on the text would not reach the
                                // HttpURLSpan spans.
                                descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        } else {
                            descriptionView.setText(content);
                        }
                    } else {
                        holder.descriptionView.setText(message.content);
                    }
                }
            }
            // Multiplies the creation time by 1000L to get milliseconds, and the long literal
            // keeps the product in long arithmetic.
            holder.timeView.setText(this.dateFormatter.formatRelativeTime(wrapper.item.createTime * 1000L));
        }
        return itemView;
    }

    /**
     * True only for a non-null message whose type falls within the inclusive RANGE_OTHER.
     */
    private static boolean isBadgeType(MessageItem messge) {
        return messge != null && messge.type >= MessageItem.RANGE_OTHER.first.intValue() && messge.type <= MessageItem.RANGE_OTHER.second.intValue();
    }

    @Override
    public final void onMovedToScrapHeap(View view) {
        Object tag = view.getTag();
        if (tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            holder.message = null;
            holder.avatarView.setTag(null);
            holder.avatarView.setUrl(null);
        }
    }

    @Override
    public final void onResume() {
        if (this.leftImageLoader != null) {
            this.leftImageLoader.resume();
        }
        if (this.rightImageLoader != null) {
            this.rightImageLoader.resume();
        }
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onStop() {
        if (this.leftImageLoader != null) {
            this.leftImageLoader.clearMemory();
        }
        if (this.rightImageLoader != null) {
            this.rightImageLoader.clearMemory();
        }
    }

    @Override
    public final void onDestroy() {
        if (this.leftImageLoader != null) {
            this.leftImageLoader.destroy();
        }
        if (this.rightImageLoader != null) {
            this.rightImageLoader.destroy();
        }
        this.requestUtil.cancel();
        this.leftImageLoader = null;
        this.rightImageLoader = null;
    }

    /**
     * Holds the views of one row plus the message and position it is bound to. Its click listener
     * reads these fields at click time, so rebinding the row changes what a click reports.
     */
    static final class ViewHolder {
        View avatarLayout;
        TextView descriptionView;
        View contentLayout;
        NightModeAsyncImageView avatarView;
        ActionListener listener;
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (ViewHolder.this.listener != null && ViewHolder.this.message != null) {
                    ViewHolder.this.listener.onAction(v.getId(), ViewHolder.this.position, ViewHolder.this.message);
                }
            }
        };
        View dividerView;
        MessageItem message;
        TextView nameView;
        TextView newView;
        int position;
        TextView roleView;
        TextView timeView;
        ImageView verifiedMark;

        public ViewHolder(ActionListener listener) {
            this.listener = listener;
        }
    }
}
