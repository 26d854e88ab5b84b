/*
 * Holds a single process-wide GoogleApiClient that the connection listener classes use and then
 * disconnect.
 */
package com.bridania.master.util;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleApiHelper {

    public interface ClientCallback {

        void onClientReady(GoogleApiClient client);
    }

    public static GoogleApiClient client;

    /**
     * client must already be assigned, or this throws NullPointerException; the check skips
     * clients that are already disconnected.
     */
    public static void disconnect() {
        if (client.isConnected()) {
            client.disconnect();
        }
    }
}
