// Stand-in for Play services' com.google.android.gms.common.api.GoogleApiClient: the callback types
// and the connection state the helper reads. Without Play services it never connects.
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Lacks the library's Builder and connect methods, so no client is built or connected here.
 */
public abstract class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract boolean isConnected();

    public abstract void disconnect();
}
