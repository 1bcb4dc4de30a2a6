/*
 * Result callback for the location permission request: on grant it starts a location request and
 * then notifies ArticleRecentFragment, and on denial it only sends that same notification.
 */
package com.ss.android.article.base.feature.feed.activity;

import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.location.LocationHelper;

/**
 * 点了“允许”后,要自动定位
 */
final class LocationPermissionCallback extends PermissionsResultAction {

    @Override
    public final void onGranted() {
        LocationHelper.getInstance(BaseApplication.getInstance()).requestLocation();
        ArticleRecentFragment.onLocationPermissionEvent();
    }

    @Override
    public final void onDenied() {
        ArticleRecentFragment.onLocationPermissionEvent();
    }
}
