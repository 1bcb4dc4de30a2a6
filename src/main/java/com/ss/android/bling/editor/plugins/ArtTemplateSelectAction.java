/*
 * Handles a chosen template for ArtPlugin after showing progress, taking one of three paths. The
 * template named "无" clears the art with a null drawable. An ordinary template is loaded directly.
 * A 1080p template is selected at once if the plugin is ready; otherwise it is selected only after
 * an upload of the original image succeeds.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.utils.DebugLog;

import rx.functions.Action1;

final class ArtTemplateSelectAction implements Action1
{
	private final ArtPlugin plugin;

	@Override public final void call(Object p)
	{
		ArtPlugin plugin = this.plugin;
		NTemplateResponse.Template template = (NTemplateResponse.Template) p;

		plugin.showProgress();

		boolean none = TextUtils.equals("无", template.name);
		if (none)
		{
			plugin.applyDrawable((Drawable) null);
		}
		else
		{
			plugin.selectedTemplate = template;

			// 1080p 模板：未就绪时先拉取模板，成功后再选中
			if (plugin.selectedTemplate.need_1080p)
			{
				DebugLog.logError("now we need 1080p");

				final NTemplateResponse.Template selected = plugin.selectedTemplate;

				// ready is set by TemplateUpgradeAction after a successful upload, so only the
				// first 1080p pick waits for an upload.
				if (plugin.ready)
				{
					plugin.selectTemplate(selected);
				}
				else
				{
					if (plugin.previewDrawable != null)
					{
						plugin.subscribeTo(plugin.templateManager.uploadOriginal(),
								new TemplateUpgradeAction(plugin, selected),
								new NetworkErrorAction(plugin));
					}
				}
			}
			else
			{
				plugin.loadTemplate(template);
			}

			// currentTemplate is updated at once, even while an upload is still pending; the "无"
			// path leaves both template fields untouched.
			plugin.currentTemplate = template;
		}
	}

	ArtTemplateSelectAction(ArtPlugin plugin) { this.plugin = plugin; }
}
