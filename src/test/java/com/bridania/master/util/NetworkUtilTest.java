/*
 * Uses Robolectric's shadow ConnectivityManager to give the app a connected Wi-Fi network and no
 * mobile network, then expects NetworkUtil.isNetworkConnected to report a connection.
 */
package com.bridania.master.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The connection check on a Wi-Fi-only device. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void wifiAloneIsAConnectionWhenTheDeviceHasNoMobileRadio() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry models a device with no mobile radio, so the assertion below
        // requires the check to succeed even when that lookup finds nothing.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Both the detailed and the coarse state are CONNECTED, subtype is 0 and the true argument
        // marks the network available.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        assertTrue(NetworkUtil.isNetworkConnected(context));
    }
}
