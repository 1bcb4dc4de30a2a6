/*
 * Callable that renders one filter thumbnail through PrettifyPresenter.renderThumbnail;
 * ThumbnailBindAction runs it on the computation scheduler, where the synchronized render takes
 * turns with other GPUImage work.
 */
package com.ss.android.bling.editor.plugins;

import java.util.concurrent.Callable;

final class ThumbnailCallable implements Callable
{
	private final PrettifyPresenter presenter;
	private final int position;

	@Override public final Object call() throws Exception { return this.presenter.renderThumbnail(this.position); }

	private ThumbnailCallable(PrettifyPresenter presenter, int position)
	{
		this.presenter = presenter;
		this.position = position;
	}

	public static Callable create(PrettifyPresenter presenter, int position) { return new ThumbnailCallable(presenter, position); }
}
