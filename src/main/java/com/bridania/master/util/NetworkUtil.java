package com.bridania.master.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    @SuppressWarnings("unused")
    private static final String TAG = NetworkUtil.class.getSimpleName();

    /**
     * True only when the mobile or Wi-Fi network is CONNECTED; other types are ignored. Any
     * exception, such as a null NetworkInfo on a device lacking that radio, gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            boolean is3g = connectivity.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE)
                    .getState() ==
                    NetworkInfo.State.CONNECTED;

            boolean isWifi = connectivity.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI)
                    .getState() ==
                    NetworkInfo.State.CONNECTED;

            isConnected = is3g || isWifi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;
    }
}
