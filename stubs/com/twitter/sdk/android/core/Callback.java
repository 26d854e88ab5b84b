// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback (no Twitter Kit on Maven Central).
package com.twitter.sdk.android.core;

/**
 * Answer of an asynchronous Twitter call: success with a result, or failure with an exception.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
