/*
 * First step of the location picker: init parses the bundled location.json asset into Location
 * entries and hands them to a ProvinceAdapter linked back to this activity. A tap either finishes
 * with just the province or opens AreaSelectedActivity. onActivityResult adds the chosen area to
 * the shared result field, and finishWithResult returns it as a Parcelable "location" extra.
 */
package com.ss.android.article.base.feature.user.location;

import android.content.Intent;
import android.widget.ListView;

import com.ss.android.article.base.feature.user.location.model.Location;
import com.ss.android.article.base.feature.user.location.model.LocationResult;
import com.ss.android.common.util.AppUtils;
import com.ss.android.mine.R;
import com.ss.android.newmedia.activity.BaseTitleActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceSelectedActivity extends BaseTitleActivity {

    private ListView provinceList;
    private ProvinceAdapter adapter;
    private List<Location> provinces = new ArrayList<>();
    private ProvinceAdapter.ProvinceSelectionHost adapterHost = new ProvinceAdapter.ProvinceSelectionHost(this);
    /**
     * Written by ProvinceAdapter on each tap and read by onActivityResult and finishWithResult;
     * package-private so the adapter can reach it.
     */
    LocationResult result;
    @Override
    public int getLayout() {
        return R.layout.activity_location_seclect;
    }

    @Override
    public void onBackPressed() {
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
        mTitleView.setText(R.string.title_select_area);
        provinceList = (ListView) findViewById(R.id.province_list);
        adapter = new ProvinceAdapter();
        adapter.host = adapterHost;
        provinceList.setAdapter(adapter);

        // An unreadable asset yields "", which makes the JSONArray constructor throw and leaves
        // the list empty.
        String location = readLocationJson();
        try {
            // Expects an array of objects shaped like {"province":"X","areas":["a","b"]}; a
            // missing province name becomes "".
            JSONArray array = new JSONArray(location);
            for(int i = 0; i < array.length(); i++){
                JSONObject object = array.getJSONObject(i);
                String province = object.optString("province", "");

                List<String> areaList = new ArrayList<>();

                JSONArray areaArray = object.optJSONArray("areas");
                for(int j = 0; j < areaArray.length(); j++){
                    areaList.add(areaArray.optString(j));
                }
                Location locationItem = new Location();
                locationItem.province = province;
                locationItem.areas = areaList;
                provinces.add(locationItem);
            }

            adapter.setProvinces(provinces);
        }catch (Exception e){
            // Any exception while parsing, including an entry without an "areas" array, ends the
            // loop; provinces already added are kept and still shown.
            e.printStackTrace();
        }

        // Called again after the try so the adapter gets the list even when parsing threw partway
        // through.
        adapter.setProvinces(provinces);
    }

    /**
     * The caller reads the result back under the "location" key; it is rebuilt through
     * LocationResult's CREATOR.
     */
    final void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("location", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    private String readLocationJson() {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = getAssets().open("location.json");
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined without separators; for JSON the dropped newlines were only
            // whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close is tried on its own, so a failure closing one still lets the other run.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 matches the request code ProvinceAdapter uses to start AreaSelectedActivity. Backing
        // out of that screen gives no RESULT_OK, so this activity stays open for another choice.
        if(requestCode == 110 && resultCode == RESULT_OK){
            String area = data.getStringExtra("area");
            // Without a result the area is dropped, but the activity still finishes with
            // RESULT_OK.
            if(result != null) {
                result.area = area;
            }
            finishWithResult();
        }
    }

}
