package com.bridania.master.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    @SuppressWarnings("unused")
    private static final String TAG = NetworkUtil.class.getSimpleName();

    /**
     * True only when the mobile or Wi-Fi network is CONNECTED; other types are ignored. A device
     * lacking one of the radios has no NetworkInfo for it, and the other decides. Any exception
     * gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobile = connectivity.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);
            boolean is3g = mobile != null && mobile.getState() ==
                    NetworkInfo.State.CONNECTED;

            NetworkInfo wifi = connectivity.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI);
            boolean isWifi = wifi != null && wifi.getState() ==
                    NetworkInfo.State.CONNECTED;

            isConnected = is3g || isWifi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;
    }
}
