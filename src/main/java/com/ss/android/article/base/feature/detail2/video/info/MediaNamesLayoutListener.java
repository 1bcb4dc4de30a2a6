/*
 * Builds the one-line list of reprinting media names shown in reprintView, then logs which media
 * ids made it into that line. It runs after layout because the fitting loop measures against
 * reprintView's width, which is only known once the view has been laid out. Media are taken in
 * list order, with each distinct mediaId used once. The line grows until the next name would
 * overflow the formatted text.
 */
package com.ss.android.article.base.feature.detail2.video.info;

import android.os.Build;
import android.text.TextPaint;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.common.event.EventLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaNamesLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener
{

    private VideoDetailInfoHolder holder;
    /**
     * mediaList holds CommentItem entries; format is a String.format pattern with one slot that
     * wraps the joined names.
     */
    private List mediaList;
    private String format;

    public MediaNamesLayoutListener(VideoDetailInfoHolder videodetailinfoholder, List list, String s)
    {
        holder = videodetailinfoholder;
        mediaList = list;
        format = s;
    }

    @Override
    public final void onGlobalLayout()
    {
        // Unregistering first makes the fitting run only once, even though the setText below
        // causes further layout passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holder.reprintView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            holder.reprintView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        TextPaint textpaint = holder.reprintView.getPaint();
        Iterator iterator = mediaList.iterator();
        StringBuilder stringbuilder = new StringBuilder();
        StringBuilder stringbuilder1 = new StringBuilder();
        // mediaIds already handled; a later item with the same id is skipped, so each medium
        // appears once in the text and once in the ids.
        HashSet hashset = new HashSet();
        do
        {
            if (!iterator.hasNext())
                break;
            CommentItem commentitem = (CommentItem)iterator.next();
            if (hashset.contains(commentitem.mediaId))
                continue;
            hashset.add(commentitem.mediaId);
            String s = commentitem.mediaName;
            int i = holder.reprintView.getWidth();
            // The candidate is the format applied to the current names plus the separator and this
            // name, measured with reprintView's own paint against its full width.
            if (textpaint.measureText(String.format(format, (new StringBuilder()).append(stringbuilder).append("\u3001").append(s).toString())) <= (float)i)
            {
                if (stringbuilder.length() > 0)
                    stringbuilder.append("\u3001");
                stringbuilder.append(s);
                if (stringbuilder1.length() > 0)
                    stringbuilder1.append(",");
                // The ids are joined by commas in step with the displayed names, so media_ids
                // lists exactly the media that are visible.
                stringbuilder1.append(commentitem.mediaId);
                continue;
            }
            int j = s.length();
            // Only the first name is ever shortened. A later name that does not fit ends the list
            // without an ellipsis, so the line might read "A、B" even though C and D follow.
            if (stringbuilder.length() == 0)
            {
                // shorten the single name until it fits with an ellipsis
                while (j > 0 && textpaint.measureText(String.format(format, (new StringBuilder()).append(s.substring(0, j)).append("...").toString())) > (float)i)
                    j--;
                stringbuilder.append(s.substring(0, j));
                stringbuilder.append("...");
                stringbuilder1.append(commentitem.mediaId);
            }
            break;
        } while (true);
        TextView textview = holder.reprintView;
        String s2 = format;
        Object aobj[] = new Object[1];
        aobj[0] = stringbuilder.toString();
        textview.setText(String.format(s2, aobj));
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("media_ids", stringbuilder1.toString());
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        // With an empty list the text is the format with an empty name, and media_ids is an empty
        // string.
        EventLogger.onEvent(holder.context, "video", "show_zz_comment", holder.article.groupId, holder.article.itemId, jsonobject);
    }
}
