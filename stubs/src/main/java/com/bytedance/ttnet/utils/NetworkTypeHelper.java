// Replaces the maker's com.bytedance.ttnet.utils.NetworkTypeHelper (not served by any registry):
// the current network kind as a number (0 none, 1 mobile, 2 2G, 3 3G, 4 Wi-Fi, 5 4G).
package com.bytedance.ttnet.utils;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils;

public class NetworkTypeHelper {

    public static int getNetworkType(Context context) {
        switch (NetworkUtils.getNetworkType(context)) {
            case WIFI:
                return 4;
            case MOBILE_4G:
                return 5;
            case MOBILE_3G:
                return 3;
            case MOBILE_2G:
                return 2;
            case MOBILE:
                return 1;
            default:
                return 0;
        }
    }
}
