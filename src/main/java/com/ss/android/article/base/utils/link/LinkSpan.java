/*
 * Turns content text into styled text in which web URLs become a tappable label with an icon and
 * e-mail addresses become tappable in place. linkify scans with one combined regex, copies the
 * text between matches unchanged, and wraps each match in a LinkSpan holding a LinkInfo and a
 * weakly held LinkOpener. A click either asks the opener to open the URL or starts an e-mail
 * chooser. Used as a TextView's movement method, SpanMovementMethod paints a background behind the
 * span under the finger and lets LinkMovementMethod deliver the click on release.
 */
package com.ss.android.article.base.utils.link;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.ui.OriginalIconSpan;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Link <br>
 * Clickable span for a web url or an e-mail address found in content text.
 */
public final class LinkSpan extends ClickableSpan
{

    /** link of content */
    private LinkInfo linkInfo;

    /** text color, 0 means not set */
    private int color;

    /** opener in order to open url */
    private WeakReference<LinkOpener> ownerRef;

    /**
     * link
     * @param linkInfo url
     * @param color text color, 0 means set default color defined in the theme
     */
    private LinkSpan(LinkOpener opener, LinkInfo linkInfo, int color)
    {
        this(opener, linkInfo, color, (byte) 0);
    }

    /**
     * link
     * @param opener opener to open url
     * @param linkInfo link
     * @param color text color, 0 means set default color defined in the theme
     */
    private LinkSpan(LinkOpener opener, LinkInfo linkInfo, int color, byte b)
    {
        this.color = color;
        ownerRef = new WeakReference<LinkOpener>(opener);
        this.linkInfo = linkInfo;
    }

    /**
     * A color of 0 leaves the paint's color unchanged, and because super is not called,
     * ClickableSpan's default link color and underline never apply.
     */
    @Override
    public final void updateDrawState(@NonNull TextPaint ds)
    {
        if (color != 0)
        {
            ds.setColor(color);
        }
        ds.setUnderlineText(false);
    }

    @Override
    public final void onClick(View widget)
    {
        if (this.ownerRef == null) {
            return;
        }
        // The opener is weakly held, so once it is collected a click does nothing; a missing
        // LinkInfo or an empty url is ignored the same way.
        LinkOpener owner = this.ownerRef.get();
        if ((owner == null) || (linkInfo == null) || (TextUtils.isEmpty(linkInfo.url)))
        {
            return;
        }
        switch (linkInfo.type)
        {
        case 0:
            owner.openUrl(linkInfo);
            break;
        case 1:
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(
                Intent.EXTRA_EMAIL,
                new String[] {
                    linkInfo.url
                });
            owner.context.startActivity(Intent.createChooser(intent, "Send Email"));
            break;
        default:
            return;
        }
    }

    public static CharSequence linkify(Context context, String content, LinkOpener opener)
    {
        if (TextUtils.isEmpty(content)){
            return "";
        }
    	SpannableStringBuilder linked = new SpannableStringBuilder();
        try
        {
            String urlRegexString = "(http[s]?)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!$%^&*+?:_/=<>]*)?";
            String emailRegexString = "[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.(com|cn|net|org|edu|gov|mil|int|biz|cc|club|tv|info|mobi|travel|pro|museum|coop|aero|hk|jp|tw|us|uk|ca|mo|de|fr|eu|br|au|at|ar|es|fi|iq|ir|in|il|ie|it|is|kr|kp|se|sg|th|za))+";
            String regex = "(" + urlRegexString + ")|(" + emailRegexString + ")";
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(content);

            // Iterate through every url match found in the source
            SpannableString spannableString = null;
            int contentBegin = 0;
            int urlBegin;
            int urlEnd;
            String urlText;
            // Before each match, the text from contentBegin (the end of the previous match) up to
            // the new match is copied unstyled; after the loop the remaining tail is copied the
            // same way.
            while (matcher.find())
            {
                spannableString = null;
                urlBegin = matcher.start();
                linked.append(content.substring(contentBegin, urlBegin));
                urlEnd = matcher.end();
                urlText = content.substring(urlBegin, urlEnd);
                if (urlText.matches(urlRegexString)){
                    LinkInfo linkInfo = new LinkInfo(0, content.substring(urlBegin, urlEnd));
                    AppData.getInstance3();
                    AppData.isGuardPassed();
                    int linkColor = context.getResources().getColor(AppHelpers.themedRes(R.color.link_text_color));
                    int iconDrawable = AppHelpers.themedRes(R.drawable.url_icon_dynamic);
                    // Index 0 of the label carries the icon and indices 2 to the end carry the
                    // click span, so the space at index 1 is not clickable.
                    String text =  "| " + context.getString(R.string.webpage_link);
                    OriginalIconSpan span = new OriginalIconSpan(context, iconDrawable);
                    ClickableSpan clickSpan = new LinkSpan(opener, linkInfo, linkColor);

                    spannableString = new SpannableString(text);
                    spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(clickSpan, 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(urlText.matches(emailRegexString)){
                    LinkInfo linkInfo = new LinkInfo(1, content.substring(urlBegin, urlEnd));
                    AppData.getInstance3();
                    AppData.isGuardPassed();
                    int linkColor = context.getResources().getColor(AppHelpers.themedRes(R.color.link_text_color));
                    ClickableSpan clickSpan = new LinkSpan(opener, linkInfo, linkColor);
                    // An e-mail address keeps its own text and is clickable over its whole length,
                    // with no icon.
                    spannableString = new SpannableString(urlText);
                    spannableString.setSpan(clickSpan, 0, urlText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (null != spannableString){
                    linked.append(spannableString);
                } else {
                    // the case-insensitive match fits neither pattern, keep it as plain text
                    linked.append(urlText);
                }
                contentBegin = urlEnd;
            }
            linked.append(content.substring(contentBegin, content.length()));

        } catch (Exception e)
        {
            // Any exception discards the partial builder and returns the original content with no
            // spans.
            Logger.d("LinkSpan", "exception occurs in processContentUrl, " + e.getCause());
            e.printStackTrace();
            return content;
        }
        return linked;
    }

    /**
     * Highlights the pressed link with a background color
     */
    public static final class SpanMovementMethod extends LinkMovementMethod
    {

        /** color when pressed */
        private int highlightColor;

        /** currently pressed span */
        private ClickableSpan pressedSpan;

        /**
         * The BackgroundColorSpan currently in the buffer, kept so that the next press, move off
         * or release can remove it.
         */
        private Object highlightSpan;

        /** if has click span when ontouch(down) */
        private boolean pressed;

        /**
         * Reads the background color of a pressed {@link ClickableSpan} from the resources.
         *
         * @param context
         */
        public SpanMovementMethod(Context context)
        {
            highlightColor = context.getResources().getColor(
                AppHelpers.themedRes(R.color.bg_update_user_name_pressed));
        }

        /**
         * DOWN on a span highlights and selects it. MOVE off that span cancels the press, so a
         * release does not click. Any other action, such as release or cancel, clears the
         * highlight and, only if the press is still on the span, passes the event to
         * LinkMovementMethod, which fires the click on release.
         */
        @Override
        public final boolean onTouchEvent(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // start touch to click span
                pressedSpan = findClickableSpan(widget, buffer, event);
                if (pressedSpan != null)
                {
                    if (highlightSpan != null)
                    {
                        buffer.removeSpan(highlightSpan);
                    }
                    highlightSpan = new BackgroundColorSpan(highlightColor);
                    buffer.setSpan(highlightSpan, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                    pressed = true;
                }
                else
                {
                    pressed = false;
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                ClickableSpan curSpan = findClickableSpan(widget, buffer, event);
                // Moving onto another span or onto plain text both count as leaving, and sliding
                // back onto the original span does not restore the press.
                if (pressedSpan != null && curSpan != pressedSpan)
                {
                    if (highlightSpan != null)
                    {
                        buffer.removeSpan(highlightSpan);
                        highlightSpan = null;
                    }
                    pressedSpan = null;
                    Selection.removeSelection(buffer);
                }
            }
            else
            {
                if (pressedSpan != null)
                {
                    if (highlightSpan != null)
                    {
                        buffer.removeSpan(highlightSpan);
                        highlightSpan = null;
                    }
                    super.onTouchEvent(widget, buffer, event);
                }
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
            // pressed changes only on DOWN, so every event of a gesture that began on a clickable
            // span returns true, even after sliding off, and gestures that began elsewhere return
            // false.
            return pressed;
        }

        /**
         * Maps the touch point to a character offset and returns the first ClickableSpan covering
         * it, or null. Example: a touch at x=50 in a view with 10 px total left padding and
         * scrollX 0 is looked up at layout x=40.
         */
        private static ClickableSpan findClickableSpan(TextView widget, Spannable buffer, MotionEvent event)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            return link.length > 0 ? link[0] : null;
        }
    }
}
