/*
 * Placeholder holder that inflates the loading layout and exposes its mask view. bind and
 * setListener do nothing, so the page looks the same whatever data or listener it is given.
 */
package com.ss.android.lockscreen.activity.lock.cell;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.activity.lock.ScreenPagerAdapter;

public class LoadingCellHolder implements CellHolder<Object> {
    private View rootView;
    public View maskView;

    @Override
    public final View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup, @NonNull Context context) {
        rootView = inflater.inflate(R.layout.lockscreen_cell_loading, viewGroup, false);
        // maskView is null until createView runs, so callers touching it earlier get null.
        maskView = rootView.findViewById(R.id.mask);
        return rootView;
    }

    @Override
    public final View getView() {
        return rootView;
    }

    @Override
    public final void bind(Object data) {
    }

    @Override
    public final void setListener(ScreenPagerAdapter.CellListener listener) {
    }
}
