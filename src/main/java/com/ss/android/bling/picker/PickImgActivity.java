/*
 * Shows the photos of one bucket in a three-column grid and lets the user pick one or take a new
 * photo. onCreate loads with the reload flag set, after the storage permission check, and each
 * list the loader emits is appended to the adapter. Later reloads go through onRefreshRequested.
 * It clears the grid and loads again only when permissionGranted is set, the activity is resumed
 * and no load is running. Debounced image changes or a camera result raise that flag, and it is
 * lowered when a load completes or fails. Camera results come back through onActivityResult.
 */
package com.ss.android.bling.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.R;
import com.ss.android.bling.picker.adapter.PhotoAdapter;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.ui.base.SpacingItemDecoration;
import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.ImageMonitor;
import com.ss.android.bling.utils.MediaInfoCache;
import com.ss.android.bling.utils.MediaInfoLoader;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PickImgActivity extends BaseActivity {
	private TextView cancelButton;
	private View takePhotoButton;
	private RecyclerView recyclerView;
	private TextView titleView;
	private PhotoAdapter adapter = null;

	private String bucketId = null;
	private rx.Subscription monitorSubscription = null;
	/**
	 * Absolute path of the camera output file, set before the camera is launched and read back
	 * when the result arrives.
	 */
	String pendingPhotoPath;

	String from = "";

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_img);
		cancelButton = (TextView) findViewById(R.id.cancel_action);
		takePhotoButton = findViewById(R.id.take_photo);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		titleView = (TextView) findViewById(R.id.title);

		bucketId = getIntent().getStringExtra("bucket_id");
		from = getIntent().getStringExtra("from");
		titleView.setText(getIntent().getStringExtra("bicket_name") + "");

		takePhotoButton.setOnClickListener(CameraClickListener.create(this));
		cancelButton.setOnClickListener(UploadCancelListener.create(this));
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		adapter = new PhotoAdapter(this, from);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new SpacingItemDecoration(
			AppHelpers.dipToPx(this, 1.0F)));
		requestPermissionAndLoad(true);

		// Changes are debounced by three seconds and delivered on the main thread, so
		// PermissionGrantedAction can clear and reload the adapter directly.
		monitorSubscription = ImageMonitor.getChanges().debounce(3L, TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new PermissionGrantedAction(this));
		(new Object[1])[0] = from;
	}

	@Override public final boolean isImmersiveEnabled() {
		return false;
	}

	/**
	 * On API 23 and above, collects READ_EXTERNAL_STORAGE if it is not yet held and requests it.
	 * Loading starts at once when nothing is missing, after the grant otherwise, and not at all on
	 * denial, where only a short toast is shown. Older versions load directly.
	 */
	private void requestPermissionAndLoad(final boolean reload) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> needRequestPermissionList = new ArrayList<>();
			for (String permission : new String[] {"android.permission.READ_EXTERNAL_STORAGE"}) {
				if (!PermissionsManager.getInstance().hasPermission(this, permission)) {
					needRequestPermissionList.add(permission);
				}
			}
			if (needRequestPermissionList.isEmpty()) {
				loadImages(reload);
			} else {
				final PickImgActivity activity = this;
				PermissionsManager.getInstance().requestPermissions(this,
					needRequestPermissionList.toArray(new String[0]), new PermissionsResultAction() {
						@Override public final void onGranted() {
							activity.loadImages(reload);
						}

						@Override public final void onDenied() {
							Toast.makeText(activity, "请允许应用访问您文件系统，否则将无法获取图片列表", Toast.LENGTH_SHORT).show();
						}
					});
			}
		} else {
			loadImages(reload);
		}
	}

	/**
	 * True from the start of a load until PickDoneCallback or ImageListErrorAction clears it;
	 * blocks overlapping refreshes.
	 */
	boolean loadingImages = false;

	private void loadImages(final boolean reload) {
		loadingImages = true;
		subscriptions.subscribe(rx.Observable.create(new MediaInfoLoader(MediaInfoCache.getInstance(), reload, bucketId, this))
			.subscribeOn(rx.schedulers.Schedulers.computation()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()), new rx.functions.Action1<List>() {
			@Override public void call(final List mediaInfos) {
				adapter.photos.addAll(mediaInfos);
				// Each emitted batch is appended: with 30 photos shown and a batch of 12, the
				// count becomes 42 and items 30 to 41 are announced as inserted.
				adapter.notifyItemRangeInserted(
					adapter.getItemCount() - mediaInfos.size(), mediaInfos.size());
			}
		}, new ImageListErrorAction(this), new PickDoneCallback(this));
	}

	@Override protected void onResume() {
		super.onResume();
		onRefreshRequested();
	}

	boolean permissionGranted = false;

	@Override protected void onDestroy() {
		if (monitorSubscription != null) {
			monitorSubscription.unsubscribe();
			monitorSubscription = null;
		}
		super.onDestroy();
	}

	final void onRefreshRequested() {
		if (!permissionGranted || !resumed) {
			return;
		} else if (loadingImages) {
			return;
		}
		// Clearing first matters because loadImages only appends.
		adapter.photos.clear();
		adapter.notifyDataSetChanged();
		requestPermissionAndLoad(false);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logError("requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 513 is resolved from pendingPhotoPath; any
		// other result is just logged.
		if (resultCode == RESULT_OK && requestCode == 513) {
			subscribeWithError(AppHelpers.capturedMedia(this, pendingPhotoPath),
				new CameraResultAction(this), new CameraErrorAction(this));
		}
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The extra keys, including bicket_name, must match those read in onCreate.
	 */
	public static void start(Context context, String bucketId, String bucketName, String from) {
		Intent starter = new Intent(context, PickImgActivity.class);
		starter.putExtra("bucket_id", bucketId);
		starter.putExtra("bicket_name", bucketName);
		starter.putExtra("from", from);
		context.startActivity(starter);
	}

}
