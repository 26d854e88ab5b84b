// Stand-in for Play services' com.google.android.gms.common.ConnectionResult (only passed along).
package com.google.android.gms.common;

/**
 * Empty here, with no error code or resolution.
 */
public final class ConnectionResult {
}
