// Stand-in for the Sigmob ad SDK's ClientMetadata.NetworkType: the kind of network the device uses.
package com.sigmob.sdk.base.common.utils;

import android.net.ConnectivityManager;

public enum NetworkType {
    UNKNOWN,
    ETHERNET,
    WIFI,
    MOBILE,
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G;

    public static NetworkType fromAndroidNetworkType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return MOBILE;
            default:
                return UNKNOWN;
        }
    }
}
