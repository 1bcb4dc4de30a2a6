/*
 * Caches the device position in static fields that start at latitude 40 and longitude 105.
 * getLatitude and getLongitude try a refresh only while no location has been read. After one
 * successful read, the values never change again. Any throwable during the read is printed, the
 * previous values are kept, and the next call tries again.
 */
package com.ss.android.lockscreen.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

public final class LocationHelper {

    private static double latitude = 40;
    private static double longitude = 105;
    /**
     * Set only after a read succeeds; this is what stops further refreshes.
     */
    private static boolean hasLocation = false;

    private static void refreshLocation(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            // On API 23 and later with fine location granted, coarse is also checked and the
            // network provider is read. Every other case, including older versions, reads the GPS
            // provider, and a denied read or a null location ends in the catch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context
                    .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context
                        .checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    hasLocation = true;
                }
            } else {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                hasLocation = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static double getLatitude(Context context) {
        if (!hasLocation) {
            refreshLocation(context);
        }
        return latitude;
    }

    public static double getLongitude(Context context) {
        if (!hasLocation) {
            refreshLocation(context);
        }
        return longitude;
    }
}
