/*
 * Handles a failed GoogleApiClient connection by disconnecting the shared static client; the
 * stored callback is never called on this path, so the caller receives no notice of the failure.
 */
package com.bridania.master.util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    final GoogleApiHelper.ClientCallback callback;
    final boolean disconnect;

    public ConnectionFailedListener(GoogleApiHelper.ClientCallback callback) {
        this.callback = callback;
        disconnect = true;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        if (disconnect) {
            GoogleApiHelper.disconnect();
        }
    }
}
