/*
 * Shows the image folders in a vertical list and keeps the list current. onCreate starts one load
 * that builds the adapter. Later, change signals from ImageMonitor, debounced by three seconds,
 * set dataReady and ask for a refresh. That refresh runs only while the screen is resumed and no
 * load is flagged. A refresh swaps the new folder list into the existing adapter, or builds the
 * adapter if the first load never did. Cancel and back both restart the main screen and finish
 * this one.
 */
package com.ss.android.bling.picker;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.picker.adapter.FolderAdapter;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.ui.base.DividerItemDecoration;
import com.ss.android.bling.utils.ImageMonitor;
import com.ss.android.bling.utils.PickerItemCache;

import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class FolderActivity extends BaseActivity {

	/**
	 * Set true by the first debounced change signal and never cleared; until then every refresh
	 * request is skipped.
	 */
	boolean dataReady = false;

	private TextView cancelButton;
	private RecyclerView recyclerView;
	private FolderAdapter adapter;
	private String sourceFrom;
	private Subscription monitorSubscription;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foler);
		cancelButton = (TextView) findViewById(R.id.cancel_action);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		sourceFrom = getIntent().getStringExtra("from");
		// Cleared by the success action below or by FolderLoadErrorAction; while set, refresh
		// requests are ignored.
		loading = true;
		subscribeWithError(
			PickerItemCache.getInstance().loadPickerItems(this, true), list -> {
				recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
				DividerItemDecoration divider = new DividerItemDecoration(this,
					getResources().getColor(R.color.folder_divider));
				recyclerView.addItemDecoration(divider);
				adapter = new FolderAdapter(this, list, sourceFrom);
				recyclerView.setAdapter(adapter);
				loading = false;
			},
			new FolderLoadErrorAction(this));
		cancelButton.setOnClickListener(FolderCancelListener.create(this));
		// Debounced: a burst of changes at 0s, 1s and 2s yields a single signal near 5s, three
		// seconds after the last one.
		monitorSubscription = ImageMonitor.getChanges().debounce(3L, TimeUnit.SECONDS)
			.subscribe(new FolderReadyAction(this));
	}

	@Override protected void onDestroy() {
		if (monitorSubscription != null) {
			// Stops the change signals so FolderReadyAction no longer calls into a destroyed
			// activity.
			monitorSubscription.unsubscribe();
		}
		super.onDestroy();
	}

	@Override public final boolean isImmersiveEnabled() {
		return false;
	}

	boolean loading = false;

	/**
	 * Skips unless resumed, first signal received and no load running; builds the adapter when the
	 * initial load did not.
	 */
	final void onRefreshRequested() {
		if (!resumed || !dataReady || loading) {
			return;
		}
		subscribeWithError(
			PickerItemCache.getInstance().loadPickerItems(this, false), folders -> {
				if (adapter == null) {
					recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
					recyclerView.addItemDecoration(new DividerItemDecoration(this,
						getResources().getColor(R.color.folder_divider)));
					adapter = new FolderAdapter(this, folders, sourceFrom);
					recyclerView.setAdapter(adapter);
					return;
				}
				adapter.folders = folders;
				adapter.notifyDataSetChanged();
			},
			new FolderRefreshErrorAction(this));
	}

	@Override protected void onResume() {
		super.onResume();
		if (dataReady && !loading) {
			onRefreshRequested();
		}
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		MainActivity.restart(this);
		finish();
	}
}
