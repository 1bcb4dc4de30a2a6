/*
 * Sets a TextView's text size from a per-view-type table, indexed by the app's current font size
 * setting. Each table lists its sizes in the same index order. applyFontSize picks the table from
 * the FontViewType, then the entry from AppData's fontSize.
 */
package com.ss.android.wenda.answer.detail2;

import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.app.AppData;

public final class WDFontUtils {
    /**
     * Index i in every table is used for fontSize i. fontSize 2 gives 17 for answer numbers and 21
     * for question titles.
     */
    private static int[] numTextSizes = new int[]{15, 13, 17, 20};
    public static int[] titleTextSizes = new int[]{19, 17, 21, 24};
    public static int[] answerTextSizes = new int[]{17, 15, 19, 22};
    public static int[] contentTextSizes = new int[]{16, 14, 18, 21};
    public static int[] smallTextSizes = new int[]{12, 10, 14, 17};

    public static void applyFontSize(View view, FontViewType fontViewType) {
        // Views that are not TextViews are left unchanged.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            int[] iArr = null;
            switch (fontViewType) {
                case ANSWER_CONTENT:
                    iArr = answerTextSizes;
                    break;
                case ANSWER_NUM:
                    iArr = numTextSizes;
                    break;
                case QUESTION_TITLE:
                    iArr = titleTextSizes;
                    break;
                case QUESTION_CONTENT:
                    iArr = contentTextSizes;
                    break;
                default:
                    break;
            }
            if (iArr != null && iArr.length != 0) {
                int i = AppData.getInstance3().fontSize;
                // Out-of-range font settings fall back to the first size
                if (i >= iArr.length || i < 0) {
                    i = 0;
                }
                // setTextSize(float) takes scaled sp units. A non-positive entry leaves the
                // current size in place.
                if (iArr[i] > 0) {
                    textView.setTextSize((float) iArr[i]);
                }
            }
        }
    }

    /**
     * Each constant selects one size table in applyFontSize.
     */
    public enum FontViewType {
        QUESTION_TITLE,
        QUESTION_CONTENT,
        ANSWER_NUM,
        ANSWER_CONTENT
    }
}
