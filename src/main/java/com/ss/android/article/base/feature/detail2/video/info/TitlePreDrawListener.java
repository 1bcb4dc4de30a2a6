/*
 * Adds the original-content icon to the video title once the title has a layout, shortening a
 * title of more than one line when its second line has no room left for the icon. It waits for a
 * pre-draw while holder.article is set, then removes itself so the work runs once. The styled text
 * comes from holder.createTitleWithIcon.
 */
package com.ss.android.article.base.feature.detail2.video.info;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.detail.R;

public final class TitlePreDrawListener implements ViewTreeObserver.OnPreDrawListener
{

    private VideoDetailInfoHolder holder;

    public TitlePreDrawListener(VideoDetailInfoHolder videodetailinfoholder)
    {
        holder = videodetailinfoholder;
    }

    @Override
    public final boolean onPreDraw()
    {
        // While article is null the listener stays registered, so it tries again on the next
        // pre-draw.
        if (holder.article != null)
        {
            holder.titleView.getViewTreeObserver().removeOnPreDrawListener(this);
            if (holder.titleView.getLineCount() == 1)
            {
                holder.titleView.setText(holder.createTitleWithIcon(holder.article.title, R.drawable.pgc_original_all));
            } else
            {
                try
                {
                    Drawable drawable = holder.context.getResources().getDrawable(R.drawable.pgc_original_all);
                    // i is the number of characters on the second line plus one. The next line
                    // estimates the space left on that line by treating every character as
                    // textSize wide. Example: second line spans 10..20, so i=11; with textSize 40
                    // and width 400 the room is -40, which is below icon width plus 6dp, so the
                    // title is cut.
                    int i = (holder.titleView.getLayout().getLineEnd(1) - holder.titleView.getLayout().getLineStart(1)) + 1;
                    float f = holder.titleView.getTextSize();
                    float f1 = (float)holder.titleView.getWidth() - f * (float)i;
                    float f2 = (float)drawable.getIntrinsicWidth() + DimensUtils.dip2Px(holder.context, 6F);
                    if (f1 < f2)
                    {
                        String s = holder.titleView.getText().toString();
                        Paint paint = new Paint();
                        int j = (holder.titleView.getWidth() - holder.titleView.getPaddingLeft()) - holder.titleView.getPaddingRight();
                        int k = 0;
                        // k counts how many character widths, plus the icon and an ellipsis, fit
                        // within the padded width, up to i.
                        while (k < i) 
                        {
                            if (f * (float)k + f2 + paint.measureText(Character.toString('\u2026')) >= (float)j)
                                break;
                            k++;
                        }
                        // Keeps the first line plus k-2 characters of the second, then adds the
                        // ellipsis. Indices out of range throw, the exception is logged, and the
                        // title stays as it was.
                        String s1 = (new StringBuilder()).append(s.substring(0, k - 2 + holder.titleView.getLayout().getLineEnd(0))).append(Character.toString('\u2026')).toString();
                        holder.titleView.setText(holder.createTitleWithIcon(s1, R.drawable.pgc_original_all));
                    } else
                    {
                        holder.titleView.setText(holder.createTitleWithIcon(holder.article.title, R.drawable.pgc_original_all));
                    }
                }
                catch (Exception exception)
                {
                    Logger.handleException(exception);
                }
            }
        }
        // Returning true lets the current frame draw.
        return true;
    }
}
