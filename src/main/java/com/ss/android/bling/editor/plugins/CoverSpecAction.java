/*
 * Success callback that takes a media template response, loads its cover spec on the computation
 * scheduler and hands the resulting drawable to ArtPlugin.applyDrawable on the main thread; errors
 * from the load go to ErrorToastAction.
 */
package com.ss.android.bling.editor.plugins;

import com.ss.android.bling.api.response.NMediaTemplateResponse;

import lorriren.model.data.Card;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

final class CoverSpecAction implements Action1
{
	private final ArtPlugin plugin;

	@Override public final void call(Object p)
	{
		ArtPlugin plugin = this.plugin;
		NMediaTemplateResponse r = (NMediaTemplateResponse) p;
		Card.CoverSpec data = r.data;
		plugin.subscribeTo(plugin.templateManager.loadCover(data).subscribeOn(rx.schedulers.Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread()),
				drawable -> plugin.applyDrawable(drawable),
				new ErrorToastAction(plugin));
	}

	CoverSpecAction(ArtPlugin plugin) { this.plugin = plugin; }
}
