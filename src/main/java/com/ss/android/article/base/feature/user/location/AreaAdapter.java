/*
 * Lists the area names of one province for AreaSelectedActivity. Tapping a row sets the host
 * activity's result to RESULT_OK with the tapped name under the "area" extra, then finishes that
 * activity, which hands the choice back to whatever started it.
 */
package com.ss.android.article.base.feature.user.location;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.android.mine.R;

import java.util.List;

public final class AreaAdapter extends BaseAdapter {

    List<String> areas;
    AreaSelectionHost host;

    @Override
    public final int getCount() {
        // A null list, as when the intent carried no "area_list", shows an empty list instead of
        // failing.
        return areas == null ? 0 : areas.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position,final View convertView,final ViewGroup parent) {
        final String area = areas.get(position);
        // A new row is inflated on every call and convertView is not reused, so each row carries
        // its own listener bound to its own area string.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
        TextView tv_area = (TextView) root.findViewById(R.id.tv_area);

        tv_area.setText(area);
        final AreaAdapter self = this;
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // host is assigned by AreaSelectedActivity.init; without it a tap does nothing.
                if (self.host != null) {
                    AreaSelectionHost host = self.host;
                    String selectedArea = area;
                    // ProvinceSelectedActivity checks RESULT_OK before
                    // reading "area".
                    host.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("area", selectedArea));
                    host.activity.finish();
                }
            }
        });
        return root;
    }
    public static final class AreaSelectionHost {
        AreaSelectedActivity activity;
        AreaSelectionHost(AreaSelectedActivity activity) {
            this.activity = activity;
        }
    }
}
