/*
 * Shortens a TextView's text to a line limit by ending it with an ellipsis. It runs as a one-shot
 * pre-draw listener: on the first pre-draw it unregisters itself and clears its view tag, then
 * checks the laid-out text. If the text runs past the limit, it replaces the text and cancels that
 * frame so the new text gets laid out first.
 */
package com.ss.android.article.base.utils;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ss.android.article.base.R;

public final class MaxLinesTruncator implements ViewTreeObserver.OnPreDrawListener {
	private TextView textView;
	private int maxLines;

	public MaxLinesTruncator(TextView view) {
		textView = view;
		maxLines = MAX_LINES_DEFAULT;
	}

	@Override
	public final boolean onPreDraw() {
		textView.getViewTreeObserver().removeOnPreDrawListener(this);
		textView.setTag(R.id.tag_pre_on_draw_listener, null);
		Layout layout = textView.getLayout();

		// Draws unchanged when there is no layout yet, when there are fewer lines than the limit,
		// or when there are exactly that many lines and the last one has no ellipsis.
		if (layout == null || layout.getLineCount() < maxLines || (layout.getLineCount() == maxLines && layout.getEllipsisStart(maxLines - 1) == 0)) {
			return true;
		}

		int endOffset = layout.getLineEnd(maxLines - 1);
		if (endOffset <= 2) {
			endOffset = textView.getText().length();
		}
		// Drops two characters to make room for the ellipsis; e.g. a line end of 40 becomes 38,
		// giving 38 characters plus the ellipsis.
		endOffset -= 2;

		CharSequence text = textView.getText().subSequence(0, endOffset);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		builder.append(ELLIPSES);
		textView.setText(builder);
		
		return false;
	}
	
	private static final char ELLIPSES = '\u2026';
	private static final int MAX_LINES_DEFAULT = 3;
}
