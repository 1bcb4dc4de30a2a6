/*
 * Contract for lockscreen pager cells: createView inflates and returns the view, getView returns
 * it later, bind fills it with data of type T, and setListener attaches click callbacks.
 */
package com.ss.android.lockscreen.activity.lock.cell;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.lockscreen.activity.lock.ScreenPagerAdapter;

public interface CellHolder<T> {
    View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup, @NonNull Context context);

    View getView();

    void bind(T data);

    void setListener(ScreenPagerAdapter.CellListener listener);
}
