/*
 * Pages through a list of media with a ViewPager and lets the user use the shown item. The list is
 * not sent in the Intent. Instead, start places it in MediaNavigator.lastValue, and onCreate takes
 * it and clears the field, so start's assignment has to happen before this activity is created.
 * The title shows the 1-based position over the list size, set for a valid start index and on
 * every page change.
 */
package com.ss.android.bling.picker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.R;
import com.ss.android.bling.preview.MediaPagerAdapter;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaNavigator;

import java.util.List;

/*
 * Activity for preview images
 */
public class PreviewActivity extends BaseActivity {

	private TextView backButton;
	private TextView titleView;
	ViewPager viewPager;
	private TextView useButton;

	List<MediaInfo> mediaList;
	String from;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		findViewById(R.id.dialog_content);
		backButton = (TextView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		useButton = (TextView) findViewById(R.id.use_this);

		Intent intent = getIntent();
		mediaList =
			(List<MediaInfo>) MediaNavigator.lastValue;
		// Clearing drops the static reference so the list is held only by this activity.
		MediaNavigator.lastValue = null;

		int selectIndex = intent.getIntExtra("select_index", 0);
		from = intent.getStringExtra("from");

		viewPager.setPageMargin(AppHelpers.dipToPx(this, 10.0F));
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new MediaPagerAdapter(mediaList));

		// An empty list or an index outside 0 to size-1 leaves the pager at its default page and
		// the title unset.
		if (!MiscHelpers.isEmpty(mediaList) && selectIndex >= 0
			&& selectIndex < mediaList.size()) {
			viewPager.setCurrentItem(selectIndex);
			updateTitle(selectIndex + 1);
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			}

			@Override public void onPageSelected(int position) {
				updateTitle(position + 1);
			}

			@Override public void onPageScrollStateChanged(int state) {

			}
		});
		backButton.setOnClickListener(PreviewBackListener.create(this));
		useButton.setOnClickListener(PreviewUseListener.create(this));
	}

	/**
	 * Takes a 1-based position; with five items and index 0 selected it formats preview_title with
	 * 1 and 5. Does nothing when MiscHelpers.isEmpty reports the list empty.
	 */
	private void updateTitle(int selectIndex) {
		if (!MiscHelpers.isEmpty(mediaList)) {
			titleView.setText(
				getResources().getString(R.string.preview_title, selectIndex, mediaList.size()));
		}
	}

	/*
	 * start is to be called when other activity try to start PreviewActivity for preview.
	 */
	public static void start(BaseActivity fromActivity, List<MediaInfo> mediaList, int selectedIndex,
		Pair<View, String> sharedView, String from) {
		Intent starter = new Intent(fromActivity, PreviewActivity.class);
		// Must be set before startActivityWithTransition, since onCreate reads it.
		MediaNavigator.lastValue = mediaList;
		starter.putExtra("select_index", selectedIndex);
		starter.putExtra("from", from);

		fromActivity.startActivityWithTransition(starter, sharedView);
	}
}
