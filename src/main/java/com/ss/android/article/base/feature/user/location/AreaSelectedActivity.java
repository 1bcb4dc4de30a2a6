/*
 * Second step of the location picker: it reads the area names and the province title from the
 * launching intent, feeds them to an AreaAdapter linked back to this activity through
 * resultHolder, and lets the adapter return the chosen area as this activity's result.
 */
package com.ss.android.article.base.feature.user.location;

import android.content.Intent;
import android.widget.ListView;

import com.ss.android.common.util.AppUtils;
import com.ss.android.mine.R;
import com.ss.android.newmedia.activity.BaseTitleActivity;

import java.util.List;

public class AreaSelectedActivity extends BaseTitleActivity {

    private ListView areaList;
    private List<String> areas;
    private AreaAdapter adapter;
    private AreaAdapter.AreaSelectionHost resultHolder = new AreaAdapter.AreaSelectionHost(this);

    @Override
    public int getLayout() {
        return R.layout.activity_area_select;
    }

    @Override
    public void onBackPressed() {
        // When this activity is the root of its task, the app's launch intent is started after
        // finishing, so backing out opens the app instead of leaving an empty task.
        if(!isFinishing()) {
            Intent intent = null;
            if (isTaskRoot()) {
                intent = AppUtils.getLaunchIntent(this, getPackageName());
            }
            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void init() {
        super.init();
        areaList = (ListView) findViewById(R.id.area_list);
        adapter = new AreaAdapter();
        adapter.host = resultHolder;
        areaList.setAdapter(adapter);
        if(getIntent() != null){
            areas = getIntent().getStringArrayListExtra("area_list");
            String province = getIntent().getStringExtra("province");
            mTitleView.setText(province);
        }
        // Assigned after the intent is read; a missing intent leaves areas null, which the adapter
        // shows as zero rows.
        adapter.areas = areas;
        adapter.notifyDataSetChanged();
    }
}
