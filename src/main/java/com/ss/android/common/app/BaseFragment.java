/*
 * Base fragment that exposes its lifecycle state as three flags and passes lifecycle events on to
 * registered LifeCycleMonitor2 instances. The flags are reset in onCreate. The view counts as
 * valid from onViewCreated until onDestroyView or onDestroy, and the fragment as active from
 * onResume until onPause or onStop. Monitors receive resume, pause, stop and destroy, and the list
 * is cleared after destroy. Permission results go straight to PermissionDispatcher.
 */
package com.ss.android.common.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bytedance.common.utility.collection.ListenerList;
import com.ss.android.common.app.permission.PermissionDispatcher;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements LifeCycleAware, ActivityStateful, FragmentStateful {

    protected boolean mStatusActive;
    protected boolean mStatusViewValid;
    protected boolean mStatusDestroyed;
    private ListenerList<LifeCycleMonitor2> mMonitors = new ListenerList<>();
    /**
     * Collects leave context across setLeaveContext calls.
     */
    private Map<String, String> mScreenLeaveContext = new HashMap<>();

    @Override
    public void registerLifeCycleMonitor(LifeCycleMonitor2 monitor) {
        mMonitors.add(monitor);
    }

    @Override
    public void unregisterLifeCycleMonitor(LifeCycleMonitor2 monitor) {
        mMonitors.remove(monitor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation starts inactive, without a valid view and not destroyed.
        mStatusActive = false;
        mStatusViewValid = false;
        mStatusDestroyed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStatusViewValid = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Marker written before super saves the fragment's own state.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mStatusActive = true;

        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor2 monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onResume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mStatusActive = false;

        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor2 monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onPause();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mStatusActive = false;

        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor2 monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onStop();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mStatusViewValid = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStatusViewValid = false;
        mStatusDestroyed = true;

        // Monitors see onDestroy once, and the list is then cleared, dropping every monitor.
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor2 monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onDestroy();
                }
            }
            mMonitors.clear();
        }
    }


    @Override
    public boolean isActive() {
        return mStatusActive;
    }

    @Override
    public boolean isViewValid() {
        return mStatusViewValid;
    }

    @Override
    public boolean isDestroyed() {
        return mStatusDestroyed;
    }

    @Override
    public void setEnterContext(Map<String, String> context) {
        if (context != null && context.isEmpty()) ;
    }

    /**
     * Entries are merged in: a repeated key takes the newest value, and a null or empty map
     * changes nothing.
     */
    public void setLeaveContext(Map<String, String> context) {
        if (context != null && !context.isEmpty()) {
            for (Map.Entry<String, String> entry : context.entrySet()) {
                mScreenLeaveContext.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Every result is dispatched whatever its request code, using the host from getActivity
        // and false for the self-dialog flag.
        PermissionDispatcher.getInstance().handleResult(getActivity(), permissions,
                grantResults, false);
    }
}
