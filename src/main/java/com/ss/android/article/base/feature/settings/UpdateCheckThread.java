package com.ss.android.article.base.feature.settings;

import com.ss.android.common.CancelableThread;
import com.ss.android.update.UpdateHelper;

/**
 * Checks for an update on its own thread and reports one of three outcomes through the helper's
 * handler.
 */
public final class UpdateCheckThread extends CancelableThread {

	private MoreMenuHelper helper;
	
	private UpdateHelper updateChecker;
	
	@Override
	public void run() {
		// A failed check (no answer, or none the checker could read) shows the network error, never
		// "no update".
		if (updateChecker.checkUpdate()) {
			if (updateChecker.hasUpdate()) {
				helper.handler.sendEmptyMessage(MoreMenuHelper.MSG_UPDATE_VERSION_CONFIRM);
			} else {
				helper.handler.sendEmptyMessage(MoreMenuHelper.MSG_NO_UPDATE_VERSION);
			}
		} else {
			helper.handler.sendEmptyMessage(MoreMenuHelper.MSG_NETWORK_ERROR);
		}
	}


	public UpdateCheckThread(MoreMenuHelper helper, String name, UpdateHelper updateChecker) {
		super(name);
		this.helper = helper;
		this.updateChecker = updateChecker;
	}
}
