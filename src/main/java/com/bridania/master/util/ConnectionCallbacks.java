/*
 * Bridges GoogleApiClient connection events to a GoogleApiHelper.ClientCallback. On connect, it
 * hands the shared static client to the callback and then disconnects it, so the callback must
 * finish its use of the client inside onClientReady.
 */
package com.bridania.master.util;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    final GoogleApiHelper.ClientCallback callback;
    final boolean disconnect;

    public ConnectionCallbacks(GoogleApiHelper.ClientCallback callback) {
        this.callback = callback;
        disconnect = true;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        callback.onClientReady(GoogleApiHelper.client);
        // disconnect is fixed to true in the constructor, so every successful connection ends
        // right after the callback returns.
        if (disconnect) {
            GoogleApiHelper.disconnect();
        }
    }

    @Override
    public final void onConnectionSuspended(int i) {}
}
