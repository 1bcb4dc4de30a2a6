/*
 * Success callback for the upload of the original image; it ignores the emitted value.
 */
package com.ss.android.bling.editor.plugins;

import com.ss.android.bling.api.response.NTemplateResponse;

import rx.functions.Action1;

final class TemplateUpgradeAction implements Action1
{
	private final ArtPlugin plugin;
	private final NTemplateResponse.Template template;

	@Override public final void call(Object p)
	{
		ArtPlugin plugin = this.plugin;
		NTemplateResponse.Template template = this.template;

		// ready is set before selecting, so this pick and every later 1080p pick in
		// ArtTemplateSelectAction go straight to selectTemplate without another upload.
		plugin.ready = true;
		plugin.selectTemplate(template);
	}

	TemplateUpgradeAction(ArtPlugin plugin, NTemplateResponse.Template template) {
		this.plugin = plugin;
		this.template = template;
	}
}
