/*
 * Click listener bound to one template row; it keeps the adapter, the row position and the
 * template it was created with.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

import com.ss.android.bling.api.response.NTemplateResponse;

final class TemplateClickListener implements View.OnClickListener
{
	private final TemplateAdapter adapter;
	private final int position;
	private final NTemplateResponse.Template template;

	@Override public final void onClick(View v)
	{
		TemplateAdapter adapter = this.adapter;
		int position = this.position;
		NTemplateResponse.Template template = this.template;
		// A tap on the row that is already selected does nothing. Otherwise the selection moves,
		// every row is rebound to move the highlight, and the template itself, not its position,
		// is emitted on thumbClicks.
		if (adapter.selectedPosition != position)
		{
			adapter.selectedPosition = position;
			adapter.notifyDataSetChanged();

			adapter.thumbClicks.onNext(template);
		}
	}

	private TemplateClickListener(TemplateAdapter adapter, int position, NTemplateResponse.Template template)
	{
		this.adapter = adapter;
		this.position = position;
		this.template = template;
	}

	public static View.OnClickListener create(TemplateAdapter adapter, int position, NTemplateResponse.Template template) { return new TemplateClickListener(adapter, position, template); }
}
