package com.ss.android.article.base.feature.settings;

import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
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
		// A failed check is told apart from "no update" by network state: offline shows the
		// network error, online shows no update.
		if (updateChecker.checkUpdate()) {
			if (updateChecker.hasUpdate()) {
				helper.handler.sendEmptyMessage(MoreMenuHelper.MSG_UPDATE_VERSION_CONFIRM);
			} else {
				helper.handler.sendEmptyMessage(MoreMenuHelper.MSG_NO_UPDATE_VERSION);
			}
		} else {
			// 检测失败时按网络状态区分提示
			if (!NetworkUtils.isNetworkAvailable(helper.context))
				helper.handler.sendEmptyMessage(MoreMenuHelper.MSG_NETWORK_ERROR);
			else
				helper.handler.sendEmptyMessage(MoreMenuHelper.MSG_NO_UPDATE_VERSION);
		}
	}


	public UpdateCheckThread(MoreMenuHelper helper, String name, UpdateHelper updateChecker) {
		super(name);
		this.helper = helper;
		this.updateChecker = updateChecker;
	}
}
