// Stand-in for the Facebook SDK's com.facebook.FacebookRequestError.
package com.facebook;

/**
 * Why a Graph request failed.
 */
public class FacebookRequestError {

    /**
     * Unlike the SDK's class, no error code or category is kept.
     */
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
