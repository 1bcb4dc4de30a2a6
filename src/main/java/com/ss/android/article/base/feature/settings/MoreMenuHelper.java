/*
 * Runs settings menu actions: opening the feedback screen, and clearing image and video caches on
 * a background thread behind a progress dialog. Results arrive as messages on a WeakHandler;
 * UpdateCheckThread also posts its version check results there. handleMsg then dismisses any open
 * dialogs, shows the outcome and notifies the optional Callback. Messages that arrive after the
 * activity's view is gone are dropped.
 */
package com.ss.android.article.base.feature.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.NamedThread;
import com.ss.android.ad.cache.VideoCache;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.video.cache.VideoCacheController;
import android.app.AlertDialog;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.eyeu.camera.utils.FileUtils2;
import com.ss.android.image.ImageManager;
import com.ss.android.image.ImageCacheManager;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.feedback.FeedbackActivity;
import com.ss.android.update.UpdateHelper;

import java.lang.ref.WeakReference;

public final class MoreMenuHelper implements WeakHandler.MessageCallback {
	/**
	 * Package-visible so UpdateCheckThread can post its result here; the handler delivers messages
	 * to handleMsg.
	 */
	final WeakHandler handler;

	/** 版本更新检测 */
	public UpdateHelper updateChecker;

	/** 菜单操作的回调 */
	private final Callback callback;

	/**
	 * handleMsg asks whether its view is still valid before any dialog or toast is shown.
	 */
	private final com.ss.android.common.app.LifeCycleAware activity;

	public MoreMenuHelper(Context context, com.ss.android.common.app.LifeCycleAware activity, Callback callback) {
		this.handler = new WeakHandler(this);
		this.dialogRef = null;
		this.progressDialogRef = null;
		// 该监听器创建后未被使用
		new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				clearCache();
			}
		};
		this.context = context;
		this.appConfig = AbstractAppData.getInstance();
		this.activity = activity;
		this.callback = callback;

	};

	/**
	 * 不带回调的构造器
	 * 
	 * @param activity
	 */
	public MoreMenuHelper(Context context,
			com.ss.android.common.app.LifeCycleAware activity) {
		// The callback is null here, so handleMsg skips every callback notification.
		this(context, activity, null);
	}

	/** 对话框 */
	public WeakReference<AlertDialog> dialogRef;

	/** 菜单操作的回调 */
	public interface Callback {

		/**
		 * 版本检测完毕时触发
		 */
		void onComplete();

		/**
		 * 缓存清理完毕时触发
		 */
		void onCacheCleared();
	}

	// //////////////////////////////// 消息

	/** 网络错误 */
	static final int MSG_NETWORK_ERROR = 1;

	/** 无新版本 */
	static final int MSG_NO_UPDATE_VERSION = 2;

	/** 有新版本 */
	static final int MSG_UPDATE_VERSION_CONFIRM = 3;

	/** 缓存已清空 */
	static final int MSG_FINISHED_CLEAR = 4;

	/** 上下文 */
	public final Context context;

	public final AbstractAppData appConfig;

	/**
	 * 打开意见反馈界面
	 */
	public final void openFeedback() {
		Intent intent = new Intent(context, FeedbackActivity.class);
		intent.putExtra("key_appkey",
				appConfig.getAppInfo().getAppKey());
		intent.putExtra("use_swipe", true);
		context.startActivity(intent);
	}

	/**
	 * 清除缓存
	 */
	public final void clearCache() {
		// The dialog is not cancelable, so the user cannot dismiss it before handleMsg does on
		// MSG_FINISHED_CLEAR.
		final AlertDialog dialog = DialogFactory.builder(context).setTitle(R.string.tip).setMessage(R.string.clearing_cache)
				.setCancelable(false).show();
		// Held weakly so the helper does not keep the dialog alive; if the dialog has been
		// collected, handleMsg has nothing to dismiss.
		progressDialogRef = new WeakReference<AlertDialog>(dialog);
		new NamedThread() {
			@Override
			public final void run() {
				long startTime = System.currentTimeMillis();
				ImageManager imageCache = new ImageManager(context);
				// Each cache group has its own try, so a failure while deleting image folders
				// still lets the video folders be deleted.
				try {
					if (!AppHelpers.isEmpty(imageCache.cacheDir)) {
						FileUtils2.deleteRecursively(new java.io.File(imageCache.cacheDir));
					}
					if (ImageManager.isStorageAvailable()) {
						FileUtils2.deleteRecursively(new java.io.File(imageCache.sdcardCacheDir));
					}
				} catch (Exception e) {
				}
				VideoCache adCache = new VideoCache(context);
				try {
					if (!AppHelpers.isEmpty(adCache.internalVideoDir)) {
						FileUtils2.deleteRecursively(new java.io.File(adCache.internalVideoDir));
					}
					if (VideoCache.isStorageMounted()) {
						FileUtils2.deleteRecursively(new java.io.File(adCache.videoDir));
					}
				} catch (Exception e) {
				}
				VideoCacheController.getInstance().clearCache();
				ImageCacheManager.clearCache();
				long delta = System.currentTimeMillis() - startTime;
				// 让进度对话框至少显示500毫秒
				if (delta < 500) {
					try {
						// When the work took under 500 ms, the thread sleeps a full 500 ms more.
						// For example, 120 ms of work posts the message after about 620 ms.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Posted from the worker thread; the dialog is dismissed and the toast shown in
				// handleMsg, not here.
				handler.sendEmptyMessage(MSG_FINISHED_CLEAR);
			}
		}.start();
	}

	@Override
	public final void handleMsg(android.os.Message msg) {
		// When the view is gone, the message is dropped entirely, including the dialog dismissal
		// and the callback.
		if (!activity.isViewValid()) {
			return;
		}

		// Both dialogs are dismissed for every message type before the switch picks the outcome.
		AlertDialog mDialog = dialogRef != null ? dialogRef.get() : null;
		AlertDialog mProgressDialog = progressDialogRef != null ? progressDialogRef.get()
				: null;
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		switch (msg.what) {

		// 网络错误
		case MSG_NETWORK_ERROR:
			// A network error ends with this dialog only; onComplete is not called on this path.
			DialogFactory.builder(context).setTitle(R.string.tip).setMessage(R.string.network_error)
					.setPositiveButton(R.string.confirm, null).show();
			break;

		// 无新版本
		case MSG_NO_UPDATE_VERSION:
			DialogFactory.builder(context).setTitle(R.string.tip).setMessage(R.string.no_update_version)
					.setPositiveButton(R.string.confirm, null).show();
			if (callback != null) {
				callback.onComplete();
			}
			break;

		// 版本升级
		case MSG_UPDATE_VERSION_CONFIRM:
			// updateChecker is public and has to be assigned by the owner; while it is null, only
			// the callback runs.
			if (updateChecker != null && context != null) {
				updateChecker.showUpdateDialog(context, "more_tab", "update_version_confirm");
			}
			if (callback != null) {
				callback.onComplete();
			}
			break;

		// 完成清理
		case MSG_FINISHED_CLEAR:
			DimensUtils.displayToastWithIcon(context, R.drawable.doneicon_popup_textpage,
					R.string.toast_finish_clear);
			if (callback != null) {
				callback.onCacheCleared();
			}
			break;

		default:
			break;
		}
	}

	/** 进度条 */
	private WeakReference<AlertDialog> progressDialogRef;
}
