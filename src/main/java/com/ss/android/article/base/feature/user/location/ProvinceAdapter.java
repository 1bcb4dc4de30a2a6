/*
 * Lists provinces for ProvinceSelectedActivity and picks the next step on a tap. Each tap stores a
 * fresh LocationResult holding the province on the host activity. A province without areas
 * finishes the host at once; otherwise AreaSelectedActivity opens with request code 110, so the
 * area can be added in the host's onActivityResult.
 */
package com.ss.android.article.base.feature.user.location;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.feature.user.location.model.Location;
import com.ss.android.article.base.feature.user.location.model.LocationResult;
import com.ss.android.mine.R;

import java.util.ArrayList;
import java.util.List;

public final class ProvinceAdapter extends BaseAdapter {

    private List<Location> provinces;
    ProvinceSelectionHost host;

    /**
     * Keeps the given list reference without copying it and refreshes the ListView.
     */
    public final void setProvinces(List<Location> list){
        this.provinces = list;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return provinces == null ? 0 : provinces.size();
    }

    @Override
    public final Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, final View convertView, final ViewGroup parent) {
        final Location province = provinces.get(position);

        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_province, parent, false);
        TextView tv_province = (TextView) root.findViewById(R.id.tv_area);
        ImageView iv_arrow = (ImageView) root.findViewById(R.id.iv_arrow);
        tv_province.setText(province.province);
        // The arrow shows only for provinces that lead to an area list, matching the click branch
        // below: areas ["A","B"] shows the arrow and opens the area screen, while [] or null hides
        // it and returns right away.
        if(province.areas != null && !province.areas.isEmpty()){
            iv_arrow.setVisibility(View.VISIBLE);
        }else {
            iv_arrow.setVisibility(View.GONE);
        }

        final ProvinceAdapter self = this;
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (self.host != null) {
                    ProvinceSelectionHost host = self.host;
                    Location selected = province;
                    // A new LocationResult on each tap drops any area left from an earlier pick,
                    // so backing out of the area screen and choosing another province cannot carry
                    // the old area.
                    host.activity.result = new LocationResult();
                    host.activity.result.province = selected.province;

                    if(selected.areas == null || selected.areas.isEmpty()){
                        host.activity.finishWithResult();
                    } else {
                        Intent i = new Intent(host.activity, AreaSelectedActivity.class);
                        // Copied into an ArrayList because putStringArrayListExtra takes that
                        // type, whatever List the Location holds.
                        ArrayList<String> strings = new ArrayList<>();
                        strings.addAll(selected.areas);
                        i.putStringArrayListExtra("area_list", strings);
                        i.putExtra("province", selected.province);
                        host.activity.startActivityForResult(i, 110);
                    }
                }
            }
        });
        return root;
    }

    public static final class ProvinceSelectionHost{
        ProvinceSelectedActivity activity;
        ProvinceSelectionHost(ProvinceSelectedActivity activity) {
            this.activity = activity;
        }
    }
}
