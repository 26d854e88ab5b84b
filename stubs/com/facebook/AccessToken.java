// Stand-in for the Facebook SDK's com.facebook.AccessToken (the SDK's sign-in is not available
// here). Null, logged out, unless a test or run logs a user in.
package com.facebook;

/**
 * The signed-in user's Facebook access token.
 */
public class AccessToken {

    /**
     * Held only in memory; the SDK also caches the current token across app launches.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;

    /**
     * The SDK's constructor also takes the application id, permissions and expiry dates; this stub
     * keeps only the token and user id.
     */
    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
